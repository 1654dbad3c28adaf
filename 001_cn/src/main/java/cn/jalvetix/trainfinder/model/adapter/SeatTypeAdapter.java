package cn.jalvetix.trainfinder.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import cn.jalvetix.trainfinder.activity.train.TFGrabTicketsSeatTypeActivity.SeatChangeListener;

import com.jalvetix.train12306.response.QueryTicketNewResponse.SeatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢票席别列表：每行一个可选席别，点击勾选或取消，选中的席别变化时通知 SeatChangeListener。
 */
public class SeatTypeAdapter extends BaseAdapter {

	private Context mContext;
	private List<SeatInfo> mSeats;
	private List<SeatInfo> mSelected = new ArrayList<SeatInfo>();
	private SeatChangeListener mListener;

	public SeatTypeAdapter(Context context, List<SeatInfo> selected, List<SeatInfo> seats, SeatChangeListener listener) {
		mContext = context;
		mSeats = seats == null ? new ArrayList<SeatInfo>() : seats;
		mListener = listener;
		if (selected != null) {
			for (SeatInfo seat : mSeats) {
				if (indexOf(selected, seat) >= 0) {
					mSelected.add(seat);
				}
			}
		}
	}

	private static int indexOf(List<SeatInfo> seats, SeatInfo seat) {
		for (int i = 0; i < seats.size(); i++) {
			if (seats.get(i).code != null && seats.get(i).code.equals(seat.code)) {
				return i;
			}
		}
		return -1;
	}

	public List<SeatInfo> getSelectedSeats() {
		return mSelected;
	}

	public void clearSelection() {
		mSelected = new ArrayList<SeatInfo>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSeats.size();
	}

	@Override
	public SeatInfo getItem(int position) {
		return mSeats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
				.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
		final SeatInfo seat = getItem(position);
		view.setText(seat.name);
		view.setChecked(indexOf(mSelected, seat) >= 0);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = indexOf(mSelected, seat);
				if (index >= 0) {
					mSelected.remove(index);
				} else {
					mSelected.add(seat);
				}
				notifyDataSetChanged();
				if (mListener != null) {
					mListener.onSeatsChanged(mSelected);
				}
			}
		});
		return view;
	}
}
