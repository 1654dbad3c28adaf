package cn.jalvetix.trainfinder.service.train;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;

import cn.jalvetix.common.util.ContextSaveUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;

/**
 * Receives the restart broadcast (sent by BaseFragment when the rules were lost) and the departure
 * notice broadcast (sent whenever the notice setting or the stored tickets change).
 */
public class TFReceiver extends BroadcastReceiver {

    private static final String tag = "TFReceiver";

    public static final String ACTION_START_TRAIN_FINDER = "cn.jalvetix.trainfinder.service.train.start_train_finder";
    public static final String ACTION_NOTICE_DEPARTURE_TIME = "cn.jalvetix.trainfinder.service.train.notice_departure_time";

    // 出发提醒设置（TFMoreFragmentNew中的SharedPreferences文件和键）
    private static final String KEY_SP_NAME = "key_sp_name";
    private static final String KEY_SP_KEY_NOTICE_DEPARTURE_OPEN = "key_sp_key_notice_departure_open";
    private static final String KEY_SP_KEY_NOTICE_DEPARTURE_HOUR = "key_sp_key_notice_departure_hour";
    private static final String KEY_SP_KEY_NOTICE_DEPARTURE_MIN = "key_sp_key_notice_departure_min";

    // 出发提醒的通知编号从此开始
    private static final int NOTICE_ID_BASE = 2000;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.e(tag, "onReceive():action=" + action);
        if (ACTION_START_TRAIN_FINDER.equals(action)) {
            // 应用被回收后重新启动（启动页是应用的启动入口）
            context.startActivity(launchIntent(context));
        } else if (ACTION_NOTICE_DEPARTURE_TIME.equals(action)) {
            noticeDeparture(context);
        }
    }

    /**
     * 启动主动闹铃：每小时发一次出发提醒广播，保证提醒在进程被回收后仍然检查
     */
    public static void startSureRunningAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, noticeIntent(context, 1));
    }

    private static Intent launchIntent(Context context) {
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start;
    }

    private static PendingIntent noticeIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, TFReceiver.class);
        intent.setAction(ACTION_NOTICE_DEPARTURE_TIME);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Shows a notice for every stored ticket whose notice time (departure minus the set hours and
     * minutes, 1 hour by default) has come and that is not yet noticed, marks it "Y", and sets an
     * alarm for the next notice time. With the notice off, only the alarm is cancelled.
     */
    private void noticeDeparture(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent next = noticeIntent(context, 0);
        alarmMgr.cancel(next);
        if (!ContextSaveUtils.getSharePreBoolean(KEY_SP_NAME,
                KEY_SP_KEY_NOTICE_DEPARTURE_OPEN)) {
            return;
        }

        // 无出发提醒设置时默认提前1小时0分钟
        int hour = 1;
        int min = 0;
        if (ContextSaveUtils.isContainsKeyInSharePre(KEY_SP_NAME,
                KEY_SP_KEY_NOTICE_DEPARTURE_MIN)) {
            hour = ContextSaveUtils.getSharePreInt(KEY_SP_NAME,
                    KEY_SP_KEY_NOTICE_DEPARTURE_HOUR);
            min = ContextSaveUtils.getSharePreInt(KEY_SP_NAME,
                    KEY_SP_KEY_NOTICE_DEPARTURE_MIN);
        }
        long beforeTime = (hour * 60L + min) * 60L * 1000L;
        long now = System.currentTimeMillis();
        long nextNoticeTime = Long.MAX_VALUE;

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(FavoritesTrainsProvider.URI_ORDER_INFO_FOR_NOTICE_DEPARTURE, null,
                "is_had_noticed=?", new String[] { "N" }, null);
        if (cur == null) {
            return;
        }
        int noticeId = NOTICE_ID_BASE;
        while (cur.moveToNext()) {
            long departureTime;
            try {
                departureTime = Long.parseLong(cur.getString(cur.getColumnIndex("id_from_train_date_time")));
            } catch (NumberFormatException e) {
                continue;
            }
            if (departureTime <= now) {
                continue;
            }
            long noticeTime = departureTime - beforeTime;
            String trainNo = cur.getString(cur.getColumnIndex("train_no"));
            String trainDate = cur.getString(cur.getColumnIndex("train_date"));
            if (noticeTime <= now) {
                showNotice(context, noticeId++, trainNo, trainDate,
                        cur.getString(cur.getColumnIndex("train_start_time")),
                        cur.getString(cur.getColumnIndex("station_from")),
                        cur.getString(cur.getColumnIndex("station_to")),
                        cur.getString(cur.getColumnIndex("passenger_name")));
                ContentValues values = new ContentValues();
                values.put("is_had_noticed", "Y");
                cr.update(FavoritesTrainsProvider.URI_ORDER_INFO_FOR_NOTICE_DEPARTURE, values,
                        "train_no=? and train_date=?", new String[] { trainNo, trainDate });
            } else if (noticeTime < nextNoticeTime) {
                nextNoticeTime = noticeTime;
            }
        }
        cur.close();

        if (nextNoticeTime != Long.MAX_VALUE) {
            LogUtils.e(tag, "noticeDeparture():nextNoticeTime=" + nextNoticeTime);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, nextNoticeTime, next);
        }
    }

    private void showNotice(Context context, int noticeId, String trainNo, String trainDate,
            String startTime, String from, String to, String passenger) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.trainfinder2_title_notice_departure_title);
        String content = trainDate + startTime + " " + trainNo + " " + from + "-" + to + " " + passenger;
        PendingIntent contentIntent = PendingIntent.getActivity(context, noticeId, launchIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.push)
                .setTicker(title)
                .setContentTitle(title).setContentText(content)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(noticeId, notification);
    }
}
