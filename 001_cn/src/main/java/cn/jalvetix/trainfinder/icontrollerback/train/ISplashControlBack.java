/*
 * Serves startup: a network image as a Bitmap, plus argument-free update-check and rule signals.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

import android.graphics.Bitmap;

public interface ISplashControlBack extends IControlBack {

	public void getSplashNetImgBack(Bitmap bitmap);

	public void checkUpdateBack();

	public void getRuleBack();
}
