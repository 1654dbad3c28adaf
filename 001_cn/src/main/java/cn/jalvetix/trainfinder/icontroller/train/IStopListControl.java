/*
 * Single action that loads the stop list.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface IStopListControl extends IControl {

	public void getStopList();
}
