/*
 * Presents the 12306 login screen and runs the login through asynchronous TrainJsEngine script
 * calls. TrainOrderSession.isJsUseMobile picks one of two modes. In the default mode a verify code
 * image is fetched into verifyCodeRegion, and the code the user selects there is sent with the
 * credentials. In mobile mode the code area is hidden and an empty code is sent. Each async call
 * is paired with a private ResponseCallback subclass whose succeed, fail and occurException paths
 * update the login button, the code region or the loading dialog. View setup reads the stored
 * name, password and remember-password flag from the sp_user_config preferences, and the login and
 * toggle paths write them.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvetix.common.codec.Base64Utils;
import cn.jalvetix.common.umeng.UmengAnalytics;
import cn.jalvetix.common.util.AppContext;
import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.widget.ConfirmDialog;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeRegion;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeView;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.GetLoginVerifyCodeResponse;
import com.jalvetix.train12306.response.LoginResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.train12306.response.VerifyCodeResponse;
import com.jalvetix.trainPlatform.domain.TFUserItem;
import com.jalvetix.util.StringUtils;

/**
 * createPresenter returns null, so the base class gets no presenter and every request here goes
 * straight to TrainJsEngine.
 */
public class LoginFragment extends BaseFragment<BasePresenter> implements View.OnClickListener {

    /**
     * Shows the image verify code in the default mode and is hidden in mobile mode; its
     * getSelectVerifyCode gives the code that LoginAction receives.
     */
    private TFVerifyCodeRegion verifyCodeRegion;
    /**
     * Hidden right after setup; its refresh callback re-fetches a code, and its select callback
     * only writes selectedVerifyCode.
     */
    private TFVerifyCodeView verifyCodeView;

    private EditText userNameText;
    private EditText passwordText;
    private EditText verifyText;
    private Button loginButton;
    private Button savePasswordButton;
    /**
     * Holds the last non-empty selection from verifyCodeView, or null after an empty or null one.
     */
    private String selectedVerifyCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against
        // container.
        View rootView = inflater.inflate(R.layout.tf_login_activity, null);

        // views
        initViews(rootView);

        // Only the default mode requests the first code image here. initViews must have run first
        // because the callback writes to verifyCodeRegion and loginButton.
        if (!TrainOrderSession.isJsUseMobile(activity)) {
            this.verifyCodeRegion.showLoading();
            TrainJsEngine.getInstance().runAsync("GetLoginVerifyCodeBase64", new GetLoginVerifyCodeCallback(), new Object[0]);
        }

