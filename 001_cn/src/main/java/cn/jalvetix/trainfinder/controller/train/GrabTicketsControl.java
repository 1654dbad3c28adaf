/*
 * Marked deprecated; it keeps the host cast to GrabCallback and a CalendarStore built around a
 * listener that ignores every result, and returns null from both action helper hooks, so no action
 * list or download listener is set up.
 */
package cn.jalvetix.trainfinder.controller.train;

import cn.jalvetix.common.util.CalendarStore;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.callback.train.GrabCallback;
import cn.jalvetix.trainfinder.control.LegacyControl;
import cn.jalvetix.trainfinder.model.ControlEvents;

@Deprecated
public class GrabTicketsControl extends BaseControl implements LegacyControl {

    private CalendarStore.ResultListener noOpCallback =  new CalendarStore.ResultListener() {
        @Override
        public void onResult(boolean date, boolean time, String title) {
        }
    };

    private CalendarStore callbackWrapper = CalendarStore.create(noOpCallback);
    private GrabCallback grabCallback;


    /**
     * The host must implement GrabCallback, since the constructor casts it.
     */
    public GrabTicketsControl(ControlHost controlHost) {
        grabCallback = (GrabCallback) controlHost;
    }

    @Override
    protected ControlEvents.RequestListener initActionHelperOnHttpDownloadListener() {
            return null;
    }

    @Override
    protected String initActionHelperActionListKey() {
                return null;
    }
}
