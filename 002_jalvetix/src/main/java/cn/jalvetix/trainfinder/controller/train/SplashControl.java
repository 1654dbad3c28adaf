/*
 * Runs the startup work behind the splash screen. The constructor publishes the app version and
 * market into the shared data source. getRule starts a network rule download and arms a 12-second
 * timeout. The rules can arrive three ways: the network result, an AsyncTask after a failed
 * download, or the timeout message. Each way merges the parsed action lists into
 * ActionHelper.mRules.mActionListMap, and mIsHadRuleBackDone keeps getRuleBack from repeating.
 * Separately, checkUpdate caches the first version record, and getSplashNetImg shows the cached
 * splash image before it fetches a config and any new image.
 */
package cn.jalvetix.trainfinder.controller.train;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import cn.jalvetix.commen.utils.RequestDropBoxFilesUtils;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.icontroller.train.ISplashControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.ISplashControlBack;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.model.param.TFCheckUpdateParams;
import cn.jalvetix.trainfinder.model.param.TFRuleXmlParams;
import cn.jalvetix.trainfinder.model.parser.TFRulesParser;
import cn.jalvetix.trainfinder.model.parser.TFSplashImgParser;
import cn.jalvetix.trainfinder.model.parser.adapter.CheckUpdateAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.TFActionAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.TFSplashImgAdapter;
import cn.jalvetix.trainfinder.rules.DataItem;
import cn.jalvetix.trainfinder.rules.TFActionListItem;
import cn.jalvetix.trainfinder.service.ServiceFactory;
import cn.jalvetix.trainfinder.service.TFCheckUpdateService;
import cn.jalvetix.trainfinder.service.TFRulesServiceFromDropBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SplashControl extends BaseControl implements NetworkManager.OnHttpDownloadListener, ISplashControl {

    private final static String tag = "SplashControl";
    /**
     * Callback for rule readiness and splash bitmaps; it is set by casting the constructor
     * argument.
     */
    private ISplashControlBack mISplashControlBack;

    /**
     * Both services are created from ServiceFactory (ids 3 and 5) on first use and reused on later
     * calls.
     */
    private TFRulesServiceFromDropBox<TFActionListItem> ruleService;
    private TFCheckUpdateService<CheckVerisonData> checkUpdateService;

    /**
     * Task ids returned by the services. They are -1 until a request starts and are compared in
     * onHttpDownLoadDone to tell rule results from update results.
     */
    private int mRuleTaskId = -1;
    private int mCheckTaskId = -1;

    /**
     * Checked and then set by each of the three rule paths, so getRuleBack is not repeated once
     * one path has fired it.
     */
    private boolean mIsHadRuleBackDone = false;

    // splash缓存图片文件名在sp中的键
    private static final String SP_KEY_SPLASH_IMG_FILE_NAME = "sp_key_splash_img_file_name";

    /**
     * Filled by TFSplashImgParser during the config download; its imgUrl is read in the parse-done
     * callback.
     */
    private TFSplashImgAdapter mTFSplashImgAdapter = new TFSplashImgAdapter();

	public SplashControl(IControlBack iSplashControlBack) {
        this.mISplashControlBack = (ISplashControlBack) iSplashControlBack;
        
        DataItem version = new DataItem();
        version.setStringData(TrainFinderApplication.VERSION);
        // Published under fixed keys in the shared data source at construction, before any rule or
        // update request is made.
        ActionHelper.mDataSource.putDataItem("key_app_version_id", version);
        // 设置软件市场
        DataItem market = new DataItem();
        market.setStringData(TrainFinderApplication.MARKET);
        ActionHelper.mDataSource.putDataItem("key_app_market", market);
        
        mIsHadRuleBackDone = false;
	}

    public void init(Context context) {
        NetworkManager.initDownLoadService(context);
    }

    public void getRule() {
        getRuleFromXML();
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        if (checkUpdateService == null) {
            checkUpdateService = (TFCheckUpdateService<CheckVerisonData>) ServiceFactory.instant().createService(5);
        }
        checkUpdateService.setContext(ContextSaveUtils.getAppContext());
        // The result arrives in onHttpDownLoadDone and is matched by this task id.
        mCheckTaskId = checkUpdateService.getDataFromService(new TFCheckUpdateParams(), this, null);
    }

    /**
     * 从网络读取rule.xml文件
     */
    private void getRuleFromXML() {

        if (ruleService == null) {
            ruleService = (TFRulesServiceFromDropBox<TFActionListItem>) ServiceFactory.instant().createService(3);
        }
        mRuleTaskId = ruleService.getDataFromService(new TFRuleXmlParams(), this, null);
        // 消息1：网络获取rules超时，改用本地rules
        handler.sendEmptyMessageDelayed(1, 12000);
    }

    /**
     * 先显示上次缓存的splash图片，再从网络获取新的splash图片
     */
    public void getSplashNetImg() {
        // 读取上次缓存的图片
        if (ContextSaveUtils.isContainsKeyInSharePre(SP_KEY_SPLASH_IMG_FILE_NAME, SP_KEY_SPLASH_IMG_FILE_NAME)) {
            try {
                // The saved file name is appended directly to the cache directory string.
                String cacheImgFilePath = StringUtils.getCacheDirString()
                        + ContextSaveUtils.getSharePreString(SP_KEY_SPLASH_IMG_FILE_NAME, SP_KEY_SPLASH_IMG_FILE_NAME);
                File imgFilePreSave = new File(cacheImgFilePath);
                if (imgFilePreSave.exists() && imgFilePreSave.canRead()) {
                    // The cached image is reported before the network fetch, so the splash
                    // callback can receive a bitmap twice.
                    RequestDropBoxFilesUtils.getFileFromLocal(cacheImgFilePath, new RequestDropBoxFilesUtils.DropBoxOnlyCacheFileBack() {
                        public void getCacheFileDone(InputStream is) {
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            mISplashControlBack.getSplashNetImgBack(bitmap);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 从网络获取splash图片配置，解析到mTFSplashImgAdapter
        RequestDropBoxFilesUtils.getFileFromNet("https://dl.example/s/train_splash_img.xml",
                "splash_img_url.xml", new RequestDropBoxFilesUtils.DropBoxFileBack() {
                    // The raw stream is not used here. The parser passed as the last argument
                    // fills mTFSplashImgAdapter, and the work happens in getNetFileAndParseDone.
                    public void getNetFileDone(InputStream is) {
                    }

                    @Override
                    public void getNetFileAndParseDone() {
                        try {
                            LogUtils.e(tag, "getNetFileDone():adapter.imgUrl=" + mTFSplashImgAdapter.imgUrl);
                            // 本地没有该图片且地址不为"N"时才下载
                            String fileName = StringUtils.getFileNameFromUrl(mTFSplashImgAdapter.imgUrl, ".png");
                            String cacheDir = StringUtils.getCacheDirString();
                            File imgFile = new File(cacheDir + fileName);
                            // If the file already exists, the download is skipped and the saved
                            // name in preferences is left as it was.
                            if (imgFile == null || !imgFile.isFile() || !imgFile.exists()) {
                                if (!"N".equals(mTFSplashImgAdapter.imgUrl)) {
                                    RequestDropBoxFilesUtils.getFileFromNet(mTFSplashImgAdapter.imgUrl, fileName,
                                            new RequestDropBoxFilesUtils.DropBoxFileBack() {

                                                @Override
                                                public void getNetFileDone(InputStream is) {
                                                    try {
                                                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                                                        // The name is saved only if decoding and the
                                                        // callback return without throwing; an exception
                                                        // skips the save.
                                                        mISplashControlBack.getSplashNetImgBack(bitmap);
                                                        // 保存好的文件名字到sp中
                                                        ContextSaveUtils.saveSharePre(SP_KEY_SPLASH_IMG_FILE_NAME,
                                                                SP_KEY_SPLASH_IMG_FILE_NAME, StringUtils
                                                                        .getFileNameFromUrl(mTFSplashImgAdapter.imgUrl,
                                                                                ".png"));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void getNetFileAndParseDone() {
                                                }

                                            }, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new TFSplashImgParser(mTFSplashImgAdapter));
    }

    @Override
    public void onHttpDownLoadDone(int actionTaskID, String result) {

        // Rule results first cancel the timeout message, so local rules are not parsed again on
        // top of a network result.
        if (actionTaskID == mRuleTaskId) {
            handler.removeMessages(1);
            // A non-Success result and an empty adapter both fall through to the local rule task.
            if ("Success".equals(result) && ruleService != null && ruleService.getAdapter() != null && ruleService.getAdapter().size() > 0) {
                TFActionAdapter adapter = (TFActionAdapter) ruleService.getAdapter();
                if (adapter != null && adapter.size() > 0) {
                    for (int i = 0; i < adapter.size(); i++) {
                        TFActionListItem actionListItem = (TFActionListItem) adapter.get(i);
                        if (actionListItem != null) {
                            // Each list goes into the shared map under its list key, replacing any
                            // list already stored under that key.
                            ActionHelper.mRules.mActionListMap.put(actionListItem.getListKey(), actionListItem
                                    .getActionList());
                        }
                    }
                    if (!mIsHadRuleBackDone) {
                        mISplashControlBack.getRuleBack();
                        mIsHadRuleBackDone = true;
                    }
                    return;
                }
            } else {
                // 下载失败
            	mGetLocalRuleTask.execute((Void) null);
            }
        } else if ("Success".equals(result) && actionTaskID == mCheckTaskId && checkUpdateService != null) {
            CheckUpdateAdapter adapter = (CheckUpdateAdapter) checkUpdateService.getAdapter();
            if (adapter != null && adapter.size() > 0) {
                CacheUtils.setCheckVersionData(adapter.get(0));
            }
        }
    }

    private TFActionAdapter getRuleFromLocal() {
        TFActionAdapter adapter = new TFActionAdapter();
        InputStream is = null;
        try {
            // Prefers a rule file cached in the app cache directory and falls back to the bundled
            // rules.xml asset. The name constant is appended directly to the directory path.
            String catchRuleXmlPath = ContextSaveUtils.getAppContext().getCacheDir().getAbsolutePath() + TFRulesServiceFromDropBox.NAME_RULE_XML;
            File fileRule = new File(catchRuleXmlPath);
            if (fileRule != null && fileRule.exists() && fileRule.isFile() && fileRule.canRead()) {
                is = new FileInputStream(fileRule);
            } else {
                is = ContextSaveUtils.getAppContext().getResources().getAssets().open("rules.xml");
            }
            // Parse failures are printed and swallowed, so the caller gets whatever the parser
            // added, possibly an empty adapter.
            Xml.parse(is, Xml.Encoding.UTF_8, new TFRulesParser(adapter));
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // The stream is closed whichever source opened it, and a failed close is only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return adapter;
    }

    /**
     * Parses the local rules off the main thread after a failed rule download; the map updates
     * happen on the background thread.
     */
    AsyncTask<Void, Void, Boolean> mGetLocalRuleTask = new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... params) {
            TFActionAdapter adapter = getRuleFromLocal();
            if (adapter != null && adapter.size() > 0) {
                // Removes the pending timeout message so the handler does not parse the same rules
                // again.
                handler.removeMessages(1);
                for (int i = 0; i < adapter.size(); i++) {
                    TFActionListItem actionListItem = (TFActionListItem) adapter.get(i);
                    if (actionListItem != null) {
                        ActionHelper.mRules.mActionListMap.put(actionListItem.getListKey(), actionListItem
                                .getActionList());
                    }
                }
            }
            // The result is not used; onPostExecute ignores it.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Unlike the handler path, this reports the rules as ready even when the local adapter
            // was empty.
            if (!mIsHadRuleBackDone) {
                mISplashControlBack.getRuleBack();
                mIsHadRuleBackDone = true;
            }
        }
    };
    
    /**
     * Built with the default constructor, so message 1 runs on the looper of the thread that
     * created this control and parses the local rules there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                TFActionAdapter adapter = getRuleFromLocal();
                if (adapter != null && adapter.size() > 0) {
                    for (int i = 0; i < adapter.size(); i++) {
                        TFActionListItem actionListItem = (TFActionListItem) adapter.get(i);
                        if (actionListItem != null) {
                            ActionHelper.mRules.mActionListMap.put(actionListItem.getListKey(), actionListItem
                                    .getActionList());
                        }
                    }
                    // getRuleBack fires here only when local rules were found; an empty local
                    // result leaves the callback to the network path.
                    if (!mIsHadRuleBackDone) {
                        mISplashControlBack.getRuleBack();
                        mIsHadRuleBackDone = true;
                    }
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected NetworkManager.OnHttpDownloadListener initActionHelperOnHttpDownloadListener() {
        return this;
    }

    @Override
    protected String initActionHelperActionListKey() {
        return null;
    }
}
