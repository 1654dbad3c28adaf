package cn.jalvetix.trainfinder.activity.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalvetix.common.util.OrderCacheUtil;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeView;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.MobileVerifyCodeResponse;
import com.jalvetix.train12306.response.QueryTicketNewResponse.QueryTicketData;
import com.jalvetix.train12306.response.SubmitOrderResponse;
import com.jalvetix.util.StringUtils;

/**
 * The order verify-code step: when the railway asks for a code before it takes an order, the user
 * types the code shown here and the order (one train, or the two legs of a connecting journey) is
 * placed with it.
 */
public class TFPlaceOrderActivity extends BaseActivity<BasePresenter> {

	/** Which button sent the order to this step (normal, or VIP); the success screen shows it. */
	public static boolean normalSubmit = true;

	private boolean isTrans;
	private boolean isResign;
	private boolean isStudent;
	private String passengerJson;
	private String trainId;
	private String departDate;
	private String orderListJson;
	private String chooseSeats;

	private TFVerifyCodeView verifyCodeView;
	private EditText codeInput;
	private Button submitButton;

	public static void startPlaceOrder(Context context, boolean isResign, boolean isStudent, String passengerJson,
			String trainId, String departDate) {
		normalSubmit = true;
		Intent intent = new Intent(context, TFPlaceOrderActivity.class);
		intent.putExtra("extra_resign_is_resign", isResign);
		intent.putExtra("extra_is_student", isStudent);
		intent.putExtra("extra_passenger_json", passengerJson);
		intent.putExtra("extra_train_id", trainId);
		intent.putExtra("extra_depart_date", departDate);
		context.startActivity(intent);
	}

	public static void startTransPlaceOrder(Context context, boolean normalSubmit, String passengerJson,
			String orderListJson, String chooseSeats) {
		TFPlaceOrderActivity.normalSubmit = normalSubmit;
		Intent intent = new Intent(context, TFPlaceOrderActivity.class);
		intent.putExtra("extra_is_trans", true);
		intent.putExtra("extra_passenger_json", passengerJson);
		intent.putExtra("extra_order_list_json", orderListJson);
		intent.putExtra("extra_choose_seats", chooseSeats);
		context.startActivity(intent);
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isTrans = intent.getBooleanExtra("extra_is_trans", false);
		isResign = intent.getBooleanExtra("extra_resign_is_resign", false);
		isStudent = intent.getBooleanExtra("extra_is_student", false);
		passengerJson = intent.getStringExtra("extra_passenger_json");
		trainId = intent.getStringExtra("extra_train_id");
		departDate = intent.getStringExtra("extra_depart_date");
		orderListJson = intent.getStringExtra("extra_order_list_json");
		chooseSeats = intent.getStringExtra("extra_choose_seats");

		setContentView(R.layout.tf_place_order_activity);
		verifyCodeView = (TFVerifyCodeView) findViewById(R.id.place_order_verify_code);
		verifyCodeView.setRefreshCallback(new TFVerifyCodeView.RefreshCallback() {
			@Override
			public void onRefresh() {
				loadVerifyCode();
			}
		});
		codeInput = (EditText) findViewById(R.id.place_order_code_input);
		submitButton = (Button) findViewById(R.id.place_order_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		loadVerifyCode();
	}

	private void loadVerifyCode() {
		verifyCodeView.showLoading();
		TrainJsEngine.getInstance().runAsync("GetOrderVerifyCodeAction", new ResponseCallback<MobileVerifyCodeResponse>() {

			@Override
			public void succeed(MobileVerifyCodeResponse response) {
				submitButton.setEnabled(true);
				verifyCodeView.setImageBytes(Base64.decode(response.data, Base64.DEFAULT));
				codeInput.setText("");
			}

			@Override
			public void fail(MobileVerifyCodeResponse response) {
				submitButton.setEnabled(false);
				verifyCodeView.showLoadFailed();
			}

			@Override
			public void occurException(Exception e) {
				submitButton.setEnabled(false);
				verifyCodeView.showLoadFailed();
			}
		});
	}

	private void submit() {
		String code = codeInput.getText().toString().trim();
		if (code.length() == 0) {
			ToastUtil.show(this, getString(R.string.place_order_title));
			return;
		}
		showLoadingDialogWithMessage(getString(R.string.place_order_submitting));
		if (isTrans) {
			TrainJsEngine.getInstance().runAsync("LcPlaceOrderAction", new PlaceOrderCallback(), code, passengerJson,
					orderListJson, "Y", chooseSeats);
		} else {
			TrainJsEngine.getInstance().runAsync("PlaceOrderAction", new PlaceOrderCallback(), code,
					isStudent ? "Y" : "N", "", passengerJson, trainId, departDate, "N");
		}
	}

	private class PlaceOrderCallback extends ResponseCallback<SubmitOrderResponse> {

		@Override
		public void succeed(SubmitOrderResponse response) {
			dismissLoadingDialog2();
			OrderCacheUtil.save(response);
			TrainOrderSession.setSubmitOrderResponse(response);
			if (!isTrans) {
				TFTicketDetailSelectPassengerActivity.recordOrder(TFPlaceOrderActivity.this,
						TrainOrderSession.getOutboundQueryData(), response.data.totalPrice);
			}
			if (isTrans) {
				TFSubmitTransSuccessActivity.start(TFPlaceOrderActivity.this, normalSubmit, response);
			} else if (isResign) {
				TFResignSubmitSuccessActivity.start(TFPlaceOrderActivity.this);
			} else {
				QueryTicketData ticket = TrainOrderSession.getOutboundQueryData();
				TFSubmitSuccessActivity.launch(TFPlaceOrderActivity.this, false,
						ticket != null ? ticket.endStation.code : null, false, normalSubmit);
			}
			finish();
		}

		@Override
		public void fail(SubmitOrderResponse response) {
			dismissLoadingDialog2();
			ToastUtil.show(TFPlaceOrderActivity.this,
					StringUtils.isNotEmpty(response.message) ? response.message : getString(R.string.place_order_failed));
			loadVerifyCode();
		}

		@Override
		public void occurException(Exception e) {
			dismissLoadingDialog2();
			ToastUtil.show(TFPlaceOrderActivity.this, getString(R.string.place_order_failed));
		}
	}
}
