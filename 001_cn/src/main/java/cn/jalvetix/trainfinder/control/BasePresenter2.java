package cn.jalvetix.trainfinder.control;

/**
 * The presenter type of the screens that make their own presenter (TFStationListActivity returns
 * none and works without one).
 */
public interface BasePresenter2 extends BasePresenter {
}
