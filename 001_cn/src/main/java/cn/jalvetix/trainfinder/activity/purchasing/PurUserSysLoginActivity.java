/*
 * Drives a single screen that switches between four panels: login, a registration step guarded by
 * an image captcha, a second registration step with an SMS code, and a password reset. Each button
 * checks its inputs locally, then runs a named action on the TrainJsEngine singleton and reacts in
 * a ResponseCallback by toggling panels, starting an SMS countdown, or showing a toast. The shared
 * preferences file "sp_pur_user_config" keeps the last login name, the password and the
 * save-password flag, while TrainOrderSession holds the auto-login flag and, after a successful
 * login, the purchase user. The field pageMode records the current panel so the back button and
 * the header back view either return to login or close the screen. The captchaKey from the last
 * captcha load must be in place before the captcha is committed.
 */
package cn.jalvetix.trainfinder.activity.purchasing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.common.util.DateFormatUtil;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.TrainJsEngine;
import cn.jalvetix.trainfinder.activity.train.BaseActivity;
import cn.jalvetix.trainfinder.activity.train.TFPrivacyPolicyActivity;
import cn.jalvetix.trainfinder.activity.train.TFUserAgreementActivity;
import cn.jalvetix.trainfinder.icontrol.purchasing.IPurUserSysControl;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeView;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.QueryTicketNewResponse;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.trainPlatform.domain.TFUserItem;
import com.jalvetix.trainPlatform.response.FinderGetCaptcharResponse;
import com.jalvetix.trainPlatform.response.FinderLoginResponse;

