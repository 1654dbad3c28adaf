/*
 * Fetches initial data through the script engine's InitAction and stores the results in the shared
 * TrainOrderSession. requestInit reads the saved login name from preferences, which may be null,
 * and passes it along with a new InitControl as the callback. On success, the two lists from the
 * response and the server time go into the session, and then a broadcast announces that init has
 * finished. A failed response is only logged, and an exception also shows a toast.
 */
package cn.jalvetix.trainfinder.controller.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jalvetix.common.util.TrainOrderSession;
import cn.jalvetix.common.util.ToastUtil;
import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.TrainJsEngine;

import com.jalvetix.train12306.ResponseCallback;
import com.jalvetix.train12306.response.InitResponse;

import java.util.Date;

public class InitControl extends ResponseCallback<InitResponse> {

    private Context context;

    public InitControl(Context context) {
        this.context = context;
    }

    public void handleSucceed(InitResponse response) {
        LogUtil.d("InitControl", "succeed() -- init");
        TrainOrderSession.setSelectedTicketItems(response.cardTypeList);
        TrainOrderSession.setTicketItemList(response.userTypeList);
        String strXml = response.serverTime;
        // serverTime is parsed with the Date(String) constructor and stored in epoch milliseconds;
        // a string that constructor cannot parse throws IllegalArgumentException out of this
        // callback.
        Date theDate = new Date(strXml);
        long thetime = theDate.getTime();
        TrainOrderSession.setServerTime(thetime);
        // The broadcast is sent only after all session fields are set, so receivers can read them
        // at once.
        context.sendBroadcast(new Intent("action_mobile_init_succeed"));
    }

    @Override
    public void succeed(InitResponse response) {
        handleSucceed(response);
    }

    public void handleFail(InitResponse response) {
        LogUtil.d("InitControl", "fail() -- init");
    }

    @Override
    public void fail(InitResponse response) {
        handleFail(response);
    }

    @Override
    public void occurException(Exception e) {
        LogUtil.d("InitControl", "occurException() -- init");
        ToastUtil.show(context, "初始化失败");
    }

    // 请求初始化数据
    public static void requestInit(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sp_user_config",
                Context.MODE_PRIVATE);
        String loginName = preferences.getString("tag_user_login_name", null);

        TrainJsEngine.getInstance().runAction("InitAction",
                new InitControl(context),
                new Object[]{loginName});
    }
}
