/*
 * Shows the saved grab-ticket orders of the current login name in a list and drives a started and
 * bound background service that runs each grab, keeping the rows in step with the order broadcasts
 * that service sends. onCreate takes a partial wake lock, loads every order from the ORM database
 * in descending id order, filters them by the login name stored in shared preferences, then starts
 * and binds the service; once connected, every listed order left in state 1 is restarted and the
 * service receives the session and client state. Each row's look and click behaviour come from
 * GrabStateRouter, which picks a handler by the order's integer state. allOrders is the shared
 * store edited by the database load, activity results and the broadcast receiver, while the
 * adapter reads userOrders, which holds the same objects and is rebuilt by filterOrdersByUser.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.util.CacheUtil;
import cn.jalvetix.common.util.DateUtil;
import cn.jalvetix.common.util.StringUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.RemoteCaller;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.model.UserModel;
import cn.jalvetix.trainfinder.model.item.AutoSubmitOrderItem;
import cn.jalvetix.trainfinder.model.item.TFUserItem;
import cn.jalvetix.trainfinder.provider.DatabaseHelper;
import cn.jalvetix.trainfinder.service.train.IGrabTicketService;
import cn.jalvetix.trainfinder.service.train.IGrabTicketService.GrabTicketStub;
import cn.jalvetix.trainfinder.service.train.TFGrabTicketService;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;

import com.jalvetix.train12306.ActionCallback;
import com.jalvetix.train12306.response.AutoSubmitOrderResponse;
import com.jalvetix.train12306.response.GetOrderListCompletedResponse;
import com.jalvetix.train12306.response.GetOrderListCompletedResponse.OrderItem;
import com.jalvetix.train12306.response.GetOrderListUncompletedResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.train12306.response.SubmitOrderResponse;
import com.jalvetix.util.JsonUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *	name：TFGrabTicketListActivity.java
 *	description：抢票列表界面
 */
