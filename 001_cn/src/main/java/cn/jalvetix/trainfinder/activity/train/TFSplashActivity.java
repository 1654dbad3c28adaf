package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.controller.common.InitControl;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IInitControl;
import cn.jalvetix.trainfinder.icontroller.train.ISplashControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IInitControlBack;
import cn.jalvetix.trainfinder.icontrollerback.train.ISplashControlBack;

/**
 * Start screen. It loads the rules through the splash controller (id 19), checks for updates and
 * shows the splash image; once the rules are in, the init controller (id 257) starts the core
 * update and the main screen opens.
 */
public class TFSplashActivity extends Activity implements ISplashControlBack, IInitControlBack {

	private static final String tag = "TFSplashActivity";

	private ISplashControl mSplashControl;
	private IInitControl mInitControl;
	private ImageView mSplashImg;

	public static void launch(Activity prev) {
		Intent i = new Intent(prev, TFSplashActivity.class);
		prev.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_splash_activity);
		mSplashImg = (ImageView) findViewById(R.id.splash_img);

		// 请求初始化数据（证件类型、乘客类型、服务器时间）
		InitControl.requestInit(this);

		mSplashControl = (ISplashControl) ControlLoader.getInstance(this).getController(19, this);
		mSplashControl.setContextToControl(this);
		mSplashControl.init(this);
		mSplashControl.getRule();
		mSplashControl.checkUpdate();
		mSplashControl.getSplashNetImg();
	}

	@Override
	public void getSplashNetImgBack(Bitmap bitmap) {
		if (bitmap != null) {
			mSplashImg.setImageBitmap(bitmap);
		}
	}

	@Override
	public void checkUpdateBack() {
		// The version data is kept by the controller (CacheUtils); the more page shows it.
	}

	/**
	 * The rules are in: the init controller reads its config from them, so it is made only now.
	 */
	@Override
	public void getRuleBack() {
		LogUtils.e(tag, "getRuleBack()");
		mInitControl = (IInitControl) ControlLoader.getInstance(this).getController(257, this);
		mInitControl.setContextToControl(this);
		mInitControl.setServiceContext(getApplicationContext());
		if (mInitControl.isNeedDownLoadNewJar()) {
			mInitControl.downLoadNewJar();
		}

		TFMainFragActivity.start(this);
		finish();
	}

	/**
	 * path is null when the download failed; the new core is used from the next start.
	 */
	@Override
	public void downLoadNewJarDone(String path) {
		LogUtils.e(tag, "downLoadNewJarDone():path=" + path);
		if (path != null) {
			mInitControl.replaceCoreByTempJar();
		}
	}
}