public class PurUserSysLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four panels share one layout, and showPage makes exactly one of them visible for modes 1
     * to 3.
     */
    private ViewGroup loginPage;
    private ViewGroup registerFirstPage;
    private ViewGroup registerPage;
    private ViewGroup getPasswordBackPage;

    private TextView titleView;
    /**
     * Each panel has its own input fields, so text typed on one panel never shows up on another.
     */
    private EditText loginMobileText;
    private EditText loginPasswordText;
    private EditText registerMobileText;
    private EditText captchaText;
    private TFVerifyCodeView captchaView;
    private Button commitCaptchaButton;
    private EditText registerPasswordText;
    private EditText registerSmsCodeText;
    private EditText resetMobileText;
    private EditText resetPasswordText;
    private EditText resetPasswordConfirmText;
    private EditText resetSmsCodeText;

    private Button savePasswordButton;
    private Button autoLoginButton;
    private Button registerSmsButton;
    private Button resetSmsButton;
    /**
     * Holds the login name, the password and the save-password flag, and is read in initViews and
     * written by the toggle buttons and by each login attempt.
     */
    private SharedPreferences prefs;

    /**
     * Key paired with the currently shown captcha image; it is overwritten on every captcha load
     * and sent along with the typed captcha.
     */
    private String captchaKey;

    /**
     * Seconds left on each SMS button; they are set to 60 in onCreate and set back to 60 whenever
     * a countdown ends or a code request fails.
     */
    private int registerCountdown;
    private int resetCountdown;

    // Ticks the SMS code countdowns: 100 for registration, 200 for password reset.
    private Handler countdownHandler = new Handler() {
        // Each tick decrements first and then reschedules itself one second later, so starting
        // from 60 the button shows 59, 58 … 1, and on the tick that reaches 0 the label and
        // enabled state are restored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    -- registerCountdown;
                    if (registerCountdown > 0) {
                        registerSmsButton.setText("剩余" + registerCountdown + "秒");
                        registerSmsButton.setEnabled(false);
                        // The countdown lasts only as long as each tick queues the next one;
                        // removing this line would stop it after a single second.
                        countdownHandler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        registerSmsButton.setText(getResources().getString(R.string.pur_title_login_get_sms_code));
                        registerSmsButton.setEnabled(true);
                        // Resetting here makes the next SMS request count down from 60 again and
                        // not continue from 0.
                        registerCountdown = 60;
                    }
                }
                break;
                case 200: {
                    // Same flow as the registration countdown, with its own counter and button, so
                    // both can run at once.
                    -- resetCountdown;
                    if (resetCountdown > 0) {
                        resetSmsButton.setText("剩余" + resetCountdown + "秒");
                        resetSmsButton.setEnabled(false);
                        countdownHandler.sendEmptyMessageDelayed(200, 1000);
                    } else {
                        resetSmsButton.setText(getResources().getString(R.string.pur_title_login_get_sms_code));
                        resetSmsButton.setEnabled(true);
                        resetCountdown = 60;
                    }
                }
                break;
            }
        }
    };

    /**
     * Starts at 1 (login); updated only by showPage, and read by handleBack to decide between
     * closing the screen and returning to login.
     */
    private int pageMode = 1;

    /**
     * Delegates to createPresenter4, which returns null here, so the base class gets no presenter
     * unless a subclass overrides that method.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createPresenter4();
    }

    /**
     * Starts this screen with request code 888; the caller gets RESULT_OK only after a successful
     * login and otherwise the default canceled result.
     */
    public static void start(Activity from) {
        Intent intent = new Intent(from, PurUserSysLoginActivity.class);
        from.startActivityForResult(intent, 888);
    }

    protected IPurUserSysControl createPresenter4() {
        return null;
    }

    /**
     * The countdowns must be set before any SMS request, and showPage(1) must run after initViews
     * because it uses the panel and title views that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tf_pur_user_login_activity);
        registerCountdown = 60;
        resetCountdown = 60;
        initViews();
        showPage(1);
    }

    /**
     * The back view in the header is wired on every resume and sends clicks through onClick to
     * handleBack, the same path as the system back key.
     */
    @Override
    public void onResume() {
        super.onResume();
        View backView = findViewById(R.id.head_back_btn_parent_layout);
        backView.setOnClickListener(this);
    }

    /**
     * Drops pending countdown ticks so none of them updates buttons after the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Looks up all views, attaches this activity as click listener, and fills the login fields
     * from preferences before the first page is shown.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.head_title);
        titleView.setText(R.string.trainfinder2_app_name);
        loginPage = (ViewGroup) findViewById(R.id.pur_login_page);
        registerFirstPage = (ViewGroup) findViewById(R.id.pur_register_first_page);
        registerPage = (ViewGroup) findViewById(R.id.pur_register_page);
        getPasswordBackPage = (ViewGroup) findViewById(R.id.pur_get_password_back_page);


        loginMobileText = (EditText) findViewById(R.id.pur_login_mobile_as_username_text);
        loginPasswordText = (EditText) findViewById(R.id.pur_login_password_text);

        registerMobileText = (EditText) findViewById(R.id.pur_register_mobile_as_username_text);
        captchaText = (EditText) findViewById(R.id.pur_captcha_text);
        captchaView = (TFVerifyCodeView) findViewById(R.id.pur_register_captcha);
        captchaView.setOnClickListener(this);
        captchaView.setMode(TFVerifyCodeView.VerifyMode.NUMBER);
        // Tapping refresh resets the captcha view and requests a new image; the result arrives in
        // a new CaptchaCallback that also replaces captchaKey.
        captchaView.setRefreshCallback(new TFVerifyCodeView.RefreshCallback(){
            @Override
            public void onRefresh() {
                captchaView.refresh();
                TrainJsEngine.getInstance().runAsync("FinderRegisterCaptchaAction",
                        new CaptchaCallback());
            }
        });
        captchaView.setSelectCallback(new TFVerifyCodeView.SelectCallback() {
            @Override
            public void onSelect(String captcha) {
                if (captcha != null && captcha.length() > 0) {

                }
            }
        });

        commitCaptchaButton = (Button) findViewById(R.id.pur_commit_captcha_button);
        commitCaptchaButton.setOnClickListener(this);

        registerPasswordText = (EditText) findViewById(R.id.pur_register_password_text);
        registerSmsCodeText = (EditText) findViewById(R.id.pur_register_sms_code_text);

        resetMobileText = (EditText) findViewById(R.id.pur_reset_password_mobile_as_username_text);
        resetPasswordText = (EditText) findViewById(R.id.pur_reset_password_password_text);
        resetPasswordConfirmText = (EditText) findViewById(R.id.pur_reset_password_password_confirm_text);
        resetSmsCodeText = (EditText) findViewById(R.id.pur_reset_password_sms_code_text);

        savePasswordButton = (Button) findViewById(R.id.pur_login_user_save_password_button);
        savePasswordButton.setOnClickListener(this);

        autoLoginButton = (Button) findViewById(R.id.pur_login_user_auto_login_button);
        autoLoginButton.setOnClickListener(this);

        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = getSharedPreferences("sp_pur_user_config", MODE_PRIVATE);

        // The stored login name is always prefilled, but the stored password is only filled in
        // when the save flag is on (see below).
        String id = prefs.getString("pur_user_login_name", "");
        String pwd = prefs.getString("pur_user_password", "");
        loginMobileText.setText(id);

        // On first launch the key is missing, so save-password defaults to on; the getBoolean
        // fallback of false below only matters if this write fails.
        if (!prefs.contains("pur_is_save_login_password")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pur_is_save_login_password", true);
            editor.commit();
        }

        if (prefs.getBoolean("pur_is_save_login_password", false)) {
            savePasswordButton.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
            loginPasswordText.setText(pwd);
        } else {
            savePasswordButton.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
        }

        // The auto-login button state comes from TrainOrderSession and not from this activity's
        // preferences.
        if (TrainOrderSession.isAutoLogin()) {
            autoLoginButton.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
        } else {
            autoLoginButton.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
        }

        findViewById(R.id.pur_login_user_forget_password_button).setOnClickListener(this);

        findViewById(R.id.pur_login_login_button).setOnClickListener(this);
        findViewById(R.id.pur_login_textView_login_register).setOnClickListener(this);

        registerSmsButton = (Button) findViewById(R.id.pur_register_get_sms_code_button);
        registerSmsButton.setOnClickListener(this);

        findViewById(R.id.pur_register_register_button).setOnClickListener(this);

        resetSmsButton = (Button) findViewById(R.id.pur_reset_password_get_sms_code_button);
        resetSmsButton.setOnClickListener(this);
        findViewById(R.id.pur_reset_password_button).setOnClickListener(this);

        // The agreement and privacy links open their own activities and do not change pageMode.
        findViewById(R.id.user_agreement_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PurUserSysLoginActivity.this,TFUserAgreementActivity.class));
            }
        });
        findViewById(R.id.privacy_policy_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PurUserSysLoginActivity.this, TFPrivacyPolicyActivity.class));
            }
        });
    }

    /**
     * Routes every wired button; several cases return early after showing a toast so no engine
     * action runs on invalid input.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_btn_parent_layout: {
                handleBack();
            }
            break;
            case R.id.pur_login_user_save_password_button: {
                // Turning save-password off also turns auto-login off, because auto-login cannot
                // work without a stored password; the reverse link is in the auto-login case.
                if (prefs.getBoolean("pur_is_save_login_password", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("pur_is_save_login_password", false);
                    editor.commit();

                    savePasswordButton.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
                    TrainOrderSession.setAutoLogin(false);
                    autoLoginButton.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
                    ToastUtil.showTip(this, getString(R.string.pur_will_not_save_password));
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("pur_is_save_login_password", true);
                    editor.commit();

                    savePasswordButton.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
                    ToastUtil.showTip(this, getString(R.string.pur_will_save_password));
                }
            }
            break;
            case R.id.pur_login_user_auto_login_button: {
                // Turning auto-login on also forces save-password on and updates both buttons, so
                // the invariant "auto-login implies saved password" holds for every toggle made
                // here.
                if (TrainOrderSession.isAutoLogin()) {
                    TrainOrderSession.setAutoLogin(false);
                    autoLoginButton.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
                } else {
                    TrainOrderSession.setAutoLogin(true);
                    autoLoginButton.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("pur_is_save_login_password", true);
                    editor.commit();
                    savePasswordButton.setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
                }
            }
            break;
            case R.id.pur_login_user_forget_password_button: {
                showPage(3);
            }
            break;
            case R.id.pur_login_login_button: {//登录按钮
                // The mobile check runs before the password check, so an empty form reports the
                // mobile error first.
                if (!DateFormatUtil.isMobileNumber(loginMobileText.getText().toString())) {
                    ToastUtil.showMessage(this, getString(R.string.pur_tips_input_correct_mobile));
                    return;
                }
                String loginPassword = loginPasswordText.getText().toString();
                // Only non-empty passwords are checked here; the server decides whether the
                // password is correct.
                if (loginPassword.length() > 0) {
                    showLoadingDialog2();
                    // Arguments after the callback are passed in order as mobile and password to
                    // the "FinderLoginAction" script.
                    TrainJsEngine.getInstance().runAsync("FinderLoginAction", new ResponseCallback<FinderLoginResponse>() {
                        @Override
                        public void succeed(FinderLoginResponse response) {
                            onLoginSucceeded(response);
                        }

                        @Override
                        public void fail(FinderLoginResponse response) {
                            onLoginFailed(response);
                        }

                        @Override
                        public void occurException(Exception e) {
                            dismissLoadingDialog2();
                            ToastUtil.showMessage(PurUserSysLoginActivity.this, "网络异常，登录失败");
                        }

                        public void onLoginSucceeded(final FinderLoginResponse response) {
                            dismissLoadingDialog2();
                            // Storing the returned user in the session and finishing with
                            // RESULT_OK hands the logged-in state back to the activity that called
                            // start().
                            TrainOrderSession.setPurchaseUser(response.data);
                            setResult(RESULT_OK);
                            finish();
                        }

                        public void onLoginFailed(final FinderLoginResponse response) {
                            dismissLoadingDialog2();
                            ToastUtil.showMessage(PurUserSysLoginActivity.this, response.message);
                        }
                    }, loginMobileText.getText().toString(), loginPasswordText.getText().toString());

                    // Credentials are written right after the request is queued and not in the
                    // callback, so the login name is saved even if the login later fails.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pur_user_login_name", loginMobileText.getText().toString());
                    // With saving off, any earlier stored password is deleted so it is not
                    // prefilled on the next visit.
                    if (prefs.getBoolean("pur_is_save_login_password", false)) {
                        editor.putString("pur_user_password", loginPasswordText.getText().toString());
                    } else {
                        editor.remove("pur_user_password");
                    }
                    editor.commit();
                } else {
                    ToastUtil.showMessage(this, getString(R.string.pur_tips_input_correct_passwords));
                }
            }
            break;
            case R.id.pur_login_textView_login_register: {
                showPage(2);
            }
            break;
            case R.id.pur_commit_captcha_button: {
                // Step one of registration: checks the mobile number and typed captcha, then sends
                // them together with captchaKey from the last image load.
                if (!DateFormatUtil.isMobileNumber(registerMobileText.getText().toString())) {
                    ToastUtil.showMessage(this, getString(R.string.pur_tips_input_correct_mobile));
                    return;
                }
                String w = captchaText.getText().toString();
                if (w.length() > 0) {
                    showLoadingDialog2();
                    TrainJsEngine.getInstance().runAsync("FinderCommitCaptchaAction",
                            new ResponseCallback<Response>() {
                                @Override
                                public void succeed(Response response) {
                                    dismissLoadingDialog2();
                                    // Success shows the second registration panel directly without
                                    // calling showPage, so pageMode stays 2 and back returns to
                                    // the login panel.
                                    loginPage.setVisibility(View.GONE);
                                    registerFirstPage.setVisibility(View.GONE);
                                    registerPage.setVisibility(View.VISIBLE);
                                    getPasswordBackPage.setVisibility(View.GONE);
                                }

                                @Override
                                public void fail(Response response) {
                                    dismissLoadingDialog2();
                                    ToastUtil.showMessage(PurUserSysLoginActivity.this, response.message);
                                }

                                @Override
                                public void occurException(Exception e) {
                                    dismissLoadingDialog2();
                                    ToastUtil.showMessage(PurUserSysLoginActivity.this, "网络异常，注册失败");
                                }
                            }, registerMobileText.getText().toString(),
                            w, captchaKey);
                } else {
                    ToastUtil.showMessage(this, getString(R.string.pur_tips_refund_input_verify_code));
                }
            }
            break;
            case R.id.pur_register_get_sms_code_button: {
                // Sends the registration mobile as entered; this case does no local mobile check,
                // unlike the reset SMS case.
                TrainJsEngine.getInstance().runAsync("FinderGetVerifyCodeAction",
                        new ResponseCallback<Response>() {
                            @Override
                            public void succeed(Response response) {
                                dismissLoadingDialog2();
                                // The countdown starts only after the server accepts the request;
                                // its first tick arrives one second later.
                                countdownHandler.sendEmptyMessageDelayed(100, 1000);
                            }

                            @Override
                            public void fail(Response response) {
                                dismissLoadingDialog2();
                                ToastUtil.showMessage(PurUserSysLoginActivity.this, response.message);

                                // On failure the button is re-enabled and its counter reset right
                                // away so the user can try again.
                                registerSmsButton.setEnabled(true);
                                registerSmsButton.setText(getResources().getString(R.string.pur_title_login_get_sms_code));
                                registerCountdown = 60;
                            }

                            @Override
                            public void occurException(Exception e) {
                                dismissLoadingDialog2();
                                ToastUtil.showMessage(PurUserSysLoginActivity.this, "网络异常，注册失败");

                                registerSmsButton.setEnabled(true);
                                registerSmsButton.setText(getResources().getString(R.string.pur_title_login_get_sms_code));
                                registerCountdown = 60;
                            }
                        }, registerMobileText.getText().toString());
                // Runs right after the async request is queued, so the button cannot be tapped
                // twice while the request is in flight.
                registerSmsButton.setEnabled(false);
            }
            break;
            case R.id.pur_register_register_button: {
                String mobile = registerMobileText.getText().toString();
                String pwd = registerPasswordText.getText().toString();
                String sms_code = registerSmsCodeText.getText().toString();
                // Only when all three fields pass is the request sent; otherwise the else branch
                // reports the first bad field in the order mobile, password, SMS code.
                if (DateFormatUtil.isMobileNumber(mobile) && pwd.length() > 0 && sms_code.length() > 0) {
                    showLoadingDialog2();
                    // Along with mobile, password and SMS code, the application's appFlavor value
                    // is passed as the fourth argument.
                    TrainJsEngine.getInstance().runAsync("FinderRegisterAction",
                            new ResponseCallback<Response>() {
                                @Override
                                public void succeed(Response response) {
                                    dismissLoadingDialog2();

                                    // A successful registration returns to the login panel, where
                                    // the user still has to log in.
                                    showPage(1);
                                    ToastUtil.showMessage(PurUserSysLoginActivity.this, "注册成功");
                                }

                                @Override
                                public void fail(Response response) {
                                    dismissLoadingDialog2();
                                    ToastUtil.showMessage(PurUserSysLoginActivity.this, response.message);
                                }

                                @Override
                                public void occurException(Exception e) {
                                    dismissLoadingDialog2();
                                    ToastUtil.showMessage(PurUserSysLoginActivity.this, "网络异常，登录失败");
                                }
                            }, mobile, pwd,
                            sms_code, TrainFinderApplication.appFlavor);
                } else {
                    if (!DateFormatUtil.isMobileNumber(mobile)) {
                        ToastUtil.showMessage(this, getString(R.string.pur_tips_input_correct_mobile));
                        return;
                    }
                    if (pwd.length() == 0) {
                        ToastUtil.showMessage(this, getString(R.string.pur_tips_input_correct_passwords));
                        return;
                    }
                    if (sms_code.length() == 0) {
                        ToastUtil.showMessage(this, getString(R.string.pur_tips_input_correct_sms_code));
                        return;
                    }
                }
            }
            break;
            case R.id.pur_reset_password_get_sms_code_button: {
                String mobile = resetMobileText.getText().toString();

                // The reset flow checks the mobile number before requesting the code, and the
                // button stays disabled until the callback re-enables it or the countdown ends.
                if (DateFormatUtil.isMobileNumber(mobile)) {
                    showLoadingDialog2();
                    TrainJsEngine.getInstance().runAsync("FinderGetVerifyCodeAction",
                            new ResponseCallback<Response>() {
                                @Override
                                public void succeed(Response response) {
                                    dismissLoadingDialog2();
                                    // Message 200 drives the reset countdown, separate from the
                                    // registration one.
                                    countdownHandler.sendEmptyMessageDelayed(200, 1000);
                                }

                                @Override
                                public void fail(Response response) {
                                    dismissLoadingDialog2();
                                    ToastUtil.showMessage(PurUserSysLoginActivity.this, response.message);

                                    resetSmsButton.setEnabled(true);
                                    resetSmsButton.setText(getResources().getString(R.string.pur_title_login_get_sms_code));
                                    resetCountdown = 60;
                                }

                                @Override
                                public void occurException(Exception e) {
                                    dismissLoadingDialog2();
                                    ToastUtil.showMessage(PurUserSysLoginActivity.this, "网络异常，注册失败");

                                    resetSmsButton.setEnabled(true);
                                    resetSmsButton.setText(getResources().getString(R.string.pur_title_login_get_sms_code));
                                    resetCountdown = 60;
                                }
                            }, mobile);
                    resetSmsButton.setEnabled(false);
                } else {
                    ToastUtil.showMessage(this, getString(R.string.pur_tips_input_correct_mobile));
                }
            }
            break;
            case R.id.pur_reset_password_button: {
                String mobile = resetMobileText.getText().toString();
                String pwd = resetPasswordText.getText().toString();
                String confirmPwd = resetPasswordConfirmText.getText().toString();
                String sms_code = resetSmsCodeText.getText().toString();
                // Checks run in order: mobile format, non-empty password, matching confirmation,
                // non-empty SMS code; the first failure shows its toast and stops.
                if (!DateFormatUtil.isMobileNumber(mobile)) {
                    ToastUtil.showMessage(this, getString(R.string.pur_tips_input_correct_mobile));
                    return;
                }
                if (pwd.length() <= 0) {
                    ToastUtil.showMessage(this, getString(R.string.pur_tips_input_correct_passwords));
                    return;
                }
                // Exact string comparison, so "abc" and "abc " count as a mismatch.
                if (!pwd.equals(confirmPwd)) {
                    ToastUtil.showMessage(this, getString(R.string.pur_tips_input_correct_passwords_confirm));
                    return;
                }
                if (sms_code.length() <= 0) {
                    ToastUtil.showMessage(this, getString(R.string.pur_tips_input_correct_sms_code));
                    return;
                }
                showLoadingDialog2();
                // Sends mobile, new password and SMS code; the confirmation field is only checked
                // locally and is not sent.
                TrainJsEngine.getInstance().runAsync("FinderModifyPwdAction",
                        new ResponseCallback<Response>() {
                            @Override
                            public void succeed(Response response) {
                                dismissLoadingDialog2();
                                showPage(1);
                                ToastUtil.showMessage(PurUserSysLoginActivity.this, "密码重置成功");
                            }

                            @Override
                            public void fail(Response response) {
                                dismissLoadingDialog2();
                                ToastUtil.showMessage(PurUserSysLoginActivity.this, response.message);
                            }

                            @Override
                            public void occurException(Exception e) {
                                dismissLoadingDialog2();
                                ToastUtil.showMessage(PurUserSysLoginActivity.this, "网络异常，登录失败");
                            }
                        }, mobile, pwd,
                        sms_code);

            }
            break;
        }
    }

    /**
     * Mode 1 shows login, 2 the captcha step of registration, 3 password reset; any other value
     * changes no view but is still stored in pageMode.
     */
    private void showPage(int mode) {
        if (1 == mode) {
            loginPage.setVisibility(View.VISIBLE);
            registerFirstPage.setVisibility(View.GONE);
            registerPage.setVisibility(View.GONE);
            getPasswordBackPage.setVisibility(View.GONE);
            titleView.setText(R.string.trainfinder2_login);
        } else if (2 == mode) {
            loginPage.setVisibility(View.GONE);
            registerFirstPage.setVisibility(View.VISIBLE);
            // Entering registration clears all registration fields, so leaving and coming back
            // always starts from an empty form.
            registerMobileText.setText("");
            captchaText.setText("");
            registerPasswordText.setText("");
            registerSmsCodeText.setText("");

            registerPage.setVisibility(View.GONE);
            getPasswordBackPage.setVisibility(View.GONE);
            titleView.setText(R.string.pur_title_register_title);

            // Each entry into registration requests a new captcha, so captchaKey always matches
            // the image currently shown.
            captchaView.refresh();
            TrainJsEngine.getInstance().runAsync("FinderRegisterCaptchaAction",
                    new CaptchaCallback());
        } else if (3 == mode) {
            loginPage.setVisibility(View.GONE);
            registerFirstPage.setVisibility(View.GONE);
            registerPage.setVisibility(View.GONE);
            getPasswordBackPage.setVisibility(View.VISIBLE);
            titleView.setText(R.string.pur_title_reset_password_title);
        }

        // Set after the view changes, so handleBack always sees the mode of the visible panel.
        pageMode = mode;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * From the login panel it clears the session's purchase user and last query data and finishes
     * without setting a result; from any other panel it only returns to login.
     */
    private void handleBack() {
        if (pageMode == 1) {
            TrainOrderSession.setPurchaseUser((TFUserItem) null);
            TrainOrderSession.setLastQueryData((QueryTicketNewResponse.QueryTicketData) null);
            finish();
        } else {
            showPage(1);
        }
    }

    // Shows the registration captcha; payloads shorter than 300 bytes count as invalid.
    private class CaptchaCallback extends ResponseCallback<FinderGetCaptcharResponse> {
        /**
         * Server-reported failure: same handling as a bad image, with the commit button disabled
         * and the view in its error state.
         */
        @Override
        public void fail(FinderGetCaptcharResponse response) {
            onCaptchaFailed(response);
        }

        @Override
        public void succeed(FinderGetCaptcharResponse response) {
            onCaptchaLoaded(response);
        }

        /**
         * The commit button is enabled first and disabled again only if the decoded image is too
         * short, so a valid image leaves it enabled.
         */
        public void onCaptchaLoaded(final FinderGetCaptcharResponse response) {
            LogUtil.debug("PurUserSysLoginActivity", "succeed() -- start");
            commitCaptchaButton.setEnabled(true);
            // Flag 0 is Base64.DEFAULT; input that is not valid Base64 makes decode throw
            // IllegalArgumentException rather than return null.
            byte[] buf = android.util.Base64.decode(response.captcha, 0);
            // The key is stored before the size check, so even a rejected image replaces the
            // previous key.
            captchaKey = response.key;
            if (buf != null && buf.length >= 300) {
                // A valid static image is shown, the session is told not to use GIF captchas, and
                // any earlier typed captcha is cleared because it belongs to the old image.
                TrainOrderSession.setUseGifRandCodeImg(false);
                captchaView.setCaptchaImage(BitmapFactory.decodeByteArray(buf, 0, buf.length));
                captchaText.setText("");
            } else {
                commitCaptchaButton.setEnabled(false);
                captchaView.showErrorState();
            }
        }

        public void onCaptchaFailed(final FinderGetCaptcharResponse response) {
            LogUtil.debug("PurUserSysLoginActivity", "fail() -- start");
            commitCaptchaButton.setEnabled(false);
            captchaView.showErrorState();
        }

        /**
         * On an exception only the commit button is disabled and a toast shown; the captcha view
         * keeps whatever state it had.
         */
        @Override
        public void occurException(Exception e) {
            LogUtil.debug("PurUserSysLoginActivity", "occurException() -- start");
            commitCaptchaButton.setEnabled(false);
            ToastUtil.showMessage(PurUserSysLoginActivity.this,
                    getResources().getString(R.string.trainfinder_web_verify_code_occur_exception_msg));
        }
    }
}
