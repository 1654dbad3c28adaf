/*
 * Runs the account flows for login, registration, password reset and sending a verification code.
 * Each action shows a loading dialog, sends a params object through the user-system service with
 * this object as both response parser and result listener, and keeps the returned request id. When
 * a response arrives, onDataParse matches that id to pick an XML parser that fills a new adapter,
 * and returns "Success" or null. onHttpDownLoadDone then matches the id again, treats adapter code
 * "0" as success, reports to the view and dismisses the dialog. The auto-login and save-password
 * flags live in preference store key_sp_in_core.
 */
package cn.jalvetix.trainfinder.controller.purchasing;

import android.util.Xml;

import cn.jalvetix.common.util.CacheUtil;
import cn.jalvetix.common.util.SpUtil;
import cn.jalvetix.trainfinder.controller.train.BaseControl;
import cn.jalvetix.trainfinder.icontrol.purchasing.IPurUserSysControl;
import cn.jalvetix.trainfinder.ui.core.ControlHost;
import cn.jalvetix.trainfinder.iview.purchasing.PurCallback;
import cn.jalvetix.trainfinder.model.BaseModel;
import cn.jalvetix.trainfinder.model.item.TFUserItem;
import cn.jalvetix.trainfinder.model.param.PurSendVertiCodeParams;
import cn.jalvetix.trainfinder.model.param.PurUserLoginParams;
import cn.jalvetix.trainfinder.model.param.PurUserPwdResetParams;
import cn.jalvetix.trainfinder.model.param.PurUserRegisterParams;
import cn.jalvetix.trainfinder.model.parser.PurRegisterParser;
import cn.jalvetix.trainfinder.model.parser.PurSmsVerifyCodeParser;
import cn.jalvetix.trainfinder.model.parser.PurUserResetPasswordParser;
import cn.jalvetix.trainfinder.model.parser.PurUserSysParser;
import cn.jalvetix.trainfinder.model.parser.adapter.PurRegisterAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurSmsVerifyCodeAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurUserResetPasswordAdapter;
import cn.jalvetix.trainfinder.model.parser.adapter.PurUserSysAdapter;
import cn.jalvetix.trainfinder.service.PurUserSysService;
import cn.jalvetix.trainfinder.service.ServiceManager;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class PurUserSysControl extends BaseControl implements IPurUserSysControl, BaseModel.ResponseParser, BaseModel.ResultListener {

	private PurCallback view;
	private PurUserSysService requestService;
	private PurUserSysAdapter sysAdapter;
	private PurSmsVerifyCodeAdapter smsVerifyAdapter;
	private PurRegisterAdapter registerAdapter;
	private PurUserResetPasswordAdapter resetPasswordAdapter;
	/**
	 * Id of the latest request of each kind, or -1 before any. A later call of the same kind
	 * replaces the id, so a response to an earlier call no longer matches that branch.
	 */
	private int loginRequestId = -1;
	private int smsRequestId = -1;
	private int registerRequestId = -1;
	private int resetRequestId = -1;
	/**
	 * Credentials from the latest login call, written onto the parsed user once the login response
	 * reports success.
	 */
	private String userName = null;
	private String password = null;

	public PurUserSysControl(ControlHost requestManager) {
		// The ControlHost passed in must also implement PurCallback, or this cast throws.
		view = (PurCallback) requestManager;
		// Looks the service up by numeric key in the shared ServiceManager; the cast requires that
		// the service registered there is a PurUserSysService.
		requestService = (PurUserSysService) ServiceManager.getInstance().getService(9);
	}

	@Override
	protected String initActionHelperActionListKey() {
		return null;
	}

	@Override
	public void login(String telNo, String password) {
		showLoadingDialog("正在登录");
		// sendRequest returns the id that later routes this response in both callbacks. The
		// credentials are stored only after that call returns.
		loginRequestId = requestService.sendRequest(new PurUserLoginParams(
				CacheUtil.getBaseParam(), telNo, password), this, this);
		this.userName = telNo;
		this.password = password;
	}

	@Override
	public void register(String telNo,String password,String verificationCode) {
		showLoadingDialog();
		registerRequestId = requestService.sendRequest(new PurUserRegisterParams(CacheUtil.getBaseParam(),
				telNo, password,verificationCode,""), this, this);
	}

	@Override
	public void resetPassword(String mobile, String newPassword, String verifyCode) {
		showLoadingDialog();
		resetRequestId = requestService.sendRequest(new PurUserPwdResetParams(CacheUtil.getBaseParam(), mobile,
				newPassword, verifyCode), this, this);
		
	}
	
	@Override
	public void sendVerifyCode(String telNo, boolean needVoice) {
		showLoadingDialog();
		smsRequestId = requestService.sendRequest(new PurSendVertiCodeParams(CacheUtil
				.getBaseParam(), telNo, needVoice), this, this);

	}
	
	@Override
	public void setAutoLogin(boolean isAutoLogin) {
		SpUtil.putBoolean("key_sp_in_core",
				"key_pur_is_auto_login", isAutoLogin);
	}
	
	@Override
	public void setSavePasswords(boolean isSavePassword) {
		SpUtil.putBoolean("key_sp_in_core", "key_pur_is_save_passwords",
				isSavePassword);
		// Turning saving off also clears the password on the cached user, so getSavedUser then
		// returns the user without one.
		if (!isSavePassword) {
			TFUserItem user = CacheUtil.getUser();
			user.password = null;
			CacheUtil.saveUser(user);
		}
	}
	
	@Override
	public boolean isAutoLogin() {
		// Defaults to true when the flag has never been written; isSavePasswords uses the same
		// default.
		return SpUtil.getBoolean("key_sp_in_core",
				"key_pur_is_auto_login", true);
	}

	@Override
	public boolean isSavePasswords() {
		return SpUtil.getBoolean("key_sp_in_core",
				"key_pur_is_save_passwords", true);
	}
	
	@Override
	public TFUserItem getSavedUser() {
		return CacheUtil.getUser();
	}
	
	@Override
	public String onDataParse(int requestId, InputStream responseData) {
		// Each branch builds a new adapter before parsing, so the adapter holds only this
		// response's fields. onHttpDownLoadDone checks the "Success" marker in its login branch.
		if (loginRequestId == requestId) {
			sysAdapter = new PurUserSysAdapter();
			try {
				Xml.parse(responseData, Xml.Encoding.UTF_8, new PurUserSysParser(sysAdapter));
				return "Success";
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (SAXException e2) {
				e2.printStackTrace();
			}
		} else if (requestId == smsRequestId) {
			try {
				smsVerifyAdapter = new PurSmsVerifyCodeAdapter();
				Xml.parse(responseData, Xml.Encoding.UTF_8, new PurSmsVerifyCodeParser(
						smsVerifyAdapter));
				return "Success";
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (SAXException e2) {
				e2.printStackTrace();
			}
		} else if (requestId == registerRequestId) {
			try{
				registerAdapter = new PurRegisterAdapter();
				Xml.parse(responseData, Xml.Encoding.UTF_8, new PurRegisterParser(
						registerAdapter));
				return "Success";
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (requestId == resetRequestId) {
			try{
				resetPasswordAdapter = new PurUserResetPasswordAdapter();
				Xml.parse(responseData, Xml.Encoding.UTF_8, new PurUserResetPasswordParser(
						resetPasswordAdapter));
				return "Success";
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Null means the id matched no branch or parsing failed.
		return null;
	}

	@Override
	public void onHttpDownLoadDone(int requestId, String paresResult) {
		
		// Login succeeds only when parsing returned "Success" and the code is "0". A failed parse
		// gives a fixed message; any other code gives the adapter's error description.
		if (requestId == loginRequestId && null != sysAdapter) {
			if ("Success".equals(paresResult)) {
				if ("0".equals(sysAdapter.getCode())) {
					TFUserItem user = sysAdapter.getUser();
					user.userName = userName;
					user.password = password;
					// The user is cached with the phone number as userName and the password from
					// the login call.
					CacheUtil.saveUser(user);
					view.onLoginSuccess(sysAdapter.getUser());
				} else {
					view.onLoginFailed(sysAdapter.getErrorDescription());
				}
			} else {
				view.onLoginFailed("登陆失败！");
			}
		} else if (requestId == smsRequestId) {
			// The SMS, register and reset branches judge only their adapter's code, e.g. code "0"
			// gives the view true with a fixed message.
			if ("0".equals(smsVerifyAdapter.getCode())) {
				view.onVerifyCodeSent(true, "短信验证码已发送，请注意查收");
			} else {
				view
						.onVerifyCodeSent(false, smsVerifyAdapter.getErrorDescription());
			}
		}else if(requestId == registerRequestId){
			if ("0".equals(registerAdapter.getCode())) {
				view.onRegisterResult(true, "注册成功");
			} else {
				view.onRegisterResult(false, registerAdapter.getErrorDescription());
			}
		}else if(requestId == resetRequestId){
			if ("0".equals(resetPasswordAdapter.getCode())) {
				view.onResetPasswordResult(true, "密码重置成功");
			} else {
				view.onResetPasswordResult(false, resetPasswordAdapter.getErrorDescription());
			}
		}
		// Runs for every id, including one that matched no branch.
		dismissLoadingDialog();

	}
	

	@Override
	protected BaseModel.ResultListener initActionHelperOnHttpDownloadListener() {
		return this;
	}

}
