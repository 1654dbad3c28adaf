/*
 * Lets the user pick a station from the history, hot and full station lists that StationManager
 * delivers, and saves the pick as the from, to or via station according to the city_type extra.
 * onCreate builds the views and registers this activity as the station listener. onStationsLoaded
 * assembles header rows and station rows into stations, and refreshAdapter turns them into adapter
 * rows while rowStations maps each row back to its Station. onResume either shows the upgrade
 * banner, when a pending update is stored, or asks the server for its station-list version; a
 * banner click downloads and merges the new list and then reloads. While the user drags the list,
 * a floating window view shows the first letter of the top row's short pinyin.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.StationManager;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.BasePresenter2;
import cn.jalvetix.trainfinder.model.adapter.TFStationListAdapter;
import cn.jalvetix.trainfinder.model.item.TFStationItem;
import cn.jalvetix.trainfinder.model.item.TFStationItemUsedHistory;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.domain.StationHistory;
import com.jalvetix.train12306.response.GetStationListResponse;
import com.jalvetix.train12306.response.GetStationListVersionResponse;
import com.jalvetix.train12306.response.Response;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class TFStationListActivity extends BaseActivity<BasePresenter> implements View.OnClickListener,
		AdapterView.OnItemClickListener, StationManager.StationListener {

	private final String tag = "TFStationListActivity";
	
	private ListView stationListView;
	
	private WindowManager windowManager;
	private TextView positionView;
	/**
	 * Tracks whether positionView is shown, so hidePositionView and onScroll change visibility
	 * only on a real switch.
	 */
	private boolean positionVisible;
	/**
	 * Becomes true only once positionView has been added to the window; onScroll and onDestroy
	 * check it before touching that window view.
	 */
	private boolean listReady;
	
	private TFStationListAdapter stationAdapter;
	// The station behind each row that the adapter shows.
	private final Map<TFStationItem, Station> rowStations = new IdentityHashMap<TFStationItem, Station>();
	/**
	 * The full source list behind the adapter, in this order: header rows, histories, hot
	 * stations, then all stations. It stays null until onStationsLoaded runs.
	 */
	private List<Station> stations;
	private StationManager stationManager;

	/**
	 * 1 picks the from station, 2 the to station and 3 a via station; it is read from the
	 * city_type extra with 1 as the default.
	 */
	private int cityType = 1;
	
	/**
	 * Banner offering the station-list upgrade; clicking it runs updateStationList.
	 */
	private LinearLayout updateStopLayout;

	Handler uiHandler = new Handler();
	/**
	 * One shared instance, so removeCallbacks can cancel the pending hide before a new one is
	 * posted.
	 */
	private HidePositionTask hidePositionTask = new HidePositionTask();

	// message 100 refreshes the station list
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				refreshAdapter();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected BasePresenter createPresenter() {
		// newPresenter returns null, so this activity hands BaseActivity no presenter.
		return newPresenter();
	}
	
	private final class HidePositionTask implements Runnable {
		@Override
		public void run() {
			hidePositionView();
		}

	}
	
	private void hidePositionView() {
		if (positionVisible) {
			positionVisible = false;
			positionView.setVisibility(View.INVISIBLE);
		}
	}
	
	/** Opens the list to pick the from station (isFrom) or the to station. */
	public static void launch(Activity activity, boolean isFrom) {
		Intent intent = new Intent(activity, TFStationListActivity.class);
		intent.putExtra("city_type", isFrom ? 1 : 2);
		activity.startActivity(intent);
	}

	public static void start2(Context context, int cityType) {
		Intent intent = new Intent(context, TFStationListActivity.class);
		// NEW_TASK lets a context that is not an activity, such as the application context, start
		// this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("city_type", cityType);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_station_list);
		// Clears the stored ticket query and from-to city before a new station is picked.
		TrainOrderSession.setTicketQueryData(null);
		TrainOrderSession.setFromToCityItem(null);
		// A failure in initViews is only printed and loadStationList still runs; that call needs
		// the stationManager that initData sets at the start of initViews.
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadStationList();
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending hide task and, if it has not run yet, the posted runnable that adds
		// positionView, so nothing touches the window after destroy.
		uiHandler.removeCallbacksAndMessages(null);
		// WindowManager.removeView throws for a view it does not hold, so removal happens only
		// when listReady records that the add ran.
		if (listReady) {
			listReady = false;
			windowManager.removeView(positionView);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A stored pending update shows the banner without asking the server again; otherwise the
		// server version is fetched.
		if (isUpdateStopList()) {
			updateStopLayout.setVisibility(View.VISIBLE);
		}
		else{
			checkStationVersion();
		}
	}

	private void checkStationVersion(){
		SharedPreferences sp = getSharedPreferences(StationManager.prefName, Context.MODE_PRIVATE);
		boolean pendingUpdate = sp.getBoolean(StationManager.pendingUpdateKey, false);
		// Skips the version request while an update is already pending.
		if (!pendingUpdate) {
			final SharedPreferences.Editor editor = sp.edit();
			TrainJsEngine.getInstance().runAction("GetStationListVersionAction", new ResponseCallback<GetStationListVersionResponse>() {
				@Override
				public void occurException(Exception e) {
				}
	
				@Override
				public void succeed(GetStationListVersionResponse response) {
					onVersionSucceeded(response);
				}
				
				@Override
				public void fail(GetStationListVersionResponse response) {
					onVersionFailed(response);
				}
				
				public void onVersionSucceeded(GetStationListVersionResponse response) {
					String sv = response.data;
					// An unparseable version stays 0, which is not above any local version of 0 or
					// more, so no banner appears.
					int serverVersion = 0;
					try {
						serverVersion = Integer.valueOf(sv);
					} catch (Exception e) {
						e.printStackTrace();
					}
					int localVersion = stationManager.getVersion();
					// Example: local version 5 and server "7" store the flag and 7, then show the
					// banner. updateStationList later reads serverVersion back from these
					// preferences.
					if (localVersion < serverVersion) {
						editor.putBoolean(StationManager.pendingUpdateKey, true);
						editor.putInt(StationManager.serverVersionKey, serverVersion);
						editor.commit();
						updateStopLayout.setVisibility(View.VISIBLE);
					}
				}

				public void onVersionFailed(GetStationListVersionResponse response) {
				}
			}, new Object[0]);
		}		
	}

	private void loadStationList(){
		// onStationsLoaded dismisses this dialog in both its empty and its filled case.
		showLoadingDialogWithMessage("正在获取站点列表");
		stationManager.addListener(this);
	}
	
	private void initViews(){
		initData();
		View titleView = findViewById(R.id.stations_title);
		((TextView) titleView.findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_stations_title);
		updateStopLayout = (LinearLayout) this.findViewById(R.id.update_stop_list_layout);
		updateStopLayout.setOnClickListener(this);
		TextView updateDescTxt = (TextView) this.findViewById(R.id.update_stop_list_text);
		updateDescTxt.setText(Html.fromHtml("站点有更新，请<font color='#F04D1E'>点击升级</font>！"));
		stationListView = (ListView) findViewById(R.id.listView_station_list);
		stationListView.setOnItemClickListener(this);
		stationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastScrollState = -1;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {			
				LogUtil.debug(tag, "scrollState=" + scrollState);
				lastScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only a touch drag updates the letter, not a fling; the size check keeps
				// firstVisibleItem inside stations.
				if(listReady && stations != null && stations.size() > firstVisibleItem && lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					Station station = rowStations.get(stationListView.getAdapter().getItem(firstVisibleItem));
					// Example: short pinyin "bj" shows "B". Header rows carry one-character short
					// pinyin such as 热, which is shown as is.
					String posCode = station.getNameShortPinyin().substring(0, 1).toUpperCase();				
					if(!positionVisible){
						positionVisible = true;
						positionView.setVisibility(View.VISIBLE);
					}
					positionView.setText(posCode);
					// Reposting the hide task on each scroll event keeps the letter visible until
					// 600 ms after the last event.
					uiHandler.removeCallbacks(hidePositionTask);
					uiHandler.postDelayed(hidePositionTask, 600);
				}
			}
		});
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		positionView = (TextView) inflater.inflate(R.layout.tf_list_position, null);
		positionView.setVisibility(View.INVISIBLE);
		// The add is posted so it runs after onCreate returns; listReady is set here, so removal
		// in onDestroy matches an add that actually happened.
		uiHandler.post(new Runnable() {
			public void run() {
				listReady = true;
	            // Not focusable and not touchable, so the floating letter never takes input away
	            // from the list below.
	            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
	            		WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
	            		WindowManager.LayoutParams.TYPE_APPLICATION,
	            		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
	            		PixelFormat.TRANSLUCENT
	            		);
	            windowManager.addView(positionView, params);
			}
		});
		stationAdapter = new TFStationListAdapter(this, null) {
			@Override
			public boolean isEnabled(int position) {
				// The clear row has no code either, but it is picked.
				return super.isEnabled(position) || "清空历史记录".equals(getItem(position).getName());
			}
		};
		stationListView.setAdapter(stationAdapter);
		// The adapter holds no rows until refreshAdapter supplies them.
		stationAdapter.setData(null);
		stationAdapter.notifyDataSetChanged();
		EditText editText = (EditText) findViewById(R.id.input);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters the adapter by the trimmed text, which may be empty.
				filterStations(s.toString().trim());
			}

		});
	}

	private void initData(){
		cityType = getIntent().getIntExtra("city_type", 1);
		stationManager = StationManager.init(getApplicationContext());
	}
	
	private void refreshAdapter() {
		// Does nothing until onStationsLoaded or a history clear has set stations.
		if (stations != null) {
			stationAdapter.setData(toRows(stations));
			stationAdapter.notifyDataSetChanged();
		}
	}

	/** The rows as TFStationListAdapter shows them; a history row also carries the station it goes to. */
	private List<TFStationItem> toRows(List<Station> list) {
		// Clearing first drops the rows of the previous list, so only rows built in this call
		// resolve through rowStations.
		rowStations.clear();
		List<TFStationItem> rows = new ArrayList<TFStationItem>();
		for (Station s : list) {
			TFStationItem row = new TFStationItem();
			// A StationHistory becomes a TFStationItemUsedHistory that carries the destination
			// name; the shared fields below are set on whichever row was chosen.
			if (s instanceof StationHistory) {
				TFStationItemUsedHistory history = new TFStationItemUsedHistory();
				history.setNameTo(((StationHistory) s).getNameTo());
				history.mIsHistoryStation = true;
				row = history;
			}
			row.setName(s.getName());
			row.setCode(s.getCode());
			row.setPinyin(s.getNamePinyin());
			row.setJianPin(s.getNameShortPinyin());
			// The map is keyed by identity, so a lookup must pass the same row object this method
			// created.
			rowStations.put(row, s);
			rows.add(row);
		}
		return rows;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked adapter item is mapped back through rowStations to its Station, header and
		// history rows included.
		final Station station = rowStations.get(parent.getAdapter().getItem(position));
		if(station.getName().equals("清空历史记录")){
			ConfirmDialog confirmDialog = ConfirmDialog.show(this, new ConfirmDialog.ConfirmDialogListener() {
				
				@Override
				public void onDismiss() {
					
				}
				
				@Override
				public void onConfirm() {
					// Keeps every row whose namePinyin is not "历" and that is not a StationHistory.
					// clearHistories runs only for a removed row that is a StationHistory.
					List<Station> sl = new ArrayList<Station>();
					for(Station s : stations){
						if(!s.getNamePinyin().equals("历") && !(s instanceof StationHistory)){
							sl.add(s);
						}
						else{
							if(s instanceof StationHistory){
								stationManager.clearHistories();
							}
						}
					}
					stations = sl;
					refreshAdapter();
				}
				
				@Override
				public void onCancel() {
					
				}
			}, "确认清空历史记录？");
			confirmDialog.setButtonTexts(getString(R.string.trainfinder2_sure), getString(R.string.trainfinder2_cancel));
		}
		else{
			// A pick drops the chosen favourite train and its route, which CacheUtils would prefer to it.
			CacheUtils.setSelectFavFromToCity(null);
			CacheUtils.setSelectFavTicket(null);
			// A history row fills both ends whatever cityType is: the from station is copied from
			// the history's own fields, the to station from its To fields.
			if (station instanceof StationHistory) {
				StationHistory history = (StationHistory)station;
				Station sf = new Station();
				sf.setName(station.getName());
				sf.setCode(station.getCode());
				sf.setNamePinyin(station.getNamePinyin());
				sf.setHotIndex(station.getHotIndex());
				sf.setNameShortPinyin(station.getNameShortPinyin());
				AppUtil.saveFromStation(this, sf);
				Station st = new Station();
				st.setName(history.getNameTo());
				st.setCode(history.getCodeTo());
				st.setNamePinyin(history.getPinyinTo());
				st.setHotIndex(history.getindexTo());
				st.setNameShortPinyin(history.getJianPinTo());
				AppUtil.saveToStation(this, st);
			}
			else{
				// Any other cityType saves nothing but still closes with RESULT_OK.
				if (cityType == 1)
					AppUtil.saveFromStation(this, station);
				else if (cityType == 2)
					AppUtil.saveToStation(this, station);
				else if (cityType == 3)
					AppUtil.saveViaStation(this, station);
			}
			setResult(RESULT_OK);
			finish();
		}
	}

	private void filterStations(String key) {
		if (stationAdapter != null) {
			stationAdapter.getFilter().filter(key);
		}
	}

	protected BasePresenter2 newPresenter() {
		return null;
	}

	@Override
	public void onStationsLoaded(List<Station> stations, List<Station> hotStations,
			List<StationHistory> histories) {
		for(StationHistory h : histories){
			LogUtil.debug(tag, "onGetStationList() -- history is " + h);
		}
		
		// A missing or empty list ends with a toast and no adapter update, leaving stations as it
		// was.
		if(stations == null || stations.isEmpty()){
			ToastUtil.show(this, getString(R.string.trainfinder2_tips_load_station_list_fail));
			dismissLoadingDialog2();
			return;
		}
		
		List<Station> sl = new ArrayList<Station>();
		
		// History rows are left out for via-station picks (cityType 3). When present they sit
		// between a 历史查询 header and the 清空历史记录 row that onItemClick handles.
		if(histories != null && !histories.isEmpty() && cityType != 3){
			Station hist = new Station();
			hist.setName("历史查询");
			hist.setNamePinyin("历");
			hist.setNameShortPinyin("历");
			sl.add(hist);
			sl.addAll(histories);
			Station cl = new Station();
			cl.setName("清空历史记录");
			cl.setNamePinyin("历");
			cl.setNameShortPinyin("历");
			sl.add(cl);
		}
		
		// The hot stations follow under a 热 header, but only when there are any.
		if(hotStations != null && !hotStations.isEmpty()){
			Station hot = new Station();
			hot.setName("热门站点");
			hot.setNamePinyin("热");
			hot.setNameShortPinyin("热");
			sl.add(hot);
			sl.addAll(hotStations);
		}
		
		// The 全部站点 header is always added, directly before the full list.
		Station all = new Station();
		all.setName("全部站点");
		all.setNamePinyin("全");
		all.setNameShortPinyin("全");
		sl.add(all);
		
		sl.addAll(stations);
		this.stations = sl;
		refreshAdapter();
		
		dismissLoadingDialog2();
	}
	
	private boolean isUpdateStopList(){
		SharedPreferences sp = getSharedPreferences(StationManager.prefName, Context.MODE_PRIVATE);
		boolean isUpdateStopList = sp.getBoolean(StationManager.pendingUpdateKey, false);
		System.out.println("isUpdateStopList=" + isUpdateStopList);
		return isUpdateStopList;
	}
	
	private void updateStationList() {
		showLoadingDialogWithMessage("正在升级站点列表");
		SharedPreferences sp = getSharedPreferences(StationManager.prefName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		// The stored local version goes to GetStationListAction as a string argument.
		int version = sp.getInt(StationManager.versionKey, 0);
		final int serverVersion = sp.getInt(StationManager.serverVersionKey, 0);
		TrainJsEngine.getInstance().runAction("GetStationListAction", new ResponseCallback<GetStationListResponse>() {
			@Override
			public void occurException(Exception e) {
				ToastUtil.show(TFStationListActivity.this, "更新站点列表失败，请稍后再试");
				dismissLoadingDialog2();
			}

			@Override
			public void succeed(GetStationListResponse response) {
				onUpdateSucceeded(response);
			}
			
			@Override
			public void fail(GetStationListResponse response) {
				onUpdateFailed(response);
			}
			
			public void onUpdateSucceeded(GetStationListResponse response) {
				// The version saved by the version check becomes the local version in the
				// preferences and in stationManager before the new data is merged.
				editor.putInt(StationManager.versionKey, serverVersion);
				editor.commit();
				stationManager.setVersion(serverVersion);
				stationManager.mergeStations(response.data);
				// loadStationList shows its dialog again and adds this listener again.
				loadStationList();
				updateStopLayout.setVisibility(View.GONE);
				dismissLoadingDialog2();
			}

			public void onUpdateFailed(GetStationListResponse response) {
				ToastUtil.show(TFStationListActivity.this, "更新站点列表失败，请稍后再试");
				dismissLoadingDialog2();
			}
		}, new Object[] { Integer.toString(version) });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_stop_list_layout:
			// Records an analytics event before starting the upgrade.
			UmengAnalytics.onEvent(this, "click_update_stop_list");
			updateStationList();
			break;
		}
	}
	
	/**
	 * Orders stations by full pinyin with String.compareTo, which compares char values: "beijing"
	 * sorts before "shanghai", and uppercase letters sort before lowercase.
	 */
	final Comparator<Station> pinyinComparator = new Comparator<Station>() {
		@Override
		public int compare(Station lhs, Station rhs) {
			return comparePinyin(lhs, rhs);
		}

		public int comparePinyin(Station lhs, Station rhs) {
			return lhs.getNamePinyin().compareTo(rhs.getNamePinyin());
		}
	};

}