public class TFGrabTicketListActivity extends BaseActivity<BasePresenter> implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives order updates for the
	 * whole life of the activity.
	 */
	private GrabTicketBroadcastReceiver grabReceiver;
	/**
	 * Null whenever no lock is held, which lets acquireWakeLock and releaseWakeLock each act at
	 * most once per lock.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Assigned in loadOrders and used to write state changes back to the database in loadOrders
	 * and queryCompletedOrder.
	 */
	private Dao<AutoSubmitOrderItem, Integer> dao;
	private ListView listView;
	private TicketListAdapter adapter;
	/**
	 * Every stored order whatever its owner, newest id first; the receiver and onActivityResult
	 * edit this list rather than userOrders.
	 */
	private List<AutoSubmitOrderItem> allOrders = new ArrayList<AutoSubmitOrderItem>();
	/**
	 * The entries of allOrders whose owner equals loginName, as the same object references; null
	 * when there is no login name or no orders at all, which the adapter treats as an empty list.
	 */
	private List<AutoSubmitOrderItem> userOrders;
	/**
	 * Last login name read from shared preferences; syncLoginState compares it with the stored
	 * value to spot a change of user.
	 */
	private String loginName;
	/**
	 * One router serves every row, because the handlers it creates hold no state of their own.
	 */
	private GrabStateRouter stateRouter = new GrabStateRouter();
	/**
	 * Proxy to the bound service; null until onServiceConnected and again after a disconnect, so
	 * every caller checks it before use.
	 */
	private IGrabTicketService ticketService;
	private ServiceConnection serviceConnection;
	/**
	 * True between onPause and onResume; while set, the receiver still updates order data but
	 * opens no other screen.
	 */
	private boolean paused;

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The wake lock comes first, then loadOrders, which must run before initViews because it
		// creates the adapter that initViews attaches to the ListView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_grab_ticket_list);
		acquireWakeLock();
		loadOrders();
		initViews();
		// Starting the service as well as binding it keeps it alive after onDestroy unbinds, until
		// stopService is called, which the receiver does when the service reports that login is
		// needed.
		startService(new Intent(this, TFGrabTicketService.class));
		bindTicketService();

		// 注册广播
		grabReceiver = new GrabTicketBroadcastReceiver();
		// Only broadcasts carrying this exact action string reach grabReceiver.
		IntentFilter filter = new IntentFilter(
				"cn.jalvetix.trainfinder.receiver.train.grab_ticket_action");
		// From TIRAMISU on, the receiver is registered as not exported so only this app can
		// deliver the action; older releases take the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(grabReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(grabReceiver, filter);
		}
	}

	/**
	 * The connection is kept in serviceConnection so onDestroy can unbind it; BIND_AUTO_CREATE
	 * creates the service if it is not yet running.
	 */
	private void bindTicketService() {
		bindService(new Intent(this, TFGrabTicketService.class), serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				ticketService = GrabTicketStub.asInterface(service);
				// Binding is asynchronous, so the first onResume usually runs before this point
				// with ticketService null; here every listed order in state 1 is restarted, and
				// one whose startGrab throws drops back to state 0 and renders as standby.
				if (userOrders != null) {
					for (AutoSubmitOrderItem item : userOrders) {
						if (item.state == 1) {
							try {
								ticketService.startGrab(item);
							} catch (RemoteException e) {
								item.state = 0;
								e.printStackTrace();
							}
						}
					}
				}
				// The adapter is redrawn because the loop above may have changed states.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// String.valueOf turns a null session into the text "null" instead of throwing; a
				// RemoteException here is only logged, leaving the grabs already started in place.
				try {
					// 设置返回的session
					ticketService.setSession(String.valueOf(RemoteCaller.getInstance().invoke(
							"getSession", new Object[0])));
					ticketService.setClientState(RemoteCaller.getInstance().getClientState());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the proxy makes each handler skip its service call until a new
				// connection arrives.
				ticketService = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Launches the list with a null order extra.
	 */
	public static void launch(Context context) {
		launchForOrder(context, null);
	}

	public static void launchForOrder(Context context, AutoSubmitOrderItem order) {
		Intent intent = new Intent(context, TFGrabTicketListActivity.class);
		intent.putExtra("order", order);
		context.startActivity(intent);
	}

	/**
	 * Runs only after queryIncompleteOrder found no match, with its loading dialog still showing,
	 * so each callback path dismisses it. An empty or null completed list marks the order expired
	 * (state 5); a completed entry whose sequenceNo equals orderNo marks it state 4 with a
	 * ticket-issued message; no match also marks it expired. Each outcome is saved with dao.update
	 * and the list redrawn.
	 */
	private void queryCompletedOrder(final AutoSubmitOrderItem order) {
		// 查询已完成的订单
		RemoteCaller.getInstance().execute("QueryCompleteOrdersAction",
				new ActionCallback() {

					@Override
					public void succeed(Response data) {
						handleCompletedOrders((GetOrderListCompletedResponse) data);
					}

					@Override
					public void fail(Response data) {
						handleCompletedOrdersFailure((GetOrderListCompletedResponse) data);
					}

					@Override
					public void occurException(Exception exception) {
						dismissLoadingDialog2();
						ToastUtil.show(TFGrabTicketListActivity.this,
								"获取订单信息失败");
					}

					public void handleCompletedOrders(
							GetOrderListCompletedResponse response) {
						dismissLoadingDialog2();
						List<OrderItem> completedList = response.data;
						// With nothing completed on the account, the order cannot have been
						// issued, so it is treated as expired.
						if (completedList == null || completedList.isEmpty()) {
							order.message = null;
							order.state = 5;
							try {
								dao.update(order);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							adapter.notifyDataSetChanged();
							// The dialog only informs; all three listener methods do nothing.
							ConfirmDialog.create(TFGrabTicketListActivity.this,
									new ConfirmDialog.OnDialogClickListener() {

										@Override
										public void onDismiss() {
										}

										@Override
										public void onNegativeClick() {
										}

										@Override
										public void onPositiveClick() {
										}
									}, R.string.trainfinder_grab_order_expired,
									R.string.trainfinder2_sure,
									0).show();
						} else {
							// orderNo is non-empty here, because SuccessStateHandler only starts
							// this query chain when it is; the first matching sequenceNo ends the
							// method.
							for (OrderItem orderItem : completedList) {
								if (order.orderNo.equals(orderItem.sequenceNo)) {
									order.message = "抢票结束，已出票";
									// State 4 renders through MessageStateHandler, which shows
									// this message as the status text with no button.
									order.state = 4;
									try {
										dao.update(order);
									} catch (SQLException e) {
										e.printStackTrace();
									}
									adapter.notifyDataSetChanged();
									ToastUtil.show(TFGrabTicketListActivity.this,
											order.message);
									return;
								}
							}
							// A completed list without this order number leads to the same expiry
							// handling as an empty list.
							order.message = null;
							order.state = 5;
							try {
								dao.update(order);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							adapter.notifyDataSetChanged();
							ConfirmDialog.create(TFGrabTicketListActivity.this,
									new ConfirmDialog.OnDialogClickListener() {

										@Override
										public void onDismiss() {
										}

										@Override
										public void onNegativeClick() {
										}

										@Override
										public void onPositiveClick() {
										}
									}, R.string.trainfinder_grab_order_expired,
									R.string.trainfinder2_sure,
									0).show();
						}
					}

					public void handleCompletedOrdersFailure(
							GetOrderListCompletedResponse response) {
						dismissLoadingDialog2();
						ToastUtil.show(TFGrabTicketListActivity.this,
								"获取订单信息失败");
					}
				}, new Object[0]);
	}

	/**
	 * Used by SuccessStateHandler when a successful grab has no order number yet. The row's views
	 * are updated directly instead of waiting for notifyDataSetChanged, and the old order and
	 * ticket details are cleared; the change is kept only in memory, not written to the database.
	 * With no service bound nothing happens.
	 */
	private void startGrabbing(AutoSubmitOrderItem order,
			ItemViewHolder viewHolder) {
		if (ticketService != null) {
			try {
				ticketService.startGrab(order);
				viewHolder.statusImage
						.setImageResource(R.drawable.trainfinder_grab_running);
				viewHolder.statusImage
						.setAnimation(viewHolder.rotateAnimation);
				viewHolder.rotateAnimation
						.start();
				viewHolder.statusText
						.setText(getString(
								R.string.trainfinder_grab_running,
								order.triedTimes));
				viewHolder.grabButton
						.setBackgroundResource(R.drawable.trainfinder_button_bg);
				viewHolder.grabButton
						.setText(R.string.trainfinder_grab_action_pause);
				// Every update follows startGrab in the same try block, so a RemoteException
				// leaves both the row and the order unchanged.
				order.state = 1;
				order.message = null;
				order.messageCode = 100;
				order.orderDetails = null;
				order.ticketDetails = null;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds userOrders by comparing owner with equals, so orders with a null owner never
	 * appear; a null login name or a null or empty allOrders gives null.
	 */
	private void filterOrdersByUser(String loginName) {
		if (loginName == null) {
			userOrders = null;
		} else if (allOrders == null) {
			userOrders = null;
		} else if (allOrders.isEmpty()) {
			userOrders = null;
		} else {
			userOrders = new ArrayList<AutoSubmitOrderItem>();
			for (AutoSubmitOrderItem order : allOrders) {
				if (loginName.equals(order.owner)) {
					userOrders.add(order);
				}
			}
		}
		// Always notifies the adapter, so the adapter must exist before the first call; loadOrders
		// creates it before filtering.
		adapter.notifyDataSetChanged();
	}

	private void loadOrders() {
		try {
			dao = DatabaseHelper.getInstance(this).getAutoSubmitOrderDao();
			adapter = new TicketListAdapter(this);
			// 从数据库中获取所有抢票信息
			allOrders = dao.queryBuilder().orderBy("id", false)
					.query();
			// 获取当前登录用户名
			SharedPreferences sp = getSharedPreferences("sp_user_config",
					MODE_PRIVATE);
			// A missing key gives the default value.
			loginName = sp.getString("tag_user_login_name", "");
			// 根据当前登陆用户进行抢票信息过滤
			filterOrdersByUser(loginName);
			// 跳转到抢票界面
			if (userOrders == null || userOrders.isEmpty()) {
				TFGrabTicketsActivity.launchFromList(this, true,
						REQUEST_CODE_CREATE_ORDER, false);
			} else {
				long timeNow = System.currentTimeMillis();
				// Runs over allOrders, not userOrders, so stale states of other owners' orders are
				// corrected too.
				for (AutoSubmitOrderItem order : allOrders) {
					// 未登录时重置“抢票中”的状态
					if (!CacheUtil.isLoggedIn() && !order.isNotification()) {
						if (order.state == 1) {
							order.state = 0;
							order.message = null;
							order.messageCode = 100;
							try {
								dao.update(order);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
					// 修改“抢票成功未提交订单”的状态中，超时的状态
					if (order.state == 2
							&& order.orderTime != 0
							&& (timeNow - order.orderTime) > 45 * 60 * 1000) {
						order.message = null;
						order.state = 5;
						try {
							dao.update(order);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading dialog, then asks for the account's incomplete order; a sequenceNo equal
	 * to orderNo opens the submit-success screen, anything else goes on to queryCompletedOrder
	 * with the dialog still up.
	 */
	private void queryIncompleteOrder(final AutoSubmitOrderItem order) {
		showLoadingDialogWithMessage("获取订单信息");
		// 查询未完成订单
		RemoteCaller.getInstance().execute("QueryIncompleteOrderAction",
				new ActionCallback() {

					@Override
					public void succeed(Response data) {
						handleIncompleteOrders((GetOrderListUncompletedResponse) data);
					}

					@Override
					public void fail(Response data) {
						handleIncompleteOrdersFailure((GetOrderListUncompletedResponse) data);
					}

					@Override
					public void occurException(Exception exception) {
						dismissLoadingDialog2();
						ToastUtil.show(TFGrabTicketListActivity.this,
								"获取订单信息失败");
					}

					public void handleIncompleteOrders(
							GetOrderListUncompletedResponse response) {
						// Null response data leaves sequenceNo null, so equals is false and the
						// completed-order query follows.
						String sequenceNo = null;
						if (response.data != null) {
							sequenceNo = response.data.sequenceNo;
						}
						if (order.orderNo.equals(sequenceNo)) {
							dismissLoadingDialog2();
							// openSubmitSuccess finishes this activity when the stored order
							// details parse.
							openSubmitSuccess(order);
						} else {
							queryCompletedOrder(order);
						}
					}

					public void handleIncompleteOrdersFailure(
							GetOrderListUncompletedResponse response) {
						dismissLoadingDialog2();
						ToastUtil.show(TFGrabTicketListActivity.this,
								"获取订单信息失败");
					}
				}, new Object[0]);
	}

	/**
	 * Both the arrow icon and its parent layout act as back; the ListView takes the adapter built
	 * in loadOrders.
	 */
	private void initViews() {
		((TextView) findViewById(R.id.head_title))
				.setText(R.string.trainfinder2_title_grab_ticket);
		findViewById(R.id.head_arrow_icon).setOnClickListener(this);
		findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.grab_ticket_list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		findViewById(R.id.grab_ticket_add_new).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_btn:
		case R.id.head_back_btn_parent_layout:
		case R.id.head_arrow_icon:
			onBackPressed();
			break;
		case R.id.grab_ticket_add_new:
			// The last argument tells the create screen whether this user already has orders.
			TFGrabTicketsActivity.launchFromList(this, true,
					REQUEST_CODE_CREATE_ORDER, userOrders != null
							&& !userOrders.isEmpty());
			break;
		}
	}

	/**
	 * Request codes for onActivityResult; results for any other code land in its final branch,
	 * which only acts on result code 2.
	 */
	private static final int REQUEST_CODE_EDIT_ORDER = 1035;
	private static final int REQUEST_CODE_CREATE_ORDER = 1036;
	private static final int REQUEST_CODE_RELOGIN = 1037;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes userOrders, the same list the adapter draws.
		AutoSubmitOrderItem order = userOrders.get(position);
		TFGrabTicketsActivity.launchForOrder(this, order,
				REQUEST_CODE_EDIT_ORDER, true);
	}

	/**
	 * Matching is by orderId; userOrders is not rebuilt here, but onResume runs after
	 * onActivityResult and its syncLoginState re-filters, so replaced or removed entries reach the
	 * list then.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_EDIT_ORDER) {
			if (resultCode == RESULT_OK) {
				// 编辑成功
				AutoSubmitOrderItem order = data
						.getParcelableExtra("order");
				boolean deleted = data.getBooleanExtra("deleted", false);
				if (order != null) {
					// The backward loop stops at the first match, so removing an element never
					// shifts an index still to be visited.
					for (int i = allOrders.size() - 1; i >= 0; i--) {
						AutoSubmitOrderItem o = allOrders.get(i);
						if (o.orderId == order.orderId) {
							if (deleted) {
								allOrders.remove(o);
							} else {
								allOrders.set(i, order);
							}
							adapter.notifyDataSetInvalidated();
							break;
						}
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_CREATE_ORDER) {
			if (resultCode == RESULT_OK) {
				// 创建成功
				AutoSubmitOrderItem order = data
						.getParcelableExtra("order");
				if (order != null) {
					if (allOrders == null) {
						allOrders = new ArrayList<AutoSubmitOrderItem>();
					}
					// Inserting at index 0 keeps the newest-first order of the database load.
					allOrders.add(0, order);
					adapter.notifyDataSetInvalidated();
				}
			} else {
				// Creation was cancelled: the login name is read again and the list re-filtered,
				// and if this user still has no orders the activity closes rather than showing an
				// empty list.
				SharedPreferences sp = getSharedPreferences("sp_user_config",
						MODE_PRIVATE);
				loginName = sp.getString("tag_user_login_name", "");
				// 根据当前登陆用户进行抢票信息过滤
				filterOrdersByUser(loginName);
				if (userOrders == null || userOrders.isEmpty()) {
					finish();
				}
			}
		} else if (requestCode == REQUEST_CODE_RELOGIN) {
			// After a successful relogin the bound service receives the new session and client
			// state; nothing is sent if it is not bound.
			if (resultCode == RESULT_OK) {
				if (ticketService != null) {
					try {
						// 设置返回的session
						ticketService.setSession(String.valueOf(RemoteCaller.getInstance()
								.invoke(
										"getSession", new Object[0])));
						ticketService.setClientState(RemoteCaller.getInstance().getClientState());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Result code 2 from any other request replaces the order with the same orderId.
			if (resultCode == 2) {
				AutoSubmitOrderItem order = data
						.getParcelableExtra("order");
				if (order != null) {
					for (int i = allOrders.size() - 1; i >= 0; i--) {
						AutoSubmitOrderItem o = allOrders.get(i);
						if (o.orderId == order.orderId) {
							allOrders.set(i, order);
							adapter.notifyDataSetInvalidated();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the service-reported fields onto the allOrders entry with the same orderId, then,
	 * unless the activity is paused, decides whether to move to another screen based on the
	 * message and state.
	 */
	public class GrabTicketBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				AutoSubmitOrderItem order = intent
						.getParcelableExtra("order");
				// Fields are copied one by one instead of replacing the object, so the reference
				// that userOrders and the adapter hold shows the new values.
				for (AutoSubmitOrderItem allOrder : allOrders) {
					if (allOrder.orderId == order.orderId) {
						allOrder.orderNo = order.orderNo;
						allOrder.orderDetails = order.orderDetails;
						allOrder.ticketDetails = order.ticketDetails;
						allOrder.orderTime = order.orderTime;
						allOrder.message = order.message;
						allOrder.messageCode = order.messageCode;
						allOrder.state = order.state;
						allOrder.triedTimes = order.triedTimes;
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						break;
					}
				}
				// Navigation is skipped while paused so no screen opens over another app; the data
				// update above still happens.
				if (paused) {
					return;
				}
				if (order.message != null) {
					// A message about an unprocessed order sends the user to the order list; a
					// message asking to log in first opens login, closes this list and stops the
					// service.
					if (order.message.contains("未处理的订单")) {
						ToastUtil.show(getApplicationContext(),
								"您有未完成的订单");
						TFOrderListFragActivity.launch(TFGrabTicketListActivity.this);
						TFGrabTicketListActivity.this.finish();
					} else
						if (order.message.contains("请先登录系统")) {
							TFLoginFragActivity.launch(TFGrabTicketListActivity.this,
									"");
							TFGrabTicketListActivity.this.finish();
							// The service stops only once it is both stopped and unbound; the
							// unbind comes in onDestroy after the finish above.
							stopService(new Intent(TFGrabTicketListActivity.this, TFGrabTicketService.class));
						}
				}
				// Reaching state 2 opens the ticket list for notification orders, or the confirm
				// screen for other orders that have no order number yet; orders that already have
				// a number stay on this list.
				if (order.state == 2) {
					if (order.isNotification()) {
						TFTicketListActivity.launch(TFGrabTicketListActivity.this, order);
					} else if (order.orderNo == null) {
						TFGrabTicketsConfirmActivity.launch(TFGrabTicketListActivity.this, order);
					}
				}
			}
		}
	}

	/**
	 * Caches the row's views via setTag; each holder loads its own rotate animation so rows spin
	 * independently, and the linear interpolator keeps the spin speed constant.
	 */
	private static class ItemViewHolder {
		public final TextView startStationText;
		public final TextView endStationText;
		public final TextView passengersText;
		public final TextView trainTimeText;
		public final TextView statusText;
		public final ImageView statusImage;
		public final TextView grabButton;
		public final Animation rotateAnimation;
		public final TextView errorText;

		public ItemViewHolder(View convertView) {
			startStationText = (TextView) convertView
					.findViewById(R.id.grab_ticket_start_station_text_view);
			endStationText = (TextView) convertView
					.findViewById(R.id.grab_ticket_end_station_text_view);
			trainTimeText = (TextView) convertView
					.findViewById(R.id.grab_ticket_train_time_text_view);
			passengersText = (TextView) convertView
					.findViewById(R.id.grab_tickets_passengers_text_view);
			statusText = (TextView) convertView
					.findViewById(R.id.grab_ticket_status_text_view);
			grabButton = (TextView) convertView
					.findViewById(R.id.grab_ticket_grab_button);
			statusImage = (ImageView) convertView
					.findViewById(R.id.grab_ticket_status_image_view);
			errorText = (TextView) convertView
					.findViewById(R.id.grab_ticket_error);

			rotateAnimation = AnimationUtils.loadAnimation(
					statusImage.getContext(), R.anim.rotate_loading);
			rotateAnimation.setInterpolator(new LinearInterpolator());
		}
	}

	/**
	 * Reads userOrders directly, so it always shows the current filter result; a null list counts
	 * as empty.
	 */
	private class TicketListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public TicketListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * No null check here; the list only asks for positions below getCount, which is 0 when
		 * userOrders is null.
		 */
		public AutoSubmitOrderItem getItemAt(int position) {
			return userOrders.get(position);
		}

		@Override
		public int getCount() {
			return userOrders == null ? 0 : userOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; onItemClick works from the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder;
			// A new view gets a fresh holder stored as its tag; a recycled view reuses the holder
			// already attached.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.tf_grab_ticket_list_item, parent, false);
				viewHolder = new ItemViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}

			final AutoSubmitOrderItem order = getItemAt(position);
			viewHolder.startStationText.setText(order.fromCity);
			viewHolder.endStationText.setText(order.toCity);
			List<String> trainDate = order.trainDate;

			// Each date string must split on "-" into exactly three parts or it is skipped;
			// Integer.valueOf drops leading zeros, so a part "07" prints as 7. The results are
			// joined with "、".
			if (trainDate != null && (!trainDate.isEmpty())) {
				List<String> desc = new ArrayList<String>(trainDate.size());
				for (String date : trainDate) {
					if (date == null)
						continue;
					String[] dateArraty = date.split("-");
					if (dateArraty.length != 3)
						continue;
					int year = Integer.valueOf(dateArraty[0]);
					int month = Integer.valueOf(dateArraty[1]);
					int day = Integer.valueOf(dateArraty[2]);
					desc.add(String.format("%d年%d月%d日", year,
							month, day));
				}
				viewHolder.trainTimeText.setText(StringUtil.join("、",
						desc));
			} else {
				viewHolder.trainTimeText.setText(null);
			}
			// A null or empty passenger name shows a notice string instead.
			if (order.passengerName == null
					|| order.passengerName.length() == 0) {
				viewHolder.passengersText
						.setText(R.string.trainfinder2_title_ticket_list_ticket_left_notice);
			} else {
				viewHolder.passengersText.setText(order.passengerName);
			}
			final ItemViewHolder holder = viewHolder;
			// A new listener per getView call captures this row's order and holder, so a recycled
			// view always acts on the order it currently shows.
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stateRouter.handleAction(order, holder);
				}
			};
			viewHolder.statusImage.setOnClickListener(listener);
			viewHolder.statusText.setOnClickListener(listener);
			viewHolder.grabButton.setOnClickListener(listener);
			// Visibility is reset because the pre-order standby case and MessageStateHandler hide
			// the image and button, and a recycled view would otherwise keep them hidden.
			viewHolder.statusImage.setVisibility(View.VISIBLE);
			viewHolder.grabButton.setVisibility(View.VISIBLE);
			// Rendering comes last so the state handler can override the defaults set above.
			stateRouter.render(order, viewHolder);
			return convertView;
		}

		@Override
		public boolean isEmpty() {
			return userOrders == null || userOrders.isEmpty();
		}
	}

	/**
	 * Both rendering and click handling choose the handler from the order's current state, so
	 * after a click changes state, the next redraw uses the new state's handler; a fresh handler
	 * instance is made each time.
	 */
	private class GrabStateRouter {
		public void render(AutoSubmitOrderItem order, ItemViewHolder viewHolder) {
			GrabStateHandler handler = handlerFor(order.state);
			handler.render(order, viewHolder);
		}

		public void handleAction(AutoSubmitOrderItem order,
				ItemViewHolder viewHolder) {
			GrabStateHandler handler = handlerFor(order.state);
			handler.handleAction(order, viewHolder);
		}

		/**
		 * States 0 to 5 map to standby, running, success, failed, message and expired; for example
		 * state 3 yields FailedStateHandler.
		 */
		private GrabStateHandler handlerFor(int state) {
			GrabStateHandler ret = null;
			switch (state) {
			case 0:
				ret = new StandbyStateHandler();
				break;
			case 1:
				ret = new RunningStateHandler();
				break;
			case 2:
				ret = new SuccessStateHandler();
				break;
			case 3:
				ret = new FailedStateHandler();
				break;
			case 4:
				ret = new MessageStateHandler();
				break;
			case 5:
				ret = new ExpiredStateHandler();
				break;
			}
			return ret;
		}
	}

	/**
	 * render sets every view a state uses so recycled rows show no leftovers; handleAction reacts
	 * to a click on the image, status text or button.
	 */
	private abstract class GrabStateHandler {
		public abstract void render(AutoSubmitOrderItem order,
				ItemViewHolder viewHolder);

		public abstract void handleAction(AutoSubmitOrderItem order,
				ItemViewHolder viewHolder);
	}

	/**
	 * 待抢
	 */
	private class StandbyStateHandler extends GrabStateHandler {

		@Override
		public void render(AutoSubmitOrderItem order, ItemViewHolder viewHolder) {
			// For a pre-order the text names when grabbing begins: the hour if sealTime falls
			// today, otherwise month and day, with 1 added because Calendar.MONTH counts from 0,
			// so a value of 2 prints as 3. Image and button are hidden.
			if (order.isPreOrder()) {
				Calendar calendar = DateUtil.getCalendar();
				calendar.setTimeInMillis(order.sealTime);
				String desc;
				if (DateUtils.isToday(order.sealTime)) {
					desc = String.format("已预订到今天%1$s点开始抢票",
							calendar.get(Calendar.HOUR_OF_DAY));
				} else {
					desc = String.format("已预订到%1$s月%2$s日开始抢票",
							calendar.get(Calendar.MONTH) + 1,
							calendar.get(Calendar.DAY_OF_MONTH));
				}
				viewHolder.statusText.setText(desc);
				viewHolder.statusImage.setVisibility(View.GONE);
				viewHolder.grabButton
						.setText(R.string.trainfinder_grab_action_preorder2);
				viewHolder.grabButton.setVisibility(View.GONE);
			} else {
				viewHolder.statusText
						.setText(R.string.trainfinder_grab_standby);
				viewHolder.grabButton
						.setText(R.string.trainfinder_grab_action_start);
			}
			// These settings apply to both branches; the animation is cleared because a recycled
			// view may have been spinning.
			viewHolder.statusImage
					.setImageResource(R.drawable.trainfinder_grab_standby);
			viewHolder.statusImage.setAnimation(null);
			viewHolder.rotateAnimation.cancel();
			viewHolder.grabButton
					.setBackgroundResource(R.drawable.trainfinder_transit_button_bg);
			viewHolder.errorText.setVisibility(View.GONE);
			viewHolder.errorText.setText(null);
		}

		@Override
		public void handleAction(final AutoSubmitOrderItem order,
				ItemViewHolder viewHolder) {
			// Pre-orders start on their own schedule, so clicks are ignored.
			if (order.isPreOrder()) {
				return;
			}
			// Notification orders need no login, so the check applies only to the others.
			if (!order.isNotification()) {
				if (!ensureLoggedIn()) {
					return;
				}
			}
			// State and views change only after startGrab returns, so a failed remote call leaves
			// the row in standby.
			if (ticketService != null) {
				try {
					ticketService.startGrab(order);
					viewHolder.statusImage
							.setImageResource(R.drawable.trainfinder_grab_running);
					viewHolder.statusImage
							.setAnimation(viewHolder.rotateAnimation);
					viewHolder.rotateAnimation
							.start();
					viewHolder.statusText
							.setText(getString(
									R.string.trainfinder_grab_running,
									order.triedTimes));
					viewHolder.grabButton
							.setBackgroundResource(R.drawable.trainfinder_button_bg);
					viewHolder.grabButton
							.setText(R.string.trainfinder_grab_action_pause);
					order.state = 1;
					order.message = null;
					order.messageCode = 100;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 抢票中
	 */
	private class RunningStateHandler extends GrabStateHandler {

		@Override
		public void render(AutoSubmitOrderItem order, ItemViewHolder viewHolder) {
			// The spinner starts on each render so a recycled view shows motion for a running
			// order.
			viewHolder.statusImage
					.setImageResource(R.drawable.trainfinder_grab_running);
			viewHolder.statusImage
					.setAnimation(viewHolder.rotateAnimation);
			viewHolder.rotateAnimation.start();
			viewHolder.statusText.setText(getString(
					R.string.trainfinder_grab_running, order.triedTimes));
			viewHolder.grabButton
					.setBackgroundResource(R.drawable.trainfinder_button_bg);
			viewHolder.grabButton
					.setText(R.string.trainfinder_grab_action_pause);
			viewHolder.errorText.setVisibility(View.GONE);
			viewHolder.errorText.setText(null);
		}

		@Override
		public void handleAction(AutoSubmitOrderItem order,
				ItemViewHolder viewHolder) {
			// Stopping resets the order to state 0 and the row to the standby look; a
			// RemoteException leaves it running.
			if (ticketService != null) {
				try {
					ticketService.stopGrab(order);
					order.state = 0;
					order.message = null;
					order.messageCode = 100;
					viewHolder.statusImage
							.setImageResource(R.drawable.trainfinder_grab_standby);
					viewHolder.statusImage.setAnimation(null);
					viewHolder.rotateAnimation.cancel();
					viewHolder.statusText
							.setText(R.string.trainfinder_grab_standby);
					viewHolder.grabButton
							.setBackgroundResource(R.drawable.trainfinder_transit_button_bg);
					viewHolder.grabButton
							.setText(R.string.trainfinder_grab_action_start);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 抢票失败
	 */
	private class FailedStateHandler extends GrabStateHandler {

		@Override
		public void render(AutoSubmitOrderItem order, ItemViewHolder viewHolder) {
			// The failure message is shown below the row in errorText.
			viewHolder.statusImage
					.setImageResource(R.drawable.trainfinder_grab_failure);
			viewHolder.statusImage.setAnimation(null);
			viewHolder.rotateAnimation.cancel();
			viewHolder.statusText
					.setText(R.string.trainfinder_grab_failure);
			viewHolder.grabButton
					.setBackgroundResource(R.drawable.trainfinder_transit_button_bg);
			viewHolder.grabButton
					.setText(R.string.trainfinder_grab_action_try);
			viewHolder.errorText.setVisibility(View.VISIBLE);
			viewHolder.errorText.setText(order.message);
		}

		@Override
		public void handleAction(AutoSubmitOrderItem order,
				ItemViewHolder viewHolder) {
			// Orders that are not notifications must pass the login check; if the failure message
			// mentions login, the relogin screen opens and the retry waits for the user to click
			// again.
			if (!order.isNotification()) {
				if (!ensureLoggedIn()) {
					return;
				}
				if (handleLoginRequired(order)) {
					return;
				}
			}
			if (ticketService != null) {
				try {
					// A retry clears the message and hides errorText once startGrab has returned.
					ticketService.startGrab(order);
					order.state = 1;
					order.message = null;
					order.messageCode = 100;
					viewHolder.statusImage
							.setImageResource(R.drawable.trainfinder_grab_running);
					viewHolder.statusImage
							.setAnimation(viewHolder.rotateAnimation);
					viewHolder.rotateAnimation
							.start();
					viewHolder.statusText
							.setText(getString(
									R.string.trainfinder_grab_running,
									order.triedTimes));
					viewHolder.grabButton
							.setBackgroundResource(R.drawable.trainfinder_button_bg);
					viewHolder.grabButton
							.setText(R.string.trainfinder_grab_action_pause);
					viewHolder.errorText.setVisibility(View.GONE);
					viewHolder.errorText.setText(null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 抢吧成功
	 */
	private class SuccessStateHandler extends GrabStateHandler {

		@Override
		public void render(AutoSubmitOrderItem order, ItemViewHolder viewHolder) {
			// Notification orders say a ticket is available; for others, the button offers payment
			// only when an order number exists, and otherwise offers to place the order.
			viewHolder.statusImage
					.setImageResource(R.drawable.trainfinder_grab_success);
			viewHolder.statusImage.setAnimation(null);
			viewHolder.rotateAnimation.cancel();
			viewHolder.statusText
					.setText(order.isNotification() ? R.string.trainfinder_grab_has_ticket
							: R.string.trainfinder_grab_success);
			viewHolder.grabButton
					.setBackgroundResource(R.drawable.trainfinder_button_bg);
			viewHolder.grabButton
					.setText((order.orderNo != null && order.orderNo
							.length() > 0 && !order.isNotification()) ? R.string.trainfinder_grab_action_pay
							: R.string.trainfinder_grab_action_order);
			viewHolder.errorText.setVisibility(View.GONE);
			viewHolder.errorText.setText(null);
		}

		@Override
		public void handleAction(final AutoSubmitOrderItem order,
				ItemViewHolder viewHolder) {
			// Notification orders open the ticket list without any login check.
			if (order.isNotification()) {
				TFTicketListActivity.launch(TFGrabTicketListActivity.this, order);
				return;
			}
			if (!ensureLoggedIn()) {
				return;
			}
			// With an order number, the incomplete and then completed order queries decide whether
			// the order is still payable; without one, grabbing starts again.
			if (order.orderNo != null && order.orderNo.length() > 0) {
				queryIncompleteOrder(order);
			} else {
				startGrabbing(order, viewHolder);
			}
		}

	}

	/**
	 * 文案状态
	 */
	private class MessageStateHandler extends GrabStateHandler {

		@Override
		public void render(AutoSubmitOrderItem order, ItemViewHolder viewHolder) {
			// Image and button are hidden so only the message text shows; getView makes them
			// visible again before the next render.
			viewHolder.statusImage.setVisibility(View.GONE);
			viewHolder.statusImage.setAnimation(null);
			viewHolder.rotateAnimation.cancel();
			viewHolder.statusText.setText(order.message);
			viewHolder.errorText.setVisibility(View.GONE);
			viewHolder.grabButton.setVisibility(View.GONE);
		}

		/**
		 * Clicks in this state do nothing.
		 */
		@Override
		public void handleAction(AutoSubmitOrderItem order,
				ItemViewHolder viewHolder) {
		}
	}

	/**
	 * 车票已过期
	 */
	private class ExpiredStateHandler extends GrabStateHandler {

		@Override
		public void render(AutoSubmitOrderItem order, ItemViewHolder viewHolder) {
			// Shares the failure image but shows the expired text and no error line.
			viewHolder.statusImage
					.setImageResource(R.drawable.trainfinder_grab_failure);
			viewHolder.statusImage.setAnimation(null);
			viewHolder.rotateAnimation.cancel();
			viewHolder.statusText
					.setText(R.string.trainfinder_grab_order_expired);
			viewHolder.grabButton
					.setBackgroundResource(R.drawable.trainfinder_transit_button_bg);
			viewHolder.grabButton
					.setText(R.string.trainfinder_grab_action_try);
			viewHolder.errorText.setVisibility(View.GONE);
			viewHolder.errorText.setText(null);
		}

		@Override
		public void handleAction(AutoSubmitOrderItem order,
				ItemViewHolder viewHolder) {
			// Unlike the failed state, every order here, notification or not, must pass
			// ensureLoggedIn, and the message is not checked for a login prompt.
			if (!ensureLoggedIn()) {
				return;
			}
			if (ticketService != null) {
				try {
					// orderNo and orderTime are cleared so a later success is handled as a fresh
					// order and the 45-minute check in loadOrders is skipped until a new time is
					// set.
					ticketService.startGrab(order);
					order.state = 1;
					order.orderNo = null;
					order.orderTime = 0;
					order.message = null;
					order.messageCode = 100;
					viewHolder.statusImage
							.setImageResource(R.drawable.trainfinder_grab_running);
					viewHolder.statusImage
							.setAnimation(viewHolder.rotateAnimation);
					viewHolder.rotateAnimation
							.start();
					viewHolder.statusText
							.setText(getString(
									R.string.trainfinder_grab_running,
									order.triedTimes));
					viewHolder.grabButton
							.setBackgroundResource(R.drawable.trainfinder_button_bg);
					viewHolder.grabButton
							.setText(R.string.trainfinder_grab_action_pause);
					viewHolder.errorText.setVisibility(View.GONE);
					viewHolder.errorText.setText(null);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true after opening login for result when the order's message contains the word for
	 * login anywhere; the caller then stops, and the relogin result refreshes the service session.
	 */
	private boolean handleLoginRequired(AutoSubmitOrderItem order) {
		if (order != null && order.message != null
				&& order.message.contains("登录")) {
			Intent intent = new Intent(this, TFLoginFragActivity.class);
			intent.putExtra("key_launch_from",
					"launch_from_ticket_list");
			intent.putExtra("key_block_username", userOrders != null
					&& !userOrders.isEmpty());
			startActivityForResult(intent, REQUEST_CODE_RELOGIN);
			return true;
		}
		return false;
	}

	/**
	 * Called from each onResume. When the stored login name differs from loginName, running orders
	 * of the previous user's list are stopped, then the list is re-filtered and every running
	 * order of the new list is sent to startGrab; for example, switching from user A to user B
	 * stops A's running orders and starts B's. With no service bound yet, onServiceConnected does
	 * the restart later.
	 */
	private void syncLoginState() {
		SharedPreferences sp = getSharedPreferences("sp_user_config",
				MODE_PRIVATE);
		String lastLoginName = sp.getString("tag_user_login_name", "");
		if (loginName != null && !loginName.equals(lastLoginName)) {
			if (userOrders != null && ticketService != null) {
				for (AutoSubmitOrderItem order : userOrders) {
					if (order.state == 1) {
						try {
							ticketService.stopGrab(order);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		loginName = lastLoginName;
		// 根据当前登陆用户进行抢票信息过滤
		filterOrdersByUser(loginName);
		if (userOrders != null && ticketService != null) {
			for (AutoSubmitOrderItem order : userOrders) {
				if (order.state == 1) {
					try {
						ticketService.startGrab(order);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Set before the receiver can act again, so a broadcast arriving in the background opens
		// no screen.
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// The filter and grab restart run on every resume, so changes from other screens, a login
		// or an activity result are picked up.
		syncLoginState();
	}

	/**
	 * A partial wake lock keeps the CPU running while this list is open; acquire has no timeout,
	 * so the lock lasts until releaseWakeLock in onDestroy. Any exception is only logged.
	 */
	private void acquireWakeLock() {
		// 获取电源管理器对象
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
				if (wakeLock != null) {
					wakeLock.acquire();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases only a held lock and clears the field so a second call does nothing.
	 */
	private void releaseWakeLock() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The lock, receiver and binding are all dropped before super.onDestroy; the service
		// itself keeps running as a started service.
		releaseWakeLock();
		unregisterReceiver(grabReceiver);
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	/**
	 * Opens the submit-success screen only when orderDetails parses; the parsed ticket details
	 * additionally store the selected train in the cache. If orderDetails does not parse, nothing
	 * happens, and the loading dialog has already been dismissed.
	 */
	private void openSubmitSuccess(AutoSubmitOrderItem order) {
		SubmitOrderResponse response = JsonUtil.parse(order.orderDetails,
				SubmitOrderResponse.class);
		AutoSubmitOrderResponse response2 = JsonUtil.parse(order.ticketDetails,
				AutoSubmitOrderResponse.class);
		if (response != null) {
			CacheUtil.setSubmitOrderResponse(response);
			if (response2 != null) {
				CacheUtil.setSelectTrain(response2.data.selectTrain);
			}
			Intent intent = new Intent(this, TFSubmitSuccessActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Returns CacheUtil.isLoggedIn() as it stands when the click happens, read before any dialog
	 * or login screen finishes. When a login confirm is needed, a dialog offers to clear the user
	 * and log in again; otherwise a missing login opens the login screen directly. Both paths come
	 * back through REQUEST_CODE_RELOGIN.
	 */
	private boolean ensureLoggedIn() {
		if (CacheUtil.needsLoginConfirm()) {
			ConfirmDialog.create(this, new ConfirmDialog.OnDialogClickListener() {

				@Override
				public void onDismiss() {
				}

				@Override
				public void onNegativeClick() {
				}

				@Override
				public void onPositiveClick() {
					CacheUtil.setUser((TFUserItem) null);
					UserModel.clear();
					Intent intent = new Intent(TFGrabTicketListActivity.this,
							TFLoginFragActivity.class);
					intent.putExtra("key_launch_from",
							"launch_from_ticket_list");
					intent.putExtra("key_block_username",
							userOrders != null && !userOrders.isEmpty());
					startActivityForResult(intent, REQUEST_CODE_RELOGIN);
				}
			}, R.string.trainfinder2_confirm_grab_ticket,
					R.string.trainfinder2_login, R.string.trainfinder2_cancel)
					.show();
		} else if (!CacheUtil.isLoggedIn()) {
			Intent intent = new Intent(this, TFLoginFragActivity.class);
			intent.putExtra("key_launch_from",
					"launch_from_ticket_list");
			intent.putExtra("key_block_username", userOrders != null
					&& !userOrders.isEmpty());
			startActivityForResult(intent, REQUEST_CODE_RELOGIN);
		}
		return CacheUtil.isLoggedIn();
	}
}
