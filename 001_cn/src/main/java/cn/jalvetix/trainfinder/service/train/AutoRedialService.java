/*
 * Keeps redialing one phone number until a call to it is answered or the user stops it, while a
 * draggable overlay offers a stop button. A bound client calls dial() through LocalBinder; each
 * dial starts an ACTION_CALL activity, and CallStateListener decides on every IDLE state whether
 * to redial. It decides by checking the call log for a non-zero duration. OutgoingCallReceiver and
 * the Handler share offHookId and offHookStatus to switch on the speakerphone six seconds after an
 * outgoing call starts, unless the call state changed in between. The popup window is created on
 * the first show and reused afterwards.
 */
package cn.jalvetix.trainfinder.service.train;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import cn.jalvetix.common.util.LogUtil;
import cn.jalvetix.trainfinder.R;

import java.util.HashMap;

public class AutoRedialService extends Service implements View.OnClickListener {
    /**
     * Set false in onCreate and true in onUnbind and onDestroy; LocalBinder.pingBinder reports it
     * to clients.
     */
    boolean stopped;
    /**
     * Number of calls placed since the last dial() or last answered call; IDLE only checks the
     * call log when this is above zero.
     */
    private int redialCount = 0;

    private String phoneNumber;

    /**
     * Set true on OFFHOOK and cleared before each new call, so an answered check needs an OFFHOOK
     * from the latest attempt.
     */
    private boolean callConnected = false;
    private CallStateListener phoneListener;
    private OutgoingCallReceiver outgoingCallReceiver;

    private LocalBinder binder = new LocalBinder();

    /**
     * Starts true so that IDLE events before the first dial never trigger a redial; dialAfterDelay
     * clears it, and the stop button or an answered call sets it again.
     */
    private boolean userStopped = true;

    /**
     * Incremented on every outgoing call broadcast so that a delayed speakerphone message can tell
     * whether it still belongs to the newest call.
     */
    private int offHookId = 0;
    private boolean offHookStatus = true;

