/*
 * Drives an order payment through a chain of network requests. pay stores the activity, listener
 * and order id and asks for payment channels. Those channels are filtered against
 * Constants.SUPPORT_CHANNEL, and the one with the lowest non-negative priority is used to request
 * payment information. Each request's task id is kept, so onDataParse, which parses the XML reply
 * into an adapter, and onHttpDownLoadDone, which acts on it, can tell the replies apart. For
 * channel "3" and for the getAlipayInfo requests, the parsed content goes to MobileSecurePayer,
 * whose result reaches mHandler and ends in payComplete or a failure dialog.
 */
package cn.jalvetix.commen.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jalvetix.common.alipay.BaseHelper;
import cn.jalvetix.common.alipay.MobileSecurePayHelper;
import cn.jalvetix.common.alipay.MobileSecurePayer;
import cn.jalvetix.common.alipay.ResultChecker;
import cn.jalvetix.common.util.Constants;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.item.FlightOrderItem;
import cn.jalvetix.trainfinder.model.param.CFGetPaymentInformationParam;
import cn.jalvetix.trainfinder.model.param.CFPaymentChannelParam;
import cn.jalvetix.trainfinder.model.param.TFPaymentAlipayParam;
import cn.jalvetix.trainfinder.model.parser.CFPaymengInformationParser;
import cn.jalvetix.trainfinder.model.parser.CFPaymentChannelParser;
import cn.jalvetix.trainfinder.model.parser.FlightAlipayContentParser;
import cn.jalvetix.trainfinder.model.parser.adapter.Channel;
import cn.jalvetix.trainfinder.model.parser.adapter.ChannelAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PaymentAdapter;
import cn.jalvetix.trainfinder.service.BasicSimpleService;
import cn.jalvetix.trainfinder.service.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.xml.sax.SAXException;

public class PaymentUtil implements NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {

	/**
	 * Builds a new object on every call, so task ids, adapters and the chosen channel are never
	 * shared between payments.
	 */
	public static PaymentUtil instance() {
		return new PaymentUtil();
	}
	
	private String tag = "PaymentUtil";
	
	private Activity mContext;
    private OnPayListener mListener;
    private TrainFinderApplication mApp;

    private BasicSimpleService alipayService;
    private ChannelAdapter channelAdapter;
    private BasicSimpleService channelService;
    private BasicSimpleService paymentService;
    
    private PaymentAdapter mPaymentAdapter;

    /**
     * -1 means the request has not been sent yet. The callbacks compare their taskId against these
     * fields to decide which branch runs.
     */
    private int mGetPaymentChannelTaskId = -1;
    private int mGetPaymentInformationTaskId = -1;
    private int mGetAlipayTaskId = -1;
    
    private String mOrderId;
    
    /**
     * Stays -1 until a payment-information reply succeeds with a code of "0" and a channel from
     * "0" to "3".
     */
    private int mPayChannel = -1; // 0-货到付款 1-网银 2-财付通 3-支付宝
    
    /**
     * Used as the fallback when the chosen channel is not in Constants.SUPPORT_CHANNEL.
     */
    private String mChannel = "1";
    
    private ProgressDialog mProgress = null;

	
	/**
	 * Sets the fields the later callbacks depend on (context, listener, order id) before the
	 * channel request starts the chain.
	 */
	public void pay(Activity context, OnPayListener listener, TrainFinderApplication application, String orderId) {
		
		this.mContext = context;
        this.mListener = listener;
        this.mApp = application;
        this.mOrderId = orderId;
		
		getPaymentChannel();
	}
	/**
	 * 获取支付宝支付信息
	 * @param context
	 * @param listener
	 * @param orderId
	 * @param totalPrice
	 * @param isResign 是否是改签，用于判断支付尾端文字显示
	 * @param expireTime
	 */
	public void getAlipayInfo(Activity context, OnPayListener listener,
			String orderId, String totalPrice, boolean isResign, String expireTime) {
		
		this.mContext = context;
        this.mListener = listener;
       
		// Each showLoading is paired with the endLoading call at the start of onHttpDownLoadDone.
		mListener.showLoading();
		
		if (alipayService == null) {
			alipayService = (BasicSimpleService) ServiceFactory.instant().createService(9);
		}
		
		String patDesc = "支付宝代付支付";
		if (isResign) {
			patDesc = "支付宝改签支付";
		}
		// The reply is parsed by the FlightAlipayContentParser branch of onDataParse into
		// mPaymentAdapter, and then aliPay is started.
		mGetAlipayTaskId = alipayService.getDataFromService(new TFPaymentAlipayParam("7", orderId, "3", totalPrice, expireTime, patDesc), this, this);
		
	}
	/**
	 * 机票支付宝支付
	 * @param context
	 * @param listener
	 * @param selectedFlightOrderItem
	 */
	public void getAlipayInfo(Activity context, OnPayListener listener, FlightOrderItem selectedFlightOrderItem) {
		
		this.mContext = context;
		this.mListener = listener;
		
		mListener.showLoading();
		
		if (alipayService == null) {
			alipayService = (BasicSimpleService) ServiceFactory.instant().createService(9);
		}
		
		String patDesc = "机票支付";
		// The flight variant always passes a fixed expire value of "1m" and takes the order id and
		// price from the item.
		mGetAlipayTaskId = alipayService.getDataFromService(new TFPaymentAlipayParam("6", selectedFlightOrderItem.orderId, "3", selectedFlightOrderItem.totalPrice, "1m", patDesc), this, this);
		
	}
	
