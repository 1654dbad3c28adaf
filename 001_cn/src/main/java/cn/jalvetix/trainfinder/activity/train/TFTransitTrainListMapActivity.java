/*
 * Maps a journey of two trains joined at a transfer station, and on submit records that journey
 * through TransitManager. For each train, loadTrainRoute places the ticket in TrainOrderSession
 * and asks the presenter for its stop list. onStopsLoaded then geocodes the stops one by one, and
 * drawRoute joins the matched points before moving on to the second train. geocodeStep marks which
 * train is being drawn, while stops, stopIndex and points hold the state of the current train.
 * Submitting first checks the transfer time; if the check fails, a dialog lets the user record the
 * journey anyway or leave the screen.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.KeyboardUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.SeatTypePresenter2;
import cn.jalvetix.trainfinder.model.item.TFStopItem;
import cn.jalvetix.trainfinder.model.item.TransitItem;
import cn.jalvetix.trainfinder.transit.TransitManager;
import cn.jalvetix.trainfinder.view.callback.StopListPresenter;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;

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
import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class TFTransitTrainListMapActivity extends BaseActivity implements View.OnClickListener,
        StopListPresenter, GeocodeSearch.OnGeocodeSearchListener {

    private String submitButtonText;
    private ArrayList<Station> stationList;
    /**
     * First leg of the journey; its start and end names are the fallback stops when no stop list
     * comes back while geocodeStep is 0.
     */
    private QueryTicketData firstTicketData;
    /**
     * Second leg of the journey; its start departure time minus the first leg's arrival time gives
     * the transfer wait in buildTransitItem.
     */
    private QueryTicketData secondTicketData;
    /**
     * Stops of the train currently being drawn; it is rebuilt in every onStopsLoaded call.
     */
    private ArrayList<TFStopItem> stops = new ArrayList<TFStopItem>(0);
    /**
     * Position in stops of the lookup in flight; the route is drawn once it reaches the last
     * index.
     */
    private int stopIndex;
    /**
     * Matched coordinates for the current train only; cleared per train, so no segment joins the
     * first train's last stop to the second train's first.
     */
    private ArrayList<LatLonPoint> points = new ArrayList<LatLonPoint>(0);
    private AMap aMap;
    private LinearLayout scheduleLayout;
    private MapView mapView;
    private Button submitButton;
    private GeocodeSearch geocodeSearch;
    /**
     * 0 while the first train's stops are being fetched and drawn, 1 for the second train.
     */
    private int geocodeStep;
    /**
     * The item most recently built for submission; onActivityResult adds it again on a matching
     * result.
     */
    private TransitItem transitItem;
    private boolean cancelled;

    public static final void launch(Context context, String submitButtonText,
            QueryTicketData firstTicketData, QueryTicketData secondTicketData,
            ArrayList<Station> stationList) {
        Intent intent = new Intent(context, TFTransitTrainListMapActivity.class);
        intent.putExtra("key_submit_button_text", submitButtonText);
        intent.putExtra("key_first_ticket_data", firstTicketData);
        intent.putExtra("key_second_ticket_data", secondTicketData);
        intent.putExtra("key_station_list", stationList);
        context.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter field is cast to SeatTypePresenter2 in loadTrainRoute, so this must return
        // that type.
        return createTransitPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_transit_train_list_map_activity);
        loadIntentData();
        initViews();
        mapView.onCreate(savedInstanceState);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        showStationPath();
        showLoadingDialogWithMessage("正在获取地图信息");
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // The camera is centred and zoomed once here, before any station is matched; later drawing
        // does not move it.
        LatLng point = new LatLng(34.7568711, 113.663221);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(point));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(5.8f));
        geocodeStep = 0;// 标志正在查询第一趟车次的站点
        loadTrainRoute(firstTicketData);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        cancelled = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void loadIntentData() {
        // The submit button's label comes from the launcher, so the same screen can show different
        // texts.
        submitButtonText = getIntent().getStringExtra("key_submit_button_text");
        firstTicketData = (QueryTicketData) getIntent().getSerializableExtra(
                "key_first_ticket_data");
        secondTicketData = (QueryTicketData) getIntent().getSerializableExtra(
                "key_second_ticket_data");
        stationList = (ArrayList<Station>) getIntent().getSerializableExtra(
                "key_station_list");
    }

    private void initViews() {
        ((TextView) findViewById(R.id.transit_map_head_title))
                .setText(R.string.trainfinder2_titile_transit_map);
        findViewById(R.id.transit_map_head_arrow_icon).setOnClickListener(this);
        findViewById(R.id.transit_map_head_back_btn_parent_layout).setOnClickListener(this);
        scheduleLayout = (LinearLayout) findViewById(R.id.transit_train_list_map_schedule_layout);
        mapView = (MapView) findViewById(R.id.transit_train_list_map);
        submitButton = (Button) findViewById(R.id.transit_train_list_map_submit_button);
        submitButton.setOnClickListener(this);
        submitButton.setText(submitButtonText);
    }

    // 在界面上方显示途经站点
    private void showStationPath() {
        scheduleLayout.removeAllViews();
        List<String> stationNames = new ArrayList<String>();
        // Reads entries 0, 1 and 3, so the list needs at least four stations; entry 2 is not shown
        // in the header.
        stationNames.add(stationList.get(0).getName());
        stationNames.add(stationList.get(1).getName());
        stationNames.add(stationList.get(3).getName());
        for (int position = 0; position < stationNames.size(); position++) {
            TextView textView = new TextView(this);
            textView.setTextSize(17);
            textView.setTextColor(getResources().getColor(R.color.trainfinder_black_first));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.rightMargin = KeyboardUtil.dipToPx(this, 8.0f);
            textView.setText(stationNames.get(position));
            scheduleLayout.addView(textView, layoutParams);
            if (position != stationNames.size() - 1) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.trainfinder_from_to_line));
                scheduleLayout.addView(imageView, layoutParams);
            }
        }
    }

    private void loadTrainRoute(QueryTicketData ticketData) {
        // requestStopList gets no ticket argument; the ticket is handed over through
        // TrainOrderSession, which is set first.
        TrainOrderSession.setReturnQueryData(ticketData);
        ((SeatTypePresenter2) presenter).requestStopList(false);
    }

    protected SeatTypePresenter2 createTransitPresenter() {
        return (SeatTypePresenter2) ControlFactory.create(this).getControl(24, this);
    }

    @Override
    public void onStopsLoaded(String trainCode, List<TFStopItem> stopInfoList) {
        stops.clear();
        // When no stop list comes back, the current train's own start and end stations serve as a
        // two-stop route, chosen by geocodeStep.
        if (geocodeStep == 0 && (stopInfoList == null || stopInfoList.size() == 0)) {
            TFStopItem start = new TFStopItem();
            start.stopName = firstTicketData.startStation.name;
            stops.add(start);
            TFStopItem end = new TFStopItem();
            end.stopName = firstTicketData.endStation.name;
            stops.add(end);
        } else if (geocodeStep == 1 && (stopInfoList == null || stopInfoList.size() == 0)) {
            TFStopItem start = new TFStopItem();
            start.stopName = secondTicketData.startStation.name;
            stops.add(start);
            TFStopItem end = new TFStopItem();
            end.stopName = secondTicketData.endStation.name;
            stops.add(end);
        } else {
            for (TFStopItem stopInfo : stopInfoList) {
                // Only stops flagged isSelfEnable are kept from a returned list.
                if (stopInfo.isSelfEnable) {
                    stops.add(stopInfo);
                }
            }
        }
        // Index and points are reset so this train's route starts fresh while earlier lines stay
        // on the map.
        stopIndex = 0;
        points.clear();
        geocodeCity(stops.get(stopIndex).stopName);
    }

    public void geocodeCity(String cityName) {
        String cityCode = (String) TrainJsEngine.getInstance().callFunction("getCityName", cityName);
        // The city argument comes from the script engine's getCityName function, and the station
        // name is queried with "站" appended. The answer arrives in onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(cityName + "站", cityCode);
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.transit_map_head_arrow_icon:
        case R.id.transit_map_head_back_btn_parent_layout:
            onBackPressed();
            break;
        case R.id.transit_train_list_map_submit_button:
            // When validation fails, the item is not added here; the dialog's OK button adds it
            // instead, so one path adds it once.
            if (!validateTransfer()) {
                return;
            }
            transitItem = buildTransitItem();
            TransitManager.getInstance(this).addTransit(transitItem);
            break;
        default:
            break;
        }
    }

    private boolean validateTransfer() {
        boolean validate = true;
        List<QueryTicketData> ticketDataList = new ArrayList<QueryTicketData>();
        ticketDataList.add(firstTicketData);
        ticketDataList.add(secondTicketData);

        StringBuilder sb = new StringBuilder();
        boolean validateStartFlag = true;
        boolean validateAllFlag = true;
        // With two tickets this runs once, checking the transfer from the first train to the
        // second. Each failing pair adds the arriving train's end station name to the message,
        // separated by commas.
        for (int i = 0; i < ticketDataList.size() - 1; i++) {

            QueryTicketData from = ticketDataList.get(i);
            QueryTicketData to = ticketDataList.get(i + 1);
            if (!InterTransferActivity.checkTransferTime(from, to)) {
                validateAllFlag = false;
                if (validateStartFlag) {
                    sb.append(from.endStation.name);
                    validateStartFlag = false;
                } else {
                    sb.append(",").append(from.endStation.name);
                }
            }
        }
        if (!validateAllFlag) {
            ConfirmDialog
                    .show(this,
                            new ConfirmDialog.ConfirmDialogListener() {

                                @Override
                                public void onOKBack() {
                                    LogUtil.log("TFTransitTrainListMapActivity",
                                            "onOKBack() -- start");
                                    transitItem = buildTransitItem();
                                    TransitManager.getInstance(
                                            TFTransitTrainListMapActivity.this).addTransit(
                                            transitItem);
                                }

                                @Override
                                public void onCloseBack() {
                                }

                                @Override
                                public void onCancelBack() {
                                    finish();
                                }

                            },
                            getString(R.string.stop_time_message, sb.toString()),
                            R.string.trainfinder2_continue_submit,
                            R.string.trainfinder2_change_transit_train)
                    .setCanceledOnTouchOutside(false);
            validate = false;
        }

        return validate;
    }

    /**
     * 构造TransitItem对象
     * 
     */
    private TransitItem buildTransitItem() {
        TransitItem transitItem = new TransitItem();

        // Entries 0 to 2 map to origin and the two transfer entries, so the list needs at least
        // three stations; the destination and its arrival fields are set only when there are
        // exactly four.
        transitItem.mFromStationName = stationList.get(0).getName();
        transitItem.mFromStationCode = stationList.get(0).getCode();

        transitItem.mTransitStationName1 = stationList.get(1).getName();
        transitItem.mTransitStationCode1 = stationList.get(1).getCode();

        transitItem.mTransitStationName2 = stationList.get(2).getName();
        transitItem.mTransitStationCode2 = stationList.get(2).getCode();

        if (stationList.size() == 4) {
            transitItem.mToStationName = stationList.get(3).getName();
            transitItem.mToStationCode = stationList.get(3).getCode();
        }

        transitItem.mFirstTrainCode = firstTicketData.trainNumber;
        transitItem.mFirstTrainNo = firstTicketData.trainId;
        transitItem.mFirstRunningTime = firstTicketData.lastTime;

        transitItem.mSecondTrainCode = secondTicketData.trainNumber;
        transitItem.mSecondTrainNo = secondTicketData.trainId;
        transitItem.mSecondRunningTime = secondTicketData.lastTime;

        if (stationList.size() != 4) {
        }

        // The start date comes from the session's ticket date, not from the first ticket itself.
        transitItem.mStartDate = TrainOrderSession.getTicketDateText();
        transitItem.mStartTime = firstTicketData.startTime;

        transitItem.mTransitArriveDate = DateFormatter.format(firstTicketData.arriveDateTime, "yyyy-MM-dd");
        transitItem.mTransitArriveTime = firstTicketData.arriveTime;

        // The wait is the second train's departure minus the first train's arrival in
        // milliseconds. For example, arriving 10:00 and departing 11:30 gives 5,400,000 ms before
        // formatting.
        long stopTime = secondTicketData.startDateTime.getTimeInMillis() - firstTicketData.arriveDateTime
                .getTimeInMillis();
        transitItem.mTransitTimeStop = DateFormatUtil.formatDuration(stopTime);
        transitItem.mTransitStartDate = DateFormatter.format(secondTicketData.startDateTime, "yyyy-MM-dd");
        transitItem.mTransitStartTime = secondTicketData.startTime;

        if (stationList.size() == 4) {
            transitItem.mArriveDate = DateFormatter.format(secondTicketData.arriveDateTime,
                    "yyyy-MM-dd");
            transitItem.mArriveTime = secondTicketData.arriveTime;
        }

        // All order statuses start at 0 for a newly built item.
        transitItem.mFirstOrderStatus = 0;
        transitItem.mSecondOrderStatus = 0;
        transitItem.mThirdOrderStatus = 0;

        LogUtil.log("TFTransitTrainListMapActivity", "constructTransitItem() -- transitItem is "
                + transitItem);

        return transitItem;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                // Trace for stops A, B and C: A's match moves to index 1 and queries B. B's match
                // moves to index 2 and queries C. C's match is at the last index, so drawRoute
                // runs with three points.
                points.add(address.getLatLonPoint());
                if (stopIndex < stops.size() - 1) {
                    stopIndex++;
                    geocodeCity(stops.get(stopIndex).stopName);
                } else if (stopIndex == stops.size() - 1) {
                    drawRoute();
                }
            } else {
                // A stop with no match adds no point but still moves the chain on, so one unknown
                // station drops out of the line instead of halting it.
                if (stopIndex < stops.size() - 1) {
                    stopIndex++;
                    geocodeCity(stops.get(stopIndex).stopName);
                } else if (stopIndex == stops.size() - 1) {
                    drawRoute();
                }
            }
        } else if (rCode == 27) {
            ToastUtil.showToast(this, "搜索城市位置失败，请检查网络连接！");
            dismissLoadingDialog2();
        } else if (rCode == 32) {
            ToastUtil.showToast(this, "搜索城市位置失败，key验证无效！");
            dismissLoadingDialog2();
        } else {
            ToastUtil.showToast(this, "搜索城市位置失败，未知错误，请稍后重试!错误码为" + rCode);
            dismissLoadingDialog2();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }

    private void drawRoute() {
        // Draws only the current train's points; segments drawn earlier stay on the map.
        for (int i = 1; i < points.size(); i++) {
            drawSegment(points.get(i - 1), points.get(i));
        }
        // After the first train is drawn, the second train's stop list is requested. After the
        // second, loading ends.
        if (geocodeStep == 0) {// 显示第二趟车次的站点
            geocodeStep++;
            loadTrainRoute(secondTicketData);
        } else if (geocodeStep == 1) {
            dismissLoadingDialog2();
        }
    }

    private void drawSegment(LatLonPoint point1, LatLonPoint point2) {
        // Set by onBackPressed and onDestroy. Lookups already started still call back after
        // leaving, and this keeps them from adding lines to a map that is gone.
        if (cancelled)
            return;
        // Consecutive stops that match the same coordinates are skipped, since a segment is drawn
        // only when latitude or longitude differs.
        if ((point1.getLatitude() != point2.getLatitude())
                || (point1.getLongitude() != point2.getLongitude())) {
            Polyline polyline = aMap.addPolyline((new PolylineOptions())
                    .add(new LatLng(point1.getLatitude(), point1.getLongitude()), new LatLng(
                            point2.getLatitude(), point2.getLongitude())).setDottedLine(true)
                    .color(Color.BLACK));
            polyline.setGeodesic(true);
            polyline.setWidth(4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK adds transitItem, the item last built by
        // buildTransitItem.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            TransitManager.getInstance(this).addTransit(transitItem);
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before leaving so that lookups already in flight draw nothing
        // afterwards.
        cancelled = true;
        super.onBackPressed();
    }
}
