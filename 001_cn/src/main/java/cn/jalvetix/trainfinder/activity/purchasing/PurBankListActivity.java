/*
 * Shows the payment methods available for one order and starts the payment the user picks. start()
 * keeps the launching activity in a static field and passes the order's sequence number and a type
 * string as extras. onCreate reads these extras, sets the title and adds one row per method that
 * the presenter's bank list returns. A tap on a row runs an asynchronous TrainJsEngine action: the
 * SDK row fetches signed data for OrderCacheUtil, and the WEIXIN row fetches prepay fields and
 * sends a PayReq through the WeChat SDK. The back button, the back key, a payment success and a
 * retry request all leave through goBack(), which handles the caller screen according to its type.
 */
package cn.jalvetix.trainfinder.activity.purchasing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.CalendarUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.OrderCacheUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.activity.train.BaseActivity;
import cn.jalvetix.trainfinder.activity.train.TFOrderListFragActivity;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.control.ControlFactory;
import cn.jalvetix.trainfinder.presenter.purchasing.ActionRequest;
import cn.jalvetix.trainfinder.controller.train.param.ParamStore;
import cn.jalvetix.trainfinder.view.purchasing.PayListener;
import cn.jalvetix.trainfinder.model.item.PurOrderItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;
import cn.jalvetix.trainfinder.widget.TFBankItem;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetPaySignDataResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.trainPlatform.domain.WeixinPrePayInfo;
import com.jalvetix.trainPlatform.response.CreateWXAppPayResponse;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.util.List;

/**
 * 支付方式列表
 */
public class PurBankListActivity extends BaseActivity implements View.OnClickListener, PayListener{
	
	private static final String LOG_TAG = PurBankListActivity.class.getSimpleName();
	
	/**
	 * Static so that start() can set it before this activity exists. onDestroy clears it, and
	 * goBack chooses what to close or restart from its runtime type.
	 */
	private static Activity callerActivity;
	
	private LayoutInflater inflater;
	
	private TextView titleView;
	
	private ViewGroup bankListLayout;
	
	/**
	 * The order sequence number from the launching intent. It is the only argument to
	 * GetPaySignDataAction and the first argument to CreateWXAppPayAction.
	 */
	private String sequenceNo = null;

