package cn.jalvetix.trainfinder.control;

import android.app.Activity;

/**
 * What a screen asks of its presenter: the screen hands itself over on create and tells the
 * presenter when it is in front. ControlFactory presenters and, through IControl, ControlLoader
 * controllers both fit, so either can sit behind BaseActivity.
 */
public interface BasePresenter {

	public void setContextToControl(Activity c);

	public void setPageStatus(boolean isPageShown);

}
