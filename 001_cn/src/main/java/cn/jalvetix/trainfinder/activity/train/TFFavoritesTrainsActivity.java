package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.FavoriteUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.model.item.TFFromToCityItem;
import cn.jalvetix.trainfinder.model.item.TFTicketItem;

import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite trains (FavoriteUtil). A tap chooses one for the search tab: its train and its
 * stations become the search's, and the screen closes.
 */
public class TFFavoritesTrainsActivity extends Activity implements AdapterView.OnItemClickListener {

	private List<QueryTicketData> favorites;
	private ListView listView;
	private TextView emptyText;

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, TFFavoritesTrainsActivity.class));
	}

	public static void start(Activity activity) {
		launch(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_favorites_trains_activity);
		listView = (ListView) findViewById(R.id.favorites_trains_list);
		listView.setOnItemClickListener(this);
		emptyText = (TextView) findViewById(R.id.favorites_trains_empty);
		listView.setEmptyView(emptyText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		favorites = FavoriteUtil.getFavorites();
		List<String> rows = new ArrayList<String>();
		for (QueryTicketData data : favorites) {
			rows.add(data.trainNumber + "  " + data.startStation.name + " " + data.startTime + " → "
					+ data.endStation.name + " " + data.arriveTime);
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QueryTicketData data = favorites.get(position);
		TFTicketItem ticket = new TFTicketItem();
		ticket.station_train_code = data.trainNumber;
		ticket.from_station_name = data.startStation.name;
		ticket.from_station_telecode = data.startStation.code;
		ticket.to_station_name = data.endStation.name;
		ticket.to_station_telecode = data.endStation.code;
		CacheUtils.setSelectFavTicket(ticket);
		TFFromToCityItem cities = new TFFromToCityItem();
		cities.fromCityCode = data.startStation.code;
		cities.fromCityName = data.startStation.name;
		cities.toCityCode = data.endStation.code;
		cities.toCityName = data.endStation.name;
		CacheUtils.setSelectFavFromToCity(cities);
		finish();
	}
}
