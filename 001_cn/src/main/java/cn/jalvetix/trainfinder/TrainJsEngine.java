/*
 * Runs the app's train scripts in a Rhino JavaScript scope through the ScriptRunner base class,
 * kept as one process-wide instance. initEngine picks the mobile or web script from the session
 * setting, prefers a cached file over the bundled raw resource, and decrypts it with AES. The
 * constructor exposes two Java helpers to scripts as mobileSecurity and stationUtil. getInstance
 * waits while no instance exists and turns a recorded init failure into an exception. Result
 * callbacks from the base class are reposted through the handler.
 */
package cn.jalvetix.trainfinder;

import android.content.Context;
import android.os.Handler;

import cn.jalvetix.common.util.AppConstants;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.MobileSecurityUtil;
import cn.jalvetix.common.util.NetworkUtils;
import cn.jalvetix.common.util.TrainFinderStationUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.ScriptRunner;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.mozilla.javascript.ScriptableObject;

public class TrainJsEngine extends ScriptRunner {

    /**
     * volatile so that a thread polling in getInstance sees the instance or error set by the
     * initializing thread.
     */
    private static volatile TrainJsEngine instance;
    private static volatile Exception initError;
    private static Context appContext;
    /**
     * Raw AES key bytes; the length must be 16, 24 or 32 bytes, or cipher init throws.
     */
    private static final byte[] aesKey = "REPLACE_WITH_KEY"
            .getBytes();

    /**
     * Bound to the Looper of the constructing thread; when built from Application.onCreate,
     * callbacks run on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * javaToJS and putProperty need a Rhino context entered on this thread, and exit balances that
     * enter; scope comes from the base class after it has read the sources.
     */
    private TrainJsEngine(Reader[] sources) {
        super(sources);
        org.mozilla.javascript.Context.enter();
        Object wrappedOut = org.mozilla.javascript.Context
                .javaToJS(new MobileSecurityUtil(appContext), scope);
        ScriptableObject.putProperty(scope, "mobileSecurity", wrappedOut);
        wrappedOut = org.mozilla.javascript.Context
                .javaToJS(new TrainFinderStationUtil(), scope);
        ScriptableObject.putProperty(scope, "stationUtil", wrappedOut);
        org.mozilla.javascript.Context.exit();
    }

    /**
     * Clearing the instance first makes initEngine rebuild it; callers of getInstance wait during
     * the rebuild.
     */
    public static void reload(Context context) {
        instance = null;
        ConfigManager.clear();
        initEngine(context);
    }

    /**
     * Updates appContext on every call but builds only when no instance exists. Failures are
     * stored in initError instead of being thrown, yet the closing log calls getInstance, which
     * then throws IllegalStateException wrapping that error.
     */
    public static void initEngine(Context context) {
        appContext = context;
        if (instance == null) {
            initError = null;
            try {
                boolean jsUseMode = TrainOrderSession.isJsUseMobile(context);
                System.out.println("jsUseMode=" + jsUseMode);
                if (jsUseMode) {
                    InputStream jsStream = context.getResources()
                            .openRawResource(R.raw.train_m);
                    File jsCacheFile = new File(NetworkUtils.getCachePath(
                            context, AppConstants.MOBILE_JS_CACHE_FILE));
                    // When the cached file exists it replaces the raw resource, whose stream is
                    // closed first.
                    if (jsCacheFile.exists() && jsCacheFile.isFile()) {
                        jsStream.close();
                        jsStream = new FileInputStream(jsCacheFile);
                        LogUtil.debug("TrainfinderController",
                                "read mobile jsCacheFile stream");
                    }
                    byte[] jsCode;
                    try {
                        // Both sources are encrypted the same way, and the finally block closes
                        // whichever stream was chosen.
                        jsCode = decryptScript(IoUtils.readBytes(jsStream));
                    } finally {
                        jsStream.close();
                    }
                    // The decrypted bytes are decoded with the platform default charset.
                    Reader js = new InputStreamReader(new ByteArrayInputStream(
                            jsCode));
                    instance = new TrainJsEngine(new Reader[] { js });
                } else {
                    InputStream jsStream = context.getResources()
                            .openRawResource(R.raw.train_w);
                    File jsCacheFile = new File(NetworkUtils.getCachePath(
                            context, AppConstants.WEB_JS_CACHE_FILE));
                    if (jsCacheFile.exists() && jsCacheFile.isFile()) {
                        jsStream.close();
                        jsStream = new FileInputStream(jsCacheFile);
                        LogUtil.debug("TrainfinderController",
                                "read web jsCacheFile stream");
                    }
                    byte[] jsCode;
                    try {
                        jsCode = decryptScript(IoUtils.readBytes(jsStream));
                    } finally {
                        jsStream.close();
                    }
                    System.out.println("read js byte");
                    Reader js = new InputStreamReader(new ByteArrayInputStream(
                            jsCode));
                    System.out.println("finish read js byte");
                    instance = new TrainJsEngine(new Reader[] { js });
                    System.out.println("finish init");
                }
            } catch (IOException e) {
                e.printStackTrace();
                initError = e;
            } catch (Exception e) {
                e.printStackTrace();
                initError = e;
            }
        }
        LogUtil.debug(
                "TrainfinderController",
                "jsVersion=" + getInstance().readGlobal("version", String.class));
    }

    /**
     * ECB with PKCS5 padding, so the input length must be a multiple of 16; a wrong key or damaged
     * data throws, and initEngine records that as initError.
     */
    private static byte[] decryptScript(byte[] jsCode) throws Exception {
        SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(jsCode);
    }

    /**
     * Polls every 300 ms until an instance appears, with no time limit. It throws only when
     * initError is set and no instance exists; interrupts are printed and the polling continues.
     */
    public static TrainJsEngine getInstance() {
        if (instance == null) {
            // 等待其他线程完成初始化
            while (true) {
                try {
                    Thread.sleep(300);
                    if (instance != null) {
                        break;
                    }
                    if (initError != null) {
                        throw new IllegalStateException(initError);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    /**
     * Hands the result to the handler's thread; a null callback is ignored, as in the two methods
     * below.
     */
    @Override
    protected void onSucceed(final ResponseCallback callback,
            final Response response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.succeed(response);
                }
            }
        });
    }

    @Override
    protected void onFail(final ResponseCallback callback,
            final Response response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.fail(response);
                }
            }
        });
    }

    @Override
    protected void onException(final ResponseCallback callback,
            final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.occurException(e);
                }
            }
        });
    }

    @Override
    public void clearCookies() {
        super.clearCookies();
    }
}
