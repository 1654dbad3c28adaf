package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.jalvetix.trainfinder.R;

import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.domain.StationHistory;

import java.util.LinkedList;
import java.util.List;

/**
 * The rows of the station list: header rows (no code, a one-character pinyin such as "历", "热",
 * "全"), the clear-history row, history pairs and stations. The filter matches the start of the
 * pinyin, the short pinyin or the name and leaves out the header and history rows.
 */
public class StationAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	private List<Station> mStations;
	private List<Station> mStationsToShow;

	public StationAdapter(Context context, List<Station> stations) {
		mContext = context;
		setItems(stations);
	}

	/** Shows all of stations again, whatever filter was in effect; the caller notifies. */
	public void setItems(List<Station> stations) {
		mStations = stations;
		mStationsToShow = stations;
	}

	@Override
	public int getCount() {
		return mStationsToShow != null ? mStationsToShow.size() : 0;
	}

	@Override
	public Station getItem(int position) {
		return mStationsToShow != null ? mStationsToShow.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows have no code and cannot be picked; the clear row has none either but is picked.
		Station s = getItem(position);
		return s != null && (s.getCode() != null || "清空历史记录".equals(s.getName()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.tf_station_list_item, null);
		}
		TextView stationView = (TextView) view.findViewById(R.id.station_list_item_station_name);
		TextView stationToView = (TextView) view.findViewById(R.id.station_list_item_station_name_to);
		View lineView = view.findViewById(R.id.station_list_item_station_line);
		Station station = getItem(position);
		stationView.setText(station.getName());
		// Header rows are drawn in red; a history row also shows the station it goes to.
		stationView.setTextColor(mContext.getResources().getColor(station.getCode() == null
				&& !"清空历史记录".equals(station.getName()) ? R.color.tf_red : R.color.tf_text_normal_color));
		if (station instanceof StationHistory) {
			stationToView.setText(((StationHistory) station).getNameTo());
			stationToView.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
		} else {
			stationToView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<Station> result;
				if (constraint == null || constraint.length() == 0 || mStations == null) {
					result = mStations;
				} else {
					String key = constraint.toString().toLowerCase();
					result = new LinkedList<Station>();
					for (Station s : mStations) {
						if (s.getCode() != null && !(s instanceof StationHistory)
								&& (startsWith(s.getNamePinyin(), key) || startsWith(s.getNameShortPinyin(), key)
										|| startsWith(s.getName(), key))) {
							result.add(s);
						}
					}
				}
				FilterResults ret = new FilterResults();
				ret.values = result;
				ret.count = result != null ? result.size() : 0;
				return ret;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mStationsToShow = (List<Station>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	private static boolean startsWith(String text, String key) {
		return text != null && text.toLowerCase().startsWith(key);
	}
}
