package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jalvetix.commen.utils.SaveParamForFromToCityHelper;
import cn.jalvetix.common.util.FavoriteUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFFavoritesTrainsActivity;
import cn.jalvetix.trainfinder.activity.train.TFStationListActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketListActivity;

import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.StandInData;

/** A search from one station to another lists exactly the stand-in's trains; a favourite shows in the favourites. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@Test
	public void searchListsTheTrainsAndKeepsAFavourite() throws Exception {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, 3);
		TrainOrderSession.saveTicketDate(RuntimeEnvironment.getApplication(), date);
		// As the search tab does: start3 with the two stations' codes (北京南 → 上海虹桥).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TFTicketListActivity.class);
		intent.putExtra("extra_resign_is_resign", false);
		intent.putExtra("extra_resign_from_station_code", "VNP");
		intent.putExtra("extra_resign_to_station_code", "AOH");
		final TFTicketListActivity list = Robolectric.buildActivity(TFTicketListActivity.class, intent).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.ticket_list);
		Waits.until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0);

		List<String> expected = new ArrayList<String>();
		for (StandInData.Train t : StandInData.between("VNP", "AOH")) {
			expected.add(t.code);
		}
		List<String> shown = new ArrayList<String>();
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			shown.add(((QueryTicketData) adapter.getItem(i)).trainNumber);
		}
		assertEquals("[G1, G3]", expected.toString());
		assertEquals(expected, shown);

		// The star on the first row keeps the train as a favourite.
		String first = shown.get(0);
		adapter.getView(0, null, listView).findViewById(R.id.select_marker).performClick();
		assertTrue(FavoriteUtil.isFavorite(first));

		TFFavoritesTrainsActivity favourites = Robolectric.buildActivity(TFFavoritesTrainsActivity.class).setup().get();
		ListAdapter favAdapter = ((ListView) ((android.view.ViewGroup) favourites.findViewById(android.R.id.content))
				.getChildAt(0)).getAdapter();
		assertEquals(1, favAdapter.getCount());
		assertTrue(String.valueOf(favAdapter.getItem(0)), String.valueOf(favAdapter.getItem(0)).startsWith(first + " "));
	}

	@Test
	public void aStationPickedInTheListShowsOnTheSearchTab() throws Exception {
		final List<Station> loaded = new ArrayList<Station>();
		Waits.until(() -> {
			StationManager.init(RuntimeEnvironment.getApplication()).addListener((stations, hot, histories) -> {
				loaded.clear();
				loaded.addAll(stations);
			});
			return !loaded.isEmpty();
		});
		// As the search tab's from field does.
		Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
		TFStationListActivity.launch(tab, true);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		TFStationListActivity list = Robolectric.buildActivity(TFStationListActivity.class, intent).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listView_station_list);
		ListAdapter adapter = listView.getAdapter();
		int row = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("AOH".equals(((Station) adapter.getItem(i)).getCode())) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		listView.performItemClick(adapter.getView(row, null, listView), row, row);

		assertTrue(list.isFinishing());
		// What the search tab shows as its from station (SearchMainControl.getFromCity).
		assertEquals("上海虹桥", SaveParamForFromToCityHelper.getFromCity().getName());
	}
}
