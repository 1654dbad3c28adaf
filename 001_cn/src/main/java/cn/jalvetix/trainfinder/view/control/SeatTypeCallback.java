package cn.jalvetix.trainfinder.view.control;

import cn.jalvetix.trainfinder.ui.core.ControlHost;

/**
 * Seat type screen, host of SeatTypePresenter.
 */
public interface SeatTypeCallback extends ControlHost {
}
