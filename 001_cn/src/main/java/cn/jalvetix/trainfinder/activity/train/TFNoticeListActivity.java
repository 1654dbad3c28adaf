/*
 * Lists reminder tickets read from the favorites provider. onCreate loads every row into
 * ticketList, finds the views, then shows either the list or an empty-state text. Tapping a row's
 * marker deletes the matching provider rows and reloads the list. Tapping a list item broadcasts a
 * command that names that ticket's train code.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.adapter.NoticeListAdapter;
import cn.jalvetix.trainfinder.model.item.TFNoticeTicketItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;

import java.util.LinkedList;
import java.util.List;

public class TFNoticeListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String tag = "TFNoticeListActivity";

	public static void launch(Activity prev) {
		Intent i = new Intent(prev, TFNoticeListActivity.class);
		prev.startActivity(i);
	}

	private ListView mNoticeListView;
	private TextView mNoNoticeText;
	private NoticeListAdapter mListAdapter;
	/**
	 * Rebuilt from the provider by each initData call and handed to the adapter by refreshUI.
	 */
	private List<TFNoticeTicketItem> ticketList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tf_notice_list_activity);
		mListAdapter = new NoticeListAdapter(this, this);
		initView();
		refreshUI();

		// Pushes a fresh copy of the widget layout to the widget with this fixed id each time the
		// screen is created.
		RemoteViews views = new RemoteViews(
				getPackageName(),
				R.layout.tf_notice_list_widget_layout);
		AppWidgetManager aWM = AppWidgetManager.getInstance(this);
		aWM.updateAppWidget(11111, views);

		super.onCreate(savedInstanceState);
	}

	private void refreshUI() {
		// A null or empty list shows the "no notice" text and hides the list.
		if (ticketList != null && ticketList.size() > 0) {
			mListAdapter.setData(ticketList);
			mListAdapter.notifyDataSetChanged();
			mNoNoticeText.setVisibility(View.GONE);
			mNoticeListView.setVisibility(View.VISIBLE);
		} else {
			mNoNoticeText.setVisibility(View.VISIBLE);
			mNoticeListView.setVisibility(View.GONE);
		}
	}

	private void initView() {
		// Loads data before the views are found; refreshUI then shows it.
		initData();

		mNoNoticeText = (TextView) findViewById(R.id.no_notice);
		mNoticeListView = (ListView) findViewById(R.id.notice_list);
		mNoticeListView.setAdapter(mListAdapter);
		mNoticeListView.setOnItemClickListener(this);
	}

	/**
	 * Rows come back sorted by notice_start_date. A new list is made on each call, so reloading
	 * after a delete never doubles entries.
	 */
	private void initData() {
		ContentResolver mCR = getContentResolver();
		ticketList = new LinkedList<TFNoticeTicketItem>();
		Cursor mCur = mCR.query(FavoritesTrainsProvider.URI_NOTICE_TICKET,
				null, null, null, "notice_start_date");
		if (mCur != null && mCur.getCount() > 0) {
			mCur.moveToFirst();
			for (int i = 0; i < mCur.getCount(); i++) {
				mCur.moveToPosition(i);
				TFNoticeTicketItem mT = new TFNoticeTicketItem();
				// The train_no column holds the train code shown on the ticket.
				mT.station_train_code = mCur.getString(mCur
						.getColumnIndex("train_no"));
				mT.seat_type = mCur.getString(mCur.getColumnIndex("seat_type"));
				mT.from_station_name = mCur.getString(mCur
						.getColumnIndex("start_station_name"));
				mT.from_station_telecode = mCur.getString(mCur
						.getColumnIndex("start_station_code"));
				mT.to_station_name = mCur
						.getString(mCur
								.getColumnIndex("to_station_name"));
				mT.to_station_telecode = mCur
						.getString(mCur
								.getColumnIndex("to_station_code"));

				mT.start_time = mCur
						.getString(mCur
								.getColumnIndex("start_time"));
				mT.arrive_time = mCur
						.getString(mCur
								.getColumnIndex("arrive_time"));
				mT.notice_start_date = mCur
						.getString(mCur
								.getColumnIndex("notice_start_date"));
				mT.notice_end_date = mCur
						.getString(mCur
								.getColumnIndex("notice_end_date"));
				mT.is_noticed = mCur
						.getString(mCur
								.getColumnIndex("is_noticed"));
				ticketList.add(mT);
			}
		}
		// Closed whenever the query returned a cursor, empty or not.
		if (mCur != null) {
			mCur.close();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_list_select_marker: {
			// The adapter puts the ticket on the marker view as its tag; a missing tag or train
			// code skips the delete but still reloads.
			TFNoticeTicketItem item = (TFNoticeTicketItem) v.getTag();
			if (item != null && item.station_train_code != null) {
				ContentResolver mCR = getContentResolver();
				// The selection matches on the table's key, train_no and seat_type, so only the
				// tapped ticket row is deleted.
				mCR.delete(FavoritesTrainsProvider.URI_NOTICE_TICKET,
						"train_no=? and seat_type=?",
						new String[] { item.station_train_code, item.seat_type });
			}
			// 更新
			initData();
			refreshUI();
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The command sent with the broadcast carries only the train code of the tapped ticket.
		TFNoticeTicketItem t = (TFNoticeTicketItem) parent.getAdapter().getItem(
				position);

		Intent i = new Intent(
				"cn.jalvetix.trainfinder.service.notice_ticket_left_service");
		i.putExtra("key_commend",
				"cmd_start_train_task");
		i.putExtra(
				"key_notice_train_no",
				t.station_train_code);
		sendBroadcast(i);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
