package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.TextView;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.ServerSetting;
import cn.jalvetix.trainfinder.activity.train.TFAdInfoActivity;
import cn.jalvetix.trainfinder.activity.train.TFMainFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFSplashActivity;
import cn.jalvetix.trainfinder.widget.TFAdvIka;

import com.jalvetix.train12306.response.GetBannerInfoResponse.BannerInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The maker's banners show on the search tab and open their page; a newer release prompts an update at start and downloads. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@Test
	public void aBannerOnTheSearchTabOpensItsPage() throws Exception {
		BundledRules.load();
		ContextSaveUtils.saveSharePre("key_sp_name", "key_sp_key_prefer_login_open", false);
		ActivityController<TFMainFragActivity> started = Robolectric.buildActivity(TFMainFragActivity.class).setup();
		Activity main = started.get();
		final TFAdvIka banners = (TFAdvIka) main.findViewById(R.id.gallery_advertisement_in_search_main);
		Waits.until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);

		// The stand-in's banners for Android and this channel, not the iPhone one.
		Adapter adapter = banners.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((BannerInfo) adapter.getItem(i)).title);
		}
		assertEquals("春运购票指南", titles.get(0));
		assertFalse(titles.toString(), titles.contains("iPhone 版上线"));

		// Shown again in its reused row, a banner keeps one dot for each banner.
		View row = adapter.getView(0, adapter.getView(0, null, banners), banners);
		assertEquals(adapter.getCount(), ((ViewGroup) row.findViewById(R.id.adv_dot_layout)).getChildCount());

		// Loaded again as the tab comes back a second on, the banners turn afresh: the first shows its three seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		started.pause().resume();
		Waits.until(() -> banners.getAdapter() != adapter);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(0, banners.getSelectedItemPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, banners.getSelectedItemPosition());

		banners.performItemClick(adapter.getView(0, null, banners), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TFAdInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://server.example/app/banner/guide.html", intent.getStringExtra("EXPLAIN_URL"));

		Activity page = Robolectric.buildActivity(TFAdInfoActivity.class, intent).setup().get();
		assertEquals("春运购票指南", ((TextView) page.findViewById(R.id.head_title)).getText().toString());
		assertEquals(ServerSetting.url("http://server.example/app/banner/guide.html"),
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// A download banner: once confirmed, its package downloads and goes to the installer.
		int hotel = titles.indexOf("酒店预订");
		banners.performItemClick(adapter.getView(hotel, null, banners), hotel, hotel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
	}

	@Test
	public void aNewerReleaseOnTheServerPromptsAnUpdateAtStart() throws Exception {
		// Whoever an earlier test left logged in logs out from the menu.
		BundledRules.load();
		Activity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
		View logout = main.findViewById(R.id.main_group_btn_logout);
		if (logout.getVisibility() == View.VISIBLE) {
			logout.performClick();
		}
		CacheUtils.setCheckVersionData(null);
		// With "prefer login" on and nobody logged in, the first tab is the login page, which shows the prompt.
		ContextSaveUtils.saveSharePre("key_sp_name", "key_sp_key_prefer_login_open", true);
		try {
			Activity splash = Robolectric.buildActivity(TFSplashActivity.class).setup().get();
			final Intent[] next = new Intent[1];
			Waits.until(() -> CacheUtils.getCheckVersionData() != null
					&& (next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null));

			Activity shown = Robolectric.buildActivity(TFMainFragActivity.class, next[0]).setup().get();
			AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(prompt != null && prompt.isShowing());
			assertEquals("发现新版本 1.4.8", shadowOf(prompt).getTitle().toString());
			// 立即更新: the offered package downloads to the end and goes to the installer.
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Waits.until(() -> "新版本下载完成".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("application/vnd.android.package-archive", shadowOf(shown).getNextStartedActivity().getType());
		} finally {
			ContextSaveUtils.saveSharePre("key_sp_name", "key_sp_key_prefer_login_open", false);
		}
	}
}
