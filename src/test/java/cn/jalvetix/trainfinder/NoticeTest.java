package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.trainfinder.activity.train.BDPushListActivity;
import cn.jalvetix.trainfinder.activity.train.TFNoticeListActivity;
import cn.jalvetix.trainfinder.activity.train.TFNoticeSetActivity;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.service.train.TFNoticeTicketLeftService;
import cn.jalvetix.trainfinder.service.train.TFReceiver;
import cn.jalvetix.trainfinder.widget.TFNoticeListWidgetProvider;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInData;
import standin.StandIns;

/**
 * A push payload becomes a notification and a row of the push list; a seats-left notice set on its
 * screen becomes a row of the provider's notice table and of the notice list.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StandIns.start();
	}

	@Test
	public void pushPayloadIsStoredNotifiedAndListed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(app, TFPushReceiver.class);
		push.putExtra("action", 10001);
		push.putExtra("payload", ("<tf_status_bar>新消息</tf_status_bar><tf_title>春运公告</tf_title>"
				+ "<tf_message>春运车票今日开售</tf_message>").getBytes("UTF-8"));
		new TFPushReceiver().onReceive(app, push);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		Activity list = Robolectric.buildActivity(BDPushListActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.bd_push_list);
		assertEquals(View.VISIBLE, listView.getVisibility());
		assertEquals(1, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("春运公告", ((TextView) row.findViewById(R.id.bd_push_item_title)).getText().toString());
		assertEquals("春运车票今日开售", ((TextView) row.findViewById(R.id.bd_push_item_content)).getText().toString());

		// the row's delete button removes the message
		row.findViewById(R.id.bd_push_item_delete_btn).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.bd_push_list_no_push).getVisibility());
		assertEquals(0, pushMessageCount());
	}

	@Test
	public void noticeSetIsStoredAndListed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity set = setNotice("二等座", "一等座");

		Cursor c = app.getContentResolver().query(FavoritesTrainsProvider.URI_NOTICE_TICKET, null,
				"train_no=?", new String[] { "G1" }, null);
		assertNotNull(c);
		assertTrue(c.moveToFirst());
		assertEquals("一等座,二等座", c.getString(c.getColumnIndex("seat_type")));
		assertEquals("2030-01-10", c.getString(c.getColumnIndex("notice_start_date")));
		assertEquals("2030-01-12", c.getString(c.getColumnIndex("notice_end_date")));
		assertEquals("VNP", c.getString(c.getColumnIndex("start_station_code")));
		assertEquals("AOH", c.getString(c.getColumnIndex("to_station_code")));
		assertEquals("N", c.getString(c.getColumnIndex("is_noticed")));
		c.close();

		assertEquals(TFNoticeTicketLeftService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(TFNoticeListActivity.class.getName(), next.getComponent().getClassName());

		Activity list = noticeList(next);
		ListView listView = (ListView) list.findViewById(R.id.notice_list);
		assertEquals(1, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("G1", ((TextView) row.findViewById(R.id.notice_list_train_no)).getText().toString());
		assertEquals("2030-01-10~2030-01-12 , 一等座,二等座",
				((TextView) row.findViewById(R.id.notice_list_train_notice_date_time_seat_type)).getText().toString());
		assertEquals("待提醒", ((TextView) row.findViewById(R.id.notice_list_notice_status)).getText().toString());
		ViewGroup widgetView = (ViewGroup) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(11111);
		assertEquals("余票提醒", ((TextView) widgetView.getChildAt(0)).getText().toString());
	}

	@Test
	public void deletingOneOfATrainsNoticesKeepsTheOther() throws Exception {
		setNotice("二等座");
		Activity list = noticeList(shadowOf(setNotice("商务座")).getNextStartedActivity());
		ListView listView = (ListView) list.findViewById(R.id.notice_list);
		assertEquals(2, listView.getAdapter().getCount());
		listView.getAdapter().getView(0, null, listView).findViewById(R.id.notice_list_select_marker).performClick();
		assertEquals(1, listView.getAdapter().getCount());
	}

	/** G1's notice screen, as the ticket list opens it, saved for the given seat types. */
	private static Activity setNotice(String... seatTypes) {
		TFTicketItem train = new TFTicketItem();
		train.station_train_code = "G1";
		train.trainno3 = "240000G1010C";
		train.from_station_name = "北京南";
		train.from_station_telecode = "VNP";
		train.to_station_name = "上海虹桥";
		train.to_station_telecode = "AOH";
		train.train_start_time = "09:00";
		train.arrive_time = "13:28";
		train.isFirstStation = true;
		train.isLastStation = true;
		CacheUtils.setNoticeTicketItem(train);

		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(app, TFNoticeSetActivity.class).putExtra("key_is_from_ticket_list", true);
		Activity set = Robolectric.buildActivity(TFNoticeSetActivity.class, launch).setup().get();
		assertEquals("G1", ((TextView) set.findViewById(R.id.notice_set_train_no)).getText().toString());
		((TextView) set.findViewById(R.id.notice_set_start_date)).setText("2030-01-10");
		((TextView) set.findViewById(R.id.notice_set_end_date)).setText("2030-01-12");
		ViewGroup seats = (ViewGroup) set.findViewById(R.id.notice_set_seat_types);
		for (int i = 0; i < seats.getChildCount(); i++) {
			CheckBox box = (CheckBox) seats.getChildAt(i);
			box.setChecked(java.util.Arrays.asList(seatTypes).contains(box.getText().toString()));
		}
		set.findViewById(R.id.notice_set_save).performClick();
		return set;
	}

	/** The notice list screen, with the seats-left widget on the home screen that it refreshes. */
	private static Activity noticeList(Intent launch) {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetProviderInfo widget = new AppWidgetProviderInfo();
		widget.provider = new ComponentName(app, TFNoticeListWidgetProvider.class);
		widget.initialLayout = R.layout.tf_notice_list_widget_layout;
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(11111, widget);
		return Robolectric.buildActivity(TFNoticeListActivity.class, launch).setup().get();
	}

	/** The notice service counting its finished cycles. */
	public static class CountingNoticeService extends TFNoticeTicketLeftService {
		static int cycles;

		@Override
		public void oneNoticeCycleDone() {
			cycles++;
			super.oneNoticeCycleDone();
		}
	}

	@Test
	public void alertForSoldOutTrainNotifiesOnceSeatsAppear() throws Exception {
		BundledRules.load();
		// the service polls from 07:00 to 23:00 only: run where it is noon now
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
		String key = null;
		Integer sold = null;
		try {
			StandInData.Train g1 = StandInData.TRAINS.get("G1");
			StandInData.SeatClass second = g1.seats.get(2);
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, 5);
			String date = String.format("%tF", day);
			while (StandInData.seatsLeft(g1, date, second) < 1) {
				day.add(Calendar.DATE, 1);
				date = String.format("%tF", day);
			}
			key = "G1|" + date + "|O";
			sold = StandInData.SOLD.get(key);
			StandInData.SOLD.put(key, second.seats);

			Application app = RuntimeEnvironment.getApplication();
			ContentValues alert = new ContentValues();
			alert.put("train_no", "G1");
			alert.put("seat_type", "二等座");
			alert.put("start_station_name", "北京南");
			alert.put("start_station_code", "VNP");
			alert.put("to_station_name", "上海虹桥");
			alert.put("to_station_code", "AOH");
			alert.put("notice_start_date", date);
			alert.put("notice_end_date", date);
			alert.put("is_noticed", "N");
			app.getContentResolver().insert(FavoritesTrainsProvider.URI_NOTICE_TICKET, alert);
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

			CountingNoticeService.cycles = 0;
			Robolectric.buildService(CountingNoticeService.class).create().startCommand(0, 1);
			runUntil(() -> CountingNoticeService.cycles >= 1);
			assertEquals(0, shadowOf(nm).getAllNotifications().size());

			StandInData.SOLD.put(key, sold == null ? 0 : sold);
			runUntil(() -> shadowOf(nm).getAllNotifications().size() > 0);
			assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString()
					.contains("G1"));
			Cursor c = app.getContentResolver().query(FavoritesTrainsProvider.URI_NOTICE_TICKET, null,
					"train_no=?", new String[] { "G1" }, null);
			assertTrue(c.moveToFirst());
			assertEquals("Y", c.getString(c.getColumnIndex("is_noticed")));
			c.close();
			// The list shows it as notified.
			ListView list = (ListView) noticeList(new Intent(app, TFNoticeListActivity.class)).findViewById(R.id.notice_list);
			assertEquals("已提醒", ((TextView) list.getAdapter().getView(0, null, list)
					.findViewById(R.id.notice_list_notice_status)).getText().toString());
			int cycles = CountingNoticeService.cycles;
			runUntil(() -> CountingNoticeService.cycles > cycles + 1);
			assertEquals(1, shadowOf(nm).getAllNotifications().size());
		} finally {
			if (key != null && sold == null) {
				StandInData.SOLD.remove(key);
			} else if (key != null) {
				StandInData.SOLD.put(key, sold);
			}
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void departureWithinReminderTimeNotifies() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("key_sp_name", Context.MODE_PRIVATE).edit()
				.putBoolean("key_sp_key_notice_departure_open", true).commit();
		long now = System.currentTimeMillis();
		departure(app, "G1", "2030-01-01", now + 30 * 60 * 1000);
		departure(app, "D5", "2030-01-02", now + 5 * 60 * 60 * 1000);

		new TFReceiver().onReceive(app, new Intent(TFReceiver.ACTION_NOTICE_DEPARTURE_TIME));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString()
				.contains("G1"));
		// the later train is reminded by an alarm one hour before it leaves
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(now + 4 * 60 * 60 * 1000, shadowOf(am).getNextScheduledAlarm().triggerAtTime);
	}

	private static void departure(Application app, String train, String date, long leaves) {
		ContentValues row = new ContentValues();
		row.put("train_no", train);
		row.put("train_date", date);
		row.put("train_start_time", "09:00");
		row.put("station_from", "北京南");
		row.put("station_to", "上海虹桥");
		row.put("passenger_name", "李娜");
		row.put("id_from_train_date_time", String.valueOf(leaves));
		row.put("is_had_noticed", "N");
		app.getContentResolver().insert(FavoritesTrainsProvider.URI_ORDER_INFO_FOR_NOTICE_DEPARTURE, row);
	}

	/** Runs the main looper, a second of its clock at a time, until done. */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private static int pushMessageCount() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				FavoritesTrainsProvider.PUSH_CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
