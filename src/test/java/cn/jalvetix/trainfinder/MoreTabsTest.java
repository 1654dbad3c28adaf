package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.trainfinder.activity.train.TFCommonQuestionActivity;
import cn.jalvetix.trainfinder.activity.train.TFSuggestionAcitivity;
import cn.jalvetix.trainfinder.model.item.AgencyItem;
import cn.jalvetix.trainfinder.model.item.AppItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
