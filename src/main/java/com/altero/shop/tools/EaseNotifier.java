/*
 * Alerts the user to incoming messages with vibration, the default notification sound and, when
 * the app is in the background, a status-bar notification. onNewMsg checks whether this app owns
 * the top task and then calls viberateAndPlayTone, plus sendNotification if in the background. The
 * last alert time and the cached Ringtone are shared across calls, so alerts less than a second
 * apart are dropped.
 */
package com.altero.shop.tools;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.altero.shop.R;
import com.altero.shop.activity.common.MainActivity;

import java.util.HashMap;
import java.util.List;

public class EaseNotifier {
    private static final String TAG = "notify";
    protected Context appContext;

    protected NotificationManager notificationManager = null;
    /**
     * Time of the last alert that was not throttled; zero at first, so the first message always
     * alerts.
     */
    protected long lastNotifiyTime;
    protected AudioManager audioManager;
    protected Vibrator vibrator;
    /**
     * Every background notification uses this fixed id, so each new one replaces the previous one;
     * it is also the PendingIntent request code.
     */
    protected static int notifyID = 341; // 通知栏的id
    protected static int foregroundNotifyID = 365; // foteground 消息的备用id
    protected String packageName;
    Ringtone ringtone=null;
    public EaseNotifier(Context cxt) {
        appContext = cxt;
        notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        packageName = appContext.getApplicationInfo().packageName;
        audioManager = (AudioManager) appContext
                .getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) appContext
                .getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 取消通知
     */
    void cancelNotificaton() {
        if (notificationManager != null)
            notificationManager.cancel(notifyID);
    }

    /**
     * Synchronized so that concurrent messages do not interleave the throttle check and the
     * ringtone handling.
     */
    public  synchronized void onNewMsg(HashMap<String,String> map) {
        if (isAppRunningForeground(appContext)) {
            LogUtil.e("前台");

                viberateAndPlayTone();

        }else {
            LogUtil.e("后台");
            viberateAndPlayTone();

            // onNewMsg always passes false, so the foreground branch of sendNotification is never
            // taken from here.
            sendNotification(map, false);
        }


    }

    protected void sendNotification(HashMap<String,String> map, boolean isForeground) {


        try {
            // The app's label is used as the notification title, and the message text comes from
            // the map.
            String appName = (String) appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo());


            NotificationCompat.Builder mCompatBuilder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.drawable.ic_launcher_tiny)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);//点击移除图标
            Intent intent=new Intent(appContext,MainActivity.class);
            intent.putExtra("swip","1");//当从消息栏进来时，把值带过去
            // With FLAG_UPDATE_CURRENT and the fixed request code, a later notification replaces
            // the extras of the existing PendingIntent instead of creating another one.
            PendingIntent pendingIntent=PendingIntent.getActivity(appContext, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);//PendingIntent 封装了 Intent
            mCompatBuilder.setContentTitle(appName);
            // The "title" and "body" keys fill the ticker and text; a missing key gives null.
            mCompatBuilder.setTicker(map.get("title"));
            mCompatBuilder.setContentText(map.get("body"));
            mCompatBuilder.setContentIntent(pendingIntent);
            Notification notification = mCompatBuilder.build();
            if (isForeground) {
                // Posting and at once cancelling the notice under the spare id leaves nothing in
                // the status bar and does not touch the main notifyID one.
                notificationManager.notify(foregroundNotifyID, notification);
                notificationManager.cancel(foregroundNotifyID);
            } else {
                notificationManager.notify(notifyID, notification);
            }
        } catch (Exception e) {
                e.printStackTrace();
        }

    }

    public void viberateAndPlayTone() {
      // Example: alerts at 0 ms and 600 ms give a gap under 1000, so the second is skipped; one at
      // 1200 ms alerts again.
      long sinceLastNotify = System.currentTimeMillis() - lastNotifiyTime;
        if (sinceLastNotify < 1000) {
            // received new messages within 1 second, skip play ringtone
            return;
        }

        try {
            // The time is recorded before the silent-mode check, so messages in silent mode still
            // start the one-second window.
            lastNotifiyTime = System.currentTimeMillis();

            // 判断是否处于静音模式
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;
            }
            // Waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates 120 ms; the -1 means no
            // repeat.
            long[] pattern = new long[] { 0, 180, 80, 120 };
            vibrator.vibrate(pattern, -1);
            // The ringtone is looked up once and cached; if the lookup returns null, it is tried
            // again on the next alert.
            if(ringtone == null) {
                Uri notificationUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                ringtone = RingtoneManager.getRingtone(appContext, notificationUri);
                if (ringtone == null) {
                    return;
                }
            }

            // A tone that is still playing is not restarted, so bursts of messages never overlap
            // the sound.
            if (!ringtone.isPlaying()) {
                String vendor = Build.MANUFACTURER;

                ringtone.play();
                // on samsung devices, stop the ringtone after 3s if it is still playing
                if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                    // The stop is delayed on a separate thread so this synchronized call returns
                    // at once instead of sleeping 3 s.
                    Thread ctlThread = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if (ringtone.isPlaying()) {
                                    ringtone.stop();
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                    ctlThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean isAppRunningForeground(Context context){
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        try{
            // Only the top task is fetched; the app counts as foreground when that task's base
            // activity is in this package, compared ignoring case.
            List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
            if(task == null || task.size()<1){
                return false;
            }
            return  context.getPackageName().equalsIgnoreCase(task.get(0).baseActivity.getPackageName());
        }catch(SecurityException s){
            LogUtil.e("Apk doesn't hold GET_TASKS permission");
            s.printStackTrace();
            return false;
        }

    }
}