	/**
	 * The value "qiangpiao" selects the alternate title in initView; any other value, including
	 * null, gets the default purchase title.
	 */
	private String type;
	
	
	/**
	 * 开启当前Activity
	 * @param context
	 * @return void
	 */
	public static void start(Context context, String sequenceNo, String type) {
		Intent intent = new Intent(context, PurBankListActivity.class);
		intent.putExtra("key_sequence_no", sequenceNo);
		intent.putExtra("key_type", type);
		// The cast throws ClassCastException before anything starts if the context is not an
		// Activity, for example an application context.
		callerActivity = (Activity) context;
		context.startActivity(intent);
		 
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(LOG_TAG, "onCreate() -- start");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_pur_bank_list_activity);
		sequenceNo = getIntent().getStringExtra("key_sequence_no");
		type = getIntent().getStringExtra("key_type");
		inflater = LayoutInflater.from(this);
		// initView must run before showBankList, because showBankList adds its rows to the
		// bankListLayout that initView looks up.
		initView();
		showBankList();
		
	}

	private void showBankList() {
		LogUtil.debug(LOG_TAG, "showBankList()--start");
		// The inherited presenter field is cast to ActionRequest, which is what createPresenter
		// returns here. A null list leaves the layout empty with no message.
		List<TFParamItem> payTypeList = ((ActionRequest)presenter).getBankList();
		if(payTypeList != null){
			for (TFParamItem bank : payTypeList) {
				TFBankItem bankItem = new TFBankItem(PurBankListActivity.this);
				bankItem.setBankName(bank.name);
				bankItem.setBankCode(bank.value);
				bankItem.setListener(this);
			    LogUtil.debug(LOG_TAG, "submitOrderBack():bank.key="+bank.key);
				// Only keys SDK, WEB and WEIXIN add a row. A row with any other key is built but
				// never added, so it does not appear. Each row that is added is followed by a gray
				// divider line.
				if("SDK".equals(bank.key)){
					bankItem.setBankIcon(R.drawable.trainfinder_ic_alipay);
					bankItem.setBankDesc(R.string.pur_tips_bank_list_item_desc_alipay_sdk);
					bankListLayout.addView(bankItem);
					bankListLayout.addView(inflater.inflate(R.layout.tf_diver_line_gray, null));
				} else if ("WEB".equals(bank.key)) {
					bankItem.setBankIcon(R.drawable.trainfinder_ic_alipay);
					bankItem.setBankDesc(R.string.pur_tips_bank_list_item_desc_alipay_web);
					bankListLayout.addView(bankItem);
					bankListLayout.addView(inflater.inflate(R.layout.tf_diver_line_gray, null));
				}
				// 微信支付
				else if ("WEIXIN".equals(bank.key)) {
					bankItem.setBankIcon(R.drawable.weixin_pay);
					bankItem.setBankDesc(getString(R.string.pur_tips_bank_list_item_desc_weixin_sdk));
					
					String weixinDesc = ParamStore.getValue("weixin_pay_description");
					LogUtil.debug(LOG_TAG, "submitOrderBack() -- weixinDesc is "+weixinDesc);
					// A non-empty weixin_pay_description parameter replaces the default
					// description and turns it red. A null or empty value, for example "", hides
					// the description view, so the default text set above is not shown.
					String desc = ParamStore.getValue("weixin_pay_description");
					if(desc != null && !desc.equals("")){
						bankItem.getmBankDesc().setVisibility(View.VISIBLE);
						bankItem.setBankDesc(ParamStore.getValue("weixin_pay_description"));
						bankItem.setDescColorRed();
						
					}else{
						bankItem.getmBankDesc().setVisibility(View.GONE);
					}
					bankListLayout.addView(bankItem);
					bankListLayout.addView(inflater.inflate(R.layout.tf_diver_line_gray, null));
				}
							
			}
		}
	}
	
	@Override
	protected BasePresenter createPresenter() {
		return createPresenter2();
	}
	
	/**
	 * The control from ControlFactory is cast to ActionRequest. showBankList and onPayRejected
	 * later cast presenter back to the same type.
	 */
	protected ActionRequest createPresenter2(){
		return (ActionRequest)ControlFactory.create(this).getControl(84,this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static caller so that this screen no longer holds it. A goBack after this
		// point matches no branch and only finishes this activity.
		callerActivity = null;
	}
	
	@Override
	public void onOrderListResult(boolean isSucceed, List<PurOrderItem> order, String message) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header back button gets its listener again on every resume. onClick sends its id to
		// goBack.
		findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(this);
	}
	
	private void initView() {
		LogUtil.debug(LOG_TAG, "initView() -- start");
		titleView = (TextView) findViewById(R.id.head_title);
		// The null check comes first so that a launch without a type extra does not throw.
		if(type!=null&&type.equals("qiangpiao")){
			titleView.setText(R.string.qiang_piao_titile_bank_list_title);
		}else{
			titleView.setText(R.string.pur_titile_bank_list_title);
		}
		
		bankListLayout = (ViewGroup) findViewById(R.id.pur_order_list_pay_bank_list_layout_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bank_item:
			// UMENG 点击使用银行支付
			UmengAnalytics.onEvent(PurBankListActivity.this, "click_pur_pur_order_list_bank_item");

			// The clicked row's tag is read as the payment code. Only "SDK" and "WEIXIN" start a
			// request; any other code only records the analytics event.
			String bankCode = (String)v.getTag();
			LogUtil.debug(LOG_TAG, "onClick():bankCode="+bankCode);
			if("SDK".equals(bankCode)){
				// The loading dialog is shown before the async call. Every SignDataCallback path,
				// whether success, failure or exception, dismisses it.
				showLoadingDialog2();
				TrainJsEngine.getInstance().runAsync("GetPaySignDataAction", new SignDataCallback(), new Object[]{sequenceNo});
			} else if ("WEIXIN".equals(bankCode)){
				// If WeChat is not installed, the user gets a toast and no dialog or request is
				// made.
				if (CalendarUtil.isWeixinInstalled(this)) {
					showLoadingDialog2();
					// Sends the sequence number and an app id string. WeixinPayCallback turns the
					// response into a PayReq.
					TrainJsEngine.getInstance().runAsync("CreateWXAppPayAction", new WeixinPayCallback(), new Object[]{sequenceNo, "YOUR_WEIXIN_APP_ID"});
				} else {
					ToastUtil.showToast(this, "请先安装微信，再使用微信支付");
				}
			}
			
			break;
		case R.id.head_back_btn_parent_layout:
			goBack();
			break;
		}
	}
	
	/**
	 * Hands the signed order string to OrderCacheUtil.requestPay. The loading callbacks only log,
	 * and a retry request leaves this screen through goBack.
	 */
	private void startPayment(String data) {
		OrderCacheUtil.getInstance().requestPay(this, new OrderCacheUtil.OrderCacheListener() {
			@Override
			public void onShowLoading() {
				LogUtil.debug(LOG_TAG, "OnPayListener():showLoading()");
			}
			
			@Override
			public void onRetryRequested() {
				goBack();
			}
			
			@Override
			public void onEndLoading() {
				LogUtil.debug(LOG_TAG, "OnPayListener():endLoading()");
			}
		}, data);
	}
	
	/**
	 * Registers the app id from the prepay info with a new IWXAPI, copies each prepay field into a
	 * PayReq and sends it to WeChat. The app id is then also stored in
	 * TrainOrderSession.fourthRequestId.
	 */
	private void startWeixinPay(WeixinPrePayInfo prePayInfo) {
		LogUtil.debug(LOG_TAG, "startWeixinPay() -- start");
		LogUtil.debug(LOG_TAG, "startWeixinPay() -- prePayInfo is "+prePayInfo);
		LogUtil.debug(LOG_TAG, "startWeixinPay() -- mActivityContext is "+this);
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(prePayInfo.appid);
		PayReq req = new PayReq();
		req.appId = prePayInfo.appid;
		req.partnerId = prePayInfo.partnerid;
		req.prepayId = prePayInfo.prepayid;
		req.packageValue = prePayInfo.packageValue;
		req.nonceStr = prePayInfo.noncestr;
		req.timeStamp = prePayInfo.timestamp;
		req.sign = prePayInfo.sign;
		api.sendReq(req);
		TrainOrderSession.fourthRequestId = req.appId;
		LogUtil.debug(LOG_TAG, "appId is "+req.appId);
		LogUtil.debug(LOG_TAG, req.prepayId);
		LogUtil.debug(LOG_TAG, req.nonceStr);
		LogUtil.debug(LOG_TAG, req.timeStamp);
		LogUtil.debug(LOG_TAG, req.packageValue);
		LogUtil.debug(LOG_TAG, req.sign);
	}
	
	@Override
	public void onCancelOrderResult(boolean isSucceed, String message) {
	}
	
	@Override
	public void onPayRejected(String message) {
		// Shows the rejection message in a confirm dialog. Confirming calls payOrder on the
		// presenter again; dismissing or cancelling does nothing.
		ConfirmDialog.show(this, new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onDismiss() {

			}

			@Override
			public void onConfirm() {
				((ActionRequest)presenter).payOrder();
			}

			@Override
			public void onCancel() {
				
			}
		}, message).setPositiveButton(getString(R.string.trainfinder2_sure), null);
	}
	
	@Override
	public void onPayOrderResult(boolean isSucceed, String result) {
		// On success the result string is passed to PurPayAlipayWebActivity and this screen
		// finishes. On failure the same string is shown as the error toast.
		if (isSucceed) {
			PurPayAlipayWebActivity.start(PurBankListActivity.this, result);
			finish();
		} else {
			ToastUtil.showErrorToast(this, result);
		}
	}
	
	/**
	 * 微信支付回调
	 */
	private class WeixinPayCallback extends ResponseCallback<CreateWXAppPayResponse> {

		/**
		 * Every outcome dismisses the loading dialog shown in onClick. Success maps the response
		 * to WeixinPrePayInfo, failure shows the server message, and an exception shows a fixed
		 * network error.
		 */
		@Override
		public void succeed(CreateWXAppPayResponse response) {
			onWeixinPrePaySucceed(response);
		}

		@Override
		public void fail(CreateWXAppPayResponse response) {
			onWeixinPrePayFail(response);
		}

		@Override
		public void occurException(Exception e) {
			dismissLoadingDialog2();
			ToastUtil.showErrorToast(PurBankListActivity.this, "网络异常，获取支付金额失败！");
		}

		public void onWeixinPrePaySucceed(CreateWXAppPayResponse response) {
			dismissLoadingDialog2();
			// Two field names differ between the types: packageInfo becomes packageValue and
			// paySign becomes sign. The other five fields copy across by matching names.
			WeixinPrePayInfo prePayInfo = new WeixinPrePayInfo();
	     	prePayInfo.appid =response.appId;
	     	prePayInfo.partnerid=response.partnerId;
	     	prePayInfo.prepayid=response.prepayId;
	     	prePayInfo.packageValue = response.packageInfo;
	     	prePayInfo.noncestr = response.nonceStr;
	     	prePayInfo.timestamp = response.timeStamp;
	     	prePayInfo.sign = response.paySign;
			startWeixinPay(prePayInfo);
		}

		public void onWeixinPrePayFail(CreateWXAppPayResponse response) {
			dismissLoadingDialog2();
			String message = response.message;
			LogUtil.debug(LOG_TAG, "message=" + message);
			ToastUtil.showErrorToast(PurBankListActivity.this, message);
		}
	}
	
	/**
	 * Handles the result of GetPaySignDataAction in the same way as WeixinPayCallback, but a
	 * success goes to startPayment instead of the WeChat SDK.
	 */
	private class SignDataCallback extends ResponseCallback<GetPaySignDataResponse> {

		@Override
		public void succeed(GetPaySignDataResponse response) {
			onSignDataSucceed(response);
		}

		@Override
		public void fail(GetPaySignDataResponse response) {
			onSignDataFail(response);
		}

		@Override
		public void occurException(Exception e) {
			dismissLoadingDialog2();
			ToastUtil.showErrorToast(PurBankListActivity.this, "网络异常，获取支付金额失败！");
		}

		public void onSignDataSucceed(GetPaySignDataResponse response) {
			dismissLoadingDialog2();

			String signData = response.signData;
			String sign = response.sign;
			// The payment string is the signed data with "&sign=" and the signature appended. For
			// example, signData "a=1&b=2" and sign "XYZ" give "a=1&b=2&sign=XYZ".
			startPayment(signData+"&sign="+sign);
		}

		public void onSignDataFail(GetPaySignDataResponse response) {
			dismissLoadingDialog2();
			String message = response.message;
			LogUtil.debug(LOG_TAG, "message=" + message);
			ToastUtil.showErrorToast(PurBankListActivity.this, message);
		}
	}
	
	@Override
	public void onPaySucceeded() {
		// A successful payment leaves through goBack, so the caller screen is handled just as it
		// is for the back key.
		goBack();
	}
	
	@Override
	public void onRefundFeeResult(boolean isSucceed, String message) {
	}
	
	@Override
	public void onRefundResult(boolean isSucceed, String message) {
	}
	
	@Override
	public void onVerifyCodeResult(boolean isSucceed, String message, InputStream stream) {
	}
	
	@Override
	public void onBackPressed() {
		// The back key goes through goBack instead of the default, so the caller screens are
		// closed or restarted first.
		goBack();
	}
	
	/**
	 * A caller of type PurOrderDetailedInfoFragActivity is finished. PurOrderListActivity needs
	 * nothing extra. TFOrderListFragActivity is finished and started again. A null caller matches
	 * no branch.
	 */
	private void goBack() {
		if (callerActivity instanceof PurOrderDetailedInfoFragActivity) {
			((PurOrderDetailedInfoFragActivity) callerActivity).finish();
		} else if (callerActivity instanceof PurOrderListActivity) {
			// 从购票订单列表进入时无需额外处理
		}else if(callerActivity instanceof TFOrderListFragActivity){
			((TFOrderListFragActivity) callerActivity).finish();
			// Starts a new order list after the old instance is finished, so returning from here
			// lands on a freshly created list.
			TFOrderListFragActivity.start(this);
		}else if(callerActivity instanceof PurOrderDetailedInfoFragActivity){
			((PurOrderDetailedInfoFragActivity) callerActivity).closeListActivity();
			TFOrderListFragActivity.start(this);

		}
		// Calls super directly rather than this.onBackPressed, which calls goBack and would
		// recurse without end.
		super.onBackPressed();
	}
}
