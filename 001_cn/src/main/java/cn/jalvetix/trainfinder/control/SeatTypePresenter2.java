package cn.jalvetix.trainfinder.control;

/**
 * A presenter that loads the stops of the train the screen put in TrainOrderSession (the return
 * query data) and hands them to the screen's StopListPresenter.
 */
public interface SeatTypePresenter2 extends BasePresenter {

	public void requestStopList(boolean fromOrder);
}
