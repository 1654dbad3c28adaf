/*
 * Base type ControlLoader casts each loaded controller to; adds setters for an Activity and a
 * finishing flag to BasePresenter.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import android.app.Activity;

import cn.jalvetix.trainfinder.control.BasePresenter;

public interface IControl extends BasePresenter {

	public void setContextToControl(Activity c);

	public void setPageStatus(boolean isFinishing);

}
