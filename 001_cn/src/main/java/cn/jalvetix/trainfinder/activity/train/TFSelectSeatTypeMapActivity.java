/*
 * Shows a train's stops on an AMap map. Each stop name is geocoded in turn, the points found are
 * collected in order, and dotted black lines join neighbouring points. Only one request runs at a
 * time: onGeocodeSearched issues the next one, so stopIndex and routePoints advance only along
 * that chain. The loading dialog stays up until the chain draws the route or stops on an error
 * code. Leaving with back sets cancelled, so late results draw nothing.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.item.TFStopItem;
import cn.jalvetix.trainfinder.widget.TFSelectSeatTypeTrainInfoView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jalvetix.train12306.response.QueryTicketNewResponse;

import java.util.ArrayList;
import java.util.List;

public class TFSelectSeatTypeMapActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener
{
	/**
	 * Static, so it outlives the instance and is overwritten by each launch; initIntentData sets
	 * it before initViews hands it to the info view.
	 */
	private static QueryTicketNewResponse.QueryTicketData ticketData;

	public static final void startSeatTypeMap(Context context, ArrayList<TFStopItem> stopList, QueryTicketNewResponse.QueryTicketData ticketData)
	{
		Intent intent = new Intent(context, TFSelectSeatTypeMapActivity.class);
		intent.putExtra("key_stop_list", stopList);
		intent.putExtra("key_ticket_data", ticketData);
		context.startActivity(intent);
	}

	private TFSelectSeatTypeTrainInfoView trainInfoView;
	private MapView mapView;
	private List<TFStopItem> stopList;

	private GeocodeSearch geocodeSearch;
	/**
	 * Geocoded points in stop order; stops that returned no address are absent, so indexes here
	 * need not match stopList.
	 */
	private ArrayList<LatLonPoint> routePoints = new ArrayList<LatLonPoint>(0);
	/**
	 * Index in stopList of the request in flight; it starts at 0 and only increases.
	 */
	private int stopIndex;
	/**
	 * Set on back; drawSegment then returns early.
	 */
	private boolean cancelled;

	private AMap aMap;

	@Override
	protected BasePresenter createPresenter()
	{
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_select_seat_type_map_activity);

		initIntentData();
		initViews();

		// MapView needs the activity's lifecycle calls forwarded; the overrides below forward
		// resume, pause, destroy and save-state.
		mapView.onCreate(savedInstanceState);

		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);

		showLoadingDialogWithMessage("正在获取地图信息");

		if (aMap == null)
		{
			aMap = mapView.getMap();
		}

		// The camera starts at a fixed point and zoom before any stop is found.
		LatLng latLng = new LatLng(34.7568711, 113.663221);

		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(5.8f));

		geocodeStops();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	private void initViews()
	{
		TextView headTitleView = (TextView) findViewById(R.id.seat_type_map_head_title);
		headTitleView.setText(R.string.trainfinder2_titile_select_seat_type_map);

		findViewById(R.id.seat_type_map_head_arrow_icon).setOnClickListener(this);
		findViewById(R.id.seat_type_map_head_back_btn_parent_layout).setOnClickListener(this);

		trainInfoView = (TFSelectSeatTypeTrainInfoView) findViewById(R.id.select_seat_type_map_train_info);
		trainInfoView.setTicketItem(ticketData);

		mapView = (MapView) findViewById(R.id.select_seat_type_map);
	}

	private void initIntentData()
	{
		ticketData = (QueryTicketNewResponse.QueryTicketData) getIntent().getSerializableExtra("key_ticket_data");
		stopList = (List<TFStopItem>) getIntent().getSerializableExtra("key_stop_list");
	}

	/**
	 * Needs at least one stop; it clears earlier points and starts the chain at the first stop.
	 */
	private void geocodeStops()
	{
		routePoints.clear();
		String startStopName = stopList.get(0).stopName;
		geocodeStop(startStopName);
	}

	public void geocodeStop(String stopName)
	{
		// The city for the query comes from the script engine's getCityName, and the name gets the
		// 站 suffix so the search looks for the station.
		String cityName = (String) TrainJsEngine.getInstance().callFunction("getCityName", stopName);
		// name表示地址信息  city表示查询的城市
		GeocodeQuery query = new GeocodeQuery(stopName + "站", cityName);
		geocodeSearch.getFromLocationNameAsyn(query);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.seat_type_map_head_back_btn_parent_layout:
			case R.id.seat_type_map_head_arrow_icon:
				onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		cancelled = true;
		super.onBackPressed();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
		// Code 0 with addresses adds the first address, and with none the stop is skipped; either
		// way the next stop is requested, and after the last one the route is drawn. For example,
		// stops A, B and C with B unresolved give points A and C and one segment from A to C.
		if (i == 0) {
			if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
					geocodeResult.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
				routePoints.add(address.getLatLonPoint());

				if (stopIndex < stopList.size() - 1) {
					stopIndex++;
					String nextStopName = stopList.get(stopIndex).stopName;
					geocodeStop(nextStopName);
				}
				else if (stopIndex == stopList.size() - 1) {
					drawRoutes();
				}
			}
			else {
				if (stopIndex < stopList.size() - 1) {
					stopIndex++;
					String nextStopName = stopList.get(stopIndex).stopName;
					geocodeStop(nextStopName);
				}
				else if (stopIndex == stopList.size() - 1) {
					drawRoutes();
				}
			}
		}
		else if(i == 27){
			ToastUtil.show(TFSelectSeatTypeMapActivity.this, "搜索城市位置失败，请检查网络连接！");
			dismissLoadingDialog2();
		}
		else if(i == 32){
			ToastUtil.show(TFSelectSeatTypeMapActivity.this, "搜索城市位置失败，key验证无效！");
			dismissLoadingDialog2();
		}else{
			ToastUtil.show(TFSelectSeatTypeMapActivity.this, "搜索城市位置失败，未知错误，请稍后重试!错误码为"+i);
			dismissLoadingDialog2();
		}
	}

	private void drawRoutes()
	{
		// Starting at 1 makes each pair of neighbours one segment; fewer than two points draws
		// nothing but still closes the dialog.
		for (int i = 1; i < routePoints.size(); i++)
		{
			LatLonPoint startPoint = routePoints.get(i - 1);
			LatLonPoint endPoint = routePoints.get(i);

			drawSegment(startPoint, endPoint);
		}

		dismissLoadingDialog2();
	}

	private void drawSegment(LatLonPoint startPoint, LatLonPoint endPoint)
	{
		if (cancelled)
		{
			return;
		}

		// Identical neighbouring points would give a zero-length line, so they are skipped.
		if (startPoint.getLatitude() == endPoint.getLatitude() && startPoint.getLongitude() == endPoint.getLongitude())
		{
			return ;
		}

		Polyline realLine = aMap.addPolyline((new PolylineOptions()).add(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()), new LatLng(endPoint.getLatitude(), endPoint.getLongitude()))
							.setDottedLine(true)
							.color(Color.BLACK));
		// A geodesic line follows the earth's curve between the two points rather than a straight
		// line on the map.
		realLine.setGeodesic(true);
		realLine.setWidth(4f);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

	}
}
