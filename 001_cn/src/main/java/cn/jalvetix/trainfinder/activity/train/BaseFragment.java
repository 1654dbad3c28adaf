/*
 * Base fragment that builds a presenter of type E through initController when attached and hands
 * it the host activity. It also gets a second controller that onResume uses to check whether rule
 * data is still in memory. If that check fails outside the splash activity, it schedules a restart
 * broadcast and exits the app. The presenter is told the page status on resume and on pause, and
 * one loading dialog is reused or recreated by the show and dismiss helpers.
 */
package cn.jalvetix.trainfinder.activity.train;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.jalvetix.common.umeng.UmengUtil;
import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.trainfinder.control.BasePresenter;
import cn.jalvetix.trainfinder.icontroller.common.IJudgeRuleInRAMControl;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontrollerback.common.IJudgeRuleInRAMControlBack;

import java.util.Calendar;

public abstract class BaseFragment<E extends BasePresenter> extends Fragment implements IJudgeRuleInRAMControlBack {

    private static final String tag = "BaseFragment";
    protected Activity mParentActivity;
    private IJudgeRuleInRAMControl mJudgeControl;
    /**
     * mControl and presenter hold the same object, set together in onAttach, and are null when no
     * subclass supplies one.
     */
    protected E mControl;
    // The presenter-style names: the fragments that supply createPresenter() use these.
    protected Activity activity;
    protected E presenter;
    private Dialog loadingDialog;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        LogUtils.e(tag, "onAttach");
        // Both activity fields are assigned before initController runs, so overrides can already
        // use mParentActivity when they look up their controller.
        mParentActivity = this.activity = activity;
        mControl = presenter = initController();
        if (mControl != null) {
            mControl.setContextToControl(activity);
        }

        ControlLoader loader = ControlLoader.getInstance(mParentActivity);
        // Asks the loader for controller 41 with this fragment as the callback; onResume calls it
        // on every resume.
        mJudgeControl = (IJudgeRuleInRAMControl) loader.getController(41, this);
    }

    protected E initController() {
        return createPresenter();
    }

    /**
     * The default returns null, which leaves mControl null; each use of mControl here is
     * null-checked.
     */
    protected E createPresenter() {
        return null;
    }

    /**
     * If a dialog is already showing, only its message changes; otherwise a new one is built on
     * the activity field and shown.
     */
    protected void showLoadingDialogWithMessage(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            ToastUtil.updateLoadingMessage(loadingDialog, message);
        } else {
            loadingDialog = ToastUtil.createLoadingDialogWithMessage(activity, message);
            loadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next show call builds
        // a fresh dialog.
        loadingDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResume(getActivity());
        if (mControl != null) {
            mControl.setContextToControl(getActivity());
        }

        if (!mJudgeControl.isRuleInRAM() && !(mParentActivity instanceof TFSplashActivity)){
            // 如果应用被回收了就重启以下
            String actionStr = "cn.jalvetix.trainfinder.service.train.start_train_finder";
            Intent intent = new Intent(actionStr);
            PendingIntent releaseIntent = PendingIntent.getBroadcast(mParentActivity, 0, intent, 0);
            Calendar calendar = Calendar.getInstance();
            AlarmManager alarmMgr = (AlarmManager) mParentActivity.getSystemService(Context.ALARM_SERVICE);
            // The alarm fires the restart broadcast 2200 ms from now, so it arrives after exitApp
            // below has run.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 2200L, releaseIntent);
            ContextSaveUtils.exitApp();
        }

        if (mControl != null) {
            // The presenter gets true here and false in onPause, so its page status follows the
            // resume and pause cycle.
            mControl.setPageStatus(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPause(getActivity());
    
        if (mControl != null) {
            mControl.setPageStatus(false);
        }
    }
}
