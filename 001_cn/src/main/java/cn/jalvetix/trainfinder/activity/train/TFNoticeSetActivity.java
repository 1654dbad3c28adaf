package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.StationUtil;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;
import cn.jalvetix.trainfinder.service.train.TFNoticeTicketLeftService;

import com.jalvetix.train12306.domain.Station;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 余票提醒设置：车次、出发站、到达站、提醒日期段和席别，保存为提醒表（notice_ticket_4）的一行，
 * 然后启动余票提醒服务并打开提醒列表。
 * 从车票列表进入（isFromTicketList 为 true）时，车次和车站取自车票列表选中的车次（CacheUtils.getNoticeTicketItem()）；
 * 否则取查询页当前的出发站、到达站和日期，车次由用户填写。
 */
public class TFNoticeSetActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = "TFNoticeSetActivity";

	private static final String KEY_IS_FROM_TICKET_LIST = "key_is_from_ticket_list";

	// seat_type以逗号分隔，取值与TicketLeftControl一致
	private static final String[] SEAT_TYPES = { "全部", "商务座", "特等座", "一等座", "二等座", "高级软卧",
			"软卧", "硬卧", "软座", "硬座", "无座", "其它" };

	private EditText mTrainNoText;
	private EditText mFromStationText;
	private EditText mToStationText;
	private EditText mStartDateText;
	private EditText mEndDateText;
	private LinearLayout mSeatTypeLayout;

	/** 从车票列表选中的车次，没有时为 null */
	private TFTicketItem mTicketItem;

	public static void launch(Activity prev, boolean isFromTicketList) {
		Intent i = new Intent(prev, TFNoticeSetActivity.class);
		i.putExtra(KEY_IS_FROM_TICKET_LIST, isFromTicketList);
		prev.startActivity(i);
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_notice_set_activity);
		TextView titleView = (TextView) findViewById(R.id.head_title);
		titleView.setText(R.string.trainfinder2_title_ticket_list_ticket_left_notice);

		mTrainNoText = (EditText) findViewById(R.id.notice_set_train_no);
		mFromStationText = (EditText) findViewById(R.id.notice_set_from_station);
		mToStationText = (EditText) findViewById(R.id.notice_set_to_station);
		mStartDateText = (EditText) findViewById(R.id.notice_set_start_date);
		mEndDateText = (EditText) findViewById(R.id.notice_set_end_date);
		mSeatTypeLayout = (LinearLayout) findViewById(R.id.notice_set_seat_types);
		for (String seatType : SEAT_TYPES) {
			CheckBox box = new CheckBox(this);
			box.setText(seatType);
			mSeatTypeLayout.addView(box);
		}
		findViewById(R.id.notice_set_save).setOnClickListener(this);
		findViewById(R.id.notice_set_list).setOnClickListener(this);

		initData();
	}

	private void initData() {
		Calendar date = null;
		if (getIntent().getBooleanExtra(KEY_IS_FROM_TICKET_LIST, false)) {
			mTicketItem = CacheUtils.getNoticeTicketItem();
		}
		if (mTicketItem != null) {
			mTrainNoText.setText(mTicketItem.station_train_code);
			mFromStationText.setText(mTicketItem.from_station_name);
			mToStationText.setText(mTicketItem.to_station_name);
		} else {
			Station from = AppUtil.getFromStation(this);
			Station to = AppUtil.getToStation(this);
			if (from != null) {
				mFromStationText.setText(from.getName());
			}
			if (to != null) {
				mToStationText.setText(to.getName());
			}
			date = AppUtil.getTrainDate(this);
		}
		if (date == null) {
			date = Calendar.getInstance();
		}
		mStartDateText.setText(StringUtils.formatDateWithoutTime(date));
		mEndDateText.setText(StringUtils.formatDateWithoutTime(date));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_set_save:
			if (saveNotice()) {
				ToastUtil.showTip(this, getString(R.string.notice_set_tips_saved));
				startService(new Intent(this, TFNoticeTicketLeftService.class));
				TFNoticeListActivity.launch(this);
				finish();
			}
			break;
		case R.id.notice_set_list:
			TFNoticeListActivity.launch(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 校验输入并写入提醒表；同一车次同一席别的提醒会被替换。输入有误时提示并返回 false。
	 */
	private boolean saveNotice() {
		String trainNo = mTrainNoText.getText().toString().trim().toUpperCase();
		if (trainNo.length() == 0) {
			ToastUtil.showTip(this, getString(R.string.notice_set_tips_train_no));
			return false;
		}

		String fromName = mFromStationText.getText().toString().trim();
		String toName = mToStationText.getText().toString().trim();
		String fromCode;
		String toCode;
		if (mTicketItem != null && fromName.equals(mTicketItem.from_station_name)
				&& toName.equals(mTicketItem.to_station_name)) {
			fromCode = mTicketItem.from_station_telecode;
			toCode = mTicketItem.to_station_telecode;
		} else {
			TFStationItem from = StationUtil.getStation(fromName);
			if (from == null) {
				ToastUtil.showTip(this, getString(R.string.notice_set_tips_station, fromName));
				return false;
			}
			TFStationItem to = StationUtil.getStation(toName);
			if (to == null) {
				ToastUtil.showTip(this, getString(R.string.notice_set_tips_station, toName));
				return false;
			}
			fromName = from.getName();
			fromCode = from.getCode();
			toName = to.getName();
			toCode = to.getCode();
		}

		String startDate = mStartDateText.getText().toString().trim();
		String endDate = mEndDateText.getText().toString().trim();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setLenient(false);
		Date start;
		Date end;
		try {
			start = df.parse(startDate);
			end = df.parse(endDate);
		} catch (Exception e) {
			ToastUtil.showTip(this, getString(R.string.notice_set_tips_date));
			return false;
		}
		if (end.before(start)) {
			ToastUtil.showTip(this, getString(R.string.notice_set_tips_date_order));
			return false;
		}

		StringBuilder seatType = new StringBuilder();
		for (int i = 0; i < mSeatTypeLayout.getChildCount(); i++) {
			CheckBox box = (CheckBox) mSeatTypeLayout.getChildAt(i);
			if (box.isChecked()) {
				if (seatType.length() > 0) {
					seatType.append(",");
				}
				seatType.append(box.getText());
			}
		}
		if (seatType.length() == 0) {
			ToastUtil.showTip(this, getString(R.string.notice_set_tips_seat_type));
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("train_no", trainNo);
		values.put("seat_type", seatType.toString());
		values.put("notice_start_date", df.format(start));
		values.put("notice_end_date", df.format(end));
		values.put("start_station_name", fromName);
		values.put("start_station_code", fromCode);
		values.put("to_station_name", toName);
		values.put("to_station_code", toCode);
		values.put("is_noticed", "N");
		values.put("id_create_time",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if (mTicketItem != null && trainNo.equals(mTicketItem.station_train_code)) {
			values.put("train_no_3", mTicketItem.trainno3);
			values.put("start_time", mTicketItem.train_start_time);
			values.put("arrive_time", mTicketItem.arrive_time);
			values.put("is_first_station", mTicketItem.isFirstStation ? "Y" : "N");
			values.put("is_last_station", mTicketItem.isLastStation ? "Y" : "N");
		}
		LogUtil.d(tag, "saveNotice():" + values);
		return getContentResolver().insert(FavoritesTrainsProvider.URI_NOTICE_TICKET, values) != null;
	}
}
