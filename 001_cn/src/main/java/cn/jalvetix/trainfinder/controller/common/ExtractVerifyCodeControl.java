/*
 * Reads a verification code from a response stream whose request id matches, then passes it to the
 * hosting view. If the text is not an integer, the view gets an empty string instead. onDataParse
 * must run before onHttpDownLoadDone for the same id, since the second reads what the first
 * stored.
 */
package cn.jalvetix.trainfinder.controller.common;

import android.app.Activity;

import cn.jalvetix.trainfinder.control.page.ConfirmPresenter;
import cn.jalvetix.trainfinder.model.ControlEvents;
import cn.jalvetix.trainfinder.service.BulletinService;
import cn.jalvetix.trainfinder.service.ServiceLocator;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.ui.page.VerifyCodeListener;
import com.jalvetix.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

public class ExtractVerifyCodeControl implements ConfirmPresenter, ControlEvents.ActivityListener, ControlEvents.RequestListener {

	private VerifyCodeListener view;
	private int requestId = -1;
	private String verifyCode;
	private BulletinService service;
	
	/**
	 * The cast throws ClassCastException when the host is not a VerifyCodeListener.
	 */
	public ExtractVerifyCodeControl(ControlHost controlHost) {
		super();
		view = (VerifyCodeListener) controlHost;
		service = (BulletinService) ServiceLocator.getInstance().getService(9);
	}

	@Override
	public String onDataParse(int reqId, InputStream is) {
		if(reqId == requestId){
			try {
				verifyCode = StreamUtil.readAll(is);
			} catch (IOException e) {
				verifyCode = null;
			}
		}

		return null;
	}
		
	@Override
	public void onHttpDownLoadDone(int reqId, String result) {
		
		// A null verifyCode, from a failed read or no parse yet, means the view is not called at
		// all.
		if(reqId == requestId && verifyCode != null){
			String code = "";
			if(isNumeric(verifyCode)){
				code = verifyCode;
			}
			view.onVerifyCode(code);
		}
	}

	@Override
	public void setContextToControl(Activity activity) {
	}

	@Override
	public void setPageStatus(boolean visible) {
	}
	
	
	/**
	 * True when Integer.parseInt accepts the text: "0042" and "-7" pass, while "12a", "" and
	 * "9999999999" (beyond int range) fail.
	 */
	private static boolean isNumeric(String str) {		  
		boolean isNumber = true;
		try {
			Integer.parseInt(str);
		} catch (Exception e) {
			isNumber = false;
		}
		return isNumber; 
	}
}