	private void getPaymentChannel() {
		
		mListener.showLoading();
		
		if (channelService == null) {
			channelService = (BasicSimpleService) ServiceFactory.instant().createService(9);
		}
		
		// The reply goes through the mGetPaymentChannelTaskId branches, which fill channelAdapter
		// and then pick mChannel.
		mGetPaymentChannelTaskId = channelService.getDataFromService(new CFPaymentChannelParam("uid"), this, this);
	}

    private void getPayInformation() {
		
		mListener.showLoading();
		
		if (paymentService == null) {
			paymentService = (BasicSimpleService) ServiceFactory.instant().createService(9);
		}
        
        // mChannel here is the value chosen in onHttpDownLoadDone, or "1" if no supported channel
        // was found.
        mGetPaymentInformationTaskId = paymentService.getDataFromService(new CFGetPaymentInformationParam("uid", mOrderId, mChannel), this, this);
		
	}

    private void getPaymentChannelFailed() {
        
        
    }

    private void getPayInformationFailed() {

        // A toast appears only if parsing produced an error description. Otherwise a failure is
        // silent.
        if (mPaymentAdapter != null && mPaymentAdapter.getErrorDescription() != null) {
            Toast.makeText(mContext, mPaymentAdapter.getErrorDescription(), Toast.LENGTH_LONG).show();
        }
        
    }

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Runs for every reply, including one whose taskId matches none of the stored ids.
		mListener.endLoading();
		

