package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jalvetix.commen.utils.SaveParamForFromToCityHelper;
import cn.jalvetix.common.util.FavoriteUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.activity.train.TFFavoritesTrainsActivity;
import cn.jalvetix.trainfinder.activity.train.TFStationListActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailSelectPassengerActivity;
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
import android.view.View;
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
import java.util.HashSet;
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

		// The star again takes the train off the favourites.
		adapter.getView(0, null, listView).findViewById(R.id.select_marker).performClick();
		assertFalse(FavoriteUtil.isFavorite(first));
	}

	@Test
	public void theGDToggleAndAStationPickedOverAFavouriteAreSearched() throws Exception {
		BundledRules.load();
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, 3);
		SaveParamForFromToCityHelper.setFromCity(station("BXP"));
		SaveParamForFromToCityHelper.setToCity(station("WHN"));
		CacheUtils.setTicketDate(date);
		ActivityController<TFMainFragActivity> main = Robolectric.buildActivity(TFMainFragActivity.class).setup();
		// 仅看G/D on: the list keeps the G and D trains of 北京西 → 武汉, not Z35.
		main.get().findViewById(R.id.ticket_only_d_g_img_view).performClick();
		ActivityController<TFTicketListActivity> list = searchFromTheSearchTab(main.get());
		TFTicketListActivity shown = list.get();
		assertEquals("[D5, G79]", shownTrains(shown).toString());
		// G79 kept as a favourite, then chosen in 我的收藏.
		ListView listView = (ListView) shown.findViewById(R.id.ticket_list);
		listView.getAdapter().getView(1, null, listView).findViewById(R.id.select_marker).performClick();
		list.pause().stop().destroy();
		TFFavoritesTrainsActivity favourites = Robolectric.buildActivity(TFFavoritesTrainsActivity.class).setup().get();
		ListView favList = (ListView) favourites.findViewById(R.id.favorites_trains_list);
		favList.performItemClick(null, 0, 0);
		main.pause().resume();
		assertEquals("G79", ((TextView) main.get().findViewById(R.id.autoCompleteTextView_train_number)).getText().toString());

		// A station picked in the list over the chosen favourite: 广州南 as the to station.
		loadedStations();
		main.get().findViewById(R.id.city_to).performClick();
		TFStationListActivity stations = Robolectric.buildActivity(TFStationListActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		ListView stationView = (ListView) stations.findViewById(R.id.listView_station_list);
		ListAdapter adapter = stationView.getAdapter();
		int row = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("IZQ".equals(((TFStationItem) adapter.getItem(i)).getCode())) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		stationView.performItemClick(adapter.getView(row, null, stationView), row, row);
		assertTrue(stations.isFinishing());
		main.pause().resume();
		assertEquals("广州南", ((TextView) main.get().findViewById(R.id.city_to)).getText().toString());
		// The choice of a favourite turned the toggle off: every train of 北京西 → 广州南.
		list = searchFromTheSearchTab(main.get());
		assertEquals("[G79, Z35]", shownTrains(list.get()).toString());
		list.pause().stop().destroy();
	}

	@Test
	public void afterAStationUpdateEachStationIsListedOnce() throws Exception {
		BundledRules.load();
		loadedStations();
		TFStationListActivity list = Robolectric.buildActivity(TFStationListActivity.class).setup().get();
		final View update = list.findViewById(R.id.update_stop_list_layout);
		// The maker's station list is newer than the bundled one: 站点有更新，请点击升级.
		Waits.until(() -> update.getVisibility() == View.VISIBLE);
		update.performClick();
		Waits.until(() -> update.getVisibility() == View.GONE);
		// Typed in the updated list, each station matches once: the hot rows are left out.
		((EditText) list.findViewById(R.id.input)).setText("bj");
		ListView shown = (ListView) list.findViewById(R.id.listView_station_list);
		List<String> names = new ArrayList<String>();
		Waits.until(() -> {
			names.clear();
			for (int i = 0; i < shown.getAdapter().getCount(); i++) {
				names.add(((TFStationItem) shown.getAdapter().getItem(i)).getName());
			}
			return !names.isEmpty() && names.stream().allMatch(n -> n.startsWith("北京"));
		});
		assertEquals(new HashSet<String>(names).size(), names.size());
		// The next start reads the saved stations.
		StationManager.init(RuntimeEnvironment.getApplication()).reloadStations();
		List<String> codes = new ArrayList<String>();
		for (Station s : loadedStations()) {
			codes.add(s.getCode());
		}
		assertEquals(new HashSet<String>(codes).size(), codes.size());
		assertTrue(codes.containsAll(StandInData.STATIONS.keySet()));
	}

	@Test
	public void aRowsStopButtonOpensItsStops() throws Exception {
		BundledRules.load();
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, 3);
		ActivityController<TFTicketListActivity> list = searchFromTheSearchTab("VNP", "AOH", date);
		try {
			final ListView listView = (ListView) list.get().findViewById(R.id.ticket_list);
			Button stops = (Button) listView.getAdapter().getView(0, null, listView)
					.findViewById(R.id.ticket_list_item_open_ticket_left_notice_stop_list);
			assertEquals("经停站", stops.getText().toString());
			stops.performClick();
			// The row's panel lists the stops of G1, each with its times.
			final List<String> shown = new ArrayList<String>();
			Waits.until(() -> {
				shown.clear();
				ViewGroup panel = (ViewGroup) listView.getAdapter().getView(0, null, listView)
						.findViewById(R.id.ticket_list_item_panle_and_stoplist_wgt_layout);
				for (int i = 0; i < panel.getChildCount(); i++) {
					if (panel.getChildAt(i) instanceof TextView) {
						shown.add(((TextView) panel.getChildAt(i)).getText().toString().split(" ")[0]);
					}
				}
				return !shown.isEmpty();
			});
			assertEquals("[北京南, 济南西, 南京南, 上海虹桥]", shown.toString());
		} finally {
			list.pause().stop().destroy();
		}
	}

	@Test
	public void backFromThePassengerScreenTheListSearchesTheSameRoute() throws Exception {
		BundledRules.load();
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, 3);
		ActivityController<TFTicketListActivity> list = searchFromTheSearchTab("VNP", "AOH", date);
		try {
			ListView trains = (ListView) list.get().findViewById(R.id.ticket_list);
			trains.performItemClick(trains.getAdapter().getView(0, null, trains), 0, 0);
			Waits.until(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
			TFTicketDetailSelectPassengerActivity form = Tickets.passengerScreen(shadowOf(list.get()).getNextStartedActivity());
			form.onBackPressed();
			TFTicketListActivity again = Robolectric.buildActivity(TFTicketListActivity.class,
					shadowOf(form).getNextStartedActivity()).setup().get();
			Waits.until(() -> !shownTrains(again).isEmpty());
			assertEquals("[G1, G3]", shownTrains(again).toString());
		} finally {
			list.pause().stop().destroy();
		}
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
			Waits.until(() -> shownSeats(shown, seat -> String.valueOf(seat.count)).equals(expected));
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
			Waits.until(() -> shownSeats(shown, seat -> String.valueOf(seat.price)).equals(expected));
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
		return searchFromTheSearchTab(Robolectric.buildActivity(TFMainFragActivity.class).setup().get());
	}

	/** The search tab's search button, then the ticket list it opens, loaded. */
	private static ActivityController<TFTicketListActivity> searchFromTheSearchTab(TFMainFragActivity main)
			throws Exception {
		main.findViewById(R.id.search_ticket_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TFTicketListActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<TFTicketListActivity> list = Robolectric.buildActivity(TFTicketListActivity.class, intent)
				.setup();
		final TFTicketListActivity shown = list.get();
		Waits.until(() -> !shownTrains(shown).isEmpty());
		return list;
	}

	/** The stations the application has loaded (StationManager), once it has. */
	private static List<Station> loadedStations() throws Exception {
		final List<Station> loaded = new ArrayList<Station>();
		Waits.until(() -> {
			StationManager.init(RuntimeEnvironment.getApplication()).addListener((stations, hot, histories) -> {
				loaded.clear();
				loaded.addAll(stations);
			});
			return !loaded.isEmpty();
		});
		return loaded;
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

	/** Each seat class of each listed train, with the value of it that the list shows (price or seats left). */
	private static List<String> shownSeats(TFTicketListActivity list, java.util.function.Function<SeatInfo, String> value) {
		List<String> shown = new ArrayList<String>();
		ListAdapter adapter = ((ListView) list.findViewById(R.id.ticket_list)).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			QueryTicketData data = (QueryTicketData) adapter.getItem(i);
			for (SeatInfo seat : data.seatArray) {
				shown.add(data.trainNumber + " " + seat.code + " " + value.apply(seat));
			}
		}
		return shown;
	}
}
