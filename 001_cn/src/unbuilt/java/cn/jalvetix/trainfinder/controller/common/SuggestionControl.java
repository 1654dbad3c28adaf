/*
 * Sends the user's suggestion and contact through the bulletin service, with device details added
 * to the message body, and tells the view when the latest submission succeeds. This instance is
 * passed to load as both callbacks. Because parseResponse returns "Success" for any stream,
 * onResult reports success whenever the id matches the latest request.
 */
package cn.jalvetix.trainfinder.controller.common;

import android.os.Build;
import android.telephony.TelephonyManager;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.trainfinder.contract.control.SuggestionListener;
import cn.jalvetix.trainfinder.ui.view.SuggestionView;
import cn.jalvetix.trainfinder.ui.host.ControlHost;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.model.ControlEvents.ActivityListener;
import cn.jalvetix.trainfinder.model.ControlEvents.RequestListener;
import cn.jalvetix.trainfinder.model.param.TFSuggestionParams;
import cn.jalvetix.trainfinder.service.BulletinService;
import cn.jalvetix.trainfinder.service.ServiceLocator;

import java.io.InputStream;

public class SuggestionControl extends BaseControl implements SuggestionListener,
        ActivityListener, RequestListener {
    private BulletinService service;
    /**
     * Holds the id of the latest submission and is -1 before the first one.
     */
    private int requestId = -1;

    private SuggestionView view;

    public SuggestionControl(ControlHost view) {
        super();
        this.view = (SuggestionView) view;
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
    public void submitSuggestion(String contact, String contents) {

        if (service == null) {
            // The service is looked up once and cached for later submissions.
            service = (BulletinService) ServiceLocator.getInstance()
                    .getService(9);
        }

        // The stored used-version value becomes the first field of the device report.
        String usedVersions = AppContext.getString("key_sp_in_core",
                "key_used_version_markets");
        StringBuilder sb = new StringBuilder();
        // The HTML line breaks separate the user's text from the device report that follows it.
        sb.append(contents).append("\n<br><br>");

        // "phone" is the name of Android's telephony system service.
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(
                "phone");
        // The report tail reads like "[mobile: usedVersions=..., NetworkOperatorName=...,
        // NetType=..., PhoneType=..., product=PRODUCT-MODEL, version=SDK-RELEASE ]".
        sb.append("[mobile: ").append("usedVersions=").append(usedVersions).append(", ");
        sb.append("NetworkOperatorName=" + tm.getNetworkOperatorName()).append(", ");
        sb.append("NetType=" + tm.getNetworkType()).append(", ");
        sb.append("PhoneType=" + tm.getPhoneType()).append(", ");
        sb.append("product=" + Build.PRODUCT).append("-").append(Build.MODEL).append(", ");
        sb.append("version=" + Build.VERSION.SDK).append("-").append(Build.VERSION.RELEASE)
        .append(" ]\n");

        // The assembled body comes first and the contact second.
        TFSuggestionParams request = new TFSuggestionParams(sb.toString(), contact);
        requestId = service.load(request, this, this);
    }

    @Override
    public void onResult(int id, String result) {
        // showSuccess fires only for the latest request when it was parsed as "Success".
        if (id == requestId && "Success".equals(result))
            view.showSuccess();
    }

    /**
     * The stream is never read, so every response counts as a success.
     */
    @Override
    public String parseResponse(int id, InputStream is) {
        return "Success";
    }
}