        // result is what onDataParse returned: "Success" only when the XML parsed without an
        // IOException or SAXException, otherwise null.
        if (taskId == mGetPaymentChannelTaskId) {
            if ("Success".equals(result)) {
                if (channelAdapter.getCode().equals("0")) {

                    // 过滤不支持的支付方式
                    Iterator<Channel> changeList = channelAdapter.getList().iterator();
                    // Removing through the iterator keeps the loop valid while unsupported
                    // channels are dropped from the list.
                    while (changeList.hasNext()) {
                        boolean isSupport = false;
                        String channelId = changeList.next().getChannel();
						for (String s : Constants.SUPPORT_CHANNEL) {
							if (s.equals(channelId)) {
								isSupport = true;
								break;
							}
						}
                        if (!isSupport) {
                            changeList.remove();
                        }
					}
                    
                    // 得到优先级最高（值最小）的支付方式
                    int priority = 100;
                    // Keeps the smallest priority in the range 0 to 99, because the start value is
                    // 100. For example, priorities 5, 2 and -1 choose the channel with 2. A
                    // non-numeric priority makes Integer.valueOf throw.
                    for (int i = 0; i < channelAdapter.size(); i++) {
                        Channel c = channelAdapter.get(i);
                        int temp = Integer.valueOf(c.getPriority());
                        if (temp > -1 && temp < priority) {
                            priority = temp;
                            mChannel = c.getChannel();
                        }
                    }
                    
                    // If no channel passed the priority test, mChannel keeps its earlier value.
                    // This check falls back to "1" when that value is not supported.
                    boolean isSupport = false;
    				for (String s : Constants.SUPPORT_CHANNEL) {
    					if (s.equals(mChannel)) {
    						isSupport = true;
    					}
    				}
                    if (!isSupport) {
                    	mChannel = "1";
                    }
            		
                    // The payment-information request is sent only on this success path.
                    getPayInformation();
                    
                }
                else {
                    getPaymentChannelFailed();
                }
            }
            else {
                getPaymentChannelFailed();
            }
        }
        else if (taskId == mGetPaymentInformationTaskId) {
            if ("Success".equals(result)) {
                if (mPaymentAdapter.getCode().equals("0")) {
                    // Channel "0" completes at once, "3" starts Alipay, and "1" and "2" only
                    // record the channel. Any other value leaves mPayChannel at -1.
                    if (mChannel.equals("0")) {
                        mPayChannel = 0;
                        mListener.payComplete();
                    }
                    else if (mChannel.equals("1")) {
                        mPayChannel = 1;
                    }
                    else if (mChannel.equals("2")) {
                        mPayChannel = 2;
                    }
                    else if (mChannel.equals("3")) {
                        mPayChannel = 3;
                        aliPay();
                    }
                }
                else {
                    getPayInformationFailed();
                }
            }
            else {
                getPayInformationFailed();
            }
        }
        else if (taskId == mGetAlipayTaskId) {
        	String htmlForm = mPaymentAdapter.htmlForm;
            aliPay();
        }
		
	}

	/**
	 * Returns -1 until a payment-information reply has succeeded; see mPayChannel.
	 */
	public int getPayChannel() {
		return mPayChannel;
	}

	@Override
	public String onDataParse(int taskId,
                              InputStream is) {
		// null tells onHttpDownLoadDone that parsing failed. An unknown taskId also returns null.
		String result = null;
		
		if (taskId == mGetPaymentChannelTaskId) {
			channelAdapter = new ChannelAdapter();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new CFPaymentChannelParser(channelAdapter));
				result = "Success";
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (SAXException e) {
				e.printStackTrace();
			}
		}
		else if (taskId == mGetPaymentInformationTaskId) {
			// A new adapter per reply keeps values from an earlier reply out of this one.
			mPaymentAdapter = new PaymentAdapter();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new CFPaymengInformationParser(mPaymentAdapter));
				result = "Success";
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (SAXException e) {
				e.printStackTrace();
			}
		}
		else if (taskId == mGetAlipayTaskId) {

			// The Alipay reply shares mPaymentAdapter with the payment-information reply, so
			// whichever is parsed last replaces the other.
			mPaymentAdapter = new PaymentAdapter();
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, new FlightAlipayContentParser(mPaymentAdapter));
				result = "Success";
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (SAXException e) {
				e.printStackTrace();
			}
		}
		
		
		return result;
	}
	
	/**
	 * Payment starts only when detectMobile_sp returns true; otherwise this method does nothing.
	 * The result comes back to mHandler, whose case 1 matches the 1 passed to pay.
	 */
	private void aliPay() {
		try {
            // start the pay.
            MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);
            boolean isMobile_spExist = mspHelper.detectMobile_sp();

            if (isMobile_spExist) {
                // start pay for this order.
                MobileSecurePayer msp = new MobileSecurePayer();
                msp.pay(mPaymentAdapter.getArguments().getAlipayContent(), mHandler, 1,
                        mContext);
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any exception while detecting or starting the payment ends in this toast.
            Toast.makeText(mContext, "联接服务失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Clearing the field after dismissing makes a repeat call do nothing.
     */
    void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void gotoOrderSuccess() {
     	mListener.payComplete();
    }
    
    /*
     * set the payment handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {
                        closeProgress();
                        
                        try {
                            String memo = "memo=";
                            String resultStatus = "resultStatus={";
                            // For a string such as resultStatus={9000};memo={paid};result={...},
                            // resultStatus becomes 9000, taken between "resultStatus={" and
                            // "};memo=". memo becomes {paid}, taken from after "memo=" up to
                            // ";result=", with its braces kept.
                            int imemoStart = strRet.indexOf(resultStatus);
                            imemoStart += resultStatus.length();
                            int imemoEnd = strRet.indexOf("};memo=");
                            resultStatus = strRet.substring(imemoStart, imemoEnd);
                            imemoStart = strRet.indexOf("memo=");
                            imemoStart += memo.length();
                            imemoEnd = strRet.indexOf(";result=");
                            memo = strRet.substring(imemoStart, imemoEnd);
                            ResultChecker resultChecker = new ResultChecker(strRet);
                            // 处理交易成功或失败的结果
                            if ("9000".equals(resultStatus) && "true".equalsIgnoreCase(resultChecker.getSuccess())) 
                               {
                                // 弹出Toast，显示一下memo
                                if (memo.length() > 2) {
                                        // The length check above skips a memo that is only its
                                        // braces, "{}".
                                        Toast.makeText(mContext, memo, Toast.LENGTH_LONG).show(); 
                                    }

                                gotoOrderSuccess();
                            }
                            else {
                            	
                                    // Shown when the status is not 9000 or ResultChecker does not
                                    // report "true".
                                    BaseHelper.showDialog(mContext, "提示", "您的订单支付失败。", android.R.drawable.ic_dialog_alert);
                              
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // If a marker is missing, indexOf returns -1 and substring throws, so
                            // the raw result string is shown instead.
                            BaseHelper.showDialog(mContext, "提示", strRet, 2130837507);
                        }
                        
                        break;
                    }
                    default:
                        break;
                }
                
                // The base handler is called for every message, including what values other than
                // 1.
                super.handleMessage(msg);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * showLoading comes before each request and endLoading on each reply. payComplete follows
     * channel "0" or a successful Alipay result.
     */
    public interface OnPayListener {
        public void showLoading();
        
        public void endLoading();
        
        public void payComplete();
    }
    
   static public class AlixOnCancelListener implements DialogInterface.OnCancelListener {
       Activity mcontext;
       
       public AlixOnCancelListener(Activity context) {
           mcontext = context;
       }

       @Override
       public void onCancel(DialogInterface dialog) {
           // Cancelling the dialog is turned into a back-key press on the activity, with a null
           // event.
           mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
       }
   }
}
