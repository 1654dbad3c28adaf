package cn.jalvetix.trainfinder.view.train;

import cn.jalvetix.trainfinder.ui.core.ControlHost;

/**
 * Web pay screen, host of PayWebListener.
 */
public interface PayWebView extends ControlHost {
}