    /**
     * Keyed by the string form of dialId, it records which dial sessions reached OFFHOOK;
     * isRedialRecorded reads it.
     */
    private HashMap<String, Integer> redialRecords = new HashMap<String, Integer>();
    private int dialId = 0;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only a message carrying the current offHookId, with no RINGING or IDLE since the
            // broadcast, turns on the speaker; for example, a message for id 3 is ignored once id
            // 4 has been issued.
            int id = msg.getData().getInt("key_off_hook_id");
            if (id == offHookId && offHookStatus) {
                enableSpeakerphone();
            }
            LogUtil.log("TeleListener", "id=" + id + ", mOffHookId=" + offHookId + ", mIsOffHookStatus=" + offHookStatus);
            super.handleMessage(msg);
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding ends the redial session and stops the service.
        redialCount = 0;
        stopSelf();
        stopped = true;
        return super.onUnbind(intent);
    }

    public void dial(String number) {
        // A new dial session id makes isRedialRecorded answer for this number only, not for
        // earlier sessions.
        dialId++;
        this.phoneNumber = number;
        redialCount = 0;
        setPopupVisible(true);
        // The first attempt goes out at once; later attempts come from the IDLE handler with a
        // 2000 ms delay.
        dialAfterDelay(0);
    }

    private void dialAfterDelay(int interval) {
        if (interval > 0) {
            try {
                // Sleeps on whichever thread calls this; for redials that is the thread delivering
                // call state callbacks.
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reset before placing the call so that a stale OFFHOOK from an earlier attempt cannot
        // count as answered.
        callConnected = false;
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent it = new Intent(Intent.ACTION_CALL, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // ACTION_CALL dials directly and needs the CALL_PHONE permission; a SecurityException
            // is only printed, and the count below still increases.
            startActivity(it);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        redialCount++;
        userStopped = false;
    }

    public boolean isLastCallAnswered() {
        // Without an OFFHOOK since the last dial, the call cannot have been answered, so the call
        // log query is skipped.
        if (!callConnected) {
            return false;
        }

        String[] columns = new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DURATION };
        String where = CallLog.Calls.NUMBER + "=?";
        String[] whereArgs = new String[] { phoneNumber };
        ContentResolver resolver = getContentResolver();
        // DEFAULT_SORT_ORDER lists the newest calls first, so moveToFirst reads the latest logged
        // call to this number.
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, columns, where, whereArgs,
                CallLog.Calls.DEFAULT_SORT_ORDER);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // A duration of zero means the call was not answered; any positive duration stops
                // the redial loop.
                if (cursor.getInt(1) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopped = false;
        outgoingCallReceiver = new OutgoingCallReceiver();
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        // Highest priority asks for this receiver to get the outgoing call broadcast before
        // lower-priority ones.
        ifilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(outgoingCallReceiver, ifilter);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new CallStateListener(this);
        // Call state changes drive the redial loop; onDestroy unregisters this listener with
        // LISTEN_NONE.
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        if (phoneListener != null) {
            TelephonyManager mTeleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            mTeleManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }

        redialCount = 0;
        stopped = true;
        if (outgoingCallReceiver != null) {
            unregisterReceiver(outgoingCallReceiver);
        }
        setPopupVisible(false);
        super.onDestroy();
    }

    class CallStateListener extends PhoneStateListener {

        private AutoRedialService service;

        public CallStateListener(AutoRedialService service) {
            super();
            this.service = service;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            LogUtil.log("TeleListener", "state=" + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtil.log("TeleListener", "RINGING");
                    // An incoming ring cancels any pending speakerphone switch for an outgoing
                    // call.
                    offHookStatus = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtil.log("TeleListener", "OFFHOOK");
                    callConnected = true;
                    // Marks the current dial session as having reached OFFHOOK.
                    redialRecords.put(String.valueOf(dialId), dialId);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtil.log("TeleListener", "IDLE");
                    // If the last call has a positive logged duration, the loop ends and
                    // userStopped goes back to true, so later IDLE events do not redial.
                    if (redialCount > 0 && service.isLastCallAnswered()) {
                        redialCount = 0;
                        userStopped = true;
                        break;
                    }
                    if (!userStopped) {
                        // Not answered and not stopped: wait 2000 ms, then place the next call.
                        dialAfterDelay(2000);
                    }
                    // Leaving IDLE clears the flag, so any speakerphone message still pending is
                    // ignored.
                    offHookStatus = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lets bound clients call dial() and other public methods on the service instance directly.
     */
    public class LocalBinder extends Binder {
        /**
         * 获取当前Service的实例
         */
        public AutoRedialService getService() {
            return AutoRedialService.this;
        }

        @Override
        public boolean pingBinder() {
            // Returns the stopped flag: true once the service is unbound or destroyed.
            return stopped;
        }

    }

    private class OutgoingCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each outgoing call gets a new id, and any earlier pending message is removed, so
            // only the latest call can switch the speaker on after 6000 ms.
            offHookId++;
            offHookStatus = true;
            handler.removeMessages(100);
            Message msg = new Message();
            msg.what = 100;
            Bundle bundle = new Bundle();
            bundle.putInt("key_off_hook_id", offHookId);
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 6000);
            LogUtil.log("TeleListener", "intent.getAction()=" + intent.getAction() + ",mOffHookId=" + offHookId);
        }

    }

    public boolean isRedialRecorded() {
        // True only if the current dial session has reached OFFHOOK at least once.
        return redialRecords != null && redialRecords.containsKey(String.valueOf(dialId));
    }

    public void enableSpeakerphone() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // 外放是否开启
            if (!audioManager.isSpeakerphoneOn()) {
                // 设置于外放可通话
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        AudioManager.FLAG_PLAY_SOUND);
                LogUtil.log("TeleListener", "audioManager.isSpeakerphoneOn()=" + audioManager.isSpeakerphoneOn());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ViewGroup popupView;
    private boolean popupShown = false;

    public void setPopupVisible(boolean visibility) {
        try {

            // Hiding removes the view only if it was added; showing when already shown returns
            // without adding it twice.
            if (!visibility) {

                if (popupShown && windowManager != null && popupView != null) {
                    windowManager.removeView(popupView);
                    popupShown = false;

                }
                return;
            } else if (popupShown) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The view is inflated once and kept, so later shows reuse the same view and stop button.
        if (popupView == null) {
            popupView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.tf_phone_dailer_pop_window_layout, null);
            Button stopDailButton = ((Button) popupView.findViewById(R.id.button_stop_dail));
            stopDailButton.setOnClickListener(this);

        }

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT draws above other apps and needs the overlay permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        /**
         * 设置这个窗口的外观特征：
         * <p>
         * FLAG_NOT_FOCUSABLE: 窗口不获取焦点。
         * <p>
         * FLAG_NOT_TOUCH_MODAL: 窗口外的触摸事件传给后面的窗口。
         */
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        /* 设置悬浮窗口长宽数据 */
        layoutParams.width = 200;
        layoutParams.height = 100;

        popupView.setOnTouchListener(new View.OnTouchListener() {
            int downX;
            int downY;
            int originX;
            int originY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Drag start: remember the finger's screen position and the window origin;
                        // for example, a press at (100, 200) with the window at (10, 20).
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        originX = layoutParams.x;
                        originY = layoutParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int xOffset = (int) event.getRawX() - downX;
                        int yOffset = (int) event.getRawY() - downY;
                        // A move to (130, 250) gives offsets (30, 50), which places the window at
                        // (40, 70).
                        layoutParams.x = originX + xOffset;
                        layoutParams.y = originY + yOffset;
                        windowManager.updateViewLayout(popupView, layoutParams);
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps the drag gesture going to this listener.
                return true;
            }
        });

        windowManager.addView(popupView, layoutParams);
        popupShown = true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_stop_dail:
                // Only blocks future redials at the next IDLE; the current call is not ended here.
                userStopped = true;
                setPopupVisible(false);
                break;
        }
    }
}
