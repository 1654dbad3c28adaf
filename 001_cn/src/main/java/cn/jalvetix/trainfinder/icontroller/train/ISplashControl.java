/*
 * Init with a Context, then fetch rules, a splash image and an update check.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import android.content.Context;

public interface ISplashControl extends IControl {

	public void init(Context context);
	public void getRule();
	public void getSplashNetImg();
	public void checkUpdate();
}
