package cn.jalvetix.trainfinder.callback.train;

import cn.jalvetix.trainfinder.ui.core.ControlHost;

/**
 * Grab tickets screen, host of GrabTicketsControl.
 */
public interface GrabCallback extends ControlHost {
}
