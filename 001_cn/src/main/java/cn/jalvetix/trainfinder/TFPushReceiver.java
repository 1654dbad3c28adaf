/*
 * Turns incoming push broadcasts into stored messages and status-bar notifications. onReceive
 * reads an integer action from the extras. For action 10001 it decodes the byte payload to a
 * string and passes it to showNotification. showNotification parses the text into a PushMessage,
 * saves it through the provider's message URI, and posts a notification that opens the message's
 * target activity. A payload is either plain text or text carrying tf_status_bar, tf_title,
 * tf_message and tf_target tag pairs.
 */
package cn.jalvetix.trainfinder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.activity.train.BDPushListActivity;
import cn.jalvetix.trainfinder.provider.FavoritesTrainsProvider;

import com.jalvetix.util.DateFormatter;
import com.jalvetix.util.StringUtils;

import java.util.Date;

public class TFPushReceiver extends BroadcastReceiver {

    public static final String TAG = TFPushReceiver.class.getSimpleName();
    /**
     * Static and incremented for each notification, so every notification in one process gets a
     * fresh id and none replaces another; it restarts at 1 with the process.
     */
    private static int notificationId = 1;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras is not null-checked, so a broadcast without extras throws here.
        Bundle bundle = intent.getExtras();
        LogUtil.debug(TAG, "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
        // Action 10001 carries payload data, 10002 only reads the client id, and any other action
        // is ignored.
        case 10001:
            // 获取透传（payload）数据
            byte[] payload = bundle.getByteArray("payload");
            String taskid = bundle.getString("taskid");
            String messageid = bundle.getString("messageid");
            LogUtil.debug(TAG, "payload is " + payload);
            if (payload != null) {
                // Decodes with the platform default charset, which is UTF-8 on Android.
                String msg = new String(payload);
                LogUtil.debug(TAG, "Got Payload:" + msg);
                // 显示透传消息
                showNotification(context, msg);
            }
            break;
        case 10002:
            // 获取ClientID(CID)
            String cid = bundle.getString("clientid");
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing without a context or when parsing yields null. The message is saved before the
     * notification is built.
     */
    private void showNotification(Context context, String msg) {
        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PushMessage pushMessage = parseMessage(msg);
            if (pushMessage == null) {
                return;
            }

            // 存储消息
            saveMessage(context, pushMessage);

            // A receiver context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start the target activity.
            Intent intent = new Intent(context, pushMessage.target);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.push)
                    .setTicker(pushMessage.ticker)
                    .setContentTitle(pushMessage.title).setContentText(pushMessage.content)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

            builder.setContentIntent(contentIntent);
            Notification notification = builder.getNotification();
            // AUTO_CANCEL removes the notification when it is tapped; ONLY_ALERT_ONCE keeps sound
            // and lights from repeating if the same id is posted again.
            notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            notificationManager.notify(notificationId++, notification);
        }
    }

    /**
     * Stores the current local time to the minute, together with the title and content; the ticker
     * and target are not saved.
     */
    private void saveMessage(Context context, PushMessage pushMessage) {
        if (pushMessage == null) {
            return;
        }
        String now = DateFormatter.format(new Date(), "yyyy-MM-dd HH:mm");
        ContentValues values = new ContentValues();
        values.put("time", now);
        values.put("title", pushMessage.title);
        values.put("content", pushMessage.content);
        context.getContentResolver().insert(FavoritesTrainsProvider.MESSAGE_URI, values);
    }

    /**
     * Returns null for empty input or a target class that cannot be loaded. Text without any tag
     * becomes the content and opens the push list activity. Otherwise a field is filled only when
     * both its start and end tags appear. Example: "<tf_title> Hi
     * </tf_title><tf_message>Go</tf_message>" gives title "Hi", content "Go", a null ticker and
     * the list activity as target.
     */
    private PushMessage parseMessage(String originalMessage) {
        PushMessage pushMessage = null;
        if (!StringUtils.isEmpty(originalMessage)) {
            pushMessage = new PushMessage();

            // <tf_status_bar>状态栏消息</tf_status_bar>
            String tagStatusStart = "<tf_status_bar>";
            String tagStatusEnd = "</tf_status_bar>";
            // Each indexOf finds only the first occurrence of a tag, so repeated tags after the
            // first are ignored.
            int tagStatusStartPosition = originalMessage.indexOf(tagStatusStart);
            int tagStatusEndPosition = originalMessage.indexOf(tagStatusEnd);

            // <tf_title>标题</tf_title>
            String tagTitleStart = "<tf_title>";
            String tagTitleEnd = "</tf_title>";
            int tagTitleStartPosition = originalMessage.indexOf(tagTitleStart);
            int tagTitleEndPosition = originalMessage.indexOf(tagTitleEnd);

            // <tf_message>消息内容</tf_message>
            String tagMessageStart = "<tf_message>";
            String tagMessageEnd = "</tf_message>";
            int tagMessageStartPosition = originalMessage.indexOf(tagMessageStart);
            int tagMessageEndPosition = originalMessage.indexOf(tagMessageEnd);

            // <tf_target>目标页面</tf_target>
            String tagTargetStart = "<tf_target>";
            String tagTargetEnd = "</tf_target>";
            int tagTargetStartPosition = originalMessage.indexOf(tagTargetStart);
            int tagTargetEndPosition = originalMessage.indexOf(tagTargetEnd);

            // The whole text becomes the content only when none of the eight tags appear; a single
            // stray tag switches to tag parsing.
            if (tagStatusStartPosition == -1 && tagStatusEndPosition == -1
                    && tagTitleStartPosition == -1 && tagTitleEndPosition == -1
                    && tagMessageStartPosition == -1 && tagMessageEndPosition == -1
                    && tagTargetStartPosition == -1 && tagTargetEndPosition == -1) {
                pushMessage.content = originalMessage;
                pushMessage.target = BDPushListActivity.class;
            } else {
                if (tagStatusStartPosition != -1 && tagStatusEndPosition != -1) {
                    // If an end tag appears before its start tag, substring throws
                    // StringIndexOutOfBoundsException.
                    String statusStr = originalMessage.substring(
                            tagStatusStartPosition + tagStatusStart.length(), tagStatusEndPosition);
                    statusStr = StringUtils.trimToEmpty(statusStr);
                    LogUtil.debug(TAG, "parseMessageToNotificationMessage() -- statusStr is "
                            + statusStr);
                    pushMessage.ticker = statusStr;
                }
                if (tagTitleStartPosition != -1 && tagTitleEndPosition != -1) {
                    String title = originalMessage.substring(
                            tagTitleStartPosition + tagTitleStart.length(), tagTitleEndPosition);
                    title = StringUtils.trimToEmpty(title);
                    LogUtil.debug(TAG, "parseMessageToNotificationMessage() -- title is " + title);
                    pushMessage.title = title;
                }
                if (tagMessageStartPosition != -1 && tagMessageEndPosition != -1) {
                    String summary = originalMessage.substring(
                            tagMessageStartPosition + tagMessageStart.length(),
                            tagMessageEndPosition);
                    summary = StringUtils.trimToEmpty(summary);
                    LogUtil.debug(TAG, "parseMessageToNotificationMessage() -- summary is "
                            + summary);
                    pushMessage.content = summary;
                }
                if (tagTargetStartPosition != -1 && tagTargetEndPosition != -1) {
                    String target = originalMessage.substring(
                            tagTargetStartPosition + tagTargetStart.length(), tagTargetEndPosition);
                    target = StringUtils.trimToEmpty(target);
                    // An empty target falls back to the list activity. A class name that cannot be
                    // loaded drops the whole message, so nothing is saved or shown.
                    if (StringUtils.isEmpty(target)) {
                        pushMessage.target = BDPushListActivity.class;
                    } else {
                        try {
                            pushMessage.target = Class.forName(target);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            // 目标页面不存在时不显示通知
                            pushMessage = null;
                        }
                    }
                } else {
                    pushMessage.target = BDPushListActivity.class;
                }
            }
        }
        return pushMessage;
    }

    /**
     * Fields stay null when their tag is missing, and the notification builder receives those
     * nulls as they are.
     */
    private static class PushMessage {
        private String ticker;
        private String title;
        private String content;
        private Class target;
    }
}
