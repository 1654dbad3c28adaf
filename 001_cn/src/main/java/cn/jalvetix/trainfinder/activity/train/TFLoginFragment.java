/*
 * Drives the login screen. When the view is created it asks the controller for a verify-code image
 * and fills the user name from a private preferences file, plus the password when the
 * save-password flag is on. login() sends the three inputs to the controller and writes the name,
 * and depending on the flag the password, to the same file. The controller answers through
 * getLoginVerifyDone, loginSuccess and loginFail. The save flag defaults to true on first run, and
 * a flag written on the first successful login hides the notice button on later views.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalvetix.common.util.CacheUtils;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.DialogUtils;
import cn.jalvetix.common.util.DownLoadNewApkUtils;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.TrainFinderApplication;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontroller.train.ILoginControl;
import cn.jalvetix.trainfinder.icontrollerback.train.ILoginControlBack;
import cn.jalvetix.trainfinder.model.item.CheckVerisonData;
import cn.jalvetix.trainfinder.model.item.TFUserItem;
import cn.jalvetix.trainfinder.widget.TFAdvIka;
import cn.jalvetix.trainfinder.widget.TFVerifyCodeView;

/**
 * [登录Frag]
 */
public class TFLoginFragment extends BaseFragment<ILoginControl> implements
        View.OnClickListener, ILoginControlBack {

    /**
     * Name of the private preferences file that initView, login, loginSuccess and the
     * save-password toggle all use; every key below lives in this file.
     */
    private static final String SP_USER_CONFIG = "sp_user_config";

    private static final String tag = "TFLoginFragment";

    private static final String TAG_USER_LOGIN_NAME = "tag_user_login_name";

    private static final String TAG_USER_PASSWORD = "tag_user_password";

    private static final String KEY_IS_SAVE_LOGIN_PASSWORD = "key_is_save_login_password";

    private static final String KEY_HAS_LOGIN_SUCCESSED = "key_has_login_successed";

    private EditText mUserName;

    private EditText mPassword;

    private EditText mVerifyCodeInput;

    private TFAdvIka mAdvIkaView;

    private TFVerifyCodeView mVerfyCode;

    private Button mLogin;

    private Button mSaveUserPassword;

    /**
     * Limits the advert request to one per created view, even if getLoginVerifyDone arrives
     * several times.
     */
    private boolean mIsAdvHadRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.tf_login_activity, null);
        initView(baseView);
        // The result comes back through getLoginVerifyDone, which uses mVerfyCode and
        // mVerifyCodeInput, so initView must have bound them first.
        mControl.getLoginVerifyCode();
        // Reset on each new view so that view may request the advert once.
        mIsAdvHadRequested = false;
        return baseView;
    }

    private void initView(View baseView) {
        // The version check runs before the form is filled, so an update prompt may appear while
        // the login form is still being set up.
        initData();

        ((TextView) baseView.findViewById(R.id.head_title))
                .setText(R.string.trainfinder2_login);
        baseView.findViewById(R.id.head_back_btn_parent_layout)
                .setOnClickListener(this);

        mVerfyCode = ((TFVerifyCodeView) baseView
                .findViewById(R.id.tf_login_verify_code));
        mVerfyCode.setOnClickListener(this);

        mUserName = (EditText) baseView.findViewById(R.id.username_text);
        mPassword = (EditText) baseView.findViewById(R.id.password_text);
        mVerifyCodeInput = (EditText) baseView.findViewById(R.id.verify_text);

        mLogin = (Button) baseView.findViewById(R.id.login_button);
        mLogin.setOnClickListener(this);
        baseView.findViewById(R.id.textView_login_register_12306)
                .setOnClickListener(this);

        mSaveUserPassword = (Button) baseView
                .findViewById(R.id.login_user_save_password_button);
        mSaveUserPassword.setOnClickListener(this);

        SharedPreferences sp = mParentActivity.getSharedPreferences(
                SP_USER_CONFIG, Activity.MODE_PRIVATE);
        // Both reads return null when nothing was stored, for example on a fresh install, and the
        // null checks below then leave the fields empty.
        String userNameS = sp.getString(TAG_USER_LOGIN_NAME, null);
        String passworS = sp.getString(TAG_USER_PASSWORD, null);

        // whether is first create the login frag in this app when it's installed
        // default KEY_IS_SAVE_LOGIN_PASSWORD is true;
        if (!sp.contains(KEY_IS_SAVE_LOGIN_PASSWORD)) {
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, true);
            e.commit();
        }

        // Both branches restore the user name, because login() always stores it; only restoring
        // the password depends on the flag. The block above has already written the key, so the
        // default false here is not reached.
        if (sp.getBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, false)) {
            if (userNameS != null) {
                mUserName.setText(userNameS);
            }
            if (passworS != null) {
                mPassword.setText(passworS);
            }
            mSaveUserPassword
                    .setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
        } else {
            if (userNameS != null) {
                mUserName.setText(userNameS);
            }
            mSaveUserPassword
                    .setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
        }

        // Set by loginSuccess. Once true, the notice button is hidden and gets no click listener.
        if (sp.getBoolean(KEY_HAS_LOGIN_SUCCESSED, false)) {
            baseView.findViewById(R.id.login_user_license_button)
                    .setVisibility(View.GONE);
        } else {
            baseView.findViewById(R.id.login_user_license_button)
                    .setOnClickListener(this);
        }
        mAdvIkaView = (TFAdvIka) baseView.findViewById(R.id.gallery_advertisement);
    }

    private void initData() {
        // Null when no version data is cached, and then no prompt is shown.
        CheckVerisonData checkVersionData = CacheUtils.getCheckVersionData();

        if (checkVersionData != null
                && checkVersionData
                        .isNeedUpdate(TrainFinderApplication.VERSION)) {
            DownLoadNewApkUtils.getInstance(mParentActivity)
                    .showVersionUpdateUI(checkVersionData);
        }
    }

    /**
     * Flips the stored flag and the button background together and reports the new state in a
     * toast. The saved password itself is not touched here; login() stores or removes it on the
     * next attempt.
     */
    private void toggleChaneSaveUserPassword() {
        SharedPreferences sp = mParentActivity.getSharedPreferences(
                SP_USER_CONFIG, Activity.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        if (sp.getBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, false)) {
            mSaveUserPassword
                    .setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_unsave);
            e.putBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, false);
            DialogUtils.showToast(mParentActivity, getString(R.string.trainfinder2_tips_login_unsave_password));
        } else {
            mSaveUserPassword
                    .setBackgroundResource(R.drawable.trainfinder_button_bg_login_user_save_password_save);
            e.putBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, true);
            DialogUtils.showToast(mParentActivity, getString(R.string.trainfinder2_tips_login_save_password));
        }
        e.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_user_license_button:
                showUserLisenceDialog();
                break;
            case R.id.login_user_save_password_button:
                toggleChaneSaveUserPassword();
                break;
            case R.id.tf_login_verify_code:
                // Shows the loading state, asks the controller for a new image and clears any
                // typed code, because that code belonged to the old image.
                mVerfyCode.showLoading();
                mControl.refreshLoginVerifyCode();
                mVerifyCodeInput.setText("");
                break;
            case R.id.login_button:
                login();
                break;
            case R.id.textView_login_register_12306:
                TFRegisterActivity.launch(mParentActivity);
                break;
            case R.id.head_back_btn_parent_layout:
                // getActivity() returns null when the fragment is detached, and the click then
                // does nothing. Inside TFMainFragActivity the click switches pages with
                // gotoLoginOrSearchMain(true); any other host activity is finished.
                Activity parentAct = getActivity();
                if(parentAct != null) {
                    if(parentAct instanceof TFMainFragActivity) {
                        ((TFMainFragActivity) parentAct).gotoLoginOrSearchMain(true);
                    } else {
                        parentAct.finish();
                    }
                }
                break;
        }
    }

    /**
     * Sends the request only when all three fields are non-empty, and saves credentials before any
     * result arrives. The name is always stored. The password is stored when the flag is on;
     * otherwise any earlier stored password is removed. Example: with the flag off, user "a" and
     * password "b" leave only "a" in the file.
     */
    private void login() {
        Editable userName = mUserName.getText();
        Editable password = mPassword.getText();
        Editable verifyCode = mVerifyCodeInput.getText();
        if (userName != null && userName.length() > 0 && password != null
                && password.length() > 0 && verifyCode != null
                && verifyCode.length() > 0) {
            mControl.login(userName.toString(), password.toString(),
                    verifyCode.toString());
            // 保存用户名和密码
            SharedPreferences sp = mParentActivity.getSharedPreferences(
                    SP_USER_CONFIG, Activity.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(TAG_USER_LOGIN_NAME, userName.toString());
            if (sp.getBoolean(KEY_IS_SAVE_LOGIN_PASSWORD, false)) {
                ed.putString(TAG_USER_PASSWORD, password.toString());
            } else {
                ed.remove(TAG_USER_PASSWORD);
            }
            ed.commit();
        } else {
            DialogUtils.showToastShort(mParentActivity, getString(R.string.trainfinder2_tips_input_username_password_verifycode));
        }

    }

    @Override
    public void getLoginVerifyDone(Bitmap verifyBmp) {
        // A null bitmap means loading failed. The login button is enabled only in the success
        // branch.
        if (verifyBmp != null) {
            mVerfyCode.showVerfyCode(verifyBmp);
            mVerifyCodeInput.setText("");
            mLogin.setEnabled(true);
        } else {
            mVerfyCode.showLoadFail();
            DialogUtils.showToastShort(mParentActivity, getString(R.string.trainfinder2_tips_load_verify_code_fail));
        }

        // Whether the advert is requested depends on this flag, read from a preferences store
        // through ContextSaveUtils, and on no earlier request having been made for this view.
        boolean isPreferLogin = ContextSaveUtils.getSharePreBoolean(
                "key_sp_name",
                "key_sp_key_prefer_login_open");

        if (!mIsAdvHadRequested && isPreferLogin) {
            mIsAdvHadRequested = true;
            mAdvIkaView.startGetAdvFromNet();
        }
    }

    @Override
    public void loginSuccess(TFUserItem user) {
        // Passes control to whichever known host activity shows this fragment. With any other
        // host, or none, only the flag below is written.
        Activity parentAct = getActivity();
        if(parentAct != null && parentAct instanceof TFMainFragActivity) {
            TFMainFragActivity mainAct = (TFMainFragActivity) parentAct;
            mainAct.gotoLoginOrSearchMain(false);
        } else if(parentAct != null && parentAct instanceof TFLoginFragActivity) {
            TFLoginFragActivity loginAct = (TFLoginFragActivity) parentAct;
            loginAct.loginSuccessFromFrag();
        }
        SharedPreferences sp = mParentActivity.getSharedPreferences(SP_USER_CONFIG,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Records that a login succeeded at least once, which makes initView hide the notice
        // button from then on.
        ed.putBoolean(KEY_HAS_LOGIN_SUCCESSED, true);
        ed.commit();
    }

    @Override
    public void loginFail(String data1, String data2, String data3, String data4) {

        if (data1 != null && data1.trim().length() > 0) {
            DialogUtils.showToastShort(mParentActivity, data1.trim());

        } else if (data2 != null && data2.trim().length() > 0) {

            DialogUtils.showToastShort(mParentActivity, data2.trim());

        } else if (data3 != null && data3.trim().length() > 0) {

            DialogUtils.showToastShort(mParentActivity, data3.trim());

        } else if (data4 != null && data4.trim().length() > 0) {

            DialogUtils.showToastShort(mParentActivity, data4.trim());

        } else {
            DialogUtils.showToastShort(mParentActivity, mParentActivity.getString(R.string.trainfinder2_tips_login_fail));
        }

        // Clears the typed code and returns the verify-code view to its loading state; no new
        // image is requested in this method.
        mVerifyCodeInput.setText("");
        mVerfyCode.showLoading();

    }

    private void showUserLisenceDialog() {
        DialogUtils.showTipMessage(
                mParentActivity,
                getString(R.string.trainfinder2_title_dialog_title),
                getString(R.string.trainfinder2_tips_login_first_notice));
    }

    @Override
    protected ILoginControl initController() {
        // ControlLoader resolves controller id 1, and this fragment is passed in as the receiver
        // of its callbacks.
        return (ILoginControl) ControlLoader.getInstance(mParentActivity)
                .getController(1, this);
    }
}
