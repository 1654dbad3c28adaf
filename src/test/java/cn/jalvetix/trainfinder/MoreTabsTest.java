package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.DataActionUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.activity.train.TFAgentsActivity;
import cn.jalvetix.trainfinder.activity.train.TFCommonQuestionActivity;
import cn.jalvetix.trainfinder.activity.train.TFSuggestionAcitivity;
import cn.jalvetix.trainfinder.model.item.AgencyItem;
import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.service.train.AutoRedialService;
import cn.jalvetix.trainfinder.service.train.DownLoadMoreAppsService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MoreSite;
import standin.StandIns;

/**
 * The main screen's other tabs: the more-apps tab lists the maker's apps, feedback sent from the
 * feedback screen reaches the maker, the agencies tab lists the agencies near a typed address
 * nearest first, and the common questions come from the maker's file.
 */
@RunWith(RobolectricTestRunner.class)

public class MoreTabsTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	/** The tabs check that the rules are loaded (as the splash screen leaves them) before they show. */
	@Before
	public void loadRules() throws Exception {
		AppContext.init(RuntimeEnvironment.getApplication());
		BundledRules.load();
	}

	/** Shows a main-screen tab the way the main screen does: the fragment in a fragment activity. */
	private static FragmentActivity tab(String fragment) throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment f = (Fragment) Class.forName("cn.jalvetix.trainfinder.activity.train." + fragment)
				.getDeclaredConstructor().newInstance();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void moreAppsTabListsTheMakersApps() throws Exception {
		FragmentActivity activity = tab("TFMoreAppFragment");
		final ListView list = (ListView) activity.findViewById(R.id.app_list);
		Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		// The maker offers three of its four apps on Android.
		assertEquals(3, adapter.getCount());
		assertEquals("旅途天气", ((AppItem) adapter.getItem(0)).getName());
		assertEquals("cn.example.stationguide", ((AppItem) adapter.getItem(1)).getIdentifier());
		assertTrue(((AppItem) adapter.getItem(2)).getUrl().endsWith("cn.example.tripbook.apk"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.more_app_list_layout).getVisibility());
	}

	@Test
	public void feedbackReachesTheMaker() throws Exception {
		final Activity activity = Robolectric.buildActivity(TFSuggestionAcitivity.class).setup().get();
		EditText contact = (EditText) activity.findViewById(R.id.suggestion_contact);
		EditText content = (EditText) activity.findViewById(R.id.suggestion_content);
		View submit = activity.findViewById(R.id.suggestion_submit_btn);
		int before = MoreSite.feedback().size();

		contact.setText("13812345678");
		submit.performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		content.setText("余票查询很快，希望增加候补购票");
		submit.performClick();
		Waits.until(() -> activity.isFinishing());
		List<Map<String, String>> feedback = MoreSite.feedback();
		assertEquals(before + 1, feedback.size());
		Map<String, String> last = feedback.get(feedback.size() - 1);
		assertEquals("13812345678", last.get("contact"));
		assertTrue(last.get("feedback"), last.get("feedback").startsWith("余票查询很快，希望增加候补购票"));
	}

	@Test
	public void contactUsCallsTheServiceNumber() throws Exception {
		FragmentActivity activity = tab("TFMoreFragmentNew");
		activity.findViewById(R.id.more_about_contact_us).performClick();
		Dialog contact = ShadowDialog.getLatestDialog();
		contact.findViewById(R.id.contact_us_dlg_call).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
		assertFalse(contact.isShowing());
	}

	@Test
	public void agenciesTabListsTheNearestFirst() throws Exception {
		FragmentActivity activity = tab("TFAgentsFragment");
		((EditText) activity.findViewById(R.id.tf_agency_location_edit_address)).setText("北京南站");
		activity.findViewById(R.id.agency_location_radius_btn_3).performClick(); // 2 公里
		activity.findViewById(R.id.agency_edit_search_parameter_ok).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.agents_list);
		Waits.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		// Within 2 km of the station there are two agencies, the nearer one first.
		assertEquals(2, adapter.getCount());
		AgencyItem first = (AgencyItem) adapter.getItem(0), second = (AgencyItem) adapter.getItem(1);
		assertEquals("马家堡东路代售点", first.name);
		assertEquals("永定门外大街代售点", second.name);
		assertTrue(first.distanceD < second.distanceD);
		assertEquals("1.3公里", first.distanceS);
	}

	@Test
	public void commonQuestionsComeFromTheMaker() throws Exception {
		Activity activity = Robolectric.buildActivity(TFCommonQuestionActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.common_question_list);
		Waits.until(() -> list.getAdapter().getCount() > 0);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("为什么查不到车票？", ((TFParamItem) list.getAdapter().getItem(0)).name);
	}

	@Test
	public void aListedAppDownloadsToTheEnd() throws Exception {
		FragmentActivity activity = tab("TFMoreAppFragment");
		final ListView list = (ListView) activity.findViewById(R.id.app_list);
		Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The tab starts its download service a moment after the list shows; Robolectric only records it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(DownLoadMoreAppsService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DownLoadMoreAppsService.class, service).create().startCommand(0, 1);
		final int[] progress = { 0 };
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress[0]++;
			}
		}, new IntentFilter("action_update_down_load_progress"));

		final AppItem app = (AppItem) list.getAdapter().getItem(1);
		list.getChildAt(1).findViewById(R.id.more_apps_down_load_icon_parent_layout).performClick();
		Waits.until(() -> DataActionUtils.isApkHasDowndLoaded(app.getUrl()));

		assertFalse(DownLoadMoreAppsService.isDownloading(app.getUrl()));
		assertTrue("progress broadcasts: " + progress[0], progress[0] >= 5);
		byte[] apk = Files.readAllBytes(new File(StringUtils.getFilePathFromUrl(app.getUrl())).toPath());
		assertEquals(48 * 1024 + "cn.example.stationguide".length() * 512, apk.length);
		assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
		// The finished package goes to the installer, and the row now offers to install it.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("cn.example.stationguide.apk"));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(activity.getString(R.string.trainfinder2_title_more_apps_install_down_loaded_apk),
				((android.widget.TextView) row.findViewById(R.id.app_item_down_load_desc)).getText().toString());

		// A package the maker no longer serves: the failed download is dropped, so it may be tried again.
		String gone = app.getUrl().replace("cn.example.stationguide", "cn.example.gone");
		activity.sendBroadcast(new Intent("action_start_down_load_apk_in_more_apps").putExtra("key_start_down_load_apk_url", gone));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DownLoadMoreAppsService.isDownloading(gone));
		Waits.until(() -> !DownLoadMoreAppsService.isDownloading(gone));
	}

	/** The phone's call log, as the redial service reads it: number and duration of each call, newest first. */
	public static class CallLogProvider extends ContentProvider {
		static final List<Object[]> CALLS = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (int i = CALLS.size() - 1; i >= 0; i--) {
				if (CALLS.get(i)[0].equals(args[0])) {
					c.addRow(CALLS.get(i));
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneTabRedialsABusyNumberUntilAnswered() throws Exception {
		// Robolectric binds no real service: hand it the redial service's own binder, as the phone would.
		AutoRedialService redial = Robolectric.buildService(AutoRedialService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AutoRedialService.class), redial.onBind(null));
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		CallLogProvider.CALLS.clear();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);

		FragmentActivity activity = tab("TFPhoneDialerFragment");
		ListView list = (ListView) activity.findViewById(R.id.phone_dail_phone_num_list);
		list.getChildAt(0).findViewById(R.id.phone_dail_list_item_call_btn).performClick(); // 95105105
		assertEquals("tel:95105105", nextCall());

		// Busy: the call ends unanswered, so the service dials again.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		CallLogProvider.CALLS.add(new Object[] { "95105105", 0 });
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("tel:95105105", nextCall());

		// Answered: the call log shows a talk time, and no further call is made.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		CallLogProvider.CALLS.add(new Object[] { "95105105", 95 });
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(null, nextCall());
	}

	private static String nextCall() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (Intent.ACTION_CALL.equals(i.getAction())) {
				return i.getDataString();
			}
		}
		return null;
	}

	@Test
	public void agenciesScreenStartedByAndroidListsTheNearest() throws Exception {
		final Activity activity = Robolectric.buildActivity(TFAgentsActivity.class, new Intent()).setup().get();
		((EditText) activity.findViewById(R.id.tf_agency_location_edit_address)).setText("北京西站");
		activity.findViewById(R.id.agency_location_radius_btn_3).performClick(); // 2 公里
		activity.findViewById(R.id.agency_edit_search_parameter_ok).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.agents_list);
		Waits.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("西客站北广场代售点", ((AgencyItem) list.getAdapter().getItem(0)).name);
		assertEquals("公主坟代售点", ((AgencyItem) list.getAdapter().getItem(1)).name);
	}
}
