package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.InterTransferActivity;
import cn.jalvetix.trainfinder.activity.train.TFMyTransitProgressActivity;
import cn.jalvetix.trainfinder.activity.train.TFTransitShowMapActivity;
import cn.jalvetix.trainfinder.activity.train.TFTransitTrainListMapActivity;
import cn.jalvetix.trainfinder.model.item.TransitItem;
import cn.jalvetix.trainfinder.transit.TransitManager;

import com.jalvetix.train12306.domain.Station;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * A transfer plan on the map: 北京西 via 武汉 to 广州南 lists the trains of both legs; Z35 (20:00, arriving
 * 06:30 the next day) then G79 (leaving 14:23) passes the transfer-time check, the second leg on the next day,
 * and is saved in "my transit" with its change of 7 hours 53 minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitMapTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}


	@Test
	public void transferPlanListsBothLegsAndIsSaved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app);
		TrainJsEngine.initEngine(app);
		SignIn.screen("test", "test123");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 6);
		TrainOrderSession.saveTicketDate(app, day);

		// The map of start, transfer and end, then the trains of each leg.
		ArrayList<Station> stations = new ArrayList<Station>();
		stations.add(station("北京西", "BXP"));
		stations.add(station("武汉", "WHN"));
		stations.add(station("广州南", "IZQ"));
		Intent intent = new Intent(app, TFTransitShowMapActivity.class);
		intent.putExtra("key_station_list", stations);
		intent.putExtra("key_schedule_num", 1);
		TFTransitShowMapActivity map = Robolectric.buildActivity(TFTransitShowMapActivity.class, intent).setup().get();
		map.findViewById(R.id.transit_search_button).performClick();
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(InterTransferActivity.class.getName(), next.getComponent().getClassName());
		InterTransferActivity legs = Robolectric.buildActivity(InterTransferActivity.class, next).setup().get();
		ListView first = (ListView) legs.findViewById(R.id.inter_transfer_first_list);
		ListView second = (ListView) legs.findViewById(R.id.inter_transfer_second_list);
		Waits.until(() -> first.getAdapter() != null && second.getAdapter() != null);
		int z35 = indexOf(first, "Z35 北京西 20:00 - 武汉 06:30");
		first.performItemClick(first.getAdapter().getView(z35, null, first), z35, z35);
		Waits.until(() -> second.getAdapter() != null);
		int g79 = indexOf(second, "G79 武汉 14:23 - 广州南 18:08");
		second.performItemClick(second.getAdapter().getView(g79, null, second), g79, g79);
		legs.findViewById(R.id.inter_transfer_submit_button).performClick();
		next = shadowOf(legs).getNextStartedActivity();
		assertEquals(TFTransitTrainListMapActivity.class.getName(), next.getComponent().getClassName());

		// The plan's map, made again as the phone turns: both trains' stops are drawn, then it is saved.
		TFTransitTrainListMapActivity plan = Robolectric.buildActivity(TFTransitTrainListMapActivity.class, next)
				.setup().recreate().get();
		Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		int before = TransitManager.getInstance(plan).getTransitItems().size();
		plan.findViewById(R.id.transit_train_list_map_submit_button).performClick();
		assertEquals(TFMyTransitProgressActivity.class.getName(),
				shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
		java.util.List<TransitItem> saved = TransitManager.getInstance(plan).getTransitItems();
		assertEquals(before + 1, saved.size());
		TransitItem item = saved.get(saved.size() - 1);
		assertEquals("Z35", item.mFirstTrainCode);
		assertEquals("G79", item.mSecondTrainCode);
		assertEquals("武汉", item.mTransitStationName1);
		assertEquals("广州南", item.mToStationName);
		assertEquals(DateFormatUtil.format(day), item.mStartDate);
		day.add(Calendar.DATE, 1);
		assertEquals(DateFormatUtil.format(day), item.mTransitStartDate);
		assertEquals("7小时53分", item.mTransitTimeStop);
	}

	private static int indexOf(ListView list, String line) {
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			lines.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		assertTrue(lines.toString(), lines.contains(line));
		return lines.indexOf(line);
	}

	private static Station station(String name, String code) {
		Station s = new Station();
		s.setName(name);
		s.setCode(code);
		return s;
	}
}
