package cn.jalvetix.trainfinder.control;

import android.app.Activity;

import cn.jalvetix.trainfinder.ui.core.ControlHost;

/**
 * ControlFactory under the name the newer screens use: a presenter by its control ID.
 */
public class PresenterFactory extends ControlFactory {

	public static PresenterFactory getInstance(Activity activity) {
		return new PresenterFactory(activity);
	}

	public PresenterFactory(Activity activity) {
		super(activity);
	}

	public BasePresenter createPresenter(int controlID, ControlHost controlHost) {
		return getControl(controlID, controlHost);
	}

	public BasePresenter create(int controlID, ControlHost controlHost) {
		return getControl(controlID, controlHost);
	}
}
