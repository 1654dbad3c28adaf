/*
 * Runs start-up work when constructed: it broadcasts the departure-notice intent, records the
 * running app version in preferences, and reads remote config flags into session state. The
 * version step is guarded by a flag keyed on the version, so each version is appended to the
 * history only once.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.Context;
import android.content.Intent;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.callback.train.ControlHost;
import cn.jalvetix.trainfinder.control.InitView;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.service.BulletinService;
import cn.jalvetix.trainfinder.service.ServiceLocator;

import java.io.InputStream;

public class InitControl extends BaseControl implements InitView, ControlEvents.ActivityListener, ControlEvents.RequestListener {

    private Context currentContext;
    private BulletinService requestService;

    private int initRequestId = -1;

    public InitControl(ControlHost controlHost) {
        // 发送广播:发车提醒
        AppContext.getInstance().sendBroadcast(new Intent("cn.jalvetix.trainfinder.service.train.notice_departure_time"));

        // 保存用过的版本号
        if (!AppContext.isPrefSet("key_sp_in_core",
                "key_is_current_used_version_markets_saved" + TrainFinderApplication.appVersion)) {
            // Appends the version to a dash-separated history: a stored "a" becomes "a-b" for
            // version "b", and a missing value becomes just "b". The per-version flag is set
            // afterwards so later starts skip this block.
            String usedVers = AppContext.getPref("key_sp_in_core", "key_used_version_markets");
            String usedVersNew = usedVers == null ? "" : usedVers + "-";
            usedVersNew += TrainFinderApplication.appVersion;
            AppContext.putPref("key_sp_in_core", "key_used_version_markets", usedVersNew);
            AppContext.putPref("key_sp_in_core",
                    "key_is_current_used_version_markets_saved" + TrainFinderApplication.appVersion, true);
        }

        loadSettings();
    }

    /**
     * Any value other than exactly "Y", including a missing one, turns the GIF rand-code image off
     * in the session.
     */
    private void loadSettings() {
        String useGifRandCodeImg = AppConfig.configManager.getValue("rand_code_is_use_rand_gif_randcode_img");
        if (useGifRandCodeImg != null && "Y".equals(useGifRandCodeImg)) {
            TrainOrderSession.setUseGifRandCodeImg(true);
        } else {
            TrainOrderSession.setUseGifRandCodeImg(false);
        }

        requestService = (BulletinService) (ServiceLocator.getInstance()
                        .getService(9));
        String isUseIkaOpenClosePurPay = AppConfig.configManager.getValue("pur_is_use_ika_open_close_pur_pay");
        LogUtil.debug("InitControl", "isUseIkaOpenClosePurPay=" + isUseIkaOpenClosePurPay);
        if (isUseIkaOpenClosePurPay != null && "Y".equals(isUseIkaOpenClosePurPay)) {

        }

    }

    /**
     * Stores a context for later use; the constructor does not set it.
     */
    public void setContext(Context context) {
        this.currentContext = context;
    }

    /**
     * Both hooks return null, so no response callback or action name is given to the base class.
     */
    @Override
    protected ControlEvents.RequestListener getResponseCallback() {
        return null;
    }

    @Override
    protected String getActionName() {
        return null;
    }

    /**
     * Returns "Success" only for a reply matching initRequestId; any other id gives null.
     */
    @Override
    public String parseResponse(int requestId, InputStream contentStream) {
        if (initRequestId == requestId) {
            return "Success";
        } else {
            return null;
        }
    }

    @Override
    public void onRequestFinished(int requestId, String response) {

    }
}
