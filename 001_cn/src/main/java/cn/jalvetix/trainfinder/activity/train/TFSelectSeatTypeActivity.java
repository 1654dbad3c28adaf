package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.item.PurSeatQtyPriceItem;
import cn.jalvetix.trainfinder.widget.TFSelectSeatTypeTrainInfoView;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetTicketDetailResponse;
import com.jalvetix.train12306.response.GetTicketDetailResponse.PriceItem;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The seat types of the train chosen in the ticket list, with their prices and the seats left. The
 * railway's order form (InitOrderAction) gives the seat types and prices; a chosen type goes on to
 * the passenger screen.
 */
public class TFSelectSeatTypeActivity extends BaseActivity<BasePresenter> {

	private QueryTicketData ticket;
	private boolean isResign;
	private String fromStationCode;
	private String toStationCode;
	private List<PriceItem> seatTypes = new ArrayList<PriceItem>();
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public static void start(Context context, boolean isResign, String fromStationCode, String toStationCode,
			QueryTicketData ticket, String thirdToken, String fromCityName, String toCityName,
			boolean useIkaPriceSource) {
		Intent intent = new Intent(context, TFSelectSeatTypeActivity.class);
		intent.putExtra("extra_resign_is_resign", isResign);
		intent.putExtra("extra_from_station_code", fromStationCode);
		intent.putExtra("extra_to_station_code", toStationCode);
		intent.putExtra("extra_ticket", ticket);
		intent.putExtra("extra_third_token", thirdToken);
		intent.putExtra("extra_from_city_name", fromCityName);
		intent.putExtra("extra_to_city_name", toCityName);
		intent.putExtra("extra_use_ika_price_source", useIkaPriceSource);
		context.startActivity(intent);
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ticket = (QueryTicketData) getIntent().getSerializableExtra("extra_ticket");
		isResign = getIntent().getBooleanExtra("extra_resign_is_resign", false);
		fromStationCode = getIntent().getStringExtra("extra_from_station_code");
		toStationCode = getIntent().getStringExtra("extra_to_station_code");
		if (ticket != null) {
			TrainOrderSession.setOutboundQueryData(ticket);
			setTitle(ticket.trainNumber);
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TFSelectSeatTypeTrainInfoView trainInfoView = new TFSelectSeatTypeTrainInfoView(this);
		trainInfoView.setTicketItem(ticket);
		layout.addView(trainInfoView);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectSeatType(seatTypes.get(position));
			}
		});
		layout.addView(list);
		setContentView(layout);
		requestSeatTypes();
	}

	private void requestSeatTypes() {
		if (ticket == null) {
			return;
		}
		showLoadingDialogWithMessage("正在获取座位信息");
		String departDate = DateFormatUtil.format(TrainOrderSession.getTicketCalendar(this));
		TrainJsEngine.getInstance().runAsync("InitOrderAction", new ResponseCallback<GetTicketDetailResponse>() {

			@Override
			public void succeed(GetTicketDetailResponse response) {
				dismissLoadingDialog2();
				TrainOrderSession.setTicketDetail(response.data);
				seatTypes.clear();
				rows.clear();
				if (response.data != null && response.data.seatTypeArray != null) {
					for (PriceItem item : response.data.seatTypeArray) {
						seatTypes.add(item);
						rows.add(item.name + "  " + seatsLeft(item.code) + "  ¥" + item.price);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail(GetTicketDetailResponse response) {
				dismissLoadingDialog2();
				ToastUtil.show(TFSelectSeatTypeActivity.this, response.message);
			}

			@Override
			public void occurException(Exception e) {
				dismissLoadingDialog2();
				ToastUtil.show(TFSelectSeatTypeActivity.this, "获取座位信息失败");
			}
		}, departDate, fromStationCode, toStationCode, ticket.trainId, "N",
				TrainOrderSession.isStudentTicketGroup() ? "Y" : "N");
	}

	/** The seats left of a seat type, as the ticket list showed them ("有", a number or "无"). */
	private String seatsLeft(String code) {
		if (ticket.seatArray != null) {
			for (SeatInfo seat : ticket.seatArray) {
				if (code != null && code.equals(seat.code)) {
					return seat.count;
				}
			}
		}
		return "--";
	}

	private void selectSeatType(PriceItem seatType) {
		List<PurSeatQtyPriceItem> priceList = new ArrayList<PurSeatQtyPriceItem>();
		boolean onlyNoSeat = true;
		for (PriceItem item : seatTypes) {
			PurSeatQtyPriceItem priceItem = new PurSeatQtyPriceItem(item.name, seatsLeft(item.code), item.price, null);
			priceItem.code = item.code;
			priceList.add(priceItem);
			if (priceItem.isHasTicket && !"WZ".equals(item.code)) {
				onlyNoSeat = false;
			}
		}
		// A date beyond the booking window (the list used the ika price source) is booked as a pre-sale.
		TFTicketDetailSelectPassengerActivity.launch(this, false, onlyNoSeat, seatType.name, seatType.code, isResign,
				null, priceList, getIntent().getBooleanExtra("extra_use_ika_price_source", false));
	}
}
