/*
 * On boot completed, sets alarms again for the logged-in user's auto-submit orders. It reads the
 * login name from preferences, queries that owner's orders whose seal_time is not "0", and sets
 * one wakeup alarm per order whose sealTime is still in the future. Each alarm starts
 * TFGrabTicketService with the order as an extra. Any other broadcast action is ignored.
 */
package cn.jalvetix.trainfinder.service.train;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jalvetix.common.util.AppLog;
import cn.jalvetix.common.util.NetworkUtil;
import cn.jalvetix.common.util.SpUtil;
import cn.jalvetix.trainfinder.model.item.AutoSubmitOrderItem;
import cn.jalvetix.trainfinder.provider.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class TFBootReceiver extends BroadcastReceiver {
    private static final String TAG = TFBootReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AppLog.debug(TAG, "android.intent.action.BOOT_COMPLETED");
            //从sp文件中获取登录用户名
            String owner = SpUtil.getString("sp_user_config", "tag_user_login_name");
            // A SQLException is only printed, so no alarms are set when the query fails.
            try {
                //从数据库查询该用户已设置开售时间的预约订单
                List<AutoSubmitOrderItem> orderItems = DatabaseHelper.getInstance(
                        context).getAutoSubmitOrderDao().queryBuilder()
                        .where().eq("owner", owner).and().ne("seal_time", "0")
                        .query();
                if (orderItems != null && !orderItems.isEmpty()) {
                    AppLog.debug(TAG, "preorder order size:" + orderItems.size());
                    //每张票抢票前一定时间（例15分钟）通过AlarmManager启动抢票服务
                    AlarmManager avm = (AlarmManager) context
                            .getSystemService(Context.ALARM_SERVICE);
                    //当前时间
                    long currentTime = NetworkUtil.getNowCalendar().getTimeInMillis();
                    PendingIntent pi = null;
                    //遍历订单，如果抢票开始时间大于当前时间，则启动抢票服务
                    for (AutoSubmitOrderItem orderItem : orderItems) {
                        AppLog.debug(TAG, "preorder order id:"
                                + orderItem.orderId + " sale time:"
                                + orderItem.sealTime);
                        // Orders whose sealTime has already passed get no alarm.
                        if (orderItem.sealTime > currentTime) {
                            Intent pintent = new Intent(context,
                                    TFGrabTicketService.class);
                            pintent.putExtra("order", orderItem);
                            // The orderId is the request code, so each order gets its own
                            // PendingIntent. FLAG_ONE_SHOT lets it be used only once.
                            pi = PendingIntent.getService(context,
                                    orderItem.orderId, pintent,
                                    PendingIntent.FLAG_ONE_SHOT);
                            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. The
                            // trigger is 900000 ms, which is 15 minutes, before sealTime, so a
                            // sale at 10:00 gives an alarm at 09:45. If the sale is less than 15
                            // minutes away, the trigger is already past and the alarm fires at
                            // once.
                            avm.set(AlarmManager.RTC_WAKEUP, (orderItem.sealTime - 900000L), pi);
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
