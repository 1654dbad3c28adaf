package cn.jalvetix.trainfinder.service.train;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.trainfinder.R;
import cn.jalvetix.trainfinder.activity.train.TFNoticeListActivity;
import cn.jalvetix.trainfinder.icontroller.common.ITicketNoticeControl;
import cn.jalvetix.trainfinder.icontroller.train.ControlLoader;
import cn.jalvetix.trainfinder.icontrollerback.common.ITicketNoticeControlBack;
import cn.jalvetix.trainfinder.model.item.TFNoticeTicketItem;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 余票提醒服务：承载TicketLeftControl（ControlLoader 22），轮询提醒表中未提醒的车次，有票时发通知并把该行标为已提醒。
 * 一轮查完后隔一段时间再查。运行中接收广播 ACTION_NOTICE_TICKET_LEFT_SERVICE（key_commend 为 cmd_start_train_task 时
 * 查 key_notice_train_no 指定的车次）。
 */
public class TFNoticeTicketLeftService extends Service implements ITicketNoticeControlBack {

    private static final String tag = "TFNoticeTicketLeftService";

    public static final String ACTION_NOTICE_TICKET_LEFT_SERVICE = "cn.jalvetix.trainfinder.service.notice_ticket_left_service";
    public static final String KEY_COMMEND = "key_commend";
    public static final String CMD_START_TRAIN_TASK = "cmd_start_train_task";
    public static final String KEY_NOTICE_TRAIN_NO = "key_notice_train_no";

    // 两轮查询之间的间隔
    private static final long CYCLE_INTERVAL = 5 * 60 * 1000;
    // 余票提醒的通知编号从此开始
    private static final int NOTICE_ID_BASE = 3000;

    private ITicketNoticeControl mControl;
    private Handler mHandler = new Handler();
    private int mNoticeId = NOTICE_ID_BASE;

    private Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (mControl != null) {
                mControl.startAllTask();
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCommand(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // 规则未载入时控制器无法创建，此时不轮询
        mControl = (ITicketNoticeControl) ControlLoader.getInstance(this).getController(
                ControlLoader.IControlLoaderPageName.COMMON_NOTICE, this);
        if (mControl != null) {
            mControl.setServiceContextToControl(this);
        }
        IntentFilter filter = new IntentFilter(ACTION_NOTICE_TICKET_LEFT_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        LogUtils.e(tag, "onCreate():control=" + mControl);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra(KEY_COMMEND) != null) {
            handleCommand(intent);
        } else {
            mHandler.removeCallbacks(mCycle);
            mHandler.post(mCycle);
        }
        return START_STICKY;
    }

    private void handleCommand(Intent intent) {
        String cmd = intent.getStringExtra(KEY_COMMEND);
        LogUtils.e(tag, "handleCommand():cmd=" + cmd);
        if (CMD_START_TRAIN_TASK.equals(cmd) && mControl != null) {
            mControl.startSingleTrainTask(intent.getStringExtra(KEY_NOTICE_TRAIN_NO));
        }
    }

    @Override
    public void oneNoticeCycleDone() {
        mHandler.removeCallbacks(mCycle);
        mHandler.postDelayed(mCycle, CYCLE_INTERVAL);
    }

    /**
     * 通知某车次在 calendar 那天有票（type 为有票的席别和数量），并把该提醒标为已提醒。
     */
    @Override
    public void showNotice(TFNoticeTicketItem item, Calendar calendar, String type) {
        String date = StringUtils.formatDateWithoutTime(calendar);
        String text = getString(R.string.notice_service_ticket_left, item.station_train_code,
                item.from_station_name, item.to_station_name, date, type);
        LogUtils.e(tag, "showNotice():" + text);

        Intent intent = new Intent(this, TFNoticeListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.push)
                .setTicker(text)
                .setContentTitle(getString(R.string.trainfinder2_title_ticket_list_ticket_left_notice))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(mNoticeId++,
                notification);

        ContentValues values = new ContentValues();
        values.put("is_noticed", "Y");
        values.put("notice_history_date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        values.put("notice_seat_count", type);
        getContentResolver().update(FavoritesTrainsProvider.URI_NOTICE_TICKET, values,
                "train_no=? and seat_type=?", new String[] { item.station_train_code, item.seat_type });
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCycle);
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
