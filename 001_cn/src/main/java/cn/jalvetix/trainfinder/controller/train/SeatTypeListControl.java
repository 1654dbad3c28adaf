package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.trainfinder.control.SeatTypePresenter;
import cn.jalvetix.trainfinder.view.control.SeatTypeCallback;
import cn.jalvetix.trainfinder.view.control.ControlHost;
import cn.jalvetix.trainfinder.model.ControlEvents;

public class SeatTypeListControl extends BaseControl implements
        SeatTypePresenter, ControlEvents.RequestListener {

    private SeatTypeCallback view;

    public SeatTypeListControl(ControlHost host) {
        super();
        view = (SeatTypeCallback) host;
    }

    @Override
    protected ControlEvents.RequestListener getRequestListener() {

        return null;
    }

    @Override
    protected String getActionListKey() {

        return null;
    }

    @Override
    public void onRequestFinished(int tid, String result) {
    }
}
