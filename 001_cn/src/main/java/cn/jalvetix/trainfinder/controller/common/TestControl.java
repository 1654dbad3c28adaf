/*
 * Answers a finished download by loading two JSON strings from control resources and passing them,
 * with a null third value, to the test view. The two overrides supply this instance as the
 * download listener and a fixed action-list key.
 */
package cn.jalvetix.trainfinder.controller.common;

import cn.jalvetix.trainfinder.contract.control.TestListener;
import cn.jalvetix.trainfinder.ui.view.TestView;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.controller.train.support.ControlResources;
import cn.jalvetix.trainfinder.model.ControlEvents.RequestListener;

public class TestControl extends BaseControl implements TestListener, RequestListener {

    private TestView view;

    public TestControl(ControlHost view) {
        super();
        // The cast throws ClassCastException unless the host is a TestView.
        this.view = (TestView) view;
    }

    @Override
    protected RequestListener initActionHelperOnHttpDownloadListener() {
        return this;
    }

    @Override
    protected String initActionHelperActionListKey() {
        return "list_action_test";
    }

    @Override
    public void onHttpDownLoadDone(int id, String result) {

        // The id and result arguments are ignored, so the view gets the same two resource strings
        // on every call.
        String jsonOld = ControlResources.getString("res_test_par_order_dto_json");
        String jsonNew = ControlResources.getString("res_test_old_ticket_dto_json");

        String json3 = null;
        view.showTest(jsonOld, jsonNew, json3);
    }

}
