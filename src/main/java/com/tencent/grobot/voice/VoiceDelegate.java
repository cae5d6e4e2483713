/*
 * Checks and requests the RECORD_AUDIO runtime permission for voice input. Below Android M,
 * permissions are granted at install time, so the check returns true and the request does nothing.
 * From M onward, the check asks the stored context, and the request posts the system permission
 * dialog to the main thread with request code 100.
 */
package com.tencent.grobot.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.tencent.grobot.system.Threads;

public class VoiceDelegate {

    private final Context context;

    public VoiceDelegate(@NonNull Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean checkVoicePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void requestVoicePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The constructor's context must be an Activity at this point, or this cast throws
        // ClassCastException.
        final Activity activity = (Activity) context;
        Threads.mainThread().post(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
            }
        });
    }
}
