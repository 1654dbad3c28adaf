/*
 * Handles the results of purchase-order requests: order list, cancellation, payment by form, web
 * link or WeChat, refund with an optional image captcha, and left-ticket reports. Each request's
 * ID is kept in its own task-ID field, and both onDataParse and onHttpDownLoadDone route by
 * matching the incoming ID against those fields. onDataParse builds a fresh adapter for the
 * matched task and fills it from the XML or JSON body. onHttpDownLoadDone then reads that same
 * adapter, so the parse step must run first for a task. Results go back to the host through
 * PayListener callbacks, and the loading dialog is closed after each result except when a captcha
 * reply leads straight into a refund.
 */
package cn.jalvetix.trainfinder.controller.purchasing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Xml;

import cn.jalvetix.common.codec.Base64Util;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.OrderCacheUtil;
import cn.jalvetix.common.util.OrderCacheUtil.OrderCacheListener;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.controller.train.config.ConfigManager;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.model.item.PurOrderItem;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.param.PurRefundOrderListParams;
import cn.jalvetix.trainfinder.model.param.PurTicketLeftOverParams;
import cn.jalvetix.trainfinder.model.parser.BasicParser;
import cn.jalvetix.trainfinder.model.parser.PurCancelOrderParser;
import cn.jalvetix.trainfinder.model.parser.PurOrderListParser;
import cn.jalvetix.trainfinder.model.parser.PurPayOrderParser;
import cn.jalvetix.trainfinder.model.parser.PurRefundGetVerifyCodeOrderParser;
import cn.jalvetix.trainfinder.model.parser.PurRefundTruelyOrderParser;
import cn.jalvetix.trainfinder.model.parser.RefundPolicyParser;
import cn.jalvetix.trainfinder.model.parser.adapter.BasicAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.GetWeixinPrePayInfoAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.GetWeixinPrePayInfoAdapter.WeixinPrePayInfo;
import cn.jalvetix.trainfinder.model.parser.adapter.PurCancelOrderAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurOrderListAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurPayOrderAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurPayOrderWebAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurRefundGetVerifyCodeOrderAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurRefundSubmitVerifyCodeOrderAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurRefundTruelyOrderAdapter;
import cn.jalvetix.trainfinder.presenter.purchasing.ActionRequest;
import cn.jalvetix.trainfinder.service.BulletinService;
import cn.jalvetix.trainfinder.service.ServiceLocator;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.view.purchasing.PayListener;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeRegion;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.util.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PurGetOrderListControl extends BaseControl implements ActionRequest, ControlEvents.ActivityListener,
		ControlEvents.RequestListener {
	/**
	 * Each adapter is replaced by onDataParse on every matching reply and read afterwards by
	 * onHttpDownLoadDone; before its first reply it is null.
	 */
	private PurOrderListAdapter orderListAdapter;
	private PurCancelOrderAdapter cancelOrderAdapter;
	private PurPayOrderAdapter payOrderAdapter;
	private PurPayOrderWebAdapter payOrderWebAdapter;
	private PurRefundGetVerifyCodeOrderAdapter refundVerifyCodeAdapter;
	private PurRefundSubmitVerifyCodeOrderAdapter refundSubmitAdapter;
	private PurRefundTruelyOrderAdapter refundTruelyAdapter;

	private GetWeixinPrePayInfoAdapter weixinPrePayAdapter;
	private BasicAdapter basicAdapter;
	private BulletinService bulletinService;
	/**
	 * Sent as they stand by refund().
	 */
	private String seqNo;
	private String orderNo;
	/**
	 * Task IDs start at -1, which means no request of that kind has been recorded yet.
	 */
	private int reportLeftTicketTaskId = -1;
	private int orderListTaskId = -1;
	private int cancelTaskId = -1;
	private int payTaskId = -1;
	private int payWebTaskId = -1;
	private int imageCodeTaskId = -1;
	private int weixinTaskId = -1;
	private int refundTaskId = -1;
	private int imageCodeRegionTaskId = -1;
	private int refundSubmitTaskId = -1;
	private PayListener payListener;
	/**
	 * Chooses the path payOrder() repeats: true after a form-pay reply, false after a web-pay
	 * reply.
	 */
	private boolean isForm = true;

	/**
	 * Targets for images from the region captcha request; either may be null and is then skipped.
	 */
	private TFVerifyCodeRegion verifyRegion = null;
	private TFVerifyCodeView verifyView = null;
	private int leftTicket;
	private PurOrderItem orderItem;
	/**
	 * Counts retries of the left-ticket report, capped at 3 in onHttpDownLoadDone.
	 */
	private int reportLeftticketRetryTimes;

	/**
	 * The host must implement PayListener, or the cast throws ClassCastException; the bulletin
	 * service is looked up under key 9.
	 */
	public PurGetOrderListControl(ControlHost host) {
		payListener = (PayListener) host;
		bulletinService = (BulletinService) ServiceLocator.getInstance()
				.getService(9);
	}

	/**
	 * Maps the configured codes to display items in config order, skipping unknown codes; a
	 * missing array gives an empty list. Example: ["WEIXIN","SDK","X"] yields two items, WEIXIN
	 * then SDK.
	 */
	@Override
	public List<TFParamItem> getBankList() {
		String[] bankListArr = ConfigManager
				.getStringArray("pur_submit_success_page_bank_list_bank_array");
		LogUtil.debug("PurGetOrderListControl", "getBankList()-- bankListArr is "
				+ Arrays.toString(bankListArr));
		List<TFParamItem> list = new ArrayList<TFParamItem>();
		if (null != bankListArr) {
			for (String str : bankListArr) {
				if ("SDK".equals(str)) {
					list.add(new TFParamItem("SDK", "支付宝", "SDK"));
				} else if ("WEB".equals(str)) {
					list.add(new TFParamItem("WEB", "支付宝（wap）", "WEB"));
				} else if ("WEIXIN".equals(str)) {
					list.add(new TFParamItem("WEIXIN", "微信", "WEIXIN"));
				}
			}
		}
		return list;
	}

	/**
	 * 退票
	 */
	public void refund() {
		// The dialog stays up until the refund reply reaches onHttpDownLoadDone, which dismisses
		// it.
		showLoadingDialog("正在退票");
		refundTaskId = bulletinService.request(new PurRefundOrderListParams(seqNo, orderNo), this, this);
	}

	/**
	 * Repeats the last payment path without a new request, using the adapter that the last pay or
	 * web-pay reply left. It needs such a reply first.
	 */
	@Override
	public void payOrder() {
		if (isForm) {
			String formString = payOrderAdapter.getFormString();
			payByForm(formString);
		} else {
			String urlString = payOrderWebAdapter.getUrlString();
			LogUtil.debug("PurGetOrderListControl", "mPayOrderWEBServiceTaskID:urlString=" + urlString);
			if (null != urlString) {
				try {
					// The web-pay URL arrives URL-encoded and is decoded as UTF-8 before it is
					// handed to the host; if decoding fails, the exception is only printed and the
					// host gets no callback.
					payListener.onPayOrderResult(true, URLDecoder.decode(urlString, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onHttpDownLoadDone(int taskID, String result) {
		LogUtil.debug("PurGetOrderListControl", "taskId " + taskID);
		if (taskID == reportLeftTicketTaskId) {
			if ("Success".equals(result)) {
				if ("0".equals(this.basicAdapter.getCode())) {
					LogUtil.info("PurGetOrderListControl", "Report left ticket successfully");
				} else {
					LogUtil.debug("PurGetOrderListControl", "Fail to report left ticket "
							+ basicAdapter.getErrorDescription() + " mRetrySeatLeftTimes : "
							+ reportLeftticketRetryTimes);
					// The counter starts at 0, so values 0, 1 and 2 each allow one more report: at
					// most three retries after the first attempt. The new ID replaces
					// reportLeftTicketTaskId so that its reply lands here again.
					if (reportLeftticketRetryTimes < 3) {
						reportLeftTicketTaskId = bulletinService.request(
								new PurTicketLeftOverParams(this.orderItem.seq_no, String.valueOf(leftTicket)), this, this);
						reportLeftticketRetryTimes++;
					}
				}
			} else {
				LogUtil.debug("PurGetOrderListControl", "Fail to report left ticket " + result
						+ " mRetrySeatLeftTimes : " + reportLeftticketRetryTimes);
				// A parse failure takes the same retry path as a non-zero code, reusing
				// orderItem.seq_no and leftTicket.
				if (reportLeftticketRetryTimes < 3) {
					reportLeftTicketTaskId = bulletinService.request(
							new PurTicketLeftOverParams(this.orderItem.seq_no, String.valueOf(leftTicket)), this, this);
					reportLeftticketRetryTimes++;
				}
			}
		} else if (taskID == orderListTaskId) {
			if ("Success".equals(result)) {
				// Code "0" means success in each server reply handled here; any other code passes
				// the server's own message to the host.
				if ("0".equals(orderListAdapter.getCode())) {
					payListener.onOrderListResult(true, orderListAdapter.getList(), null);
				} else {
					payListener.onOrderListResult(false, null, orderListAdapter.getErrorDescription());
				}
			} else {
				payListener.onOrderListResult(false, null, "获取订单失败");
			}
		} else if (taskID == cancelTaskId) {
			if ("Success".equals(result)) {
				if ("0".equals(cancelOrderAdapter.getCode())) {
					payListener.onCancelOrderResult(true, "订单取消成功");
				} else {
					payListener.onCancelOrderResult(false, cancelOrderAdapter.getErrorDescription());
				}
			} else {
				payListener.onCancelOrderResult(false, "取消订单失败");
			}
		} else if (taskID == payTaskId) {
			// Set before the result is checked, so a later payOrder() follows the form path even
			// when this reply failed.
			isForm = true;
			if ("Success".equals(result)) {
				if ("0".equals(payOrderAdapter.getCode())) {

					String formString = payOrderAdapter.getFormString();
					payByForm(formString);
				} else if ("2008".equals(payOrderAdapter.getCode())) {
					payListener.onPayRejected(payOrderAdapter.getErrorDescription());
				} else {
					payListener.onPayOrderResult(false, payOrderAdapter.getErrorDescription());
				}
			} else {
				payListener.onPayOrderResult(false, "提交订单失败");
			}
		} else if (taskID == payWebTaskId) {
			// Set before the result is checked, so a later payOrder() reuses the web URL path.
			isForm = false;
			if ("Success".equals(result)) {
				if ("0".equals(payOrderWebAdapter.getCode())) {
					String urlString = payOrderWebAdapter.getUrlString();
					LogUtil.debug("PurGetOrderListControl", "mPayOrderWEBServiceTaskID:urlString=" + urlString);
					if (null != urlString) {
						try {
							payListener.onPayOrderResult(true, URLDecoder.decode(urlString, "UTF-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if ("2008".equals(payOrderWebAdapter.getCode())) {
					payListener.onPayRejected(payOrderWebAdapter.getErrorDescription());
				} else {
					payListener.onPayOrderResult(false, payOrderWebAdapter.getErrorDescription());
				}
			} else {
				payListener.onPayOrderResult(false, "支付订单失败");
			}
		} else if (taskID == imageCodeTaskId || taskID == imageCodeRegionTaskId) {
			if ("Success".equals(result)) {
				if ("0".equals(refundVerifyCodeAdapter.getCode())) {
					// Any isNeed other than "true" means no captcha is required, so the refund is
					// sent at once.
					if (refundVerifyCodeAdapter.isNeed != null && "true".equals(refundVerifyCodeAdapter.isNeed)) {
						try {
							// The Base64 captcha is decoded and copied twice: as bytes for the
							// image stream, and as characters for the size and format checks
							// below.
							InputStream inputStream = new ByteArrayInputStream(Base64Util.decode(refundVerifyCodeAdapter.captcha.getBytes()));
							StringBuilder stringBuilder = new StringBuilder();
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
							int readSize = 0;
							byte[] readBuffer = new byte[4096];
							while ((readSize = inputStream.read(readBuffer)) != -1) {
								stringBuilder.append(new String(readBuffer, 0, readSize));
								outputStream.write(readBuffer, 0, readSize);
							}
							ByteArrayInputStream byteInputStream = new ByteArrayInputStream(outputStream.toByteArray());

							String imgCharString = stringBuilder.toString();
							LogUtil.debug("PurGetOrderListControl", "imgString=" + imgCharString);

							// Decoded text of 300 characters or fewer is treated as no image; for
							// example, a body decoding to 250 characters goes to the failure
							// callback.
							if (null != byteInputStream && (imgCharString.length() > 300)) {
								// Unless the config flag is "N", the GIF choice for later captcha
								// images is set by whether the decoded text contains "GIF".
								if (!"N".equals(ConfigManager.getString("rand_code_is_open_auto_rand_gif_png_img_char"))) {
									if (stringBuilder.toString().contains("GIF")) {
										TrainOrderSession.setUseGifRandCodeImg(true);
									} else {
										TrainOrderSession.setUseGifRandCodeImg(false);
									}
								}
								if (taskID == this.imageCodeTaskId) {
									payListener.onVerifyCodeResult(true, refundVerifyCodeAdapter.isNeed, byteInputStream);
								} else {
									if (null != verifyView) {
										verifyView.setCodeImage(byteInputStream);
									}
									if (null != verifyRegion) {
										verifyRegion.setCodeImage(byteInputStream);
									}
								}
							} else {
								payListener.onVerifyCodeResult(false, "获取验证码失败！", null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							payListener.onVerifyCodeResult(false, "获取验证码失败！", null);
						}
					} else {
						// The return skips the dismissLoadingDialog at the end, so the dialog that
						// refund() just opened stays up until the refund reply arrives.
						refund();
						return;
					}
				} else {
					payListener.onVerifyCodeResult(false, refundVerifyCodeAdapter.getErrorDescription(), null);
				}
			} else {
				payListener.onVerifyCodeResult(false, "获取验证码失败！", null);
			}
		} else if (taskID == refundSubmitTaskId) {
			if ("Success".equals(result)) {
				if ("0".equals(this.refundSubmitAdapter.getCode())) {
					// The host receives refund and fee joined by ';'; for example, a refund of
					// 95.0 and a fee of 5.0 give "95.0;5.0".
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(refundSubmitAdapter.refund).append(";");
					stringBuilder.append(refundSubmitAdapter.fee);
					payListener.onRefundFeeResult(true, stringBuilder.toString());
				} else {
					payListener.onRefundFeeResult(false, refundSubmitAdapter.getErrorDescription());
				}
			} else {
				payListener.onRefundFeeResult(false, "提交订单失败");
			}
		} else if (taskID == refundTaskId) {
			if ("Success".equals(result)) {
				if ("0".equals(this.refundTruelyAdapter.getCode())) {
					payListener.onRefundResult(true, "退票成功");
				} else {
					payListener.onRefundResult(false, refundTruelyAdapter.getErrorDescription());
				}
			} else {
				payListener.onRefundResult(false, "退票失败");
			}
		} else if (taskID == weixinTaskId) {
			if ("Success".equals(result)) {
				if ("0".equals(weixinPrePayAdapter.getCode())) {
					// On code 0 the pre-pay data goes to the WeChat SDK; failures show a dialog
					// here instead of a PayListener callback.
					sendWeixinPayRequest(weixinPrePayAdapter.getData());
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("支付失败");
					// The server's msg is shown when present; otherwise a generic network-error
					// text is shown.
					if (StringUtils.isNotEmpty(weixinPrePayAdapter.getMsg())) {
						builder.setMessage(weixinPrePayAdapter.getMsg());
					} else {
						builder.setMessage("网络错误，支付失败");
					}
					// The OK button only closes the dialog.
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.show();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("支付失败");
				builder.setMessage("网络错误，支付失败");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			}
		}
		// Runs after every branch, including task IDs that match none.
		dismissLoadingDialog();
	}

	/**
	 * Parses the body for the matched task into a new adapter and returns "Success", or null on
	 * failure or for an unknown ID. The "Success" marker matches what onHttpDownLoadDone tests
	 * for. A new adapter each time keeps fields from an earlier reply out of this one.
	 */
	@Override
	public String onDataParse(int taskID, InputStream inputStream) {
		if (reportLeftTicketTaskId == taskID) {
			basicAdapter = new BasicAdapter<>();
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, new BasicParser(basicAdapter));
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (orderListTaskId == taskID) {
			orderListAdapter = new PurOrderListAdapter();
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, new PurOrderListParser(orderListAdapter));
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (cancelTaskId == taskID) {
			cancelOrderAdapter = new PurCancelOrderAdapter();
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, new PurCancelOrderParser(cancelOrderAdapter));
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (payTaskId == taskID) {
			payOrderAdapter = new PurPayOrderAdapter();
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, new PurPayOrderParser(payOrderAdapter));
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (payWebTaskId == taskID) {
			payOrderWebAdapter = new PurPayOrderWebAdapter();
			try {
				// The web-pay reply is JSON. code is required, and a missing one throws and
				// returns null; msg and url are read only when present.
				JSONObject jsonObject = new JSONObject(DateFormatUtil.streamToString(inputStream));
				payOrderWebAdapter.setCode(jsonObject.getString("code"));
				if (jsonObject.has("msg")) {
					payOrderWebAdapter.setErrorDescription(jsonObject.getString("msg"));
				}
				if (jsonObject.has("url")) {
					payOrderWebAdapter.setUrlString(jsonObject.getString("url"));
				}
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else if (imageCodeTaskId == taskID || imageCodeRegionTaskId == taskID) {
			refundVerifyCodeAdapter = new PurRefundGetVerifyCodeOrderAdapter();
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new PurRefundGetVerifyCodeOrderParser(refundVerifyCodeAdapter));
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (refundSubmitTaskId == taskID) {
			refundSubmitAdapter = new PurRefundSubmitVerifyCodeOrderAdapter();
			try {
				// The refund-fee reply is parsed with the refund-policy parser into the submit
				// adapter.
				Xml.parse(inputStream, Xml.Encoding.UTF_8, new RefundPolicyParser(refundSubmitAdapter));
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (refundTaskId == taskID) {
			refundTruelyAdapter = new PurRefundTruelyOrderAdapter();
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, new PurRefundTruelyOrderParser(refundTruelyAdapter));
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (weixinTaskId == taskID) {
			String jsonString = DateFormatUtil.streamToString(inputStream);
			// An empty body returns null before Jackson runs.
			if (StringUtils.isEmpty(jsonString)) {
				return null;
			}
			ObjectMapper objectMapper = new ObjectMapper();
			// Unknown JSON fields are ignored, so extra server fields do not fail the parse.
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			try {
				weixinPrePayAdapter = objectMapper.readValue(jsonString, GetWeixinPrePayInfoAdapter.class);
				return "Success";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Builds a WeChat PayReq from the pre-pay fields and hands it to an API object created for the
	 * app ID the server supplied; no payment result is returned here.
	 */
	private void sendWeixinPayRequest(WeixinPrePayInfo prepayInfo) {
		IWXAPI api = WXAPIFactory.createWXAPI(context,
				prepayInfo.getAppid());

		PayReq req = new PayReq();
		req.appId = prepayInfo.getAppid();
		req.prepayId = prepayInfo.getPrepayid();
		req.nonceStr = prepayInfo.getNoncestr();
		req.timeStamp = prepayInfo.getTimestamp();
		req.packageValue = prepayInfo.getPackageStr();
		req.partnerId = prepayInfo.getPartnerid();
		req.sign = prepayInfo.getSign();

		api.sendReq(req);
	}

	/**
	 * Hands the form to OrderCacheUtil. The request ends as soon as pay() returns and does not
	 * wait for the success callback.
	 */
	private void payByForm(String str) {
		// Only onPaySuccess reaches the host; the loading callbacks just log.
		OrderCacheUtil.getInstance().pay(context, new OrderCacheListener() {

			@Override
			public void onShowLoading() {
				LogUtil.debug("PurGetOrderListControl", "OnPayListener():showLoading()");
			}

			@Override
			public void onEndLoading() {
				LogUtil.debug("PurGetOrderListControl", "OnPayListener():endLoading()");
			}

			@Override
			public void onPaySuccess() {
				payListener.onPaySucceeded();
				// Sends a paid notice for orderId through a new notifier, whose own callbacks
				// ignore the reply.
				PurNoticeIkaServerWhenPaiedUtils.create().notifyPaid(orderId);

			}
		}, str);
		finishRequest();
	}

	private String orderId;

	/**
	 * This object is its own download listener for requests made through the base class.
	 */
	@Override
	protected ControlEvents.RequestListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

	/**
	 * No action-list key is used.
	 */
	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}
}
