/*
 * Lists the payment channels held in the script engine's global "bankList" and, when one is
 * tapped, picks how the payment starts. The "IKA" code opens TFPayIkaBankActivity. With daifuOrder
 * set, the order is first deleted with "DeleteOrderAction", and "StartPayAction" runs only after
 * that succeeds. A code the older controller maps to a card form opens that form. Every other code
 * runs "StartPayAction" and opens TFPayWebActivity with the HTML it returns. Launch extras are
 * read once in onCreate into fields that populateBankList and onClick read later, and payDone
 * writes ownForm while payOnOwnForm is running.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.control.presenter.BankListPresenter;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.controller.train.ActionHelper;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.IPayBankListControl;
import cn.jalvetix.trainfinder.icontrollerback.train.IPayBankListControlBack;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.rules.DataItem;
import cn.jalvetix.trainfinder.widget.TFBankItem;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.domain.Bank;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.train12306.response.StartPayResponse;

import java.util.List;

public class TFPayBankListActivity extends BaseActivity implements View.OnClickListener, IPayBankListControlBack {

	/**
	 * Gets a row and a divider for every recognised code except "IKA".
	 */
	private ViewGroup freeBankContainer;
	/**
	 * Made visible only when an "IKA" row is added to it.
	 */
	private ViewGroup needFeeBankContainer;
	private TextView needFeeTitleView;
	
	private String sequenceNo;
	/**
	 * Read from the extra "key_is_resign_nned_pay". When true, the "IKA" row is left out of the
	 * list.
	 */
	boolean resignNeedPay = false;
	/**
	 * When true, isIkaPayAllowed returns false and the "IKA" row is left out.
	 */
	private boolean notShowIkaPay = false;
	/**
	 * When true, any tap other than "IKA" deletes the order before payment starts.
	 */
	private boolean daifuOrder;
	/**
	 * Used only as the single argument to "DeleteOrderAction".
	 */
	private String orderId;
	/**
	 * Not used here except to pass it on to TFPayIkaBankActivity.
	 */
	private boolean fromOrderList = false;
	/** The card form PayBankListControl chose for the tapped bank, or null for the web page. */
	private Class<?> ownForm;
	
	@Override
	protected BasePresenter createPresenter() {
		// buildPresenter in this class returns null, so this screen has no presenter.
		return buildPresenter();
	}
	
	/**
	 * The extra keys must match the ones onCreate reads. needPaySeperately is stored under
	 * "key_is_resign_nned_pay" and comes back as resignNeedPay. A missing boolean extra reads as
	 * false and a missing string as null.
	 */
	public static void start(Context context,
			String sequenceNo, boolean needPaySeperately,
			boolean notShowIkaPay, boolean daifuOrder,String orderId,
			boolean fromOrderList) {
		Intent intent = new Intent(context, TFPayBankListActivity.class);
		intent.putExtra("key_is_resign_nned_pay", needPaySeperately);
		intent.putExtra("SEQUENCE_NO", sequenceNo);
		intent.putExtra("key_is_not_show_ika_pay", notShowIkaPay);
		intent.putExtra("key_is_daifu_order", daifuOrder);
		intent.putExtra("key_order_id", orderId);
		intent.putExtra("key_is_from_order_list", fromOrderList);
		context.startActivity(intent);
		LogUtil.info(TFPayBankListActivity.class.getSimpleName(), "launch():isResign=" + needPaySeperately);
	}
	
	public static void launch(Context context,
			String sequenceNo, boolean needPaySeperately,
			boolean notShowIkaPay, boolean daifuOrder,String orderId,
			boolean fromOrderList) {
		// Has the same parameters and effect as start.
		start(context, sequenceNo, needPaySeperately, notShowIkaPay, daifuOrder, orderId, fromOrderList);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_bank_list);
		// The flags must be read before populateBankList runs, because its "IKA" test reads
		// resignNeedPay and notShowIkaPay.
		resignNeedPay = getIntent().getBooleanExtra("key_is_resign_nned_pay", false);
		sequenceNo = getIntent().getStringExtra("SEQUENCE_NO");
		notShowIkaPay = getIntent().getBooleanExtra("key_is_not_show_ika_pay", false);
		daifuOrder = getIntent().getBooleanExtra("key_is_daifu_order", false);
		orderId = getIntent().getStringExtra("key_order_id");
		fromOrderList = getIntent().getBooleanExtra("key_is_from_order_list", false);
		initViews();
		// A null or empty list shows a failure toast and adds no rows.
		populateBankList(TrainJsEngine.getInstance().readGlobalList("bankList", Bank.class));
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.login_title).findViewById(R.id.head_title)).setText(R.string.trainfinder2_title_bank_list_title);
		this.freeBankContainer = (LinearLayout) findViewById(R.id.bank_list_parent_free);
		this.needFeeBankContainer = (LinearLayout) findViewById(R.id.bank_list_parent_need_fee);
		this.needFeeTitleView = (TextView) findViewById(R.id.bank_list_parent_need_fee_title);
		// Html.fromHtml lets markup in the string resource render as styled text.
		needFeeTitleView.setText(Html.fromHtml(getString(R.string.trainfinder2_title_pay_bank_list_need_fee)));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; setting the same listener again only replaces it.
		findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(this);
	}
	
    /**
     * Builds one TFBankItem per bank, with this activity as its click listener, and appends it
     * with a gray divider in list order. An item is built for every bank, but it is only added
     * when its code matches a branch. Example: the list [cmb, IKA, xyz] with both flags false puts
     * a "cmb" row in the free container, puts an "IKA" row in the need-fee container and makes
     * that container visible, and drops "xyz".
     */
    private void populateBankList(List<Bank> bankList){
        if (bankList != null && bankList.size() > 0) {
        	LayoutInflater inflate = LayoutInflater.from(this);
            for (int i = 0; i < bankList.size(); i++) {
            	Bank bank = bankList.get(i);
                TFBankItem item = new TFBankItem(this);
                item.setBankName(bank.name);
                item.setBankCode(bank.code);
                item.setListener(TFPayBankListActivity.this);
                // The string matches are case-sensitive. Most codes are lower case, while "WEB"
                // and "IKA" must arrive in upper case. Several codes share the same description
                // resource.
                if ("cmb".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_zhaoshang);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_cmb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("ccb".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_jianshe);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_ccb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("icbc".equals(bank.code) && !bank.hidden) {
                    item.setBankIcon(R.drawable.trainfinder_ic_icbc);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_ccb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("abc".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_abc);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_ccb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("boc".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_boc);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_ccb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("boco".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_comm);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_comm);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("ali".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_alipay);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_alipay_free);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("spdb".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_spd);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_spd);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("ceb".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_ceb);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_ceb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("ecitic".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_ecitic);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_ceb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("cmbc".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_cmbc);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_ceb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("cib".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_cib);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_ceb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("cgb".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_cgb);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_ceb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("pab".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_pab);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_ceb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("hxb".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_hxb);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_ceb);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("WEB".equals(bank.code)) {
                    item.setBankIcon(R.drawable.trainfinder_ic_12306);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_12306);
                    freeBankContainer.addView(item);
                    freeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                } else if ("IKA".equals(bank.code) && isIkaPayAllowed() && !resignNeedPay) {
                    item.setBankIcon(R.drawable.trainfinder_ic_alipay);
                    item.setBankDesc(R.string.trainfinder2_tips_bank_list_item_desc_alipay);
                    // Only this row gets a red description.
                    item.setDescColorRed();
                    needFeeBankContainer.addView(item);
                    needFeeBankContainer.addView(inflate.inflate(R.layout.tf_diver_line_gray, null));
                    needFeeBankContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ToastUtil.showToast(this, getString(R.string.trainfinder2_tips_get_ticket_list_fail));
        }
    }

    private boolean isIkaPayAllowed() {
		// Returns true unless the launch extra asked to hide the "IKA" channel.
		return !notShowIkaPay;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_btn_parent_layout:
			onBackPressed();
			break;
		// The tapped row's tag is cast to String and used as the bank code. A tag of any other
		// type would throw ClassCastException.
		case R.id.bank_item:
			//to pay
            final String bankCode = (String) v.getTag();
            LogUtil.info(TFPayBankListActivity.class.getSimpleName(), "onClick():bankCode=" + bankCode);
            // The loading dialog opens before the branch, so every path must dismiss it. The "IKA"
            // and own-form paths do so at once. The engine paths do so in each of succeed, fail
            // and occurException.
            showLoadingDialogWithMessage("正在跳转银行");
			// This test comes before daifuOrder, so tapping "IKA" never deletes the order.
			if ("IKA".equals(bankCode)) {
				TFPayIkaBankActivity.start(this, this.sequenceNo,this.fromOrderList);
				dismissLoadingDialog2();
				// Finishing removes this list from the back stack, so back from the next screen
				// does not return here.
				finish();
            } else if(daifuOrder){
            	//代付流程
            	//第一步故需要删除原来的，再进入到支付流程
            	TrainJsEngine.getInstance().runAsync("DeleteOrderAction", new ResponseCallback<Response>() {

					@Override
					public void succeed(Response response) {
						//代付删除成功 则走支付流程
						
						 TrainJsEngine.getInstance().runAsync("StartPayAction", new ResponseCallback<StartPayResponse>() {

					            @Override
					            public void fail(StartPayResponse response) {
					                onPayFailed(response);
					            }

					            @Override
					            public void succeed(StartPayResponse response) {
					                onPaySucceed(response);
					            }

					            protected void onPaySucceed(StartPayResponse response) {
					                dismissLoadingDialog2();
					                // Opens the web payment screen with the returned HTML, true,
					                // the sequence number and the tapped code, then finishes this
					                // list.
					                TFPayWebActivity.start(TFPayBankListActivity.this, response.data.html, true, sequenceNo,bankCode);
					                finish();
					            }

					            protected void onPayFailed(StartPayResponse response) {
					                dismissLoadingDialog2();
					                ToastUtil.showErrorToast(TFPayBankListActivity.this, response.message);
					            }

					            @Override
					            public void occurException(Exception e) {
					                // An exception only closes the dialog. No message is shown and
					                // the list stays open for another tap.
					                dismissLoadingDialog2();
					            }
					        }, new Object[]{sequenceNo, bankCode});						
					}

					@Override
					public void fail(Response response) {
						// If the delete fails, its message is shown and payment is not attempted.
						// The list stays open.
						dismissLoadingDialog2();
						ToastUtil.showErrorToast(TFPayBankListActivity.this, response.message);					
					}

					@Override
					public void occurException(Exception e) {
						dismissLoadingDialog2();		
					}
				}, new Object[]{orderId});
            	
            } else if (payOnOwnForm(bankCode)) {
            	dismissLoadingDialog2();
            	finish();
            }else{
	            // Default path: the engine answers asynchronously, and this screen closes only
	            // when the web screen opens on success.
	            TrainJsEngine.getInstance().runAsync("StartPayAction", new ResponseCallback<StartPayResponse>() {
	
	                @Override
	                public void fail(StartPayResponse response) {
	                    onPayFailed(response);
	                }
	
	                @Override
	                public void succeed(StartPayResponse response) {
	                    onPaySucceed(response);
	                }
	
	                protected void onPaySucceed(StartPayResponse response) {
	                    dismissLoadingDialog2();
	                    TFPayWebActivity.start(TFPayBankListActivity.this, response.data.html, true, sequenceNo,bankCode);
	                    finish();
	                }
	
	                protected void onPayFailed(StartPayResponse response) {
	                    dismissLoadingDialog2();
	                    ToastUtil.showErrorToast(TFPayBankListActivity.this, response.message);
	                }
	
	                @Override
	                public void occurException(Exception e) {
	                    dismissLoadingDialog2();
	                }
	            }, new Object[]{sequenceNo, bankCode});
            }
            // Logged for every tapped bank row, "IKA" included. It runs right after any async call
            // is queued, not after it finishes. For example, "cmb" logs
            // "click_bank_list_to_bank_pay_code_cmb".
            UmengAnalytics.trackEvent(this, "click_bank_list_to_bank_pay_code_" + bankCode);
			break;
		}
	}
	
	/**
	 * The older bank list's rule (PayBankListControl, by the rule file's bank_list_to_show and open
	 * flags) sends a CMB or CCB card to its own form, which posts the order's number to the bank's
	 * gateway. Every other bank, or no rule file loaded, goes to the web page.
	 */
	private boolean payOnOwnForm(String bankCode) {
		// Cleared first so that a form chosen on an earlier tap cannot carry over to this one.
		ownForm = null;
		// The controller is consulted only when the config item "bank_list_to_show" exists.
		// Otherwise ownForm stays null and the method returns false.
		if (ActionHelper.mConfigStorage.getConfigItem("bank_list_to_show") != null) {
			// This activity is passed as the callback, so the controller's answer arrives through
			// payDone below.
			IPayBankListControl control = (IPayBankListControl) ControlLoader.getInstance(this).getController(6, this);
			control.setContextToControl(this);
			control.pay(bankCode);
		}
		// ownForm is read as soon as pay returns, so only a payDone call made during pay can
		// change the route.
		if (ownForm == null) {
			return false;
		}
		// Stores the sequence number in the shared ActionHelper.mDataSource under
		// "res_pay_tran_data" before the form is started.
		ActionHelper.mDataSource.putDataItem("res_pay_tran_data", DataItem.getStringDataItem(sequenceNo));
		startActivity(new Intent(this, ownForm));
		return true;
	}

	@Override
	public void payDone(String payType) {
		// Only the exact strings "CMB" and "CCB" pick a form. Any other value, including null,
		// leaves ownForm null and sends the tap to the web path.
		ownForm = "CMB".equals(payType) ? TFPayCMBBankActivity.class
				: "CCB".equals(payType) ? TFPayCCBBankActivity.class : null;
	}

	@Override
	public void initBankTipsShowBack(boolean flag, String info) {
	}

	@Override
	public void getBankListDataDone(List<TFParamItem> banks, boolean flag) {
	}

	protected BankListPresenter buildPresenter() {
		return null;
	}

	@Override
	public void onBackPressed() {
		// Both the system back key and the header back button come here. Both open the order list
		// and close this screen.
		TFOrderListFragActivity.start(this);
		finish();
	}

}
