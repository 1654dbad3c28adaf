/*
 * Shows a start, transfer and end station on a map with dotted lines between them, reading the
 * three stations from the first three entries of the launch intent's list. After the header is
 * drawn, the station names are looked up one at a time. onGeocodeSearched adds each first match to
 * points and uses geocodeStep to choose the next name. After the third match, drawRoute joins
 * consecutive points. The search button opens InterTransferActivity with a four-entry copy of the
 * list in which the transfer station appears twice.
 */
package cn.jalvetix.trainfinder.activity.train;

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

import cn.jalvetix.common.util.KeyboardUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.item.TFStopItem;
import cn.jalvetix.trainfinder.view.callback.StopListPresenter;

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

import java.util.ArrayList;
import java.util.List;

public class TFTransitShowMapActivity extends BaseActivity implements
        View.OnClickListener, StopListPresenter, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Taken from stationList entries 0, 1 and 2 in loadStations; used both for the header text and
     * as geocoding inputs.
     */
    private String startStationName;
    private String endStationName;
    private String transferStationName;
    private ArrayList<Station> stationList;
    /**
     * Shown as the number in groupCountText; it is 0 when the launch intent carries no value.
     */
    private int scheduleNum;
    /**
     * Coordinates of matched stations, in lookup order (start, transfer, end), so each
     * neighbouring pair forms one segment.
     */
    private ArrayList<LatLonPoint> points = new ArrayList<LatLonPoint>(0);
    /**
     * Every polyline drawSegment adds to the map is also appended here.
     */
    private ArrayList<Polyline> polylines = new ArrayList<Polyline>(0);
    private AMap aMap;
    private TextView groupCountText;
    private LinearLayout scheduleLayout;
    private MapView mapView;
    private Button searchButton;
    private GeocodeSearch geocodeSearch;
    /**
     * Counts completed lookups in the start, transfer, end chain: 0 while the start is pending, 1
     * for the transfer, 2 for the end.
     */
    private int geocodeStep;

    /**
     * The extra keys written here must match those read in loadStations; the list must hold at
     * least three stations.
     */
    public static final void launch(Context context,
            ArrayList<Station> list, int num) {
        Intent intent = new Intent(context, TFTransitShowMapActivity.class);
        intent.putExtra("key_station_list", list);
        intent.putExtra("key_schedule_num", num);
        context.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created; this screen drives its work through GeocodeSearch callbacks
        // only.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_transit_show_map_activity);
        // Stations must be loaded before initMap, which reads the station names to build the
        // header and the first query.
        loadStations();
        initViews();
        // The MapView must receive onCreate before initMap calls getMap on it.
        mapView.onCreate(savedInstanceState);
        geocodeSearch = new GeocodeSearch(this);
		// The listener has to be registered before initMap sends the first asynchronous query, or
		// that reply would have no receiver.
		geocodeSearch.setOnGeocodeSearchListener(this);
        initMap();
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
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void loadStations() {
        // A list with fewer than three entries makes the get calls below throw
        // IndexOutOfBoundsException.
        stationList = (ArrayList<Station>) getIntent().getSerializableExtra(
                "key_station_list");
        scheduleNum = getIntent().getIntExtra("key_schedule_num", 0);
        startStationName = stationList.get(0).getName();
        transferStationName = stationList.get(1).getName();
        endStationName = stationList.get(2).getName();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.head_title))
                .setText(R.string.trainfinder2_titile_transit_map);
        groupCountText = (TextView) findViewById(R.id.transit_map_group_count_text);
        scheduleLayout = (LinearLayout) findViewById(R.id.transit_map_schedule_layout);
        mapView = (MapView) findViewById(R.id.transit_map);
        searchButton = (Button) findViewById(R.id.transit_search_button);
        searchButton.setOnClickListener(this);
    }

    // 初始化地图和数据
    private void initMap() {
        showStationPath();
        showLoadingDialogWithMessage("正在获取地图信息");
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Resetting the step before the first query makes the next callback treat its result as
        // the start station.
        geocodeStep = 0;
        geocodeCity(startStationName);
    }

    // 在界面上方显示途经站点
    private void showStationPath() {
        // Cleared first, so a second call does not leave the old station names in the layout.
        scheduleLayout.removeAllViews();
        List<String> stationNames = new ArrayList<String>();
        stationNames.add(startStationName);
        stationNames.add(transferStationName);
        stationNames.add(endStationName);
        for (int position = 0; position < stationNames.size(); position++) {
            TextView textView = new TextView(this);
            textView.setTextSize(17);
            textView.setTextColor(getResources().getColor(
                    R.color.trainfinder_black_first));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.rightMargin = KeyboardUtil.dipToPx(this, 8.0f);
            textView.setText(stationNames.get(position));
            scheduleLayout.addView(textView, layoutParams);
            // An arrow goes only between names: three names give text, arrow, text, arrow, text,
            // which is five children. The same LayoutParams object serves both the text and its
            // arrow.
            if (position != stationNames.size() - 1) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.trainfinder_from_to_line));
                scheduleLayout.addView(imageView, layoutParams);
            }
        }

        groupCountText.setText(Integer.toString(scheduleNum));
    }

    public void geocodeCity(String cityName) {
        // The station name goes through the script engine's getCityName function, and the returned
        // String is the city argument of the query. The query text is the name with "站" appended.
        String cityCode = (String) TrainJsEngine.getInstance().callFunction("getCityName", cityName);
		GeocodeQuery query = new GeocodeQuery(cityName + "站", cityCode);
		// Asynchronous: the result arrives later in onGeocodeSearched, which sends the next query
		// in the chain.
		geocodeSearch.getFromLocationNameAsyn(query);
    }

    private void drawRoute() {
        try {
            // Zoom and centre are fixed values and do not depend on the matched points. Any
            // exception while drawing is printed and leaves the map without lines.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(5.8f));
            LatLng point = new LatLng(34.7568711, 113.663221);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(point));
            // With three points this draws two segments: start to transfer and transfer to end.
            for (int i = 1; i < points.size(); i++) {
                drawSegment(points.get(i - 1), points.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawSegment(LatLonPoint point1, LatLonPoint point2) {
        // Two stations that match the same coordinates give no segment, because both latitude and
        // longitude must be equal for the skip.
        if ((point1.getLatitude() != point2.getLatitude())
                || (point1.getLongitude() != point2.getLongitude())) {
            Polyline polyline = aMap
                    .addPolyline((new PolylineOptions())
                            .add(new LatLng(point1.getLatitude(),
                                    point1.getLongitude()),
                                    new LatLng(point2.getLatitude(), point2
                                            .getLongitude()))
                            .setDottedLine(true).color(Color.BLACK));
            polyline.setGeodesic(true);
            polyline.setWidth(4);
            polylines.add(polyline);
        }
    }

    @Override
    public void onStopsLoaded(String trainCode, List<TFStopItem> stopInfoList) {
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                // Trace: the start match moves the step to 1 and queries the transfer. The
                // transfer match moves it to 2 and queries the end. The end match reaches the else
                // branch and draws three points.
                points.add(address.getLatLonPoint());
   				if (geocodeStep == 0) {
                    geocodeStep++;
                    geocodeCity(transferStationName);
                } else if (geocodeStep == 1) {
                    geocodeStep++;
                    geocodeCity(endStationName);
                } else {
                    drawRoute();
                }
            } else {
                // An empty result ends the chain here. No further station is queried and no route
                // is drawn.
                ToastUtil.showToast(this, "没有搜索到城市位置的相关数据！");
            }
        } else if (rCode == 27) {
            ToastUtil.showToast(this, "搜索城市位置失败，请检查网络连接！");
        } else if (rCode == 32) {
		 ToastUtil.showToast(this, "搜索城市位置失败，key验证无效！");
        } else {
            ToastUtil.showToast(this, "搜索城市位置失败，未知错误，请稍后重试!错误码为"
                    + rCode);
        }
         // Runs after every callback, whatever the outcome, including the first of the three
         // lookups.
         super.dismissLoadingDialog2();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.transit_search_button:
            // With any list size other than three, an empty list is sent.
            ArrayList<Station> transferStationList = new ArrayList<Station>();
            if (stationList.size() == 3) {
                transferStationList.add(stationList.get(0));
                transferStationList.add(stationList.get(1));
                // A clone gives the transfer station's second entry its own Station object instead
                // of a second reference to the same one.
                transferStationList.add((Station) stationList.get(1).clone());
                transferStationList.add(stationList.get(2));
            }
            Intent intent = new Intent(this, InterTransferActivity.class);
            intent.putExtra("inter_transfer_station_list",
                    transferStationList);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

}
