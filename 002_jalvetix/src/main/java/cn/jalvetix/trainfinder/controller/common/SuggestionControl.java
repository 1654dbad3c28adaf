/*
 * Sends user feedback to a remote service, with device and network details appended, while showing
 * a loading dialog. submitSuggestion starts the request through a lazily created service and
 * remembers its task id. The service calls onDataParse and then onHttpDownLoadDone on this object.
 * A matching id closes the dialog and, on "Success", tells the callback.
 */
package cn.jalvetix.trainfinder.controller.common;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.icontroller.common.ISuggestionControl;
import cn.jalvetix.trainfinder.icontrollerback.common.ISuggestionControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.NetworkManager.OnDataParseListener;
import cn.jalvetix.trainfinder.model.NetworkManager.OnHttpDownloadListener;
import cn.jalvetix.trainfinder.model.param.TFSuggestionParams;
import cn.jalvetix.trainfinder.service.BasicSimpleService;
import cn.jalvetix.trainfinder.service.ServiceFactory;

import java.io.InputStream;

public class SuggestionControl extends BaseControl implements OnHttpDownloadListener, OnDataParseListener, ISuggestionControl {
    private static final String TAG = "SuggestionControl";
    
    /**
     * Stays -1 until the first submission, so completions arriving before then are ignored.
     */
    private int mSuggestionTaskId = -1;
    
    private ISuggestionControlBack mISuggestionControlBack;
    private BasicSimpleService suggestionService;
    
    /**
     * The argument must also implement ISuggestionControlBack, or the cast throws
     * ClassCastException.
     */
    public SuggestionControl(IControlBack iSuggestionControlBack) {
        mISuggestionControlBack = (ISuggestionControlBack) iSuggestionControlBack;
    }

    public void submitSuggestion(String email, String suggestion) {
        
        showLoadingDialog();
        
        // The service is created on the first submit and reused for later ones.
        if (suggestionService == null) {
            suggestionService = (BasicSimpleService) ServiceFactory.instant().createService(9);
        }
        
        String usedVersions = ContextSaveUtils.getSharePreString("key_sp_in_core", "key_used_version_markets");
        
        // Append device and network details to the submitted text
        StringBuilder content = new StringBuilder();
        // HTML line breaks separate the user's text from the device details that follow.
        content.append(suggestion).append("\n<br><br>");
        TelephonyManager tm = (TelephonyManager) ContextSaveUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        content.append("[mobile: ").append("usedVersions=" + usedVersions ).append(", ");
        content.append("NetworkOperatorName="+tm.getNetworkOperatorName()).append(", ");
        content.append("NetType="+tm.getNetworkType()).append(", ");
        content.append("PhoneType="+tm.getPhoneType()).append(", ");
        content.append("product="+Build.PRODUCT).append("-").append(Build.MODEL).append(", ");
        content.append("version="+Build.VERSION.SDK).append("-").append(Build.VERSION.RELEASE).append(" ]\n");
        
        // This object is passed as both listeners. A new submission overwrites the stored id, so
        // only the latest request's completion is acted on.
        mSuggestionTaskId = suggestionService.getDataFromService(new TFSuggestionParams(content.toString(), email), SuggestionControl.this, SuggestionControl.this);
    }
    
    @Override
    public String onDataParse(int id, InputStream ins) {
        // The response body is never read, so any response that reaches parsing reports "Success".
        return "Success";
    }

    @Override
    public void onHttpDownLoadDone(int id, String resultData) {
        // The dialog closes for any matching result, but the callback fires only on "Success".
        if (id == mSuggestionTaskId) {
            if ("Success".equals(resultData)) {
                mISuggestionControlBack.suggestionDone();
            }
            dismissLoadingDialog();
        }
    }

    @Override
    protected String initActionHelperActionListKey() {
        return null;
    }

    @Override
    protected OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
        // Returning this lets the base class route download callbacks here.
        return this;
    }
}
