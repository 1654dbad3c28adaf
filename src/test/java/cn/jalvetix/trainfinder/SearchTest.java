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
import cn.jalvetix.trainfinder.activity.train.TFTicketListSortActivity;
import cn.jalvetix.trainfinder.activity.train.TFTrainStopListActivity;
import cn.jalvetix.trainfinder.model.item.TFStopItem;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;
import cn.jalvetix.common.util.CacheUtils;

import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;

import android.widget.Button;
import android.view.ViewGroup;
import cn.jalvetix.trainfinder.activity.train.TFMainFragActivity;
import cn.jalvetix.trainfinder.widget.calendarnew.DatePagination;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.StationUtil;
import java.util.Locale;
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
		ListAdapter favAdapter = ((ListView) favourites.findViewById(R.id.favorites_trains_list)).getAdapter();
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
			if ("AOH".equals(((TFStationItem) adapter.getItem(i)).getCode())) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		listView.performItemClick(adapter.getView(row, null, listView), row, row);

		assertTrue(list.isFinishing());
		// What the search tab shows as its from station (SearchMainControl.getFromCity).
		assertEquals("上海虹桥", SaveParamForFromToCityHelper.getFromCity().getName());
	}

	@Test
	public void theStopListOfOneTrainShowsItsStops() throws Exception {
		BundledRules.load();
		// As the ticket list does before it opens the stop list: the chosen ticket and the date.
		TFTicketItem ticket = new TFTicketItem();
		ticket.trainno3 = "24000000G10A";
		ticket.station_train_code = "G1";
		ticket.from_station_telecode = "VNP";
		ticket.to_station_telecode = "AOH";
		CacheUtils.setStopsTicketItem(ticket);
		CacheUtils.setTicketDate(Calendar.getInstance());
		TFTrainStopListActivity stops = Robolectric.buildActivity(TFTrainStopListActivity.class).setup().get();
		final ListView listView = (ListView) stops.findViewById(R.id.train_stop_list);
		Waits.until(() -> listView.getAdapter().getCount() > 0);

		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			shown.add(((TFStopItem) listView.getAdapter().getItem(i)).stopName);
		}
		assertEquals("[北京南, 济南西, 南京南, 上海虹桥]", shown.toString());
	}

	@Test
	public void theSearchsOwnChecksShowTheirMessages() throws Exception {
		BundledRules.load();
		// The same station on both ends: the search tab refuses it.
		TFStationItem station = new TFStationItem();
		station.setName("北京南");
		station.setCode("VNP");
		SaveParamForFromToCityHelper.setFromCity(station);
		SaveParamForFromToCityHelper.setToCity(station);
		TFMainFragActivity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
		ShadowToast.reset();
		main.findViewById(R.id.search_ticket_button).performClick();
		assertEquals("出发站和到达站不能相同", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// A day before today in the ticket list's date paging: refused with its message.
		TrainOrderSession.saveTicketDate(RuntimeEnvironment.getApplication(), Calendar.getInstance());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TFTicketListActivity.class);
		intent.putExtra("extra_resign_is_resign", false);
		intent.putExtra("extra_resign_from_station_code", "VNP");
		intent.putExtra("extra_resign_to_station_code", "AOH");
		TFTicketListActivity list = Robolectric.buildActivity(TFTicketListActivity.class, intent).setup().get();
		ViewGroup paging = (DatePagination) list.findViewById(R.id.date_pagination);
		ShadowToast.reset();
		((Button) paging.getChildAt(0)).performClick();
		assertEquals("日期不能早于今天", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFilterChosenInTheSortScreenNarrowsTheList() throws Exception {
		BundledRules.load();
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, 3);
		ActivityController<TFTicketListActivity> list = searchFromTheSearchTab("BXP", "WHN", date);
		ActivityController<TFTicketListSortActivity> sort = null;
		try {
			assertEquals("[D5, G79, Z35]", shownTrains(list.get()).toString());
			list.get().findViewById(R.id.ticket_list_sort).performClick();
			sort = Robolectric.buildActivity(TFTicketListSortActivity.class,
					shadowOf(list.get()).getNextStartedActivity()).setup();
			// Departure in the evening: the list keeps the trains leaving from 18:00 to midnight.
			sort.get().findViewById(R.id.ticket_sort_departure_evening).performClick();
			final TFTicketListActivity shown = list.get();
			Waits.until(() -> shownTrains(shown).size() == 1);
			assertEquals("[Z35]", shownTrains(shown).toString());
			// The list tells the sort screen how many trains are left.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals("共1趟车次",
					((TextView) sort.get().findViewById(R.id.ticket_sort_result_num)).getText().toString());
		} finally {
			// The filters are static; destroying the list puts them back.
			if (sort != null) {
				sort.pause().stop().destroy();
			}
			list.pause().stop().destroy();
		}
	}

	@Test
	public void theNextDayShowsThatDaysTrains() throws Exception {
		BundledRules.load();
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, 3);
		ActivityController<TFTicketListActivity> list = searchFromTheSearchTab("VNP", "AOH", date);
		try {
			ViewGroup paging = (DatePagination) list.get().findViewById(R.id.date_pagination);
			((Button) paging.getChildAt(2)).performClick();
			date.add(Calendar.DATE, 1);
			final String day = DateFormatUtil.format(date, "yyyy-MM-dd", Locale.CHINA);
			// The seats left the railway tells for that day ("无" when none).
			final List<String> expected = new ArrayList<String>();
			for (StandInData.Train t : StandInData.between("VNP", "AOH")) {
				for (StandInData.SeatClass c : t.seats) {
					int left = StandInData.seatsLeft(t, day, c);
					expected.add(t.code + " " + c.code + " " + (left > 0 ? String.valueOf(left) : "无"));
				}
			}
			final TFTicketListActivity shown = list.get();
			Waits.until(() -> shownSeats(shown).equals(expected));
			assertEquals(day, DateFormatUtil.format(TrainOrderSession.getTicketCalendar(shown), "yyyy-MM-dd",
					Locale.CHINA));
		} finally {
			list.pause().stop().destroy();
		}
	}

	@Test
	public void thePriceToggleShowsEachSeatsPrice() throws Exception {
		BundledRules.load();
		// The prices are asked by city, from the station list that the application loads.
		StationManager.init(RuntimeEnvironment.getApplication());
		Waits.until(() -> StationUtil.findStation("VNP") != null);
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, 3);
		ActivityController<TFTicketListActivity> list = searchFromTheSearchTab("VNP", "AOH", date);
		try {
			list.get().findViewById(R.id.ticket_list_is_with_price_btn).performClick();
			// The maker's price of each seat class from Beijing to Shanghai.
			final List<String> expected = new ArrayList<String>();
			for (StandInData.Train t : StandInData.between("VNP", "AOH")) {
				for (StandInData.SeatClass c : t.seats) {
					expected.add(t.code + " " + c.code + " " + t.price(c, t.indexOf("VNP"), t.indexOf("AOH")));
				}
			}
			final TFTicketListActivity shown = list.get();
			Waits.until(() -> shownPrices(shown).equals(expected));
		} finally {
			list.pause().stop().destroy();
		}
	}

	/** The search tab with its stations and date set, its search button, then the ticket list it opens, loaded. */
	private static ActivityController<TFTicketListActivity> searchFromTheSearchTab(String from, String to,
			Calendar date) throws Exception {
		SaveParamForFromToCityHelper.setFromCity(station(from));
		SaveParamForFromToCityHelper.setToCity(station(to));
		CacheUtils.setTicketDate(date);
		TFMainFragActivity main = Robolectric.buildActivity(TFMainFragActivity.class).setup().get();
		main.findViewById(R.id.search_ticket_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TFTicketListActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<TFTicketListActivity> list = Robolectric.buildActivity(TFTicketListActivity.class, intent)
				.setup();
		final TFTicketListActivity shown = list.get();
		Waits.until(() -> !shownTrains(shown).isEmpty());
		return list;
	}

	private static TFStationItem station(String code) {
		TFStationItem station = new TFStationItem();
		station.setCode(code);
		station.setName(StandInData.STATIONS.get(code).name);
		return station;
	}

	private static List<String> shownTrains(TFTicketListActivity list) {
		List<String> shown = new ArrayList<String>();
		ListAdapter adapter = ((ListView) list.findViewById(R.id.ticket_list)).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			shown.add(((QueryTicketData) adapter.getItem(i)).trainNumber);
		}
		return shown;
	}

	private static List<String> shownPrices(TFTicketListActivity list) {
		List<String> shown = new ArrayList<String>();
		ListAdapter adapter = ((ListView) list.findViewById(R.id.ticket_list)).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			QueryTicketData data = (QueryTicketData) adapter.getItem(i);
			for (SeatInfo seat : data.seatArray) {
				shown.add(data.trainNumber + " " + seat.code + " " + seat.price);
			}
		}
		return shown;
	}

	private static List<String> shownSeats(TFTicketListActivity list) {
		List<String> shown = new ArrayList<String>();
		ListAdapter adapter = ((ListView) list.findViewById(R.id.ticket_list)).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			QueryTicketData data = (QueryTicketData) adapter.getItem(i);
			for (SeatInfo seat : data.seatArray) {
				shown.add(data.trainNumber + " " + seat.code + " " + seat.count);
			}
		}
		return shown;
	}
}
