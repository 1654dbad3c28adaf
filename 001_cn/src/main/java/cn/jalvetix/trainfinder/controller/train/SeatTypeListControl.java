/*
 * Keeps the host, cast to SeatTypeCallback, as its view, and otherwise supplies nothing to
 * BaseControl: both hooks return null and the download-done callback ignores its task id and
 * result.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.trainfinder.control.SeatTypePresenter;
import cn.jalvetix.trainfinder.view.control.SeatTypeCallback;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.model.ControlEvents;

public class SeatTypeListControl extends BaseControl implements
        SeatTypePresenter, ControlEvents.RequestListener {

    private SeatTypeCallback view;

    public SeatTypeListControl(ControlHost host) {
        super();
        // The cast throws ClassCastException when the host does not implement SeatTypeCallback, so
        // only such hosts can build this control.
        view = (SeatTypeCallback) host;
    }

    @Override
    protected ControlEvents.RequestListener initActionHelperOnHttpDownloadListener() {

        return null;
    }

    @Override
    protected String initActionHelperActionListKey() {

        return null;
    }

    @Override
    public void onHttpDownLoadDone(int tid, String result) {
    }
}