        return rootView;
    }

    private void initViews(View rootView) {
        onInitViews();

        ((TextView) rootView.findViewById(R.id.head_title)).setText(R.string.trainfinder2_login);
        rootView.findViewById(R.id.head_back_btn_parent_layout).setOnClickListener(this);

        verifyCodeRegion = (TFVerifyCodeRegion) rootView.findViewById(R.id.tf_login_verify_code_region);
        // A manual refresh repeats the initial fetch with a new GetLoginVerifyCodeCallback, so
        // success, failure and the exception fallback behave the same as on first load.
        verifyCodeRegion.setRefreshCallback(new TFVerifyCodeView.RefreshCallback() {

            @Override
            public void onRefresh() {
                verifyCodeRegion.showLoading();
                TrainJsEngine.getInstance().runAsync("GetLoginVerifyCodeBase64", new GetLoginVerifyCodeCallback(), new Object[0]);
            }
        });
        if (TrainOrderSession.isJsUseMobile(activity)) {
            verifyCodeRegion.setVisibility(View.GONE);
        }

        verifyCodeView = (TFVerifyCodeView) rootView.findViewById(R.id.tf_login_verify_code);
        verifyCodeView.setVisibility(View.GONE);
        verifyCodeView.setOnClickListener(this);
        // Mobile mode expects a numeric code and the default mode an image code.
        verifyCodeView.setMode(TrainOrderSession.isJsUseMobile(activity) ?
                TFVerifyCodeView.VerifyMode.NUMBER : TFVerifyCodeView.VerifyMode.IMAGE);
        verifyCodeView.setRefreshCallback(new TFVerifyCodeView.RefreshCallback() {

            @Override
            public void onRefresh() {
                verifyCodeView.showLoading();
                TrainJsEngine.getInstance().runAsync("GetLoginVerifyCodeBase64", new GetLoginVerifyCodeCallback(), new Object[0]);
            }
        });
        verifyCodeView.setSelectCallback(new TFVerifyCodeView.SelectCallback() {

            @Override
            public void onSelect(String selectCode) {
                if (selectCode != null && selectCode.length() > 0) {
                    selectedVerifyCode = selectCode;
                } else {
                    selectedVerifyCode = null;
                }
            }
        });

        View usernameView = rootView.findViewById(R.id.user_name_layout);

        userNameText = (EditText) rootView.findViewById(R.id.username_text);
        // The key_block_username intent extra locks the username field and removes its background,
        // so a name prefilled from preferences below cannot be changed.
        if (getActivity().getIntent().getBooleanExtra("key_block_username", false)) {
            userNameText.setEnabled(false);
            usernameView.setBackgroundResource(0);
        }

        passwordText = (EditText) rootView.findViewById(R.id.password_text);

        verifyText = (EditText) rootView.findViewById(R.id.verify_text);
        // In the default mode the typed-code field only shows a hint and is disabled, because the
        // code comes from the image region.
        if (!TrainOrderSession.isJsUseMobile(activity)) {
            verifyText.setHint(R.string.trainfinder_web_verify_code_hint);
            verifyText.setEnabled(false);
        }

        loginButton = (Button) rootView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        LinearLayout verifyLayout = (LinearLayout) rootView.findViewById(R.id.verify_layout);
        // In mobile mode the verify row is hidden and login is enabled at once. In the default
        // mode the button's enabled state is later set by the verify code callbacks.
        if (TrainOrderSession.isJsUseMobile(activity)) {
            verifyLayout.setVisibility(View.GONE);
            loginButton.setEnabled(true);
        }

        rootView.findViewById(R.id.textView_login_register_12306).setOnClickListener(this);

        // 记住密码部分
        savePasswordButton = (Button)rootView.findViewById(R.id.login_user_save_password_button);
        savePasswordButton.setOnClickListener(this);

        SharedPreferences sp = activity.getSharedPreferences("sp_user_config", 0);
        String loginName = sp.getString("tag_user_login_name", null);
        String loginPwd = sp.getString("tag_user_password", null);

        // On the first run the remember-password flag is created as true, so a fresh install
        // starts with remembering turned on.
        if (!sp.contains("key_is_save_login_password")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("key_is_save_login_password", true);
            editor.commit();
        }

        // With the flag on, the stored name and password are both prefilled. With it off, only the
        // name is prefilled and the button shows the unsaved state.
        if (sp.getBoolean("key_is_save_login_password", false)) {
            if (loginName != null) {
                userNameText.setText(loginName);
            }
            if (loginPwd != null) {
                passwordText.setText(loginPwd);
            }

            savePasswordButton.setBackgroundResource(
                    R.drawable.trainfinder_button_bg_login_user_save_password_save);
        } else {
            if (loginName != null) {
                userNameText.setText(loginName);
            }
            savePasswordButton.setBackgroundResource(
                    R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
        }

        // 首次登录，显示政策协议
        if (sp.getBoolean("key_has_login_successed", false)) {
            rootView.findViewById(R.id.login_user_license_button).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.login_user_license_button).setOnClickListener(this);
        }


        // 添加用户许可协议点击
        rootView.findViewById(R.id.user_agreement_text)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(activity, TFUserAgreementActivity.class));
                    }
                });

        // 隐私政策声明
        rootView.findViewById(R.id.privacy_policy_text).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(activity, TFPrivacyPolicyActivity.class));
                    }
                });
    }

    private void onInitViews() {
        // empty
    }

    // 是否保存密码
    private void toggleSavePassword(){
    	SharedPreferences sp = activity.getSharedPreferences("sp_user_config", 0);
    	SharedPreferences.Editor editor = sp.edit();
    	if(sp.getBoolean("key_is_save_login_password", false)){
    		savePasswordButton.setBackgroundResource(
    				R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
    		editor.putBoolean("key_is_save_login_password", false);
    		ToastUtil.showInfo(activity, getString(R.string.trainfinder2_tips_login_unsave_password));;
    	}else{
    		savePasswordButton.setBackgroundResource(
    				R.drawable.trainfinder_button_bg_login_user_save_password_save);
    		editor.putBoolean("key_is_save_login_password", true);
    		ToastUtil.showInfo(activity, getString(R.string.trainfinder2_tips_login_save_password));;
    	}
    	editor.commit();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back_btn_parent_layout:
                activity.finish();
                break;

            case R.id.login_button:
            	
                // 如果不是手机认证模式
                if (!TrainOrderSession.isJsUseMobile(activity)) {
                    loginWithVerifyCode();
                } else {
                    // 手机认证模式
                    loginWithoutVerifyCode();
                }

                break;

            case R.id.textView_login_register_12306:
                try {
                    // Opens the 12306 registration page with ACTION_VIEW. If no activity can
                    // handle the intent, the exception is caught and printed, and the screen stays
                    // as it is.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://kyfw.12306.cn/otn/regist/init"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.login_user_license_button:
            	showLicenseNotice();
                break;
                
            case R.id.login_user_save_password_button:
            	toggleSavePassword();
            	break;
        }
    }

    /**
     * Tests the first three bytes for the GIF signature. Callers reach it only with at least 300
     * bytes, so the indexes stay in range.
     */
    private boolean isGifData(byte[] bytes) {
        return bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F';
    }

    /**
     * Handles the GetLoginVerifyCodeBase64 result. If that call throws, it falls back to the
     * getLoginVerifyCodeImg script, whose raw-byte result goes to VerifyCodeCallback.
     */
    private class GetLoginVerifyCodeCallback extends ResponseCallback<GetLoginVerifyCodeResponse> {

        @Override
        public void fail(GetLoginVerifyCodeResponse response) {
            onGetVerifyCodeFailed(response);
        }

        @Override
        public void succeed(GetLoginVerifyCodeResponse response) {
            onGetVerifyCodeSucceed(response);
        }

        @Override
        public void occurException(Exception e) {
            LogUtil.debug("TFLoginFragment", "occurException() -- start");
            // The region is first marked failed, then switched back to loading while the fallback
            // request runs.
            loginButton.setEnabled(false);
            verifyCodeRegion.showFailure();
            verifyCodeRegion.showLoading();
            TrainJsEngine.getInstance().runAsync("getLoginVerifyCodeImg", new VerifyCodeCallback(), new Object[0]);
        }

        public void onGetVerifyCodeSucceed(GetLoginVerifyCodeResponse rsp) {
            LogUtil.debug("TFLoginFragment", "succeed() -- start");
            byte[] vdata;
            // The button is enabled first and disabled again below if the decoded payload is
            // rejected.
            loginButton.setEnabled(true);

            vdata = Base64Utils.decode(rsp.verifyCodeBase64);
            // Null data or fewer than 300 decoded bytes counts as a failed fetch. For example, a
            // 120-byte payload disables login and shows failure, while a 2000-byte one is
            // displayed.
            if (vdata == null || vdata.length < 300) {
                loginButton.setEnabled(false);
                verifyCodeRegion.showFailure();
            } else {
                // Each accepted image overwrites the GIF flag in TrainOrderSession, so the flag
                // describes the most recent code image.
                if (isGifData(vdata)) {
                    TrainOrderSession.setUseGifRandCodeImg(true);
                } else {
                    TrainOrderSession.setUseGifRandCodeImg(false);
                }
                verifyCodeRegion.setImageData(vdata);
            }
        }

        public void onGetVerifyCodeFailed(GetLoginVerifyCodeResponse rsp) {
            LogUtil.debug("TFLoginFragment", "fail() -- start");
            loginButton.setEnabled(false);
            verifyCodeRegion.showFailure();
        }
    }

    /**
     * Handles the raw-image fallback. Unlike the base64 path, an exception here ends the chain
     * with a toast and does not retry.
     */
    private class VerifyCodeCallback extends ResponseCallback<VerifyCodeResponse> {

        @Override
        public void fail(VerifyCodeResponse response) {
            onVerifyCodeFailed(response);
        }

        @Override
        public void succeed(VerifyCodeResponse response) {
            onVerifyCodeSucceed(response);
        }

        @Override
        public void occurException(Exception e) {
            LogUtil.debug("TFLoginFragment", "occurException() -- start");
            loginButton.setEnabled(false);
            verifyCodeRegion.showFailure();
            ToastUtil.showInfo(activity,
                    activity.getResources().getString(R.string.trainfinder_web_verify_code_occur_exception_msg));
        }

        public void onVerifyCodeSucceed(VerifyCodeResponse rsp) {
            LogUtil.debug("TFLoginFragment", "succeed() -- start");
            byte[] vdata;

            loginButton.setEnabled(true);

            vdata = rsp.data;

            // Applies the same 300-byte acceptance rule and GIF recording as the base64 path, but
            // to the bytes as returned.
            if (vdata == null || vdata.length < 300) {
                loginButton.setEnabled(false);
                verifyCodeRegion.showFailure();
            } else {
                if (isGifData(vdata)) {
                    TrainOrderSession.setUseGifRandCodeImg(true);
                } else {
                    TrainOrderSession.setUseGifRandCodeImg(false);
                }
                verifyCodeRegion.setImageData(vdata);
            }
        }

        public void onVerifyCodeFailed(VerifyCodeResponse rsp) {
            LogUtil.debug("TFLoginFragment", "fail() -- start");
            loginButton.setEnabled(false);
            verifyCodeRegion.showFailure();
        }
    }

    /**
     * Checks name, password and selected code, then queues LoginAction with all three. Preferences
     * are written right after the call is queued, before its result arrives, so the name is stored
     * even if the login fails.
     */
    private void loginWithVerifyCode() {
        Editable username = userNameText.getText();
        Editable password = passwordText.getText();
        String verifycode = null;

        if (TrainOrderSession.isJsUseMobile(activity)) {
            verifycode = String.valueOf(verifyText.getText());
        } else {
            verifycode = verifyCodeRegion.getSelectVerifyCode();
        }

        // If any of the three values is null or empty, only a warning is shown: no request is sent
        // and nothing is saved.
        if (username == null || username.length() <= 0
                || password == null || password.length() <= 0
                || verifycode == null || verifycode.length() <= 0) {
            ToastUtil.showWarning(activity, getString(R.string.trainfinder2_tips_input_username_password_verifycode));
        } else {
            // waiting dialog
            showLoadingDialogWithMessage("正在登录");

            // start
            TrainJsEngine.getInstance().runAsync("LoginAction", new LoginCallback(),
                    new Object[]{username.toString(), password.toString(), verifycode.toString()});

            SharedPreferences sp = activity.getSharedPreferences("sp_user_config", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("tag_user_login_name", username.toString());
            // The password is stored only while remember-password is on. Otherwise any stored one
            // is removed, so turning the flag off takes effect at the next attempt.
            if (sp.getBoolean("key_is_save_login_password", false)) {
                editor.putString("tag_user_password", password.toString());
            } else {
                editor.remove("tag_user_password");
            }
            editor.commit();
        }
    }

    /**
     * Mobile-mode login. It follows the same flow as loginWithVerifyCode but passes an empty
     * string as the code, so LoginAction still gets three arguments.
     */
    private void loginWithoutVerifyCode() {
        Editable username = userNameText.getText();
        Editable password = passwordText.getText();

        if (username == null || username.length() <= 0
                || password == null || password.length() <= 0) {
            ToastUtil.showWarning(activity, getString(R.string.trainfinder2_tips_input_username_password));
        } else {
            // waiting dialog
            showLoadingDialogWithMessage("正在登录");

            // start
            TrainJsEngine.getInstance().runAsync("LoginAction",
                    new LoginCallback(), new Object[]{username.toString(), password.toString(), ""});

            SharedPreferences sp = activity.getSharedPreferences("sp_user_config", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("tag_user_login_name", username.toString());
            if (sp.getBoolean("key_is_save_login_password", false)) {
                editor.putString("tag_user_password", password.toString());
            } else {
                editor.remove("tag_user_password");
            }
            editor.commit();
        }
    }

    /**
     * Handles the LoginAction result. Every path first dismisses the loading dialog shown by the
     * login methods.
     */
    private class LoginCallback extends ResponseCallback<LoginResponse> {

        @Override
        public void fail(LoginResponse response) {
            onLoginFailed(response);
        }

        @Override
        public void succeed(LoginResponse response) {
            onLoginSucceed(response);
        }

        @Override
        public void occurException(Exception e) {
            LogUtil.debug("TFLoginFragment", "occurException() -- start");
            dismissLoadingDialog();
            ToastUtil.showWarning(activity, "登录失败");
        }

        public void onLoginSucceed(LoginResponse rsp) {
            LogUtil.debug("TFLoginFragment", "succeed() -- start");
            dismissLoadingDialog();

            // Clears any purchase-account user before installing the 12306 user.
            TrainOrderSession.setPurchaseUser((TFUserItem) null);

            TFUserItem user = new TFUserItem();

            LoginResponse.Data data = rsp.data;
            user.userName = data.loginName;
            // The password is read back from the field when the callback runs, not taken from the
            // response, so an edit made while the request was pending is what gets stored.
            user.password = passwordText.getText().toString();
            user.realName = data.realName;
            user.mobile = data.mobile;

            TrainOrderSession.setLoginUser(user);
            CacheUtils.setUser(user);
            // 换了账户，常用联系人按新账户重新取
            TrainOrderSession.setPassengerList(null);

            TrainOrderSession.saveLoginAccount(user.userName, user.password);

            // Stores the returned mobile under a key made of a fixed prefix plus the login name;
            // for user01 the key is that prefix followed by user01.
            AppContext.putString("key_sp_in_core",
                    "key_sp_register_mobile_pair_with_user_name" + TrainOrderSession.getLoginUser().userName,
                    data.mobile);

            Activity parent = activity;
            // Only a TFLoginFragActivity host is told about the success; any other host gets no
            // call.
            if (parent != null && parent instanceof TFLoginFragActivity) {
                ((TFLoginFragActivity) parent).onLoginSuccess();
            }

            SharedPreferences sp = activity.getSharedPreferences("sp_user_config", 0);
            SharedPreferences.Editor editor = sp.edit();
            // Recording a successful login hides the license notice button the next time initViews
            // runs.
            editor.putBoolean("key_has_login_successed", true);
            editor.commit();
        }

        /**
         * In the default mode a failed login requests a fresh code image and clears the typed-code
         * field. The server message is shown if it is non-empty, otherwise a generic failure text.
         */
        public void onLoginFailed(LoginResponse rsp) {
            LogUtil.debug("TFLoginFragment", "fail() -- start");
            dismissLoadingDialog();

            // get verifycode again
            if (!TrainOrderSession.isJsUseMobile(activity)) {
                TrainJsEngine.getInstance().runAsync("GetLoginVerifyCodeBase64", new GetLoginVerifyCodeCallback(), new Object[0]);
            }

            if (StringUtils.isNotEmpty(rsp.message)) {
                ToastUtil.showWarning(activity, rsp.message);
            } else {
                ToastUtil.showWarning(activity, "登录失败");
            }

            if (!TrainOrderSession.isJsUseMobile(activity)) {
                verifyText.setText("");
            }
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
    
    // 首次登录时，告知使用可能出现的问题
    private void showLicenseNotice(){
    	ConfirmDialog dlg = ConfirmDialog.create(activity, null, 
    			R.string.trainfinder2_tips_login_first_notice);
    	dlg.setButton(activity.getString(R.string.trainfinder2_sure), null);
    	dlg.show();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Page timing is reported under the simple class name and paired with onPageEnd in
        // onPause.
        UmengAnalytics.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengAnalytics.onPageEnd(getClass().getSimpleName());
    }

}
