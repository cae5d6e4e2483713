/*
 * Chooses one of two paths on each start intent. The stop action ends the service. Every other
 * intent, including a null one, builds a notification on a low-importance channel and moves the
 * service to the foreground. Nothing is bound, so clients drive the service only through start
 * intents.
 */
package com.tencent.jkchess;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps voice capture alive in the background. ACTION_START_SERVICE puts the service in the
 * foreground with a notification; ACTION_STOP_SERVICE takes it out again and stops it.
 */
public class JKMicrophoneService extends Service {

    public static final String ACTION_START_SERVICE = "com.tencent.jkchess.action.START_MICROPHONE_SERVICE";
    public static final String ACTION_STOP_SERVICE = "com.tencent.jkchess.action.STOP_MICROPHONE_SERVICE";

    private static final String TAG = "Apollo_FrontService";
    private static final String CHANNEL_ID = "jk_microphone";
    /**
     * Kept the same on every start, so a repeated start replaces the one notification instead of
     * adding a second.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which fails the equals check below and is therefore
        // handled as a start.
        String action = intent != null ? intent.getAction() : null;
        Log.i(TAG, "JKMicrophoneService onStartCommand " + action);
        if (ACTION_STOP_SERVICE.equals(action)) {
            // Passing true also removes the notification, so it does not outlive the service.
            stopForeground(true);
            stopSelf();
            // With START_NOT_STICKY, the system does not recreate the service by itself if the
            // process is killed.
            return START_NOT_STICKY;
        }
        Notification.Builder builder;
        // From API 26 a notification must name a channel. Creating a channel whose id already
        // exists only updates its name, so repeating this on every start adds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            // Before API 26 there are no channels, so the builder without a channel id is used.
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to the service.
        return null;
    }
}
