/*
 * Requests a list of apps through a service taken from the service locator and passes the outcome
 * to the view. requestMoreApps stores the id returned by load, and onResult ignores callbacks with
 * any other id. As a result, only the latest request updates the view. Every path that is not a
 * success gives the view null instead of a list.
 */
package cn.jalvetix.trainfinder.controller.common;

import cn.jalvetix.trainfinder.contract.control.MoreAppsListener;
import cn.jalvetix.trainfinder.ui.view.MoreAppsView;
import cn.jalvetix.trainfinder.ui.host.ControlHost;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.model.ControlEvents.RequestListener;
import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.model.param.TFMoreAppsParams;
import cn.jalvetix.trainfinder.model.parser.adapter.AppAdapter;
import cn.jalvetix.trainfinder.service.ListService;
import cn.jalvetix.trainfinder.service.ServiceLocator;

public class MoreAppControl extends BaseControl implements MoreAppsListener, RequestListener {
    private ListService<AppItem> service;
    /**
     * Holds the id of the most recent load and starts at -1 before any request is made.
     */
    private int requestId = -1;

    private MoreAppsView view;

    public MoreAppControl(ControlHost view) {
        super();
        this.view = (MoreAppsView) view;
    }

    @Override
    protected RequestListener getCallback() {
        return this;
    }

    @Override
    protected String getActionName() {
        return null;
    }

    @Override
    public void requestMoreApps() {
        // The service is looked up on the first request and reused after that; the generic cast is
        // unchecked.
        if (service == null)
            service = (ListService<AppItem>) ServiceLocator.getInstance().getService(1);

        TFMoreAppsParams params = new TFMoreAppsParams();
        requestId = service.load(params, this, null);
    }

    @Override
    public void onResult(int id, String result) {
        // Responses to earlier requests are dropped here because their ids no longer match.
        if (id == requestId) {
            if ("Success".equals(result)) {
                AppAdapter apps = (AppAdapter) service.getItems().get(0);
                // The list is shown only when the first item is present and its code is "0"; any
                // other case shows null.
                if (apps != null && apps.getCode().equals("0")) {
                    view.showApps(apps.getList());
                } else {
                    view.showApps(null);
                }
            } else {
                view.showApps(null);
            }
        }
    }
}
