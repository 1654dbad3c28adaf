/*
 * Lets the user pick between one and five trains for a ticket-grab order, then hands the choice
 * back to the calling screen. onCreate builds the list and starts an asynchronous ticket query for
 * the stored date and stations. QueryTicketCallback keeps only entries whose isUnderSales() is
 * true, shows them through TicketListAdapter, and trims the session's earlier picks to trains
 * still listed. Three bottom buttons re-sort the adapter with one of three comparators and persist
 * the chosen button id through AppContext. On confirm, the picks and the union of their seat types
 * are written to TrainOrderSession, and RESULT_OK is set before finishing.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.DurationFormatter;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.adapter.TicketListAdapter;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TFGrabTicketsTrainNoActivity extends BaseActivity<BasePresenter> implements View.OnClickListener {

    /**
     * Latest query result, reduced in place to on-sale entries by handleSuccess. collectSeats
     * looks up each picked train here by trainNumber, so seat collection does nothing until a
     * successful response has arrived.
     */
    private List<QueryTicketNewResponse.QueryTicketData> ticketList;

    private TicketListAdapter trainAdapter;

    private ListView trainListView;

    /**
     * The three sort buttons act as one segmented control: applySort gives exactly one of them the
     * pressed background and white text. selectedButton confirms the picks, and all four are
     * disabled while an error is shown.
     */
    private Button sortByCostButton, sortByStartButton, searchTrainNumberButton, selectedButton;

    private TextView errorText;

	private ImageView noLimitCheckView;

	/**
	 * Kept hidden: initViews and handleSuccess both set it to GONE.
	 */
	private ViewGroup noLimitCheckParentLayout;

    /**
     * Launches for a result with request code 1002. The caller receives RESULT_OK only after
     * confirmSelection has stored the picks in TrainOrderSession.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TFGrabTicketsTrainNoActivity.class);
        activity.startActivityForResult(intent, 1002);
    }

    private OnTicketsLoadedListener ticketsListener = new OnTicketsLoadedListener() {

		@Override
		public void onTicketsLoaded(List<QueryTicketNewResponse.QueryTicketData> ticketlist) {
		}
	};

    /**
     * initViews must run before loadTrainList, because the query callbacks call showTickets and
     * showError, which use the adapter and the views found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_grab_tickets_train_no_activity);
        initViews();
        loadTrainList();
    }

    /**
     * Seeds the adapter with whatever ticket list TrainOrderSession currently holds, before any
     * query result arrives.
     */
    private void createAdapter() {
    	trainAdapter = new TicketListAdapter(this,
				TrainOrderSession.getTicketDataList(), null,
				ticketsListener);
    }

    private void initViews() {
    	createAdapter();

        ((TextView)findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_choose_train);
        trainListView = (ListView) findViewById(R.id.grab_tickets_train_no_list_view);
        trainListView.setAdapter(trainAdapter);

        selectedButton = (Button) findViewById(R.id.grab_tickets_train_no_selected_btn);
        selectedButton.setOnClickListener(this);

        sortByCostButton = (Button) findViewById(R.id.grab_tickets_train_no_sort_cost_time);
        sortByCostButton.setOnClickListener(this);
        sortByStartButton = (Button) findViewById(R.id.grab_tickets_train_no_sort_start_time);
        sortByStartButton.setOnClickListener(this);
        searchTrainNumberButton = (Button) findViewById(R.id.grab_tickets_train_no_search_train_number);
        searchTrainNumberButton.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.grab_tickets_train_no_error);

        noLimitCheckView = (ImageView) findViewById(R.id.grab_tickets_no_limit_train_no_check_view);
        noLimitCheckView.setOnClickListener(this);

        noLimitCheckParentLayout = (ViewGroup) findViewById(R.id.grab_tickets_no_limit_train_no_check_parent_layout);
        noLimitCheckParentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Clears the current picks; the size check means clearSelected is only called when
            // something is selected.
            case R.id.grab_tickets_no_limit_train_no_check_view:
                if (trainAdapter.getSelectedTickets() != null && trainAdapter.getSelectedTickets().size() > 0) {
                    trainAdapter.clearSelected();
                }
                break;

            case R.id.grab_tickets_train_no_selected_btn:
                confirmSelection();
                break;

            case R.id.grab_tickets_train_no_sort_cost_time:
                applySort(R.id.grab_tickets_train_no_sort_cost_time);
                break;
            case R.id.grab_tickets_train_no_sort_start_time:
                applySort(R.id.grab_tickets_train_no_sort_start_time);
                break;
            case R.id.grab_tickets_train_no_search_train_number:
                applySort(R.id.grab_tickets_train_no_search_train_number);
                break;
        }
    }

    /**
     * Accepts 1 to 5 picks; 0, or 6 and more, show a toast and leave the screen open. The session
     * list is replaced before collectSeats runs, and collectSeats reads the picks from the
     * adapter, not from the session.
     */
    private void confirmSelection() {

    	if (trainAdapter.getSelectedTickets().size() == 0) {
    		 ToastUtil.show(this, "至少需要选择1个车次");
    	     return;
    	} else if (trainAdapter.getSelectedTickets().size() > 5) {
    		ToastUtil.show(this, "最多只能选择5个车次");
    		return;
    	}

    	TrainOrderSession.setTicketDataList(trainAdapter.getSelectedTickets());

		collectSeats();
        setResult(Activity.RESULT_OK);
        finish();
    }

	/**
	 * Builds the union of seat types offered by the picked trains and stores it in
	 * TrainOrderSession. Each pick is matched to ticketList by trainNumber; the first matched
	 * train adds all its seats, and later ones add only seats whose name and code pair is not yet
	 * collected. Example: pick A offers second class and first class, pick B offers second class
	 * and no seat, giving three seats, A's two then B's no seat. Picks absent from ticketList add
	 * nothing.
	 */
	private void collectSeats() {
		if (ticketList == null || ticketList.size() == 0) {
			return;
		}
		List<QueryTicketNewResponse.QueryTicketData> selectedTickets = trainAdapter.getSelectedTickets();
		if (selectedTickets == null || selectedTickets.size() == 0) {
			return;
		}

		List<QueryTicketNewResponse.SeatInfo> collectSeatInfos = new ArrayList<QueryTicketNewResponse.SeatInfo>(0);
		for (QueryTicketNewResponse.QueryTicketData selectTicketData : selectedTickets) {
			for (QueryTicketNewResponse.QueryTicketData ticketData : ticketList) {
				if (selectTicketData.trainNumber.equals(ticketData.trainNumber)) {
					if (collectSeatInfos.size() == 0) {
						collectSeatInfos.addAll(ticketData.seatArray);
					} else {
						for (QueryTicketNewResponse.SeatInfo seat : ticketData.seatArray) {
							boolean isFound = false;
							for (QueryTicketNewResponse.SeatInfo seatCollected : collectSeatInfos) {
								if (seat.name.equals(seatCollected.name)
										&& seat.code.equals(seatCollected.code)) {
									isFound = true;
									break;
								}
							}
							if (!isFound) {
								collectSeatInfos.add(seat);
							}
						}
					}
					// Stops at the first train with this number, so a repeated trainNumber in
					// ticketList is read once.
					break;
				}
			}
		}

		TrainOrderSession.setAvailableSeats(collectSeatInfos);
	}

    /**
     * Takes a view id, not a sort code: it styles the buttons to match and reorders the adapter.
     * The search-train-number id sorts with durationComparator. An id matching none of the three
     * falls to the last branch, which looks and sorts like start time. The id passed is persisted
     * every time, so showTickets reapplies it on the next load.
     */
    private void applySort(int sort) {
        if (trainAdapter == null) {
            return;
        }

        if (sort == R.id.grab_tickets_train_no_sort_cost_time) {
	        sortByCostButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_left_pressed);
	        sortByStartButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_center_normal);
	        searchTrainNumberButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_right_normal);

	        sortByCostButton.setTextColor(getResources().getColor(R.color.white));
	        sortByStartButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
	        searchTrainNumberButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));

            trainAdapter.sortTickets(lastTimeComparator);
        } else if (sort == R.id.grab_tickets_train_no_sort_start_time) {
        	 sortByCostButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_left_normal);
		     sortByStartButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_center_pressed);
		     searchTrainNumberButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_right_normal);

		     sortByCostButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
		     sortByStartButton.setTextColor(getResources().getColor(R.color.white));
		     searchTrainNumberButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));

            trainAdapter.sortTickets(startTimeComparator);
        } else if (sort == R.id.grab_tickets_train_no_search_train_number){
	         sortByCostButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_left_normal);
		     sortByStartButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_center_normal);
		     searchTrainNumberButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_right_pressed);

		     sortByCostButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
		     sortByStartButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
		     searchTrainNumberButton.setTextColor(getResources().getColor(R.color.white));
            trainAdapter.sortTickets(durationComparator);
        } else {
        	 sortByCostButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_left_normal);
		     sortByStartButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_center_pressed);
		     searchTrainNumberButton.setBackgroundResource(R.drawable.trainfinder_bottom_bar_btn_bg_right_normal);

		     sortByCostButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));
		     sortByStartButton.setTextColor(getResources().getColor(R.color.white));
		     searchTrainNumberButton.setTextColor(getResources().getColor(R.color.trainfinder_text_color_blue_text));

        	trainAdapter.sortTickets(startTimeComparator);
        }
        
        AppContext.putInt("key_grab_sort_type_last_selected", "key_grab_sort_type_last_selected", sort);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

	/**
	 * 加载车次列表
	 */
	private void loadTrainList() {
		// The query date falls back to the current day when no travel date is stored, and is sent
		// as yyyy-MM-dd.
		Calendar cal = AppUtil.getTrainDate(this);
		if (cal == null) {
			cal = CalendarUtil.now();
		}
		final String date = DateFormatUtil.format(cal, "yyyy-MM-dd", Locale.CHINA);

        // The dialog opens before the stations are checked, which is why both missing-station
        // branches dismiss it.
        showLoadingDialogWithMessage("正在获取车次列表");

        // Student-ticket groups send Y, all others N.
        final String isStudent = (TrainOrderSession.isStudentTicketGroup() ? "Y" : "N");

        Station fromStation = AppUtil.getFromStation(this);
        Station toStation = AppUtil.getToStation(this);

        if (fromStation != null && toStation != null) {
        	// Runs asynchronously; each of QueryTicketCallback's three handlers dismisses the
        	// loading dialog on this path.
        	TrainJsEngine.getInstance().runAsync("QueryTicketNewAction", new QueryTicketCallback(),
					new Object[] {
					date,
					fromStation.getCode(),
					toStation.getCode(),
					isStudent,
					"",
					""
					}
    		);
        }
        else if(fromStation == null)
        {
        	// No query is made when a station is missing. The loading dialog is dismissed and a toast is shown.
        	dismissLoadingDialog2();
        	ToastUtil.show(TFGrabTicketsTrainNoActivity.this, getString(R.string.trainfinder2_error_no_from));
        }
        else if(toStation == null)
        {
        	// Reached only when the origin is present, so this branch covers a missing destination
        	// alone.
        	dismissLoadingDialog2();
        	ToastUtil.show(TFGrabTicketsTrainNoActivity.this, getString(R.string.trainfinder2_error_no_to));
        }
	}


	/**
	 * Routes the three outcomes of the query to the screen: fail, succeed and occurException each
	 * dismiss the loading dialog and then either list tickets or show an error text.
	 */
	private class QueryTicketCallback extends ResponseCallback<QueryTicketNewResponse>
	{
		/*
		 * 失败时，调用
		 * @see com.jalvetix.train12306.ResponseCallback#fail(com.jalvetix.train12306.response.Response)
		 */
		@Override
		public void fail(QueryTicketNewResponse response) {
			handleFailure(response);
		}

		/*
		 * 成功时，调用
		 * @see com.jalvetix.train12306.ResponseCallback#succeed(com.jalvetix.train12306.response.Response)
		 */
		@Override
		public void succeed(QueryTicketNewResponse response) {
			handleSuccess(response);
		}

		/**
		 * 成功时，处理函数
		 * 
		 * @param response
		 */
		public void handleSuccess(QueryTicketNewResponse response) {
			LogUtil.debug("TFGrabTicketsTrainNoActivity", "succeed() -- response=" + response.toString());

			// The response list itself becomes ticketList, so the filtering below also changes
			// response.data.
			ticketList = response.data;
			if (ticketList != null && !ticketList.isEmpty()) {

				// Entries not under sale are gathered first and removed after the loop, because
				// removing inside a for-each loop can throw ConcurrentModificationException.
				List<QueryTicketNewResponse.QueryTicketData> tmpTicketList = new ArrayList<>(
						0);
				for (QueryTicketNewResponse.QueryTicketData ticket : ticketList) {
					if (!ticket.isUnderSales()) {
						tmpTicketList.add(ticket);
					}
				}
				ticketList.removeAll(tmpTicketList);

				// showTickets falls back to showError when the filter left nothing, for example a
				// response of three trains with none under sale.
				showTickets(ticketList);
				noLimitCheckParentLayout.setVisibility(View.GONE);

				// With no on-sale trains, earlier picks are dropped by storing an empty list.
				// Otherwise each stored pick whose trainNumber is absent from the new list is
				// removed from the session list in place.
				if (ticketList.isEmpty()) {
					TrainOrderSession.setTicketDataList(new ArrayList<QueryTicketNewResponse.QueryTicketData>(0));
				} else if (TrainOrderSession.getTicketDataList() != null) {
					List<QueryTicketNewResponse.QueryTicketData> selectList = TrainOrderSession
							.getTicketDataList();
					List<QueryTicketNewResponse.QueryTicketData> rejectList = new ArrayList<>(0);
					for (QueryTicketNewResponse.QueryTicketData ticket : selectList) {
						boolean found = false;
						for (QueryTicketNewResponse.QueryTicketData ticket2 : ticketList) {
							if (ticket.trainNumber.equals(ticket2.trainNumber)) {
								found = true;
								break;
							}
						}
						if (!found) {
							rejectList.add(ticket);
						}
					}
					selectList.removeAll(rejectList);
				}
			} else {
				// An empty string has length 0, so showError shows its default text.
				showError("");
			}

			dismissLoadingDialog2();
		}

		/**
		 * 失败时，处理函数
		 * 
		 * @param response
		 */
		public void handleFailure(QueryTicketNewResponse response) {
			dismissLoadingDialog2();
			// A blank message falls back to the default text, and inside showError so does any
			// message of three characters or fewer.
			if (StringUtils.isNotEmpty(response.message)) {
				showError(response.message);
			} else {
				showError(null);
			}
		}

		/*
		 * 出异常时，处理函数
		 * 
		 * @see com.jalvetix.train12306.ResponseCallback#occurException(java.lang
		 * .Exception)
		 */
		@Override
		public void occurException(Exception e) {
			LogUtil.debug("TFGrabTicketsTrainNoActivity", "occurException()");
			e.printStackTrace();
			dismissLoadingDialog2();
			// This message is longer than three characters, so showError displays it as given.
			showError("网络异常，请求车次列表失败！");
		}
	}

	/**
	 * All three comparators first put entries with canOrder true ahead of the rest, then order
	 * ascending within each group. This one compares DurationFormatter.parseTime of lastTime and
	 * serves the cost-time button.
	 */
	final Comparator<QueryTicketNewResponse.QueryTicketData> lastTimeComparator = new Comparator<QueryTicketNewResponse.QueryTicketData>() {

		@Override
		public int compare(QueryTicketNewResponse.QueryTicketData tsi1,
                           QueryTicketNewResponse.QueryTicketData tsi2) {

			int rtn = -1;
			if(tsi1.canOrder != tsi2.canOrder){
				if(tsi1.canOrder){
					rtn =  -1;
				}else {
					rtn = 1;
				}
				return rtn;
			}
			long timeLast1 = DurationFormatter.parseTime(tsi1.lastTime);
			long timeLast2 = DurationFormatter.parseTime(tsi2.lastTime);
			if (timeLast1 < timeLast2) {
				rtn =  -1;
			} else if (timeLast1 > timeLast2) {
				rtn =  1;
			} else {
				rtn =  0;
			}
			return rtn;
		}
	};

	/**
	 * Same canOrder grouping, then ascending by parseTime of startTime. It serves the start-time
	 * button and is the default when no sort id is stored.
	 */
	final Comparator<QueryTicketNewResponse.QueryTicketData> startTimeComparator = new Comparator<QueryTicketNewResponse.QueryTicketData>() {

		@Override
		public int compare(QueryTicketNewResponse.QueryTicketData tsi1,
                           QueryTicketNewResponse.QueryTicketData tsi2) {
			int rtn = -1;
			if(tsi1.canOrder != tsi2.canOrder){
				if(tsi1.canOrder){
					rtn =  -1;
				}else {
					rtn = 1;
				}
				return rtn;
			}
			long timeStart1 = DurationFormatter.parseTime(tsi1.startTime);
			long timeStart2 = DurationFormatter.parseTime(tsi2.startTime);
			if (timeStart1 < timeStart2) {
				rtn =  -1;
			} else if (timeStart1 > timeStart2) {
				rtn =  1;
			} else {
				rtn =  0;
			}
			return rtn;
		}
	};

	/**
	 * Same canOrder grouping, then ascending by parseMinutes of startTime plus parseMinutes of
	 * lastTime. Example: 480 plus 150 gives 630, which sorts before 600 plus 90, which gives 690.
	 * It serves the search-train-number button.
	 */
	final Comparator<QueryTicketNewResponse.QueryTicketData> durationComparator = new Comparator<QueryTicketNewResponse.QueryTicketData>() {

		@Override
		public int compare(QueryTicketNewResponse.QueryTicketData tsi1,
                           QueryTicketNewResponse.QueryTicketData tsi2) {
			int rtn = -1;
			if(tsi1.canOrder != tsi2.canOrder){
				if(tsi1.canOrder){
					rtn =  -1;
				}else {
					rtn = 1;
				}
				return rtn;
			}
			long durationStart1 = DurationFormatter.parseMinutes(tsi1.startTime)
					+ DurationFormatter.parseMinutes(tsi1.lastTime);
			long durationStart2 = DurationFormatter.parseMinutes(tsi2.startTime)
					+ DurationFormatter.parseMinutes(tsi2.lastTime);
			if (durationStart1 > durationStart2) {
				rtn =  1;
			} else if (durationStart1 < durationStart2) {
				rtn =  -1;
			} else {
				rtn =  0;
			}
			return rtn;
		}
	};

	/**
	 * Shows only a non-empty list. It reapplies the stored sort id if that id is above zero,
	 * otherwise sorts by start time, then swaps the error text for the list and enables the
	 * buttons. A null or empty list goes to showError(null).
	 */
	private void showTickets(List<QueryTicketNewResponse.QueryTicketData> list) {
	 	if (list != null && list.size() > 0) {
             trainAdapter.setData(list);

             if (AppContext.getInt("key_grab_sort_type_last_selected", "key_grab_sort_type_last_selected") > 0) {
                 applySort(AppContext.getInt("key_grab_sort_type_last_selected", "key_grab_sort_type_last_selected"));
             } else {
                 applySort(R.id.grab_tickets_train_no_sort_start_time);
             }

             errorText.setVisibility(View.GONE);
             trainListView.setVisibility(View.VISIBLE);

             setButtonsEnabled(true);
         } else {
             showError(null);
         }
    }

	/**
	 * @param msg 需要显示的异常信息, 若为null,则显示默认文字
	 */
	private void showError(String msg) {
		// Messages of three characters or fewer are treated as absent. The default text depends on
		// TrainOrderSession.isWaitingOrder(). Any error shown hides the list and disables every
		// button, including confirm.
		if(msg == null || msg.length() <= 3){
	        if (TrainOrderSession.isWaitingOrder()) {
	            errorText.setText(R.string.trainfinder2_tips_get_ticket_list_fail_when_only_d_g);
	        } else {
	            errorText.setText(R.string.trainfinder2_tips_get_ticket_list_fail);
	        }
		}else{
			errorText.setText(msg);
		}
        errorText.setVisibility(View.VISIBLE);
        trainListView.setVisibility(View.GONE);

        setButtonsEnabled(false);
	}

    private void setButtonsEnabled(boolean enabled) {
        sortByCostButton.setEnabled(enabled);
        sortByStartButton.setEnabled(enabled);
        searchTrainNumberButton.setEnabled(enabled);
        selectedButton.setEnabled(enabled);
    }

	/**
	 * Callback type passed to TicketListAdapter along with the ticket list.
	 */
	public interface OnTicketsLoadedListener {
		public void onTicketsLoaded(List<QueryTicketNewResponse.QueryTicketData> ticketList);
	}

}
