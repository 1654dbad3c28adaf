package cn.jalvetix.trainfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import cn.jalvetix.trainfinder.widget.TFNoticeListWidgetProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
			box.setChecked("二等座".equals(box.getText().toString()) || "一等座".equals(box.getText().toString()));
		}
		set.findViewById(R.id.notice_set_save).performClick();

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

		// the seats-left widget on the home screen, which the list screen refreshes
		AppWidgetProviderInfo widget = new AppWidgetProviderInfo();
		widget.provider = new ComponentName(app, TFNoticeListWidgetProvider.class);
		widget.initialLayout = R.layout.tf_notice_list_widget_layout;
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(11111, widget);

		Activity list = Robolectric.buildActivity(TFNoticeListActivity.class, next).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.notice_list);
		assertEquals(1, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("G1", ((TextView) row.findViewById(R.id.notice_list_train_no)).getText().toString());
		assertEquals("2030-01-10~2030-01-12 , 一等座,二等座",
				((TextView) row.findViewById(R.id.notice_list_train_notice_date_time_seat_type)).getText().toString());
		ViewGroup widgetView = (ViewGroup) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(11111);
		assertEquals("余票提醒", ((TextView) widgetView.getChildAt(0)).getText().toString());
	}

	private static int pushMessageCount() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				FavoritesTrainsProvider.PUSH_CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
