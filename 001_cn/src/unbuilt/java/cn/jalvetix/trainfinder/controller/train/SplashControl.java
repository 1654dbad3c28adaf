/*
 * Loads the action rules into the shared ActionRules.map during startup. The constructor publishes
 * the app version and market channel into ControlResources. When the rules request completes, the
 * network list is copied into the map. If the request fails or the list is empty, localRuleLoader
 * reads rules in the background. Local rules come from a cached rules file if it is readable,
 * otherwise from the bundled rules.xml asset. messageHandler, on message 1, loads the same local
 * rules on its own thread. Both paths remove any pending message 1 once they have rules.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.control.SplashView;
import cn.jalvetix.trainfinder.view.control.ControlHost;
import cn.jalvetix.trainfinder.view.control.SplashPresenter;
import cn.jalvetix.trainfinder.controller.train.registry.ActionRules;
import cn.jalvetix.trainfinder.controller.train.registry.ControlResources;
import cn.jalvetix.trainfinder.entity.ActionListItem;
import cn.jalvetix.trainfinder.entity.PrefValue;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.parser.ActionRuleHandler;
import cn.jalvetix.trainfinder.model.parser.adapter.TFActionAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.TFSplashImgAdapter;
import cn.jalvetix.trainfinder.service.ActionListService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SplashControl extends BaseControl implements SplashView, ControlEvents.RequestListener {

    private SplashPresenter view;
    private int requestId = -1;
    private ActionListService<ActionListItem> actionListService;
    private TFSplashImgAdapter splashImgAdapter;
    private boolean rulesLoaded = false;
    public SplashControl(ControlHost host) {
        super();
        // Throws ClassCastException unless the host implements SplashPresenter.
        view = (SplashPresenter) host;
        splashImgAdapter = new TFSplashImgAdapter();
        PrefValue versionValue = new PrefValue();
        versionValue.setValue(TrainFinderApplication.sharedValue);
        // Publishes the version value under a fixed key, presumably read by whatever later builds
        // request parameters from ControlResources.
        ControlResources.put("key_app_version_id", versionValue);
        // channel.
        PrefValue channelValue = new PrefValue();
        channelValue.setValue(TrainFinderApplication.appFlavor);
        ControlResources.put("key_app_market", channelValue);

        rulesLoaded = false;
    }

    @Override
    public void init(Context context) {
        // Delegates to ControlEvents.init, which is expected to run before any request is made.
        ControlEvents.init(context);
    }

    @Override
    public void onRequestFinished(int tid, String result) {
        if (tid == requestId) {
            // Drops any pending message 1, so the handler's local-rule fallback does not also run
            // once a response has arrived.
            messageHandler.removeMessages(1);
            if ("Success".equals(result)) {
                if (actionListService != null && actionListService.getAdapter() != null && actionListService.getAdapter().size() > 0) {

                    TFActionAdapter adapter = actionListService.getAdapter();
                    if (adapter != null && adapter.size() > 0) {
                        for (int i = 0; i < adapter.size(); i++) {
                            ActionListItem actionListItem = adapter.get(i);
                            if (actionListItem != null) {
                                // Entries are written by list key, so a later item with the same
                                // key replaces an earlier one, including rules loaded before.
                                ActionRules.map.put(actionListItem.getListKey(), actionListItem.getListValue());
                                LogUtil.debug("TFSplashActivity1", "actionListItem.getListKey()=" + actionListItem.getListKey());
                            }
                        }
                        if (!rulesLoaded)
                            rulesLoaded = true;
                        LogUtil.debug("SplashControl", "back:getRuleFromNet");
                    }
                } else {
                    // A success result with a missing or empty list still falls back to local
                    // rules. An AsyncTask instance can be executed only once, so a second call on
                    // localRuleLoader throws IllegalStateException.
                    localRuleLoader.execute((Void) null, (Void) null, (Void) null);
                }
            } else {
                // start a background thread to load rules from local.
                localRuleLoader.execute((Void) null, (Void) null, (Void) null);
            }
        }
    }

    private TFActionAdapter getRuleFromLocal2() {
        TFActionAdapter ruleAdapter = new TFActionAdapter();

        try {
            InputStream is;
            // The cache file is the app cache directory plus RULES_CACHE_PATH. It is used only if
            // it exists, is a regular file and is readable.
            File readFile = new File(AppContext.getContext().getCacheDir().getAbsolutePath() + ActionListService.RULES_CACHE_PATH);
            if (readFile != null && readFile.exists() && readFile.isFile() && readFile.canRead()) {
                is = new FileInputStream(readFile);
                LogUtil.debug("SplashControl", "getRuleFromLocal():from cache");
            } else {
                InputStream iss = AppContext.getContext().getResources().getAssets().open("rules.xml");
                LogUtil.debug("SplashControl", "getRuleFromLocal():from Assets");
                is = LogUtil.wrapStream(iss);
            }
            // The SAX handler fills ruleAdapter as it parses the UTF-8 XML. Any exception is
            // printed and swallowed, so the caller gets whatever was parsed before the error,
            // possibly nothing.
            Xml.parse(is, Xml.Encoding.UTF_8, new ActionRuleHandler(ruleAdapter));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ruleAdapter;
    }

    /**
     * doInBackground runs off the main thread and writes into ActionRules.map from there. It
     * cancels message 1 only when at least one rule was read. The Boolean result is always false,
     * and onPostExecute only logs.
     */
    AsyncTask<Void, Void, Boolean> localRuleLoader = new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... params) {
            TFActionAdapter ruleAdapter = getRuleFromLocal2();
            if (ruleAdapter != null && ruleAdapter.size() > 0) {
                messageHandler.removeMessages(1);
                for (int i = 0; i < ruleAdapter.size(); i++) {
                    ActionListItem actionListItem = ruleAdapter.get(i);
                    if (actionListItem != null) {
                        ActionRules.map.put(actionListItem.getListKey(), actionListItem.getListValue());
                        LogUtil.debug("SplashControl", "actionListItem.getListKey()=" + actionListItem.getListKey());
                    }
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            LogUtil.debug("SplashControl", "back:getRuleFromLocal()");
        }
    };

    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that creates SplashControl. Message 1 loads local rules synchronously there and sets
     * rulesLoaded only when some were found; other message codes only reach super.handleMessage.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    TFActionAdapter ruleAdapter = getRuleFromLocal2();
                    if (ruleAdapter != null && ruleAdapter.size() > 0) {
                        for (int i = 0; i < ruleAdapter.size(); i++) {
                            ActionListItem actionListItem = ruleAdapter.get(i);
                            if (actionListItem != null) {
                                ActionRules.map.put(actionListItem.getListKey(), actionListItem.getListValue());
                                LogUtil.debug("TFSplashActivity", "actionListItem.getListKey()=" + actionListItem.getListKey());
                            }
                        }
                        if (!rulesLoaded) {
                            rulesLoaded = true;
                        }
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected ControlEvents.RequestListener getRequestListener() {
        return this;
    }

    @Override
    protected String getActionListKey() {
        // This control supplies no action list key to BaseControl.
        return null;
    }
}
