package cn.jalvetix.trainfinder.activity.train;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.AppUtil;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.DictUtil;
import cn.jalvetix.common.util.IdTypeUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.OrderCacheUtil;
import cn.jalvetix.common.util.StationUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.page.ConfirmPresenter;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.control.purchasing.SubmitOrderView;
import cn.jalvetix.trainfinder.controller.purchasing.PurSubmitOrderControl;
import cn.jalvetix.trainfinder.item.InsuranceInfo;
import cn.jalvetix.trainfinder.item.PassengerJsonData;
import cn.jalvetix.trainfinder.item.TicketJson;
import cn.jalvetix.trainfinder.callback.purchasing.SubmitOrderCallback;
import cn.jalvetix.trainfinder.model.item.PurSeatQtyPriceItem;
import cn.jalvetix.trainfinder.model.item.TFTicketInfoItem;
import cn.jalvetix.trainfinder.transit.TransitManager;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;
import cn.jalvetix.trainfinder.widget.CustomDialog;
import cn.jalvetix.trainfinder.widget.PassengerSelectDialog;
import cn.jalvetix.trainfinder.widget.TFContactItemView;
import cn.jalvetix.trainfinder.widget.TFContactMoreView;
import cn.jalvetix.trainfinder.widget.TFSelectSeatTypeTrainInfoView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.DaigouContact;
import com.jalvetix.train12306.domain.Station;
import com.jalvetix.train12306.response.DaigouGetContactListResponse;
import com.jalvetix.train12306.response.GetTicketDetailResponse;
import com.jalvetix.train12306.response.GetTicketDetailResponse.Item;
import com.jalvetix.train12306.response.GetTicketDetailResponse.PriceItem;
import com.jalvetix.train12306.response.GetTicketDetailResponse.TicketDetail;
import com.jalvetix.train12306.response.NewGetInsuranceResponce;
import com.jalvetix.train12306.response.PrePlaceOrderResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse;
import com.jalvetix.train12306.response.QueryPassengersResponse.PassengerInfo;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.train12306.response.SubmitOrderResponse;
import com.jalvetix.train12306.response.SubmitOrderResponse.OrderTicket;
import com.jalvetix.trainPlatform.response.GetAllInsurancesResponce;
import com.jalvetix.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TFTicketDetailSelectPassengerActivity extends BaseActivity<BasePresenter> implements
		OnClickListener, SubmitOrderCallback, PassengerSelectDialog.PassengerSelectListener {

	private final String TAG7 = "TFTicketDetailSelectPassengerActivity";

	/** 初始座位类型名称 */
	private String seatTypeName;
	/** 初始座位类型代码 */
	private String seatTypeCode;
	/** 是否为代购流程 */
	private boolean isPurchaseDetail = false;

	private SharedPreferences userPrefs;
	private String loginName;
	private QueryTicketData ticketData;
	private TicketDetail ticketDetail;
	private TFSelectSeatTypeTrainInfoView trainInfoView;
	/** 座位类型及价格 */
	private List<PriceItem> seatTypePrices;
	private ViewGroup contactContainer;
	private TextView errorMsgView;

	private TextView submitNormalText;
	private TextView submitVipText;

	/** 联系人数据 */
	private List<PassengerInfo> passengers;
	/** 联系人容器 */
	private ViewGroup contactsParent;
	/** 无联系人提示 */
	private View noContactsView;
	/** 编辑联系人入口 */
	private View editPassengerView;
	/** 添加乘客按钮 */
	private View addButton;
	/** 乘客容器 */
	private LinearLayout passengerFormsContainer;
	/** 当前编辑座位或者身份信息时选中的乘客 */
	private PassengerFormHolder currentFormHolder;
	/** 最多可填写的乘客数 */
	private final int maxPassengers = 5;
	private static List<PurSeatQtyPriceItem> seatPriceList;
	private static Context sourceContext;
	private static Handler resultHandler;
	private boolean isResign;

	private String fromStationCode;

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	private void requestInitOrder() {
		String departDate = DateFormatUtil.format(TrainOrderSession.getTicketCalendar(this));
		QueryTicketData ticketData = TrainOrderSession.getOutboundQueryData();
		boolean isStudent = TrainOrderSession.isStudentTicketGroup();

		TrainJsEngine.getInstance().execute("InitOrderAction",
				new TicketDetailCallback(), new Object[] { departDate,
						fromStationCode, toStationCode, ticketData.trainId,
						"N", isStudent ? "Y" : "N" });
	}

	public static void launch(Context context,boolean isPurchaseTicketDetail,boolean paramb,String seatTypeNameSelected,String seatTypeCodeSelected,boolean isResign,Handler resultHandler,List<PurSeatQtyPriceItem> priceList,boolean isExceedBookingTime) {
		TFTicketDetailSelectPassengerActivity.resultHandler = resultHandler;
		Intent intent = new Intent(context, TFTicketDetailSelectPassengerActivity.class);
		intent.putExtra("key_is_pur_ticket_detail", isPurchaseTicketDetail);
		intent.putExtra("key_is_only_has_no_seat", paramb);
		intent.putExtra("key_selected_seat_type_name", seatTypeNameSelected);
		intent.putExtra("key_selected_seat_type_code", seatTypeCodeSelected);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extra_resign_is_resign", isResign);
		intent.putExtra("extra_is_exceed_boking_time",isExceedBookingTime);
		seatPriceList = priceList;
		sourceContext = context;
		context.startActivity(intent);
	}

	private SubmitOrderView passengerRules;
	private ConfirmPresenter accountHelper;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_ticket_detail_select_passengers);

		userPrefs = getSharedPreferences("sp_user_config", Context.MODE_PRIVATE);
		loginName = userPrefs.getString("tag_user_login_name",null);
		passengerRules = (SubmitOrderView) ControlFactory.create(this).getControl(82,this);
		passengerRules.setContextToControl(this);
		accountHelper = (ConfirmPresenter) ControlFactory.create(this).getControl(98, this);

		initViews();
		if(isPurchaseDetail){
			showLoadingDialogWithMessage("正在获取票价信息");
			loadContacts();
		}else{
			requestPassengers();
		}
		
		if(!isExceedBookingTime){
			refreshInsurance();
		}
		TrainOrderSession.setNeedRefresh(false);
		TrainOrderSession.resetOrderState();
		
		String umengId = "TFTicketDetailActivity_create";
		UmengAnalytics.onEvent(this, umengId);
	}
	
	private void requestPassengers(){
		if(ticketDetail != null || isExceedBookingTime){
			showLoadingDialogWithMessage("正在初始化订单");
			//请求乘客数据
			if(TrainOrderSession.hasLoginUserName()){
				TrainJsEngine.getInstance().execute("GetPassengersAction",new PassengersCallback(), new Object[] { loginName });
			}else{
				TrainJsEngine.getInstance().execute("GetPassengersActionWithoutToken",new PassengersCallback(), new Object[] {});
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		userPrefs = getSharedPreferences("sp_user_config", Context.MODE_PRIVATE);
		loginName = userPrefs.getString("tag_user_login_name",null);
		if(isPurchaseDetail){
			loadContacts();
		}else{
			requestPassengers();
		}
		TrainOrderSession.setNeedRefresh(false);
	}

	/** 添加乘客弹窗DIALOG ID */
	private final static int DIALOG_ADD_PASSENGER = 5;
	/** 座位类型DIALOG ID */
	private final static int DIALOG_SEAT_TYPE = 0;

	LinearLayout seatDialogLayout;
	SeatTypeAdapter<PriceItem> seatTypeAdapter;
	SeatTypeAdapter<String> passengerTypeAdapter;

	private void initViews() {
		/** 读取数据 */
		readIntentExtras();

		// 标题栏
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		View headArrowIcon = (View) findViewById(R.id.head_arrow_icon);
		View headBackButton = (View) findViewById(R.id.head_back_btn);
		headArrowIcon.setOnClickListener(this);
		headBackButton.setOnClickListener(this);

		/** 已添加乘客总容器 */
		addedPassengersContainer = findViewById(R.id.ticket_detail_added_passengers_whole_container);
		addedPassengersContainer.setVisibility(View.GONE);
		/** 错误提示 */
		errorMsgView = (TextView) findViewById(R.id.ticket_detail_error_msg_text_view);
		/** 联系人容器 */
		contactsParent = (ViewGroup) findViewById(R.id.ticket_detail_contacts_parent);
		/** 无联系人提示 */
		noContactsView = (View) findViewById(R.id.ticket_detail_no_contacts);

		contactContainer = (ViewGroup) findViewById(R.id.ticket_detail_contact_whole_container);

		if(isExceedBookingTime){
			findViewById(R.id.pur_submit_normal).setVisibility(View.GONE);
			TextView button = (TextView)findViewById(R.id.submit_button_text);
			button.setText("确定");

			TextView btnSub = (TextView) findViewById(R.id.pur_submit_vip_txt);
			btnSub.setText("每张票需加收预售费");
		}
		
		findViewById(R.id.pur_submit_normal).setOnClickListener(this);
		findViewById(R.id.pur_submit_vip).setOnClickListener(this);
		submitNormalText = (TextView) findViewById(R.id.pur_submit_normal_txt);
		submitVipText = (TextView) findViewById(R.id.pur_submit_vip_txt);

		/** 乘客容器 */
		passengerFormsContainer = (LinearLayout) findViewById(R.id.passenger_forms);
		/** 添加按钮 */
		addButton = findViewById(R.id.add_btn);
		/** 添加按钮响应事件 */
		addButton.setOnClickListener(this);
		addButton.setId(DIALOG_ADD_PASSENGER);
		

		// 加载车票总体信息
		trainInfoView = (TFSelectSeatTypeTrainInfoView) findViewById(R.id.select_seat_type_train_info);
		trainInfoView.setTicketItem(ticketData);

		if (ticketData != null) {
			headTitle.setText("订单填写");
		}

		editPassengerView = findViewById(R.id.ticket_detail_edit_passenger_view);
		editPassengerView.setOnClickListener(this);
		editPassengerView.setVisibility(View.GONE);

		if(isPurchaseDetail){
			findViewById(R.id.rule_12306_parent_layout).setVisibility(View.GONE);
	
		}else{
			findViewById(R.id.rule_12306_parent_layout).setVisibility(View.GONE);//隐藏协议
			TextView rule = (TextView) findViewById(R.id.rule_12306_btn);
			rule.setText(Html.fromHtml("我已阅读并同意<font color='#EE4D1E'><u>火车票12306购票服务协议</u></font>"));
			findViewById(R.id.rule_12306_btn).setOnClickListener(this);
	
			ruleCheckImage = (ImageView) findViewById(R.id.rule_12306_selector);
			ruleCheckImage.setOnClickListener(this);
			if (ruleAccepted) {
				ruleCheckImage.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
			} else {
				ruleCheckImage.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
			}
		}
		
		TextView textNotice = (TextView) findViewById(R.id.set_mobile_info);
		String textHTML = "根据有关部门要求，为加强新型冠状病毒感染的肺炎疫情防控工作，自2月1日起，通过12306购买火车票时，请购票人提供每一名乘车旅客本人使用的手机号码，以便在需要时及时联系乘车旅客。对于未成年人、老年人等重点旅客以及无手机的旅客，可提供监护人或能及时联系的亲友手机号码；港澳台旅客、外籍旅客可提供电子邮箱。";
		textNotice.setText(Html.fromHtml(textHTML));

	}

	private void readIntentExtras() {
		isPurchaseDetail = getIntent().getBooleanExtra("key_is_pur_ticket_detail", false);
		seatTypeName = getIntent().getStringExtra("key_selected_seat_type_name");
		seatTypeCode = getIntent().getStringExtra("key_selected_seat_type_code");
		isResign = getIntent().getBooleanExtra("extra_resign_is_resign", false);
		isExceedBookingTime = getIntent().getBooleanExtra("extra_is_exceed_boking_time", false);

		ticketData = TrainOrderSession.getOutboundQueryData();
		ticketDetail = TrainOrderSession.getTicketDetail();
		if (ticketDetail != null) {
			this.seatTypePrices = ticketDetail.seatTypeArray;
			if(TrainOrderSession.isStudentTicketGroup()){
				this.seatTypePrices = filterSeatPrices("3", ticketDetail.seatTypeArray);
			}
		}
		if(!isPurchaseDetail){
			SharedPreferences preferences = getSharedPreferences("key_is_read_12306_rule", Context.MODE_PRIVATE);
			ruleAccepted = preferences.getBoolean("key_is_read_12306_rule", false);
		}
	}
	
	private boolean isExceedBookingTime;

	private View addedPassengersContainer;

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
			case -1895825407: {
				// 座位类型
				currentFormHolder = (PassengerFormHolder) v.getTag();
				showDialog(DIALOG_SEAT_TYPE);
			}
			break;
			case 1: {
				currentFormHolder = (PassengerFormHolder) v.getTag();
				showDialog(1);
			}
			break;
			case 2: {
				currentFormHolder = (PassengerFormHolder) v.getTag();
				showDialog(2);
			}
			break;
			case 3: {
				ConfirmDialog
						.create(this, new ConfirmDialog.ConfirmDialogListener() {

							@Override
							public void onConfirm() {
								PassengerFormHolder holder = (PassengerFormHolder) v
										.getTag();
								for (int i = 0; i < passengerFormsContainer
										.getChildCount(); i++) {
									PassengerFormHolder holder2 = (PassengerFormHolder) passengerFormsContainer
											.getChildAt(i).getTag();
									if (holder2 != null
											&& holder != null
											&& holder.equals(holder2)) {
										passengerFormsContainer
												.removeViewAt(i);
										break;
									}
								}
								refreshContactSelection();
							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onDismiss() {

							}
						}, R.string.trainfinder2_tip_delete_passenger)
						.show(getString(android.R.string.ok),
								getString(android.R.string.cancel));
			}
			break;
			case DIALOG_ADD_PASSENGER:
				if (canAddPassenger()) {
					List<PassengerInfo> formPassengers = collectSubmittablePassengers();
					TrainOrderSession.setCheckedPassengers(formPassengers);
					if(seatTypePrices == null || seatTypePrices.size() <= 0){
						ToastUtil.showShort(this, getString(R.string.tf_tips_no_tickets_for_students));
						break;
					}
					if (isPurchaseDetail){
						TFPassengerAddActivity.startAddPassenger(this,false,true);
					}else {
						TFPassengerAddActivity.startAddPassenger(this,false,true);
					}
				}
				break;
			case R.id.head_arrow_icon:
			case R.id.head_back_btn:
				if (resultHandler != null) {
					resultHandler.sendEmptyMessage(512);
				} else {
					if (ticketData == null) {
						Station start = AppUtil.getStartStation(this);
						Station dest = AppUtil.getEndStation(this);
						if (sourceContext instanceof TFSelectSeatTypeActivity || sourceContext instanceof TFSelectTransitActivity) {
							TFTicketListActivity.start3(this, isResign, start.getCode(), dest.getCode());
						}
					} else {
						if (sourceContext instanceof TFSelectSeatTypeActivity || sourceContext instanceof TFSelectTransitActivity) {
							TFTicketListActivity.start3(this, isResign, null, null);
						}
					}
				}
				finish();
				break;
			case R.id.passenger_form_add_passenger: {
				// 添加乘客
				showDialog(DIALOG_ADD_PASSENGER);
			}
				break;
			case R.id.ticket_detail_edit_passenger_view:
				if(isPurchaseDetail){
					TFPassengerShowActivity.start(this,false,false);
				}else{
					TFPassengerShowActivity.start(this,false,false);
					if(ticketDetail != null){
						LogUtil.debug(TAG7, "ticket_detail_edit_passenger_view.token=" + (ticketDetail.token != null ? "***" : null));
					}
				}
				break;
			case R.id.rule_12306_selector:
				if (ruleAccepted) {
					ruleCheckImage
							.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
				} else {
					ruleCheckImage
							.setImageResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
				}
				ruleAccepted = !ruleAccepted;
				break;
			case R.id.rule_12306_btn: {
				TF12306RuleActivity.start(this);
			}
			break;
			case R.id.pur_submit_normal:
				isNormalSubmit = true;
				submitOrder();
				break;
			case R.id.pur_submit_vip:
				isNormalSubmit = false;
				submitOrder();
				break;
		}
	}

	private boolean ruleAccepted;
	private ImageView ruleCheckImage;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (resultHandler != null) {
			resultHandler
					.sendEmptyMessage(512);
		} else if (sourceContext instanceof TFSelectSeatTypeActivity || sourceContext instanceof TFSelectTransitActivity) {
			TFTicketListActivity.start3(this, isResign, null, null);
		}
		finish();
	}

	private boolean canAddPassenger() {
		if (passengerFormsContainer.getChildCount() < maxPassengers) {
			return true;
		} else {
			ToastUtil.showShort(this,
					getString(R.string.trainfinder2_tips_add_passenger_form_max));
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 新增乘客返回
		if (requestCode == 8
				&& (resultCode == 101 || resultCode == 103)) {
			PassengerInfo passenger = (PassengerInfo) data.getSerializableExtra("extra_PASSENGER");
			if (resultCode == 103) {
				passenger.isTempAddedChildrenPassenger = true;
				passenger.tempAddedChildrenPassengerId = String.valueOf(CalendarUtil.now().getTimeInMillis());
			} else {
				passenger.isTempAddedChildrenPassenger = false;
			}
			if ("3".equals(passenger.passengerTypeCode) && !passengerRules.isStudentTicketAvailable()) {
				addPassengerForm(passenger);
				ToastUtil.showShort(this, getString(R.string.tf_tips_can_not_buy_students_ticket));
			}else if(TrainOrderSession.isStudentTicketGroup() && !"3".equals(passenger.passengerTypeCode)){
				ToastUtil.showShort(this,getString(R.string.tf_tips_only_students_can_buy_tickets));
			} else if (passenger == null
					|| "未通过".equals(passenger.status)
					|| "待核验".equals(passenger.status)) {
			} else {
				addPassengerForm(passenger);
			}

			if (passengers == null) {
				passengers = new ArrayList<PassengerInfo>();
			}
			passengers.add(passenger);
			renderContacts(passengers, true);

		} else if (requestCode == 18 && resultCode == RESULT_OK) { // 重新核对已选乘客
			passengers = TrainOrderSession.getPassengerList();
			if (TrainOrderSession.hasLoginUserName()) {
				List<PassengerInfo> list = collectPassengerInfos();
				if (list != null) {
					for (PassengerInfo info : list) {
						if (info.isTempAddedChildrenPassenger
								&& !passengers.contains(info)) {
							passengers.add(info);
						}
					}
				}
			}
			refreshPassengerForms();
			renderContacts(passengers, false);
		} else if(requestCode == 1000 && resultCode == RESULT_OK){
			TFTicketListActivity.start3(this, isResign, fromStationCode, toStationCode);
			finish();
		}

		if (passengerFormsContainer.getChildCount() > 0) {
			addedPassengersContainer.setVisibility(View.VISIBLE);
		} else {
			addedPassengersContainer.setVisibility(View.GONE);
		}

	}
	
	public class GetInsuranceControl extends
			ResponseCallback<NewGetInsuranceResponce> {

		@Override
		public void succeed(NewGetInsuranceResponce response) {
			insurances = response.insurances;
			extraServiceFees = response.extraServiceFee;
			String text = "";
			if (extraServiceFees != null && !extraServiceFees.isEmpty()) {
				if (isPurchaseDetail) {
					String extraFeeName = "";
					float price = 0;
					for (NewGetInsuranceResponce.Insurance info : extraServiceFees) {
						if (info.name != null && !info.name.isEmpty()) {
							extraFeeName = info.name;
						}
						if (info.price != 0) {
							price += info.price;
						}
					}
					text = extraFeeName + ":¥" + price;
					submitNormalText.setText(text);
				}
			}
			if (insurances != null && !insurances.isEmpty()) {
				String insuranceName = "";
				boolean isOfficialInsurance = false;
				float totalPrice = 0;
				int count = 0;
				for (NewGetInsuranceResponce.Insurance info : insurances) {
					if (info.name != null && !info.name.isEmpty()) {
						insuranceName = info.name;
						if (insuranceName.contains("保险")) {
							isOfficialInsurance = true;
						}
					}
					if (info.price != 0) {
						count+=1;
						totalPrice += info.price;
					}
				}

				String vipName = "VIP极速预订";
				text = vipName + " " + insuranceName + ":¥" + totalPrice + (isOfficialInsurance ? "(含保险)" : "");
				submitVipText.setText(text);

			} else {
				submitVipText.setText("VIP极速预订");
			}

		}

		@Override
		public void fail(NewGetInsuranceResponce response) {

			ToastUtil.showShort(TFTicketDetailSelectPassengerActivity.this, response.message);
			dismissLoadingDialog2();
			return;
		}

		@Override
		public void occurException(Exception e) {
			ToastUtil.showShort(TFTicketDetailSelectPassengerActivity.this, "获取保险失败");
			dismissLoadingDialog2();
		}

	}
	
	public class GetInsurancesControl extends ResponseCallback<GetAllInsurancesResponce> {

		@Override
		public void succeed(GetAllInsurancesResponce response) {
			if(response != null && response.insurances != null && response.insurances.size() > 0){
				submitVipText.setText("VIP极速预订 交通意外险:¥" + response.insurances.get(0).price +  "/份");
			}
		}

		@Override
		public void fail(GetAllInsurancesResponce response) {
			
		}

		@Override
		public void occurException(Exception e) {
			
		}

	}

	private List<NewGetInsuranceResponce.Insurance> insurances;
	private List<NewGetInsuranceResponce.Insurance> extraServiceFees;

	public void refreshInsurance() {
		if(isExceedBookingTime){
			return;
		}
		List<PassengerInfo> formPassengers = new ArrayList<PassengerInfo>();
		for (int i = 0; i < passengerFormsContainer.getChildCount(); i++) {
			PassengerFormHolder holder = (PassengerFormHolder) passengerFormsContainer
					.getChildAt(i).getTag();
			formPassengers.add(holder.getPassenger());
		}
		if (formPassengers.isEmpty() || seatPriceList == null) {
			return;
		}
		List<TFTicketInfoItem> items = new ArrayList<TFTicketInfoItem>();
		for (PassengerInfo passenger : formPassengers) {
			if (passenger != null) {
				TFTicketInfoItem ticket = new TFTicketInfoItem();
				ticket.cardType = IdTypeUtil.getCardType(
						passenger.passengerIdTypeCode,
						passenger.passengerIdNo);
				ticket.cardTypeCode = passenger.passengerIdTypeCode;
				ticket.ticketType = passenger
						.getUsedPassengerTypeCode();
				passenger.selectedSeatPrice = PurSubmitOrderControl.getPriceBySeatCode2(
						seatPriceList, passenger.seatTypeCode);
				ticket.price = passenger.selectedSeatPrice;

				items.add(ticket);
			}
		}
		List<TFTicketInfoItem> tickets = new ArrayList<TFTicketInfoItem>(items);
		StringBuilder price = new StringBuilder();
		StringBuilder cardType = new StringBuilder();
		StringBuilder sessionId = new StringBuilder();
		StringBuilder ticketType = new StringBuilder();
		for (TFTicketInfoItem ticket : tickets) {
			price.append(ticket.price).append(",");
			cardType.append(ticket.cardTypeCode).append(",");
			ticketType.append(ticket.ticketType).append(",");
			sessionId.append(ticket.cardType).append(",");
		}
		if (price.length() >= 1) {
			price.deleteCharAt(price.length() - 1);
		}
		cardType.deleteCharAt(cardType.length() - 1);
		ticketType.deleteCharAt(ticketType.length() - 1);
		sessionId.deleteCharAt(sessionId.length() - 1);

		TrainOrderSession.pendingRedirectUrl = price.toString();
		TrainOrderSession.pendingReferer = cardType.toString();
		TrainOrderSession.pendingCookie = ticketType.toString();
		TrainOrderSession.pendingSessionId = sessionId.toString();
		TrainJsEngine.getInstance().execute(
				"GetInsuranceNewAction",
				new GetInsuranceControl(),
				new Object[] { price.toString(), cardType.toString(),
						ticketType.toString(), "daigou",
						sessionId.toString() });
	}

	@Override
	public void onPassengersConfirmed(List<PassengerInfo> selectedPassengers) {
		// 已添加的乘客数据
		List<PassengerInfo> formPassengers = collectPassengerInfos();
		// 通过比对 剔除未被选中的乘客
		for (int i = formPassengers.size() - 1; i >= 0; i--) {
			PassengerInfo passenger = formPassengers.get(i);
			if (!containsPassenger(passenger, selectedPassengers)
					&& matchAndSyncPassenger(passenger, passengers)) {
				passengerFormsContainer.removeViewAt(i);
			}
		}
		// 添加新选中的乘客
		for (PassengerInfo passenger : selectedPassengers) {
			this.addPassengerForm(passenger);
		}
	}

	private boolean containsPassenger(PassengerInfo p,
			List<PassengerInfo> passengers) {
		if (p != null && passengers != null) {
			for (PassengerInfo s : passengers) {
				if (p.passengerIdNo != null
						&& s != null
						&& p.passengerIdNo.equals(s.passengerIdNo)) {
					if (p.name != null && p.name.equals(s.name)) {
						passengers.remove(s);
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean matchAndSyncPassenger(PassengerInfo src,
			List<PassengerInfo> passengers) {
		if (src != null && passengers != null) {
			for (PassengerInfo desc : passengers) {
				if (!src.isTempAddedChildrenPassenger
						&& !desc.isTempAddedChildrenPassenger) { // normal
																 // passengers
					if (src.passengerIdNo != null
							&& desc != null
							&& src.passengerIdNo.equals(desc.passengerIdNo)) {
						if (src.name != null
								&& desc.name != null
								&& src.name.trim().equals(
										desc.name.trim())) {
							if (src.passengerIdTypeCode != null
									&& desc.passengerIdTypeCode != null
									&& src.passengerIdTypeCode
											.equals(desc.passengerIdTypeCode)) {
								src.passengerTypeCode = desc.passengerTypeCode;
								src.status = desc.status;
								return true;
							}
						}
					}
				} else {
					if (src.tempAddedChildrenPassengerId != null) {
						if (src.tempAddedChildrenPassengerId.equals(desc.tempAddedChildrenPassengerId)) {
							return true;
						}
					}
				}
			}

		}
		return false;
	}

	public static boolean isChildWithoutId(String passengerTypeCode,
			String passengerIdNo) {
		if ("2".equals(passengerTypeCode)) {
			return (passengerIdNo == null || passengerIdNo.length() == 0);
		}
		return false;
	}

	private void refreshPassengerForms() {
		List<PassengerInfo> formPassengers = collectPassengerInfos();
		if (passengers == null || formPassengers == null) return;
		for (PassengerInfo formPassenger : formPassengers) {
			if (matchAndSyncPassenger(formPassenger, passengers)
					&& isStatusAllowed(formPassenger.status)) {
				if ("3".equals(formPassenger.passengerTypeCode) || !TrainOrderSession.isStudentTicketGroup()) {
					if (formPassenger.passengerFormViewTag != null
							&& formPassenger.passengerFormViewTag instanceof PassengerFormHolder) {
						PassengerFormHolder holder = (PassengerFormHolder) formPassenger.passengerFormViewTag;
						((PassengerFormHolder) formPassenger.passengerFormViewTag).refreshName();
						if (!holder.typeChanged) {
							if(isPurchaseDetail && formPassenger.passengerTypeCode.equals("4"))
								holder.passengerTypeIndex = 2;
							else
								holder.passengerTypeIndex = Integer.valueOf(formPassenger.passengerTypeCode) - 1;

						}
					}
				}else{
					if (formPassenger.passengerFormViewTag != null
							&& formPassenger.passengerFormViewTag instanceof PassengerFormHolder) {
						PassengerFormHolder holder = (PassengerFormHolder) formPassenger.passengerFormViewTag;
						passengerFormsContainer.removeView(holder.formView);
					}
				}
				((PassengerFormHolder) formPassenger.passengerFormViewTag).reloadSeatPrices();
			} else {
				if (formPassenger.passengerFormViewTag != null
						&& formPassenger.passengerFormViewTag instanceof PassengerFormHolder) {
					PassengerFormHolder holder = (PassengerFormHolder) formPassenger.passengerFormViewTag;
					passengerFormsContainer.removeView(holder.formView);
				}
			}

		}
	}

	private static boolean isStatusAllowed(String statusName) {
		if (TrainOrderSession.hasLoginUserName()
				&& !("请报验".equals(statusName)
						|| "已通过".equals(statusName) || "预通过"
							.equals(statusName))) {
			return false;
		}
		return true;
	}

	private List<PassengerInfo> collectPassengerInfos() {
		List<PassengerInfo> list = new ArrayList<PassengerInfo>();
		for (int i = 0; i < passengerFormsContainer.getChildCount(); i++) {
			PassengerFormHolder holder = (PassengerFormHolder) passengerFormsContainer
					.getChildAt(i).getTag();
			if (holder != null) {
				list.add(holder.getPassenger());
			}
		}
		return list;
	}

	private List<PassengerInfo> collectSubmittablePassengers() {
		List<PassengerInfo> items = collectPassengerInfos();
		for (int i = items.size() - 1; i >= 0; i--) {
			PassengerInfo item = items.get(i);
			String typeCode = item.getUsedPassengerTypeCode();
			if (item == null
					|| !("1".equals(typeCode) || ("3".equals(typeCode) && !passengerRules.isStudentTicketAvailable()))) {
				items.remove(i);
			}
		}
		return items;
	}

	private boolean hasDuplicateCertNo(String currentTypeCode, String certNo) {
		if (certNo == null) return false;
		if (passengerFormsContainer != null
				&& passengerFormsContainer.getChildCount() > 0) {
			int count = 0;
			for (int i = 0, sz = passengerFormsContainer.getChildCount(); i < sz; i++) {
				PassengerFormHolder holder = (PassengerFormHolder) passengerFormsContainer
						.getChildAt(i).getTag();
				if (holder == null) continue;
				PassengerInfo p = holder.getPassenger();
				if (p != null && p.passengerIdNo != null
						&& p.passengerIdNo.equals(certNo)) {
					if (!"2".equals(p.getUsedPassengerTypeCode()) && !"2".equals(currentTypeCode)) {
						count++;
					}
				}
			}
			if (count > 1) {
				ToastUtil.show(
						this,
						getString(R.string.pur_tips_some_passengers_has_the_same_cert_num));
				return true;
			}
		}
		return false;
	}

	private PassengerInfo findPrimaryPassenger() {
		if (passengerFormsContainer != null
				&& passengerFormsContainer.getChildCount() > 0) {
			for (int i = 0, sz = passengerFormsContainer.getChildCount(); i < sz; i++) {
				PassengerFormHolder holder = (PassengerFormHolder) passengerFormsContainer
						.getChildAt(i).getTag();
				if (holder == null) continue;
				PassengerInfo p = holder.getPassenger();
				if (p != null
						&& ("1".equals(p.passengerTypeCode)
								|| ("3".equals(p.passengerTypeCode) && !passengerRules
										.isStudentTicketAvailable()))) {
					return p;
				}
			}
		}
		return null;
	}

	private String toStationCode;
	private String passengerJson;
	private InsuranceInfo insuranceInfo;
	private String trainId;
	private String totalPrice;

	private void prepareOrder() {
		showLoadingDialogWithMessage("正在处理订单");
		String key = ticketDetail.key;
		String token = ticketDetail.token;
		String location = ticketDetail.ticketLocation;
		String leftTicketStr = ticketDetail.leftTicketStr;
		TicketJson ticketJson = new TicketJson();
		ticketJson.key = key;
		ticketJson.token = token;
		ticketJson.location = location;
		ticketJson.leftTicketStr = leftTicketStr;
		ObjectMapper mapper = new ObjectMapper();
		try {
			mapper.writeValueAsString(ticketJson);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		InsuranceInfo insuranceInfo = new InsuranceInfo();
		PassengerInfo adultPassenger = findPrimaryPassenger();
		ArrayList<PassengerJsonData> passengerJsonData = new ArrayList<PassengerJsonData>();
		ArrayList<PassengerInfo> passengers = new ArrayList<PassengerInfo>();
		for (int i = 0; i < passengerFormsContainer.getChildCount(); i++) {
			PassengerFormHolder form = (PassengerFormHolder) passengerFormsContainer
					.getChildAt(i).getTag();
			PassengerInfo p = form.getPassenger();
			passengers.add(p);

			PassengerJsonData data = new PassengerJsonData();

			if (isChildWithoutId(p.getUsedPassengerTypeCode(),
					p.passengerIdNo)) {
				data.name = adultPassenger.name;
				data.certCode = adultPassenger.passengerIdTypeCode;
				data.certNo = adultPassenger.passengerIdNo;
			} else {
				data.name = p.name;
				data.certCode = p.passengerIdTypeCode;
				data.certNo = p.passengerIdNo;
			}
			data.gender = p.sexCode;
			data.gatValidDateEnd = p.validDateEnd;
			data.gatBornDate = p.bornDate;
			data.countryCode = p.countryCode;
			if("3".equals(p.getUsedPassengerTypeCode()))
				data.passengerTypeCode = passengerRules.isStudentTicketAvailable() ? p.getUsedPassengerTypeCode() : "1";
			else
				data.passengerTypeCode = p.getUsedPassengerTypeCode();
			data.mobile = p.mobile != null ? p.mobile : "";
			data.seatCode = p.seatTypeCode;
			data.isSave = "Y";
			data.allEncStr = p.allEncStr;
			passengerJsonData.add(data);
		}
		insuranceInfo.setPassengers(passengers);
		TrainOrderSession.setOrderPassengers(passengers);
		insuranceInfo.setStartCity(ticketData.startStation.name);
		insuranceInfo.setArrivalCity(ticketData.endStation.name);
		insuranceInfo.setTrainNumber(ticketData.trainNumber);
		this.insuranceInfo = insuranceInfo;
		this.passengerJson = null;
		try {
			this.passengerJson = mapper
					.writeValueAsString(passengerJsonData);
		} catch (Exception e) {
			e.printStackTrace();
			this.passengerJson = null;
		}
		fromStationCode = ticketData.startStation.code;
		toStationCode = ticketData.endStation.code;
		String departDate = DateFormatUtil.format(TrainOrderSession.getTicketCalendar(this));
		String checkCode = "N";
		String tokenId = "";
		String trainNumber = ticketData.trainNumber;

		trainId = ticketData.trainId;
		TrainOrderSession.setPassengerJsonList(passengerJsonData);
		TrainJsEngine.getInstance().execute(
				"PrePlaceOrderAction",
				new PrePlaceOrderCallback(),
				new Object[] { checkCode, TrainOrderSession.isStudentTicketGroup() ? "Y" : "N", tokenId, this.passengerJson, trainId, departDate });
	}

	private void requestPlaceOrder(String chooseSeats) {
		Log.e("tf", "chooseSeats=" + chooseSeats);
		showLoadingDialogWithMessage("正在提交订单");
		String checkCode = "N";
		String tokenId = "";
		String departDate = DateFormatUtil.format(TrainOrderSession.getTicketCalendar(this));
		boolean useVip = false;
		if(chooseSeats == null || chooseSeats.isEmpty()){
			TrainJsEngine.getInstance().execute("PlaceOrderAction", new SubmitOrderCallback(), new Object[] { checkCode, TrainOrderSession.isStudentTicketGroup() ? "Y" : "N", tokenId, passengerJson, trainId, departDate,useVip ? "Y" : "N" });
		}else{
			TrainJsEngine.getInstance().execute("PlaceOrderAction", new SubmitOrderCallback(), new Object[] { checkCode, TrainOrderSession.isStudentTicketGroup() ? "Y" : "N", tokenId, passengerJson, trainId, departDate,useVip ? "Y" : "N",chooseSeats });
		}

	}

	/** 是否普通提交 */
	private boolean isNormalSubmit;

	private void submitOrder() {
		boolean flag = false;
		if (passengerFormsContainer != null
				&& passengerFormsContainer.getChildCount() > 0) {
			for (int i = 0, sz = passengerFormsContainer.getChildCount(); i < sz; i++) {
				PassengerFormHolder holder = (PassengerFormHolder) passengerFormsContainer
						.getChildAt(i).getTag();
				// 校验未通过时直接返回，提示已在校验中给出
				if (holder == null || !holder.validateForm(sz)
						|| hasDuplicateCertNo(holder.getPassenger().passengerTypeCode, holder.getPassenger().passengerIdNo)) {
					return;
				}
			}
			flag = true;
		}

		if (flag) {
			if (!isPurchaseDetail) {
				SharedPreferences preferences = getSharedPreferences("key_is_read_12306_rule", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("key_is_read_12306_rule",ruleAccepted);
				editor.commit();
			}

			List<PassengerInfo> passengerInfos = new ArrayList<PassengerInfo>();
			for (int i = 0; i < passengerFormsContainer.getChildCount(); i++) {
				PassengerFormHolder holder = (PassengerFormHolder) passengerFormsContainer
						.getChildAt(i).getTag();
				passengerInfos.add(holder.getPassenger());
			}

			if (isPurchaseDetail || isExceedBookingTime) {
				toStationCode = ticketData.endStation.code;
				passengerRules.onPassengersConfirmed(passengerInfos, seatPriceList,
						"daigou",isExceedBookingTime);
			} else{
				prepareOrder();
			}
		} else {
			if(isPurchaseDetail || isExceedBookingTime){
				ToastUtil.show(
						this,
						getString(R.string.trainfinder2_tips_submit_ticket_fail_input_ticket));
			}else{
				ToastUtil.show(
						this,
						getString(R.string.trainfinder2_tips_submit_ticket_fail_input_ticket));
			}
		}
	}

	/** 向平台记录在 12306 下的订单（验证码下单页 TFPlaceOrderActivity 也用它） */
	static void recordOrder(Context context, QueryTicketData ticketData, String totalPrice){
		// 记录订单和乘客
		if (ticketData != null) {
			Order order = new Order();
			order.source = "TrainFinder_Android";
			order.fromStationName = ticketData.startStation.name;
			order.fromStationCode = ticketData.startStation.code;
			order.toStationName = ticketData.endStation.name;
			order.toStationCode = ticketData.endStation.code;
			order.departDate = DateFormatUtil.format(TrainOrderSession.getTicketCalendar(context));
			order.departTime = ticketData.startTime;
			order.arriveTime = ticketData.arriveTime;
			order.trainNo = ticketData.trainNumber;
			order.username_12306 = TrainOrderSession.getLoginUser().userName;
			order.password_12306 = TrainOrderSession.getLoginUser().password;
			order.customerMobile = TrainOrderSession.getPurchaseUser().mobile;
			order.totalCharge = totalPrice;
			order.tickets = new ArrayList<Ticket>(0);
			for (PassengerInfo p : TrainOrderSession.getOrderPassengers()) {
				Ticket ticket = new Ticket();
				ticket.name = p.name;
				ticket.idNo = p.passengerIdNo;
				ticket.idType = p.passengerIdTypeCode;
				ticket.seatType = p.seatTypeCode;
				if(ticket.seatType.contains("A4")){
					ticket.seatType = ticket.seatType.replaceAll("A4", "F");
				}
				if(ticket.seatType.contains("A6")){
					ticket.seatType = ticket.seatType.replaceAll("A6", "A");
				}
				ticket.ticketTypeCode = p.getUsedPassengerTypeCode();
				order.tickets.add(ticket);
			}
			ObjectMapper mapper = new ObjectMapper();
			String orderJson = null;
			try {
				orderJson = mapper.writeValueAsString(order);
			} catch (Exception e) {
				e.printStackTrace();
			}
			TrainJsEngine.getInstance().execute("Record12306OrderAction",
					new ResponseCallback<Response>() {

						@Override
						public void succeed(Response response) {
						}

						@Override
						public void fail(Response response) {
						}

						@Override
						public void occurException(Exception e) {
						}

					}, new Object[] { orderJson });
		}
	}

	public static class Order {

		public String source;
		public String username_12306;
		public String password_12306;
		public String customerMobile;
		public String fromStationName;
		public String fromStationCode;
		public String toStationName;
		public String toStationCode;
		public String departTime;
		public String departDate;
		public String arriveTime;
		public String trainNo;
		public List<Ticket> tickets;
		public String totalCharge;

	}

	public static class Ticket {
		public String ticketTypeCode;
		public String name;
		public String idType;
		public String idNo;
		public String seatType;
		public String ticketNo;
	}

	private void refreshContactSelection() {
		List<PassengerInfo> formPassengers = collectPassengerInfos();
		for (int j = 0; j < contactsParent.getChildCount(); j++) {
			ViewGroup row = (ViewGroup) contactsParent.getChildAt(j);
			if(row != null && row.getChildCount() > 0){
				for (int i = 0; i < row.getChildCount(); i++) {
					ViewGroup p = (ViewGroup) row.getChildAt(i);
					if (p != null && p instanceof TFContactItemView) {
						TFContactItemView itemView = (TFContactItemView) p;
						if (matchAndSyncPassenger(
								itemView.getPassengerData(), formPassengers)) {
							itemView.setPassengerSelect(true);
						} else {
							itemView.setPassengerSelect(false);
						}
					}
				}
			}
		}
	}

	private boolean addPassengerForm(PassengerInfo passengerInfo) {
		boolean result = false;
		if (passengerFormsContainer.getChildCount() < maxPassengers) {
			int formIndex = passengerFormsContainer.getChildCount();
			PassengerFormHolder passenger = new PassengerFormHolder(
					formIndex + 1, passengerInfo);
			passenger.bindClickListener(this);
			passengerFormsContainer.addView(passenger.formView, formIndex);
			// 刷新保险
			refreshInsurance();
			result = true;
		} else {
			ToastUtil
					.showShort(this,
							getString(R.string.trainfinder2_tips_add_passenger_form_max));
		}
		return result;
	}

	private void renderContacts(List<PassengerInfo> passengers, boolean isExpended) {

		List<PassengerInfo> list = new ArrayList<PassengerInfo>();
		if (!isPurchaseDetail) {
			for (PassengerInfo info : passengers) {

				if (info != null
						&& ("已通过".equals(info.status)
								|| "预通过".equals(info.status)
								|| "请报验".equals(info.status))) {
					list.add(info);
				}
			}
			passengers = list;
		}

		if (passengers != null && passengers.size() > 0) {

			contactsParent.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);
			/** 行容器 */
			ViewGroup row = (ViewGroup) inflater.inflate(
					R.layout.tf_contact_item_row_layout, null);
			int size = isExpended ? passengers.size()
					: (passengers.size() > 6 ? 5 : passengers.size());
			for (int i = 0; i < size; i++) {
				PassengerInfo info = passengers.get(i);
				if (info != null) {
					TFContactItemView itemView = new TFContactItemView(this);
					itemView.setPassengerData(info);
					itemView.setOnClickListener(passengerClickListener);
					/** 不是第三个 */
					if (i % 3 != 2) {
						if (i % 3 == 0) {
							row = (ViewGroup) inflater
									.inflate(
											R.layout.tf_contact_item_row_layout,
											null);
							row.addView(itemView);
						} else {
							row.addView(itemView);
						}
						/** 是第三个 */
					} else {
						/** 不是最后一个 */
						if (i != size - 1) {
							/** 添加到本行并加入容器 */
							row.addView(itemView);

								for (int j = 0; j < row.getChildCount(); j++) {
									((LinearLayout) row.getChildAt(j))
											.setLayoutParams(new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.MATCH_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT,
													1));
								}

							contactsParent.addView(row);
							contactsParent.addView(inflater.inflate(
									R.layout.tf_diver_line_gray_tiny, null));

						} else {// 是最后一个 第3个
							row.addView(itemView);
						}

					}

					/** 是最后一个 */
					if (i == size - 1) {

						int count = row.getChildCount();

						TFContactMoreView itemView2 = new TFContactMoreView(this);
						itemView2.setVisibility(View.INVISIBLE);
						itemView2.setEnabled(false);

						TFContactMoreView itemView3 = new TFContactMoreView(this);
						itemView3.setVisibility(View.INVISIBLE);
						itemView3.setEnabled(false);

						TFContactMoreView itemView4 = new TFContactMoreView(this);
						if (passengers.size() > 6) {
							itemView4.setVisibility(View.VISIBLE);
							itemView4.setEnabled(true);
							itemView4.setOnClickListener(passengerClickListener);
							itemView4.setIsShowAll(isExpended);
						}else{
							itemView4.setVisibility(View.INVISIBLE);
							itemView4.setEnabled(false);
						}

						if (count == 1) {// 本行只有1个联系人
							row.addView(itemView3);
							row.addView(itemView4);
						} else if (count == 2) {// 本行有2个联系人

							row.addView(itemView4);
						} else if (count == 3) {// 本行已满，需要时另起一行放“更多”
							for (int j = 0; j < row.getChildCount(); j++) {
								((LinearLayout) row.getChildAt(j))
										.setLayoutParams(new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT, 1));
							}
							if(passengers.size() > 6){
								contactsParent.addView(row);
								contactsParent.addView(inflater.inflate(
										R.layout.tf_diver_line_gray_tiny, null));

								row = (ViewGroup) inflater
										.inflate(
												R.layout.tf_contact_item_row_layout,
												null);
								row.addView(itemView2);
								row.addView(itemView3);
								row.addView(itemView4);
							}

						}

						for (int j = 0; j < row.getChildCount(); j++) {
							((LinearLayout) row.getChildAt(j))
									.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT, 1));
						}

						contactsParent.addView(row);

					}

				}

			}
			refreshContactSelection();
			noContactsView.setVisibility(View.GONE);
			contactsParent.setVisibility(View.VISIBLE);

			List<PassengerInfo> passengers2 = new ArrayList<PassengerInfo>();
			for (PassengerInfo info : this.passengers) {
				if (info != null && !info.isTempAddedChildrenPassenger) {
					passengers2.add(info);
				}
			}
			if(passengers2.size() > 0){
				editPassengerView.setVisibility(View.VISIBLE);
			}else{
				editPassengerView.setVisibility(View.GONE);
			}
		} else {
			noContactsView.setVisibility(View.VISIBLE);
			contactsParent.setVisibility(View.GONE);
			editPassengerView.setVisibility(View.GONE);
		}
	}

	OnClickListener passengerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case -16777215:
				// 点击联系人
				List<PassengerInfo> formPassengers2 = collectPassengerInfos();

				PassengerInfo passengerInfo = (PassengerInfo) v.getTag();
				TFContactItemView itemView = (TFContactItemView) v;
				if (passengerInfo != null) {
					if (matchAndSyncPassenger(passengerInfo,
							formPassengers2)) {
						// 已选中的乘客 从表单中移除
						for (int i = 0; i < passengerFormsContainer
								.getChildCount(); i++) {
							PassengerFormHolder holder = (PassengerFormHolder) passengerFormsContainer
									.getChildAt(i).getTag();
							if (holder != null) {
								if (holder.getPassenger() != null
										&& isSamePassenger(holder.getPassenger(),
												passengerInfo)) {
									passengerInfo.changedPassengerTypeCode = null;

									passengerFormsContainer
											.removeViewAt(i);
									itemView.setPassengerSelect(false);

									removeLinkedTempPassenger(passengerInfo);

									refreshInsurance();
									break;
								}
							}
						}

					} else {
						
						List<PriceItem> studentSeatPricelist = filterSeatPrices("3", seatTypePrices);
						
						if (passengerFormsContainer.getChildCount() < maxPassengers) {
							if("3".equals(passengerInfo.passengerTypeCode) && isExceedBookingTime){
								ToastUtil.showShort(TFTicketDetailSelectPassengerActivity.this,getString(R.string.tf_tips_students_can_not_buy_presale));
							}else if("3".equals(passengerInfo.passengerTypeCode) && !passengerRules.isStudentTicketAvailable()){
								if (addPassengerForm(passengerInfo)) {
									itemView.setPassengerSelect(true);
									syncTempPassenger(passengerInfo);
								}
								ToastUtil.showShort(TFTicketDetailSelectPassengerActivity.this, getString(R.string.tf_tips_can_not_buy_students_ticket));
							}else if(TrainOrderSession.isStudentTicketGroup() && !"3".equals(passengerInfo.passengerTypeCode)){
								ToastUtil.showShort(TFTicketDetailSelectPassengerActivity.this,getString(R.string.tf_tips_only_students_can_buy_tickets));
							}else if("3".equals(passengerInfo.passengerTypeCode) && (studentSeatPricelist == null || studentSeatPricelist.size() == 0)){
								ToastUtil.showShort(TFTicketDetailSelectPassengerActivity.this,getString(R.string.tf_tips_no_tickets_for_students));
							}else if (addPassengerForm(passengerInfo)) {
								itemView.setPassengerSelect(true);
								syncTempPassenger(passengerInfo);
							}
						} else {
							ToastUtil
									.showShort(TFTicketDetailSelectPassengerActivity.this,
											getString(R.string.trainfinder2_tips_add_passenger_form_max));
						}

					}
					if (passengerFormsContainer.getChildCount() > 0) {
						addedPassengersContainer
								.setVisibility(View.VISIBLE);
					} else {
						addedPassengersContainer.setVisibility(View.GONE);

					}

				}
				break;
			case -16777214:
				// 展开或收起联系人
				TFContactMoreView view = (TFContactMoreView) v;
				if (view != null && view.getIsShowAll()) {
					renderContacts(passengers, false);
					view.setIsShowAll(false);
				}else if(view != null && !view.getIsShowAll()){
					renderContacts(passengers, true);
					view.setIsShowAll(true);
				}
				break;
			}
		}

	};

	/**
	 * 当删除一条成人的时候，删除相关的幼儿
	 */
	private void removeLinkedTempPassenger(PassengerInfo removedPassenger) {
		if (removedPassenger != null
				&& !removedPassenger.isTempAddedChildrenPassenger) { // remove
																		// child
			List<PassengerInfo> formPassengers = collectPassengerInfos();
			for (PassengerInfo p : formPassengers) {
				if (p != null
						&& p.isTempAddedChildrenPassenger
						&& p.passengerIdNo != null
						&& p.passengerIdNo
								.equals(removedPassenger.passengerIdNo)) {
					if (p.name != null && p.name.equals(removedPassenger.name)) {
						passengerFormsContainer
								.removeView(((PassengerFormHolder) p.passengerFormViewTag).formView);
					}
				}
			}
			refreshContactSelection();
		}
	}

	private void syncTempPassenger(PassengerInfo addedPassenger) {
		if (addedPassenger != null && addedPassenger.isTempAddedChildrenPassenger) {
			List<PassengerInfo> formPassengers = collectPassengerInfos();
			boolean success = false;
			if (formPassengers != null) {
				for (PassengerInfo p : formPassengers) {
					if (p == null || p.isTempAddedChildrenPassenger) {
						continue;
					} else if ("1".equals(p.getUsedPassengerTypeCode())) {
						if (addedPassenger.name != null
								&& addedPassenger.name.equals(p.name)) {
							if (addedPassenger.passengerIdNo != null
									&& addedPassenger.passengerIdNo
											.equals(p.passengerIdNo)) {
								success = true;
								break;
							}
						}
					}
				}
			}
			if (success == false) {
				if (passengers != null) {
					for (PassengerInfo p : passengers) {
						if (p == null || p.isTempAddedChildrenPassenger) {
							continue;
						} else if ("1".equals(p.getUsedPassengerTypeCode())) {
							if (addedPassenger.name != null
									&& addedPassenger.name.equals(p.name)) {
								if (addedPassenger.passengerIdNo != null
										&& addedPassenger.passengerIdNo
												.equals(p.passengerIdNo)) {
									addPassengerForm(p);
									break;
								}
							}
						}
					}
				}
			}
			refreshContactSelection();
		}
	}

	public static boolean isSamePassenger(PassengerInfo p1,
			PassengerInfo p2) {
		if (p1 != null && p2 != null) {
			if (p1.isTempAddedChildrenPassenger
					|| p2.isTempAddedChildrenPassenger) {
				if (p1.tempAddedChildrenPassengerId != null) {
					return p1.tempAddedChildrenPassengerId.equals(
							p2.tempAddedChildrenPassengerId);
				}
			} else if (p1.name != null && p2.name != null
					&& p1.name.trim().equals(p2.name.trim())) {
				if (p1.passengerIdNo != null && p2.passengerIdNo != null) {
					if (p1.passengerIdNo.equals(p2.passengerIdNo)) {
						if (p1.passengerIdTypeCode != null
								&& p2.passengerIdTypeCode != null) {
							if (p1.passengerIdTypeCode
									.equals(p2.passengerIdTypeCode)) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	private void onTicketDetailLoaded(boolean isSuccess,
			List<PassengerInfo> passengers,List<Item> seatMap,List<PriceItem> seatType, List<Item> hasTickets, String[] allTicketData, String msg) {
		System.out
				.println("isSuccess=" + isSuccess);
		System.out
				.println("msg=" + msg);
		if (isSuccess && seatType != null && seatType.size() > 0) {
			this.passengers = passengers;
			renderContacts(passengers, false);
			this.seatTypePrices = seatType;
			for (PriceItem ss : this.seatTypePrices) {
				if (ss.code.equals("WZ")) {
					hasWzSeat = true;
					break;
				}

			}
			contactContainer.setVisibility(View.VISIBLE);
			if(!isPurchaseDetail && isExceedBookingTime){

			}
			errorMsgView.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
		} else {
			errorMsgView.setVisibility(View.VISIBLE);
			if (msg != null && msg.trim().length() > 1) {
				errorMsgView.setText(Html.fromHtml(msg));
			} else {
				errorMsgView.setText(getString(R.string.trainfinder2_tips_get_ticket_detail_fail));
			}
		}

	}

	private boolean hasNoSeatOption = false;
	private boolean hasWzSeat = false;
	private PassengerSelectDialog passengerDialog;

	/**
	 * 为对话框提供数据 通过id识别有数据绑定的 为<code>holder</code>之类的索引 通过传入的<code> id</code>来识别
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		currentDialog = dialog;
		switch (id) {
		case DIALOG_SEAT_TYPE:
			seatTypeAdapter.setSeatItems(currentFormHolder.seatPriceIndex,
					filterSeatPrices("1", seatTypePrices));
			if(currentFormHolder.getPassenger().isTempAddedChildrenPassenger || TrainOrderSession.isStudentTicketGroup()){
				seatDialogLayout.findViewById(R.id.passenger_type_layout).setVisibility(View.GONE);
			}else{
				seatDialogLayout.findViewById(R.id.passenger_type_layout)
						.setVisibility(View.VISIBLE);
				List<String> passengerType = isPurchaseDetail?DictUtil.getPurPassengerTypeNames():DictUtil.getPassengerTypeNames();
				passengerTypeAdapter.setSeatItems(
						currentFormHolder.passengerTypeIndex, passengerType);
			}
			break;
		case DIALOG_ADD_PASSENGER:

			if (passengerDialog == null) {
				passengerDialog = new PassengerSelectDialog(this, passengers, collectPassengerInfos(), this);
			}
			passengerDialog.setSelectedPassengers(collectPassengerInfos());
			currentDialog = passengerDialog;
			break;
		}
	}

	private Dialog currentDialog;

	class SeatTypeAdapter<T> extends ArrayAdapter<T> {
		private int selectedIndex;
		private LayoutInflater inflater;
		private List<T> seatItems;

		public SeatTypeAdapter(Context c, List<T> data) {
			super(c, R.layout.tf_single_select_item, data);
			inflater = LayoutInflater.from(c);
			seatItems = data;
		}

		public void setSelectedIndex(int selectIndex) {
			selectedIndex = selectIndex;
			notifyDataSetChanged();
		}

		public int getSelectedIndex(){
			return selectedIndex;
		}

		public void setSeatItems(int selectIndex, List<T> seatItems) {
			selectedIndex = selectIndex;
			if (seatItems != null && seatItems.size() > 0
					&& selectedIndex >= seatItems.size()) {
				selectedIndex = seatItems.size() - 1;
			}
			this.seatItems = seatItems;
			notifyDataSetChanged();
		}

		@Override
		public T getItem(int position) {
			if (seatItems != null && seatItems.size() > 0) {
				return seatItems.get(position);
			} else {
				return null;
			}
		}

		@Override
		public int getCount() {
			return seatItems != null ? seatItems.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.tf_single_select_item_new, null);
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.single_select_item_img);
			ListView listView = ((ListView) parent);

			if (selectedIndex == position) {
				imageView.setImageResource(R.drawable.trainfinder_single_select_item_bg_selected);
				listView.setItemChecked(position, true);
			} else {
				imageView.setImageResource(R.drawable.trainfinder_single_select_item_bg_unselect);
				listView.setItemChecked(position, false);
			}

			return convertView;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_SEAT_TYPE:
			currentDialog = createSeatDialog(currentFormHolder.seatPriceIndex,
					currentFormHolder.passengerTypeIndex);
			currentDialog.setCanceledOnTouchOutside(false);
			break;
		case DIALOG_ADD_PASSENGER:
			if (passengerDialog == null) {
				passengerDialog = new PassengerSelectDialog(this, passengers, collectPassengerInfos(),this);
			}
			passengerDialog.setSelectedPassengers(collectPassengerInfos());
			currentDialog = passengerDialog;
			break;
		default:
			return super.onCreateDialog(id);
		}
		return currentDialog;
	}

	private Dialog createSeatDialog(int seatType, int passengerType) {
		
		if (seatDialogLayout == null) {
			seatDialogLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.tf_single_select_two_list, null);
		}
		ListView seatTypeListView = (ListView) seatDialogLayout
				.findViewById(R.id.seat_type_list);
		ListView passengerTypeListView = null;
		if(TrainOrderSession.isStudentTicketGroup()){
			seatDialogLayout.findViewById(R.id.passenger_type_layout).setVisibility(View.GONE);
		}else{
			passengerTypeListView = (ListView) seatDialogLayout
					.findViewById(R.id.passenger_type_list);
		}

		List<String> passengerTypeCodes = isPurchaseDetail ? DictUtil.getPurPassengerTypeNames() : DictUtil.getPassengerTypeNames();

		List<PriceItem> seatTypes = filterSeatPrices("1", seatTypePrices);

		if (seatTypeAdapter == null) {
			seatTypeAdapter = new SeatTypeAdapter<PriceItem>(
					this, seatTypes);
		}
		seatTypeAdapter.setSeatItems(seatType, seatTypes);
		seatTypeListView.setAdapter(seatTypeAdapter);
		seatTypeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				seatTypeAdapter.setSelectedIndex(position);
			}
		});

		if (passengerTypeAdapter == null) {
			passengerTypeAdapter = new SeatTypeAdapter<String>(
					this, passengerTypeCodes);
		}
		passengerTypeAdapter.setSeatItems(passengerType, passengerTypeCodes);
		if(!TrainOrderSession.isStudentTicketGroup()){
			passengerTypeListView.setAdapter(passengerTypeAdapter);
			passengerTypeListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					passengerTypeAdapter.setSelectedIndex(position);
				}
			});
		}

		Button btnConform = (Button) seatDialogLayout
				.findViewById(R.id.button_conform);
		btnConform.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PriceItem selectedSeatItem = seatTypeAdapter
						.getItem(seatTypeAdapter.getSelectedIndex());

				// 重置该乘客可选的座位价格列表
				currentFormHolder.seatPriceList = filterSeatPrices("1",
						seatTypePrices);
				currentFormHolder.selectSeatName(selectedSeatItem.name);
				TrainOrderSession.setSelectedSeatName(selectedSeatItem.name);
				if(seatDialogLayout.findViewById(R.id.passenger_type_layout).getVisibility() != View.GONE){
					String selectedPassengerType = passengerTypeAdapter.getItem(passengerTypeAdapter.getSelectedIndex());
					if(!currentFormHolder.getPassenger().passengerTypeCode.equals(DictUtil.getPassengerTypeCodeMap().get(selectedPassengerType))){
						currentFormHolder.getPassenger().changedPassengerTypeCode = (String) DictUtil.getPassengerTypeCodeMap().get(selectedPassengerType);
					}else{
						currentFormHolder.getPassenger().changedPassengerTypeCode = null;
					}
					currentFormHolder.refreshName();
					currentFormHolder.typeChanged = true;
					currentFormHolder.passengerTypeIndex = passengerTypeAdapter.getSelectedIndex();
					refreshInsurance();
				}
				currentDialog.dismiss();
			}
		});

		return wrapDialog(seatDialogLayout);
	}

	/**
	 * 按乘客类型过滤可选的座位
	 * 
	 * @param passengerType
	 *            乘客类型代码
	 * @param seatPrices
	 *            被过滤的座位列表
	 * @return 被筛选出的新列表
	 */
	private List<PriceItem> filterSeatPrices(String passengerType,
			List<PriceItem> seatPrices) {
		if (isPurchaseDetail) { // 代购流程不过滤坐席列表
			return seatPrices;
		}
		if (seatPrices != null && passengerType != null && ticketDetail != null
				&& ticketDetail.seatMap != null) {
			List<Item> seatMap = null;
			if ("1".equals(passengerType)) { // 1: 成人票
				seatMap = ticketDetail.seatMap.seatsForTicketOne;
			} else if ("2".equals(passengerType)) { // 2: 儿童票
				seatMap = ticketDetail.seatMap.seatsForTicketTwo;
			} else if ("3".equals(passengerType)) { // 3: 学生票
				if(passengerRules.isStudentTicketAvailable()){
					seatMap = getStudentSeatCandidates();
				}else{
					seatMap = ticketDetail.seatMap.seatsForTicketOne;
				}
			} else if ("4".equals(passengerType)) {
				seatMap = ticketDetail.seatMap.seatsForTicketFour;
			} else {
				seatMap = ticketDetail.seatMap.seatsForTicketOne;
			}
			if (seatMap == null) {
				return null;
			} else {
				List<PriceItem> list = new ArrayList<PriceItem>();
				if (seatPrices != null && seatMap != null) {
					for (PriceItem itemPrice : seatPrices) {
						for (Item item : seatMap) {
							if (item != null && itemPrice != null
									&& itemPrice.code != null
									&& itemPrice.code.equals(item.code)) {
								list.add(itemPrice);
								break;
							}
						}
					}
				}
				return list;
			}
		}
		return seatPrices;
	}

	/** 学生票可选的座位代码 */
	public static List<Item> getStudentSeatCandidates() {
		int i = 0;
		List<Item> list = new ArrayList<Item>(0);
		String candidateCodes = (String) TrainJsEngine.getInstance().call("getStudentSeatCandidateCodeString", new Object[0]);
		if (candidateCodes != null) {
			for (; i < candidateCodes.length(); i++) {
				list.add(new PriceItem("", String.valueOf(candidateCodes.charAt(i))));
			}
		}
		return list;
	}

	private Dialog wrapDialog(LinearLayout layout) {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(layout);
		return dialog;
	}

	public void loadContacts() {
		String userId = TrainOrderSession.hasPurchaseUserName() ? TrainOrderSession.getPurchaseUserSysId() : TrainOrderSession.getTempUserId();
		TrainJsEngine.getInstance().execute("GetContactListAction", new ContactsCallback(), new Object[] { userId });
	}

	private class PassengerFormHolder implements Serializable {
		private PassengerInfo passenger;

		ViewGroup formView;
		TextView seatTypeView;
		TextView nameView;
		private List<PriceItem> seatPriceList;

		String seatTypeName = TFTicketDetailSelectPassengerActivity.this.seatTypeName;
		String seatTypeCode = TFTicketDetailSelectPassengerActivity.this.seatTypeCode;

		public int seatPriceIndex = 0;
		public int passengerTypeIndex = 0;
		public boolean typeChanged = false;

		public PassengerFormHolder(int index, PassengerInfo passenger) {

			// 乘客信息
			this.passenger = passenger;

			// 数据绑定
			formView = (ViewGroup) getLayoutInflater()
					.inflate(
							R.layout.tf_ticket_detail_select_passengers_passenger_info_layout,
							null);
			formView.setTag(this);
			seatTypeView = (TextView) formView
					.findViewById(R.id.passenger_seat_type);
			nameView = (TextView) formView.findViewById(R.id.passenger_name);
			seatTypeView.setText(seatTypeName);

			if (passenger != null) {
				String text = passenger.name
						+ "("
						+ (String) DictUtil.getPassengerTypeNameMap()
								.get(passenger.getUsedPassengerTypeCode()) + ")";
				nameView.setText(text);
			}

			// 初始化座位类型列表数据
			if(TrainOrderSession.isStudentTicketGroup()){
				seatPriceList = filterSeatPrices("3", seatTypePrices);
			}else{
				seatPriceList = filterSeatPrices("1", seatTypePrices);
			}

			selectSeatName(seatTypeName);
			if(isPurchaseDetail && passenger.getUsedPassengerTypeCode().equals("4"))
				passengerTypeIndex = 2;
			else
				passengerTypeIndex = Integer.valueOf(passenger
						.getUsedPassengerTypeCode()) - 1;

			if (!TrainOrderSession.hasLoginUserName()
					&& !getIntent().getBooleanExtra(
							"key_is_only_has_no_seat", false)
					&& hasWzSeat && !seatTypeCode.equals("O")
					&& !seatTypeCode.equals("A1") && !seatTypeCode.equals("1")
					&& seatTypeCode.equals("8")) {
			}
		}

		public void refreshName() {
			String text = passenger.name + "("
					+ (String) DictUtil.getPassengerTypeNameMap().get(passenger.getUsedPassengerTypeCode())
					+ ")";
			nameView.setText(text);
		}

		public void reloadSeatPrices() {
			if (passenger != null) {
				seatPriceList = filterSeatPrices(
						passenger.getUsedPassengerTypeCode(), seatTypePrices);
				boolean contains = false;
				if (seatPriceList != null && seatPriceList.size() > 0) {
					for (PriceItem p : seatPriceList) {
						if (p != null && p.code != null
								&& p.code.equals(seatTypeCode)) {
							contains = true;
						}
					}
					if (!contains) {
						PriceItem seat = seatPriceList
								.get(seatPriceList.size() - 1);
						selectSeatName(seat.name);
					}
				}
			}
		}

		public void bindClickListener(OnClickListener listener) {
			seatTypeView.setId(-1895825407);
			// 座位类型绑定当前持有者
			seatTypeView.setTag(this);
			// 给座位类型绑定点击事件
			seatTypeView.setOnClickListener(listener);
		}

		/** 返回乘客信息 */
		public PassengerInfo getPassenger() {
			passenger.seatTypeName = this.seatTypeName;
			passenger.seatTypeCode = this.seatTypeCode;
			passenger.passengerFormViewTag = this;
			return passenger;
		}

		public boolean validateForm(int count) {

			boolean result = false;

			String nameViewText = nameView.getText().toString();

			if(nameViewText!=null){
				nameViewText = nameViewText.replace(".", "·");
				nameViewText = nameViewText.replace("•", "·");
				nameView.setText(nameViewText);
			}
			String nameViewText_Name = nameViewText.substring(0,nameViewText.indexOf("("));
			/** 姓名验证 */
			if (nameViewText_Name == null || nameViewText_Name.length() <= 0
					|| !DateFormatUtil.isValidName(nameViewText_Name)) {
				/** 姓名为空验证 */
				if (nameViewText_Name == null
						|| nameViewText_Name.length() == 0) {
					ToastUtil
							.show(TFTicketDetailSelectPassengerActivity.this,
									getString(R.string.trainfinder2_tips_submit_ticket_fail_input_passenger_name));
					/** 姓名错误验证 */
				} else if (!DateFormatUtil.isValidName(nameViewText_Name)){
					ToastUtil
							.show(TFTicketDetailSelectPassengerActivity.this,
									getString(R.string.trainfinder2_tips_submit_ticket_fail_input_correct_passenger_name));
				}
			} else {
				result = true;
				/** 儿童不能单独购票 */
				if (count == 1 && "2".equals(passenger.getUsedPassengerTypeCode())) {
					ToastUtil
							.show(TFTicketDetailSelectPassengerActivity.this,
									getString(R.string.pur_tips_child_can_not_track_alone));
					result = false;
				} else if ("4".equals(passenger.getUsedPassengerTypeCode())
						&& !"1".equals(passenger.passengerIdTypeCode)) {
					ToastUtil
							.show(TFTicketDetailSelectPassengerActivity.this,
									getString(R.string.pur_tips_soilder_must_be_second_centery_cert_card));
					result = false;
				} else if ("3".equals(passenger.getUsedPassengerTypeCode())) {
					List<PriceItem> list = filterSeatPrices("3", seatTypePrices);
					boolean isFound = false;
					for(PriceItem p : list){
						if(p.code.equals(seatTypeCode)){
							isFound = true;
							break;
						}
					}
					if(!isFound){
						ToastUtil.show(
								TFTicketDetailSelectPassengerActivity.this,
								getString(R.string.ticket_seat_not_support_student,seatTypeName));
						result = false;
					}
				}else if (isPurchaseDetail
						&& ("1".equals(passenger.passengerIdTypeCode) || "2"
								.equals(passenger.passengerIdTypeCode))
						&& !isChildWithoutId(passenger.getUsedPassengerTypeCode(),
								passenger.passengerIdNo)) {
					
					String idNo = getPassenger().passengerIdNo;
					if (passengerRules.isStrictCertNumRequired() && !DateFormatUtil.isValidIdCardNo(idNo)) {
						ToastUtil
								.show(TFTicketDetailSelectPassengerActivity.this,
										getString(R.string.pur_tips_wrong_cert_num));
						result = false;
					} else if(!passengerRules.isStrictCertNumRequired() && idNo != null && idNo.length() < 18){
						ToastUtil
								.show(TFTicketDetailSelectPassengerActivity.this,
										getString(R.string.pur_tips_wrong_cert_num));
						result = false;
					}
				} else if (isPurchaseDetail
						&& "C".equals(passenger.passengerIdTypeCode)
						&& !isChildWithoutId(passenger.getUsedPassengerTypeCode(),
								passenger.passengerIdNo)) {
					String idNo = getPassenger().passengerIdNo;
					if (passengerRules.isStrictCertNumRequired() && !DateFormatUtil.isValidHkMacaoNo(idNo)) {
						ToastUtil
								.show(TFTicketDetailSelectPassengerActivity.this,
										getString(R.string.pur_tips_wrong_ang_ao_num));
						result = false;
					} else if(!passengerRules.isStrictCertNumRequired() && idNo != null && idNo.length() < 5){
						ToastUtil
								.show(TFTicketDetailSelectPassengerActivity.this,
										getString(R.string.pur_tips_wrong_ang_ao_num));
						result = false;
					}
				} else if (isPurchaseDetail
						&& "G".equals(passenger.passengerIdTypeCode)
						&& !isChildWithoutId(passenger.getUsedPassengerTypeCode(),
								passenger.passengerIdNo)) {
					String idNo = getPassenger().passengerIdNo;
					if (passengerRules.isStrictCertNumRequired() && !DateFormatUtil.isValidTaiwanNo(idNo)) {
						ToastUtil
								.show(TFTicketDetailSelectPassengerActivity.this,
										getString(R.string.pur_tips_wrong_tai_num));
						result = false;
					} else if(!passengerRules.isStrictCertNumRequired() && idNo != null && idNo.length() < 5){
						ToastUtil
								.show(TFTicketDetailSelectPassengerActivity.this,
										getString(R.string.pur_tips_wrong_tai_num));
						result = false;
					}
				} else if (isPurchaseDetail
						&& "B".equals(passenger.passengerIdTypeCode)
						&& !isChildWithoutId(passenger.getUsedPassengerTypeCode(),
								passenger.passengerIdNo)) {
					String idNo = getPassenger().passengerIdNo;
					idNo = idNo.trim();
					if (passengerRules.isStrictCertNumRequired() && !DateFormatUtil.isValidPassportNo(idNo)) {
						ToastUtil
								.show(TFTicketDetailSelectPassengerActivity.this,
										getString(R.string.pur_tips_wrong_huzhao_num));
						result = false;
					} else if(!passengerRules.isStrictCertNumRequired() && idNo != null && idNo.length() < 5){
						ToastUtil
								.show(TFTicketDetailSelectPassengerActivity.this,
										getString(R.string.pur_tips_wrong_huzhao_num));
						result = false;
					}
				}else if(TrainOrderSession.isStudentTicketGroup() && !"3".equals(passenger.getUsedPassengerTypeCode())){
					ToastUtil.show(
							TFTicketDetailSelectPassengerActivity.this,
							getString(R.string.tf_tips_only_students_can_buy_tickets));
					result = false;
				}
			}
			return result;
		}

		public void selectSeatName(String seatName) {
			if (seatName != null) {
				if (seatName.equals("无座") && TrainOrderSession.hasLoginUserName()) {
					String wzCandidateCodes = (String) TrainJsEngine.getInstance().call("getWZCandidateCodeString", new Object[] {});
					for (int j = 0; j < wzCandidateCodes.length() - 1; j++) {
						for (int i = 0; i < seatPriceList.size(); i++) {
							PriceItem item = seatPriceList.get(i);
							if (item.code.equals(wzCandidateCodes.substring(j, j + 1))) {
								seatTypeCode = item.code;
								seatPriceIndex = i;
								seatTypeView.setText(Html.fromHtml(item.desc()));
								seatTypeName = item.name;
								return;
							} else {
								continue;
							}
						}
					}
					this.seatTypeCode = seatPriceList.get(0).code;// 重新分配座位类型
					this.seatPriceIndex = 0;
					seatTypeView.setText(Html.fromHtml(seatPriceList.get(0)
							.desc()));
					seatTypeName = seatPriceList.get(0).name;
				} else {
					boolean contains = false;
					for (int i = 0; i < seatPriceList.size(); i++) {
						PriceItem item = seatPriceList.get(i);
						if (item.name.equals(seatName)) {
							if(getIntent().getBooleanExtra("key_is_only_has_no_seat", false)){
								item.name = getString(R.string.no_seat_ticket);
							}
							seatTypeCode = item.code;
							seatPriceIndex = i;
							seatTypeView.setText(Html.fromHtml(item.desc()));
							seatTypeName = item.name;
							contains = true;
							break;
						}
					}
					if (!contains) {
						this.seatTypeCode = seatPriceList.get(0).code;// 重新分配座位类型
						this.seatPriceIndex = 0;
						seatTypeView
								.setText(Html.fromHtml(seatPriceList.get(0).desc()));
						seatTypeName = seatPriceList.get(0).name;
					}
				}
			}
		}
	}

	private class TicketDetailCallback extends
			ResponseCallback<GetTicketDetailResponse> {

		@Override
		public void succeed(GetTicketDetailResponse response) {
			onDetailLoaded(response);
		}

		@Override
		public void fail(GetTicketDetailResponse response) {
			onDetailFailed(response);
		}

		@Override
		public void occurException(Exception e) {
		}

		public void onDetailLoaded(GetTicketDetailResponse response) {
			TrainOrderSession.setTicketDetail(response.data);
			ticketDetail = response.data;
		}

		public void onDetailFailed(GetTicketDetailResponse response) {
			LogUtil.debug(TAG7, "message=" + response.message);
		}
	}

	private class PassengersCallback extends
			ResponseCallback<QueryPassengersResponse> {

		@Override
		public void succeed(QueryPassengersResponse response) {
			onPassengersLoaded(response);
		}

		@Override
		public void fail(QueryPassengersResponse response) {
			onPassengersFailed(response);
		}

		@Override
		public void occurException(Exception e) {
			dismissLoadingDialog2();
		}

		public void onPassengersLoaded(QueryPassengersResponse response) {
			dismissLoadingDialog2();
			passengers = response.data;
			TrainOrderSession.setPassengerList(response.data);
			renderContacts(passengers, false);
			contactContainer.setVisibility(View.VISIBLE);
			if (isExceedBookingTime) {
				onTicketDetailLoaded(true, passengers, IdTypeUtil.getSeatMapItems(),
						buildSeatPriceItems(true, seatPriceList), IdTypeUtil.getHasTicketItems(), null, null);
			}
		}

		public void onPassengersFailed(QueryPassengersResponse response) {
			if (StringUtils.isNotEmpty(response.message)) {
				ToastUtil.show(getApplicationContext(), response.message);
				if (response.message.contains("用户未登录") || response.message.contains("登录超时") || response.message.contains("其他地点登录")) {
					// 弹出登录框
					TrainOrderSession.clearLoginCredentials();
					Intent intent = new Intent(TFTicketDetailSelectPassengerActivity.this, TFLoginFragActivity.class);
					intent.putExtra("key_launch_from", "launch_from_ticket_list");
					TFTicketDetailSelectPassengerActivity.this.startActivityForResult(intent, 1000);
				} else {
					ToastUtil.show(getApplicationContext(), response.message);
				}
			} else {
				ToastUtil.show(getApplicationContext(), response.message);
			}
			dismissLoadingDialog2();
		}
	}

	private List<PriceItem> buildSeatPriceItems(boolean isFromPurchase,
			List<PurSeatQtyPriceItem> purPrices) {
		List<PriceItem> list = new ArrayList<PriceItem>();
		int total = 0;
		if (purPrices != null) {
			total = purPrices.size();
			for (PurSeatQtyPriceItem i : purPrices) {
				if (i.isHasTicket && i.name != null) {
					if (isFromPurchase) {
						list.add(new PriceItem(i.name, i.code, i.price));
					} else {
						list.add(new PriceItem(i.name, i.code));
					}
				}
			}
		}
		return list;
	}

	@Override
	public void onSubmitResult(boolean isSuccess, String msg) {
		if (isSuccess) {
			String canChooseTrain = (String) TrainJsEngine.getInstance().call("getCanChooseTrain", new Object[0]);
			String canChooseSeats = (String) TrainJsEngine.getInstance().call("getCanChooseSeats", new Object[0]);
			if (this.ticketData != null && this.ticketData.trainNumber != null
					&& canChooseTrain.contains(this.ticketData.trainNumber.substring(0, 1))
					&& allSeatsAllowed(canChooseSeats)) {
				showChooseSeatsDialog(2);
			} else {
				TFSubmitSuccessActivity.launch(this, true, toStationCode, isExceedBookingTime, isNormalSubmit);
			}
		} else {
			ToastUtil.show(this, msg);
		}
	}

	private class ContactsCallback extends
			ResponseCallback<DaigouGetContactListResponse> {

		@Override
		public void succeed(DaigouGetContactListResponse response) {
			onContactsLoaded(response);
		}

		@Override
		public void fail(DaigouGetContactListResponse response) {
			onContactsFailed(response);
		}

		@Override
		public void occurException(Exception e) {
			dismissLoadingDialog2();
		}

		public void onContactsLoaded(DaigouGetContactListResponse response) {
			List<PassengerInfo> list = new ArrayList<PassengerInfo>();
			for (DaigouContact contact : response.contactList) {
				PassengerInfo info = new PassengerInfo();
				info.id = contact.id;
				info.name = contact.name;
				info.passengerIdNo = contact.idNo;
				info.passengerIdTypeCode = contact.idType;
				info.passengerIdTypeName = contact.idTypeName;
				info.mobile = contact.mobile;

				info.passengerTypeCode = contact.type;

				info.bornDate = contact.gatBornDate;
				info.validDateEnd = contact.gatValidDateEnd;
				info.sexCode = contact.gender;
				info.countryCode = contact.countryCode;

				list.add(info);
			}
			TrainOrderSession.setPassengerList(list);
			onTicketDetailLoaded(true, list,IdTypeUtil.getSeatMapItems(),buildSeatPriceItems(true,
					seatPriceList), IdTypeUtil.getHasTicketItems(), null, null);
			dismissLoadingDialog2();
		}

		public void onContactsFailed(DaigouGetContactListResponse response) {
			dismissLoadingDialog2();
		}
	}

	private class SubmitOrderCallback extends
			ResponseCallback<SubmitOrderResponse> {

		@Override
		public void succeed(SubmitOrderResponse response) {
			onOrderSubmitted(response);
		}

		@Override
		public void fail(SubmitOrderResponse response) {
			onOrderSubmitFailed(response);
		}

		@Override
		public void occurException(Exception e) {
			dismissLoadingDialog2();
			ToastUtil
					.show(getApplicationContext(),"提交订单失败");
		}

		public void onOrderSubmitted(SubmitOrderResponse response) {
			dismissLoadingDialog2();
			totalPrice = response.data.totalPrice;
			recordOrder(TFTicketDetailSelectPassengerActivity.this, ticketData, totalPrice);
			TrainOrderSession.setInsuranceInfo(insuranceInfo);
			List<OrderTicket> tickets = response.data.tickets;
			for(OrderTicket ticket : tickets){
				ticket.startStationName = StationUtil.getStation(fromStationCode).getName();
				ticket.endStationName = StationUtil.getStation(toStationCode).getName();
			}
			response.data.tickets = tickets;
			OrderCacheUtil.save(response);
			TrainOrderSession.setSubmitOrderResponse(response);
			TransitManager.getInstance(
					TFTicketDetailSelectPassengerActivity.this)
					.recordOrderSequence(response.data.sequenceNo);
			finish();
			if (sourceContext instanceof TFMyTransitProgressActivity) {
				((TFMyTransitProgressActivity) sourceContext).refreshProgress();
			} 
			if (isResign) {
				TFResignSubmitSuccessActivity.start(TFTicketDetailSelectPassengerActivity.this);
				return;
			}
			TFSubmitSuccessActivity.launch(
					TFTicketDetailSelectPassengerActivity.this, false,toStationCode,false,isNormalSubmit);
		}

		public void onOrderSubmitFailed(SubmitOrderResponse response) {
			dismissLoadingDialog2();
			if (response.code == 102
					&& !TrainOrderSession
							.hasLoginUserName()) {
				if (StringUtils.isNotEmpty(response.message)) {
					ToastUtil
							.show(getApplicationContext(), response.message);
				} else {
					ToastUtil
							.show(getApplicationContext(), "验证码错误");
				}
			} else {
				requestInitOrder();
				if (StringUtils.isNotEmpty(response.message)) {
					ToastUtil
							.show(getApplicationContext(), response.message);
					if (response.message.contains("正在排队")) {
						TFOrderListFragActivity
								.start(TFTicketDetailSelectPassengerActivity.this);
					} else if(response.message.contains("用户未登录") || response.message.contains("登录超时") || response.message.contains("其他地点登录")){
						// 弹出登录框
						TrainOrderSession.clearLoginCredentials();
						Intent intent = new Intent(TFTicketDetailSelectPassengerActivity.this, TFLoginFragActivity.class);
						intent.putExtra("key_launch_from", "launch_from_ticket_list");
						TFTicketDetailSelectPassengerActivity.this.startActivityForResult(intent, 1000);
					}else {
						ToastUtil
								.show(getApplicationContext(), response.message);
					}
					
				} else {
					ToastUtil
							.show(getApplicationContext(), "提交订单失败");
				}
			}
		}
	}

	private class PrePlaceOrderCallback extends
			ResponseCallback<PrePlaceOrderResponse> {

		@Override
		public void succeed(PrePlaceOrderResponse response) {
			onPrePlaced(response);
		}

		@Override
		public void fail(PrePlaceOrderResponse response) {
			onPrePlaceFailed(response);
		}

		@Override
		public void occurException(Exception e) {
			dismissLoadingDialog2();
			ToastUtil
					.show(getApplicationContext(),
							"提交订单失败");
		}

		public void onPrePlaced(PrePlaceOrderResponse response) {
			if (response.ifShowPassCode != null
					&& response.ifShowPassCode.equals("N")) {
				// 可以选座时先弹出选座对话框，确认后再提交订单
				if(("Y".equals(response.canChooseSeats) && allSeatsAllowed(response.chooseSeats))){
					dismissLoadingDialog2();
					showChooseSeatsDialog(1);
				}else{
					requestPlaceOrder(null);
				}
			} else {
				dismissLoadingDialog2();
				String departDate = DateFormatUtil.format(TrainOrderSession
						.getTicketCalendar(TFTicketDetailSelectPassengerActivity.this));

				TFPlaceOrderActivity.startPlaceOrder(sourceContext, isResign,
						TrainOrderSession.isStudentTicketGroup(), passengerJson, trainId,departDate);
			}
		}

		public void onPrePlaceFailed(PrePlaceOrderResponse response) {
			dismissLoadingDialog2();
			requestInitOrder();
			if (StringUtils.isNotEmpty(response.message)) {
				ToastUtil
						.show(getApplicationContext(), response.message);
				if (response.message.contains("用户未登录") || response.message.contains("登录超时") || response.message.contains("其他地点登录")) {
					// 弹出登录框
					TrainOrderSession.clearLoginCredentials();
					Intent intent = new Intent(
							TFTicketDetailSelectPassengerActivity.this,
							TFLoginFragActivity.class);
					intent.putExtra("key_launch_from",
							"launch_from_ticket_list");
					TFTicketDetailSelectPassengerActivity.this
							.startActivityForResult(intent,1000);
				} else {
					ToastUtil
							.show(getApplicationContext(),
									response.message);
				}
			} else {
				ToastUtil
						.show(getApplicationContext(), "提交订单失败");
			}
		}
	}
	
	private boolean allSeatsAllowed(String candidateCodes) {
		boolean isAllSame = false;
		String seatName = null;
		for (int i = 0; i < passengerFormsContainer.getChildCount(); i++) {
			PassengerFormHolder holder = (PassengerFormHolder) passengerFormsContainer
					.getChildAt(i).getTag();
			PassengerInfo passenger = holder.getPassenger();
			if(seatName == null){
				seatName = passenger.seatTypeCode;
			}else{
				if(seatName.equals(passenger.seatTypeCode)){
				}else{
					return isAllSame;
				}
			}
		}
		
		for (int i = 0; i < passengerFormsContainer.getChildCount(); i++) {
			PassengerFormHolder holder = (PassengerFormHolder) passengerFormsContainer
					.getChildAt(i).getTag();
			PassengerInfo passenger = holder.getPassenger();
			if(candidateCodes.contains(passenger.seatTypeCode)){
				isAllSame = true;
			}else{
				isAllSame = false;
				return isAllSame;
			}
		}
		
		return isAllSame;
	}

	Dialog chooseSeatsDialog;
	CheckBox seat1ACheck;
	CheckBox seat1BCheck;
	CheckBox seat1CCheck;
	CheckBox seat1DCheck;
	CheckBox seat1FCheck;
	CheckBox seat2ACheck;
	CheckBox seat2BCheck;
	CheckBox seat2CCheck;
	CheckBox seat2DCheck;
	CheckBox seat2FCheck;
	
	private void showChooseSeatsDialog(int type){
		String passengerTypeCode = "";
		if(passengerFormsContainer.getChildCount() > 0){
			PassengerFormHolder holder = (PassengerFormHolder) passengerFormsContainer.getChildAt(0).getTag();
			PassengerInfo passenger = holder.getPassenger();	
			passengerTypeCode = passenger.seatTypeCode;
		}
		
		final int currentType = type;
		final int count = passengerFormsContainer.getChildCount();
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.choose_seats_view, null);
		
		view.findViewById(R.id.choose_seats_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseSeatsDialog.dismiss();
					selectedSeatBoxes.clear();
				}
		});
		
		view.findViewById(R.id.choose_seats_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String chooseSeats = "";
				chooseSeats += (seat1ACheck.isChecked() ? "1A":"");
				chooseSeats += (seat1BCheck.isChecked() ? "1B":"");
				chooseSeats += (seat1CCheck.isChecked() ? "1C":"");
				chooseSeats += (seat1DCheck.isChecked() ? "1D":"");
				chooseSeats += (seat1FCheck.isChecked() ? "1F":"");
				if(count >= 2){
					chooseSeats += (seat2ACheck.isChecked() ? "2A":"");
					chooseSeats += (seat2BCheck.isChecked() ? "2B":"");
					chooseSeats += (seat2CCheck.isChecked() ? "2C":"");
					chooseSeats += (seat2DCheck.isChecked() ? "2D":"");
					chooseSeats += (seat2FCheck.isChecked() ? "2F":"");
				}
				if(chooseSeats.isEmpty() || (!chooseSeats.isEmpty() && chooseSeats.length() >= count * 2)){
					chooseSeatsDialog.dismiss();
					selectedSeatBoxes.clear();
					if(currentType == 1){
						requestPlaceOrder(chooseSeats);
					}else if(currentType == 2){
						TFSubmitSuccessActivity.launchWithSeats(
								TFTicketDetailSelectPassengerActivity.this, true,toStationCode,isExceedBookingTime,isNormalSubmit,chooseSeats);
					}
				}else{
					ToastUtil.show(TFTicketDetailSelectPassengerActivity.this, getString(R.string.tf_choose_seat_uncompleted));
				}
			}
		});
		
		((TextView)view.findViewById(R.id.choose_seats_title)).setText(getString(R.string.tf_choose_seat_num,count));
		
		seat1ACheck = (CheckBox)view.findViewById(R.id.choose_seats_1a);
		seat1BCheck = (CheckBox)view.findViewById(R.id.choose_seats_1b);
		seat1CCheck = (CheckBox)view.findViewById(R.id.choose_seats_1c);
		seat1DCheck = (CheckBox)view.findViewById(R.id.choose_seats_1d);
		seat1FCheck = (CheckBox)view.findViewById(R.id.choose_seats_1f);
		
		seat1ACheck.setTag(seat1ACheck);
		seat1BCheck.setTag(seat1BCheck);
		seat1CCheck.setTag(seat1CCheck);
		seat1DCheck.setTag(seat1DCheck);
		seat1FCheck.setTag(seat1FCheck);
		
		seat1ACheck.setOnCheckedChangeListener(seatCheckListener);
		seat1BCheck.setOnCheckedChangeListener(seatCheckListener);
		seat1CCheck.setOnCheckedChangeListener(seatCheckListener);
		seat1DCheck.setOnCheckedChangeListener(seatCheckListener);
		seat1FCheck.setOnCheckedChangeListener(seatCheckListener);
		
		if(passengerTypeCode.equals("M")){
			seat1BCheck.setVisibility(View.GONE);
		}else if(passengerTypeCode.equals("9")){
			seat1BCheck.setVisibility(View.GONE);
			seat1DCheck.setVisibility(View.GONE);
		}
		
		if(count >= 2){
			view.findViewById(R.id.choose_seats_layout2).setVisibility(View.VISIBLE);
			seat2ACheck = (CheckBox)view.findViewById(R.id.choose_seats_2a);
			seat2BCheck = (CheckBox)view.findViewById(R.id.choose_seats_2b);
			seat2CCheck = (CheckBox)view.findViewById(R.id.choose_seats_2c);
			seat2DCheck = (CheckBox)view.findViewById(R.id.choose_seats_2d);
			seat2FCheck = (CheckBox)view.findViewById(R.id.choose_seats_2f);
			
			seat2ACheck.setTag(seat2ACheck);
			seat2BCheck.setTag(seat2BCheck);
			seat2CCheck.setTag(seat2CCheck);
			seat2DCheck.setTag(seat2DCheck);
			seat2FCheck.setTag(seat2FCheck);
			
			seat2ACheck.setOnCheckedChangeListener(seatCheckListener);
			seat2BCheck.setOnCheckedChangeListener(seatCheckListener);
			seat2CCheck.setOnCheckedChangeListener(seatCheckListener);
			seat2DCheck.setOnCheckedChangeListener(seatCheckListener);
			seat2FCheck.setOnCheckedChangeListener(seatCheckListener);
			
			if(passengerTypeCode.equals("M")){
				seat2BCheck.setVisibility(View.GONE);
			}else if(passengerTypeCode.equals("9")){
				seat2BCheck.setVisibility(View.GONE);
				seat2DCheck.setVisibility(View.GONE);
			}
		}else{
			view.findViewById(R.id.choose_seats_layout2).setVisibility(View.GONE);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.mAlertDialog);
		builder.setView(view);
		
		chooseSeatsDialog = builder.create();
		chooseSeatsDialog.setCanceledOnTouchOutside(false);
		chooseSeatsDialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					selectedSeatBoxes.clear();
					handled = true;
				}
				return handled;
			}
		});
		
		chooseSeatsDialog.show();
	}
	
	List<Object> selectedSeatBoxes = new ArrayList<Object>();
	
	/** 选中的座位数超过乘客数时，取消前一个选中的座位 */
	OnCheckedChangeListener seatCheckListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if(isChecked){
				selectedSeatBoxes.add(buttonView.getTag());
				if(selectedSeatBoxes.size() > passengerFormsContainer.getChildCount()){
					((CheckBox)selectedSeatBoxes.get(selectedSeatBoxes.size() - 2)).setChecked(false);
				}
			}else{
				selectedSeatBoxes.remove(buttonView.getTag());
			}
		}
	};
}
