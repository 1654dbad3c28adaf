/*
 * Passes an implementer the path string of a newly downloaded jar.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

public interface IInitControlBack extends IControlBack {
	public void downLoadNewJarDone(String path);
}
