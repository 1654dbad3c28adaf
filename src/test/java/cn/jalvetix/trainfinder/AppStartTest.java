package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvetix.commen.utils.CoreConstants;
import cn.jalvetix.common.util.Constants;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.trainfinder.activity.train.TFMainFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFSplashActivity;
import cn.jalvetix.trainfinder.controller.train.ActionHelper;
import cn.jalvetix.trainfinder.service.train.AutoRedialService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.MakerServer;
import standin.StandIns;

/**
 * The app starts the way its users start it: the real application, the launcher (the splash screen),
 * the rules from the maker's stand-in with a newer core that the splash installs, then the main screen
 * and each of its tabs. It prints what each screen shows (`mvn -B test -Dtest=AppStartTest`).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@After
	public void keepTheBundledCore() {
		MakerServer.publishedCoreVersion = 0;
	}

	@Test
	public void launcherLeadsToTheMainScreenAndItsTabs() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TrainFinderApplication);
		// Robolectric binds no real service: hand it the redial service's own binder, as the phone would.
		AutoRedialService redial = Robolectric.buildService(AutoRedialService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AutoRedialService.class), redial.onBind(null));

		// The maker's rules name a newer core than the one built in.
		final int newer = CoreConstants.TRAIN_CORE_VERSION + 1;
		MakerServer.publishedCoreVersion = newer;
		ActivityController<TFSplashActivity> splash = Robolectric.buildActivity(TFSplashActivity.class).setup();
		print("启动页 (splash)", splash.get());
		final Activity splashActivity = splash.get();
		final Intent[] next = new Intent[1];
		Waits.until(() -> (next[0] = shadowOf(splashActivity).getNextStartedActivity()) != null);
		assertEquals(TFMainFragActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue("rules loaded", ActionHelper.mRules.mActionListMap.size() > 10);
		assertTrue("config loaded", ActionHelper.mConfigStorage.getConfigItemSize() > 10);
		// The splash downloads the newer core jar and installs it in place of the one it uses.
		Waits.until(() -> ContextSaveUtils.getSharePreInt(Constants.SP_TRAIN_CORE_VERSION,
				Constants.SP_TRAIN_CORE_VERSION) == newer);
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		File core = new File(files, Constants.TRAIN_CORE_FILE_NAME);
		assertFalse(new File(files, Constants.TRAIN_CORE_TEMP_NAME).exists());
		assertArrayEquals(MakerServer.coreJar(), Files.readAllBytes(core.toPath()));

		Activity main = Robolectric.buildActivity(TFMainFragActivity.class, next[0]).setup().get();
		int[] tabs = { R.id.main_tab_search, R.id.main_tab_phone_dialer, R.id.main_tab_agents,
				R.id.main_tab_more_app, R.id.main_tab_more };
		String[] names = { "订票", "电话订票", "代售点", "精品应用", "更多" };
		for (int i = 0; i < tabs.length; i++) {
			View tab = main.findViewById(tabs[i]);
			assertNotNull(names[i], tab);
			tab.performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(names[i], tab.isSelected());
			List<String> texts = print("主界面 · " + names[i], main);
			assertTrue(names[i] + ": " + texts, !texts.isEmpty());
		}
		// The tabs' controllers were loaded from the installed core, which stays in place of the bundled one.
		assertArrayEquals(MakerServer.coreJar(), Files.readAllBytes(core.toPath()));
	}

	/** Prints and returns the texts the screen shows. */
	private static List<String> print(String title, Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("==== " + title + " (" + activity.getClass().getSimpleName() + ")");
		for (String t : texts) {
			System.out.println("  " + t);
		}
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				texts.add(t.toString().trim().replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}
}
