/*
 * Keeps a logged-in user's saved transit plans (multi-leg journeys stored through an ORMLite DAO)
 * and drives ticket ordering and payment for each leg through asynchronous script-engine actions.
 * One shared instance holds the current activity and the user's plan list in static fields, and
 * every getInstance call swaps in the caller's activity and reloads that list from the database.
 * Ordering runs submitOrder, which stores query data in the order session, initialises the order
 * and opens passenger selection. payOrder checks the server's incomplete order and either prepares
 * payment or falls back to queryTrainAndOrder, which finds the train again and calls submitOrder.
 * The leg in progress is held in orderSlot, and recordOrderSequence and syncOrderStatus use it and
 * the server's order lists to update each leg's stored status.
 */
package cn.jalvetix.trainfinder.transit;

import android.content.Intent;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.NetworkUtils;
import cn.jalvetix.common.util.PassengerDialogHelper;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.activity.train.BaseActivity;
import cn.jalvetix.trainfinder.activity.train.TFLoginFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFMyTransitProgressActivity;
import cn.jalvetix.trainfinder.activity.train.TFOrderListFragActivity;
import cn.jalvetix.trainfinder.activity.train.TFPayBankListActivity;
import cn.jalvetix.trainfinder.activity.train.TFTicketDetailSelectPassengerActivity;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.item.TransitItem;
import cn.jalvetix.trainfinder.provider.ProviderHelper;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetOrderListCompletedResponse;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse;
import com.jalvetix.train12306.response.GetTicketDetailResponse;
import com.jalvetix.train12306.response.QueryGotoPaymentResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.trainPlatform.domain.TFUserItem;
import com.jalvetix.util.StringUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransitManager {
	
	// singleton
	private static TransitManager instance;
	
	/**
	 * Static and replaced on each getInstance call; the async callbacks below read it when they
	 * run, so they act on the most recently supplied activity, not necessarily the one current
	 * when the request started.
	 */
	private static BaseActivity activity;
	
	/**
	 * Replaced wholesale by loadItemsFromDb; when no user is logged in a reload does nothing, so
	 * the list keeps whatever it held before.
	 */
	private static ArrayList<TransitItem> transitItems = new ArrayList<TransitItem>(0);
	
	/**
	 * Plan whose leg is being ordered; recordOrderSequence acts only while this is zero or more
	 * and sets it back to -1 afterwards.
	 */
	private int selectedTransitId;
	/**
	 * Leg index set by submitOrder or payOrder; recordOrderSequence maps 0, 1 and 2 to the first,
	 * second and third leg and changes nothing for any other value.
	 */
	private int orderSlot;
	
	/**
	 * Creates the instance on first use; on every call the list is reloaded for whoever is logged
	 * in at that moment.
	 */
	public static TransitManager getInstance(BaseActivity incomingActivity) {
		if (instance == null) {
			instance = new TransitManager(incomingActivity);
			reloadItems();
		} else {
			activity = incomingActivity;
			reloadItems();
		}
		return instance;
	}
	
	private TransitManager(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * A database error is only logged, leaving transitItems as it was.
	 */
	private static void reloadItems() {
		try {
			loadItemsFromDb();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves a new plan for the logged-in user and opens its progress screen; without a login it
	 * routes to the login screen instead and saves nothing.
	 */
	public void addTransit(TransitItem item) {
		if (!TrainOrderSession.hasLoginUserName()) {
			// With no purchase user either, login opens directly; otherwise a confirmation dialog
			// first clears the purchase user and resets control events, then opens login.
			if (!TrainOrderSession.hasPurchaseUserName()) {
				Intent intent = new Intent(activity, TFLoginFragActivity.class);
				intent.putExtra("key_launch_from", "launch_from_ticket_list");
				activity.startActivityForResult(intent, 0);
			} else {
				ConfirmDialog.create(activity, new ConfirmDialog.OnActionListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onNeutral() {
					}

					@Override
					public void onConfirm() {
						TrainOrderSession.setPurchaseUser((TFUserItem) null);
						ControlEvents.reset();
						Intent intent = new Intent(activity, TFLoginFragActivity.class);
						intent.putExtra("key_launch_from", "launch_from_ticket_list");
						activity.startActivityForResult(intent, 0);
					}
				}, 
				activity.getResources().getString(R.string.trainfinder2_transit_login_prompt)).show();
			}
			return;
		}
		// The user name is stamped on the item so that the user_name filter in loadItemsFromDb
		// returns it later.
		item.mUserName = TrainOrderSession.getLoginUser().userName;
		ProviderHelper helper = ProviderHelper.getInstance(activity);
		try {
			// The DAO's create result is treated as a row count; only a negative value is reported
			// as failure, and an SQLException is just logged with no message shown.
			if (helper.getTransitDao().create(item) < 0) {
				ToastUtil.showToast(activity, "提交换乘方案失败");
			} else {
				StringBuffer trainName = new StringBuffer(item.mFromStationName).append("-").append(item.mTransitStationName1).append("-").append(item.mToStationName);
				UmengAnalytics.onEvent(activity, "finish_select_transit_schedule", trainName.toString());
				// Reloads before launching so the new item, now carrying its generated id, is in
				// transitItems when the progress screen opens with mTransitId.
				loadItemsFromDb();
				TFMyTransitProgressActivity.launch(activity, item.mTransitId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prepares an order for one leg: saves date, station codes and query data in the session, then
	 * either runs order initialisation or sends the user to log in. showLoading is false when the
	 * caller already shows the dialog.
	 */
	public void submitOrder(final String date, final QueryTicketNewResponse.QueryTicketData queryData, final boolean isStudentTicket, final boolean showLoading, int order) {
		// Stored for recordOrderSequence, which runs later once an order number exists.
		orderSlot = order;//第几张票
		
		// The date must be in yyyy-MM-dd form; on a parse error only the stack trace is logged and
		// the previously saved ticket date stays in the session.
		try {
			Calendar c = CalendarUtil.getCalendar();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			TrainOrderSession.saveTicketDate(activity, c);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TrainOrderSession.setFirstRequestId(queryData.startStation.code);
		TrainOrderSession.setSecondRequestId(queryData.endStation.code);
		
		TrainOrderSession.setOutboundQueryData(queryData);
		
		if (TrainOrderSession.hasLoginUserName()) {
			if (showLoading) {
				activity.showLoadingDialogWithMessage("正在准备订单");
			}
			// The first flag is always "N"; isStudentTicket travels only in the second one.
			final String getStudentFlagText = "N";
			final String chooseSeatsText = isStudentTicket ? "Y" : "N";
			// Arguments follow the fixed order the action expects: saved date text, start code,
			// end code, train id, then the two flags.
			TrainJsEngine.getInstance().runAsync("InitOrderAction", new ResponseCallback<GetTicketDetailResponse>() {
				@Override
				public void succeed(GetTicketDetailResponse response) {
					handleSuccess(response);
				}

				@Override
				public void fail(GetTicketDetailResponse response) {
					handleFailure(response);
				}

				@Override
				public void occurException(Exception ex) {
					activity.dismissLoadingDialog2();
					ToastUtil.showNotice(activity, "网络异常，无法进入订单填写界面！");
				}

				public void handleSuccess(GetTicketDetailResponse response) {
					TrainOrderSession.setTicketDetail(response.data);
					// The price filter uses code "3" in the student ticket group and "1"
					// otherwise; only a non-empty result opens passenger selection with the first
					// seat entry from queryData.
					if (TrainOrderSession.isStudentTicketGroup()) {
						List<GetTicketDetailResponse.PriceItem> priceList = PassengerDialogHelper.filterPriceItems("3", 
				    			response.data.seatTypeArray, response.data.seatMap);
						if(priceList != null && priceList.size() > 0){
							TFTicketDetailSelectPassengerActivity.launch(
									activity, false, false, 
									queryData.seatArray.get(0).name, queryData.seatArray.get(0).code, false, null, null, false);
							// The progress screen stays open underneath, while any other calling
							// screen is closed.
							if (!(activity instanceof TFMyTransitProgressActivity)) {
								activity.finish();
							}
						} else {
							ToastUtil.showToast(activity, activity.getString(R.string.tf_tips_no_tickets_for_students));
						}
					} else {
						List<GetTicketDetailResponse.PriceItem> priceList = PassengerDialogHelper.filterPriceItems("1", 
								response.data.seatTypeArray, response.data.seatMap);
						if(priceList != null && priceList.size() > 0){
							TFTicketDetailSelectPassengerActivity.launch(
									activity, false, false, 
									queryData.seatArray.get(0).name, queryData.seatArray.get(0).code, false, null, null, false);
							if (!(activity instanceof TFMyTransitProgressActivity)) {
								activity.finish();
							}
						} else {
							ToastUtil.showToast(activity, activity.getString(R.string.trainfinder2_no_ticket_prompt));
						}
					}
					activity.dismissLoadingDialog2();
				}

				// Three login-related phrases clear the stored credentials and reopen login with
				// request code 100; a pending-order phrase opens the order list; any other text is
				// shown as it is.
				public void handleFailure(GetTicketDetailResponse response) {
					activity.dismissLoadingDialog2();
					final String message = response.message;
					if (message != null && (message.contains("用户未登录")
							|| message.contains("登录超时")
							|| message.contains("其他地点登录"))) {
						TrainOrderSession.clearLoginCredentials();
						Intent intent = new Intent(activity, TFLoginFragActivity.class);
						intent.putExtra("key_launch_from", "launch_from_ticket_list");
						activity.startActivityForResult(intent, 100);
						ToastUtil.showNotice(activity, message);
					} else {
						if (StringUtils.isNotEmpty(message)) {
							if (message.contains("未处理的订单")) {
								ToastUtil.showNotice(activity, "您还有未完成的订单需要处理");
								TFOrderListFragActivity.launch(activity);
							} else {
								ToastUtil.showNotice(activity, message);
							}
						} else {
							ToastUtil.showNotice(activity, "无法进入订单填写界面，请重新尝试");
						}
					}
				}
			}, new Object[]{TrainOrderSession.getTicketDateText(), queryData.startStation.code, queryData.endStation.code, queryData.trainId, getStudentFlagText, chooseSeatsText});
		} else {
			// Without a login the query data is kept as the last query before login opens; with no
			// network only a toast is shown.
			if (NetworkUtils.isNetworkAvailable()){
				TrainOrderSession.setLastQueryData(queryData);
				Intent intent = new Intent(activity, TFLoginFragActivity.class);
				intent.putExtra("key_launch_from", "launch_from_ticket_list");
				activity.startActivityForResult(intent, 0);
			} else {
				ToastUtil.showToast(activity, activity.getString(R.string.tf_tips_please_conntect_network_first));
			}
		}
	}

	/**
	 * Pays the order numbered sequenceNo if it is still the server's incomplete order, otherwise
	 * orders the train again through queryTrainAndOrder.
	 */
	public void payOrder(final String date, final String startStationCode, final String endStationCode, final String queryTrainId, final String sequenceNo, int order) {
		// A null or empty number returns at once, before any loading dialog or slot change.
		if (sequenceNo == null || sequenceNo.equals("")) {
			return;
		}
		
		orderSlot = order;
		
		activity.showLoadingDialogWithMessage("准备支付");

		TrainJsEngine.getInstance().runAsync("QueryIncompleteOrderAction", new ResponseCallback<GetOrderListUncompletedResponse>() {
			@Override
			public void succeed(GetOrderListUncompletedResponse response) {
				handleSuccess(response);
			}

			@Override
			public void fail(GetOrderListUncompletedResponse response) {
				handleFailure(response);
			}

			@Override
			public void occurException(Exception ex) {
				ToastUtil.showToast(activity, "网络异常，支付订单失败！");
				activity.dismissLoadingDialog2();
			}

			public void handleSuccess(GetOrderListUncompletedResponse response) {
				// No incomplete order on the server: the date is saved and the leg is ordered
				// afresh, keeping the same slot.
				if (response.data == null) {
					activity.dismissLoadingDialog2();
					try {
						TrainOrderSession.saveTicketDate(activity, parseDate(date));
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}
					queryTrainAndOrder(date, startStationCode, endStationCode, queryTrainId, orderSlot);
					return;
				}
				GetOrderListUncompletedResponse.UncompleteOrderItem orderItem = response.data;
				if (orderItem != null) {
					String thisSequenceNo = orderItem.sequenceNo;
					// Payment preparation runs only when the server's incomplete order has this
					// exact number; a different pending order takes the same re-order path as an
					// empty response.
					if (thisSequenceNo != null && thisSequenceNo.equals(sequenceNo)) {
						TrainOrderSession.setUncompletedOrder(response.data);
						TrainJsEngine.getInstance().runAsync("PreparePayAction", new ResponseCallback<QueryGotoPaymentResponse>() {
							@Override
							public void succeed(QueryGotoPaymentResponse response) {
								handleSuccess(response);
							}

							@Override
							public void fail(QueryGotoPaymentResponse response) {
								handleFailure(response);
							}

							// An exception here only closes the dialog, with no message.
							@Override
							public void occurException(Exception ex) {
								activity.dismissLoadingDialog2();
							}

							public void handleSuccess(QueryGotoPaymentResponse response) {
								activity.dismissLoadingDialog2();
								// After the bank list opens, the progress screen refreshes itself,
								// while any other caller is closed.
								TFPayBankListActivity.launch(activity, sequenceNo, false, false, false, "", false);
								if (activity instanceof TFMyTransitProgressActivity) {
									((TFMyTransitProgressActivity) activity).refresh();
								} else {
									activity.finish();
								}
							}

							public void handleFailure(QueryGotoPaymentResponse response) {
								activity.dismissLoadingDialog2();
								ToastUtil.showToast(activity, response.message);
							}
						}, new Object[]{sequenceNo, "pay"});
					} else {
						activity.dismissLoadingDialog2();
						try {
							TrainOrderSession.saveTicketDate(activity, parseDate(date));
						} catch (ParseException e) {
							e.printStackTrace();
							return;
						}
						queryTrainAndOrder(date, startStationCode, endStationCode, queryTrainId, orderSlot);
					}
				}
			}

			public void handleFailure(GetOrderListUncompletedResponse response) {
				ToastUtil.showToast(activity, response.message);
				activity.dismissLoadingDialog2();
			}
		}, new Object[]{});
	}
	
	/**
	 * Re-runs the ticket query for the date and stations and hands the entry whose trainId matches
	 * to submitOrder with showLoading false, since this method already shows the dialog.
	 */
	public void queryTrainAndOrder(final String date, final String startStationCode, final String endStationCode, final String trainId, final int order) {
		activity.showLoadingDialogWithMessage("正在准备订单");
		// Read once from the session, then used both for the query flag and the later submitOrder
		// call.
		final boolean isStudentTicket = TrainOrderSession.isStudentTicketGroup();
		TrainJsEngine.getInstance().runAsync("QueryTicketNewAction", new ResponseCallback<QueryTicketNewResponse>() {
			@Override
			public void succeed(QueryTicketNewResponse response) {
				handleSuccess(response);
			}

			@Override
			public void fail(QueryTicketNewResponse response) {
				handleFailure(response);
			}

			@Override
			public void occurException(Exception ex) {
				ToastUtil.showToast(activity, "网络异常，提交订单失败！");
				activity.dismissLoadingDialog2();
			}

			public void handleSuccess(QueryTicketNewResponse response) {
				List<QueryTicketNewResponse.QueryTicketData> ticketDatalist = response.data;
				if (ticketDatalist != null && !ticketDatalist.isEmpty()) {
					QueryTicketNewResponse.QueryTicketData selectedTicketData = null;
					// Only the first matching train is used; it is saved as both last and outbound
					// query data before submitting.
					for (QueryTicketNewResponse.QueryTicketData data : ticketDatalist) {
						if (data.trainId.equals(trainId)) {
							selectedTicketData = data;
							TrainOrderSession.setLastQueryData(selectedTicketData);
							TrainOrderSession.setOutboundQueryData(selectedTicketData);
							submitOrder(date, selectedTicketData, isStudentTicket, false, order);
							break;
						}
					}
					
					// Response had trains but none with this id, so the dialog is closed here
					// because submitOrder never ran.
					if (selectedTicketData == null) {
						ToastUtil.showToast(activity, activity.getString(R.string.trainfinder2_no_ticket_prompt));
						activity.dismissLoadingDialog2();
					}
				} else {
					ToastUtil.showToast(activity, "该车次票已售完！");
					activity.dismissLoadingDialog2();
				}
			}

			public void handleFailure(QueryTicketNewResponse response) {
				ToastUtil.showToast(activity, response.message);
				activity.dismissLoadingDialog2();
			}
		}, new Object[]{date, startStationCode, endStationCode, isStudentTicket ? "Y" : "N", "", ""});
	}
	
	/**
	 * Stores the new order number on the selected plan's current leg and marks that leg status 1.
	 * Example: orderSlot 1 sets mSecondOrderStatus to 1 and mSequenceNo2 to sequenceNo.
	 */
	public void recordOrderSequence(String sequenceNo) {
		if (selectedTransitId >= 0) {
			for (TransitItem item : transitItems) {
				if (item.mTransitId == selectedTransitId) {
					if (orderSlot == 0) {
						item.mFirstOrderStatus = 1;
						item.mSequenceNo1 = sequenceNo;
					} else if (orderSlot == 1) {
						item.mSecondOrderStatus = 1;
						item.mSequenceNo2 = sequenceNo;
					} else if (orderSlot == 2) {
						item.mThirdOrderStatus = 1;
						item.mSequenceNo3 = sequenceNo;
					}
					try {
						updateTransit(item);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					break;
				}
			}
			// Cleared even when no item matched, so a second call does nothing until
			// setSelectedTransitId is called again.
			selectedTransitId = -1;
		}
	}

	/**
	 * Reconciles leg states with the server: legs found among completed orders become 2, and legs
	 * at 1 that no longer match the incomplete order go back to 0 with their numbers cleared.
	 */
	public void syncOrderStatus(GetOrderListUncompletedResponse.UncompleteOrderItem uncompletedOrder, List<GetOrderListCompletedResponse.OrderItem> completedOrders) {
		if (completedOrders != null) {
			for (TransitItem item : transitItems) {
				if (item.mSequenceNo1 != null || item.mSequenceNo2 != null || item.mSequenceNo3 != null) {
					boolean part1 = false;
					boolean part2 = false;
					boolean part3 = false;
					// Each completed order can mark at most one leg, tested in leg order 1, 2, 3.
					// Example: numbers A and B with completed orders [B, A] set part2, then part1.
					for (GetOrderListCompletedResponse.OrderItem order : completedOrders) {
						// Stops early once every leg is found: two legs when mTransitStation2Code1
						// is null, three otherwise. The test runs before reading the next order.
						if ((item.mTransitStation2Code1 == null && part1 && part2)
								|| (item.mTransitStation2Code1 != null && part1 && part2 && part3)) {
							break;
						}
						String sequenceNo = order.sequenceNo;
						if (item.mSequenceNo1 != null && item.mSequenceNo1.equals(sequenceNo)) {
							part1 = true;
						} else if (item.mSequenceNo2 != null && item.mSequenceNo2.equals(sequenceNo)) {
							part2 = true;
						} else if (item.mSequenceNo3 != null && item.mSequenceNo3.equals(sequenceNo)) {
							part3 = true;
						}
					}
					if (part1) {
						item.mFirstOrderStatus = 2;
					}
					if (part2) {
						item.mSecondOrderStatus = 2;
					}
					if (part3) {
						item.mThirdOrderStatus = 2;
					}
					// Written back whenever the item has any number, even if no leg matched.
					try {
						updateTransit(item);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Calls equals on uncompletedOrder.sequenceNo, so that field must not be null when the
		// order is given.
		if (uncompletedOrder != null) {
			for (TransitItem item : transitItems) {
				// Only the first leg at status 1, checked in leg order, is compared; later legs at
				// status 1 on the same item are left for another call.
				if (item.mFirstOrderStatus == 1) {
					if (!uncompletedOrder.sequenceNo.equals(item.mSequenceNo1)) {
						item.mFirstOrderStatus = 0;
						item.mSequenceNo1 = null;
						try {
							updateTransit(item);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						// An item whose pending leg matches the uncompleted order is left as
						// it is, and the loop goes on to the next item.
						continue;
					}
				} else if (item.mSecondOrderStatus == 1) {
					if (!uncompletedOrder.sequenceNo.equals(item.mSequenceNo2)) {
						item.mSecondOrderStatus = 0;
						item.mSequenceNo2 = null;
						try {
							updateTransit(item);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						continue;
					}
				} else if (item.mThirdOrderStatus == 1) {
					if (!uncompletedOrder.sequenceNo.equals(item.mSequenceNo3)) {
						item.mThirdOrderStatus = 0;
						item.mSequenceNo3 = null;
						try {
							updateTransit(item);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						continue;
					}
				}
			}
		} else {
			// With no incomplete order on the server, every leg still at status 1 is reset, and
			// each reset is written separately, so one item may be updated up to three times.
			for (TransitItem item : transitItems) {
				if (item.mFirstOrderStatus == 1) {
					item.mFirstOrderStatus = 0;
					item.mSequenceNo1 = null;
					try {
						updateTransit(item);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if (item.mSecondOrderStatus == 1) {
					item.mSecondOrderStatus = 0;
					item.mSequenceNo2 = null;
					try {
						updateTransit(item);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if (item.mThirdOrderStatus == 1) {
					item.mThirdOrderStatus = 0;
					item.mSequenceNo3 = null;
					try {
						updateTransit(item);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Parses a yyyy-MM-dd string into a fresh calendar from CalendarUtil, throwing ParseException
	 * on other input.
	 */
	public Calendar parseDate(String date) throws ParseException {
		Calendar c = CalendarUtil.getCalendar();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		return c;
	}

	/**
	 * Deletes the row only; transitItems keeps the item until the next reload.
	 */
	public void deleteTransit(TransitItem item) throws SQLException {
		ProviderHelper helper = ProviderHelper.getInstance(activity);
		helper.getTransitDao().delete(item);
	}
	
	/**
	 * Loads only rows whose user_name column equals the logged-in user's name; with no login it
	 * returns without touching the list.
	 */
	private static void loadItemsFromDb() throws SQLException {
		if (TrainOrderSession.hasLoginUserName()) {
			ProviderHelper helper = ProviderHelper.getInstance(activity);
			Dao dao = helper.getTransitDao();
			Map<String, Object> fieldValues = new HashMap<String, Object>(0);
			fieldValues.put("user_name", TrainOrderSession.getLoginUser().userName);
			transitItems = (ArrayList<TransitItem>) dao.queryForFieldValues(fieldValues);
		}
	}
	
	/**
	 * Writes the in-memory item, with its changed statuses and numbers, back to its row.
	 */
	private void updateTransit(TransitItem item) throws SQLException {
		ProviderHelper helper = ProviderHelper.getInstance(activity);
		helper.getTransitDao().update(item);
	}
	
	/**
	 * Returns the shared list itself; a reload replaces it with a new list, so a reference held
	 * from earlier may no longer be current.
	 */
	public ArrayList<TransitItem> getTransitItems() {
		return transitItems;
	}
	
	/**
	 * Must be called before recordOrderSequence so the new order number reaches the right plan.
	 */
	public void setSelectedTransitId(int id) {
		selectedTransitId = id;
	}
}
