package cn.jalvetix.trainfinder.callback.purchasing;

import cn.jalvetix.trainfinder.ui.core.ControlHost;

/**
 * Host of PurSubmitOrderControl (ControlFactory id 82): told the result of a submit, with the
 * order's sequence number or the reason it failed.
 */
public interface SubmitOrderCallback extends ControlHost {

	public void onSubmitResult(boolean isSuccess, String message);
}
