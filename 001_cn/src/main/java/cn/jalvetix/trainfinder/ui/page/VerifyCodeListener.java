package cn.jalvetix.trainfinder.ui.page;

import cn.jalvetix.trainfinder.ui.core.ControlHost;

/**
 * Screen that gets the verify code read by ExtractVerifyCodeControl.
 */
public interface VerifyCodeListener extends ControlHost {

	public void onVerifyCode(String code);
}
