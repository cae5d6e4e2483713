// Stand-in for the game framework's screenshot listener: watches MediaStore images between
// startListener and stopListener and logs new screenshots.
package com.tencent.tkframe.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

public class ScreenShotListener {

    private static final String TAG = "ScreenShotListener";

    private final Context context;
    private final ContentObserver observer;

    private ScreenShotListener(Context context) {
        this.context = context;
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                onImageChange(uri);
            }
        };
    }

    public static ScreenShotListener newInstance(Context context) {
        return new ScreenShotListener(context);
    }

    public void startListener() {
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        Log.i(TAG, "startListener");
    }

    public void stopListener() {
        context.getContentResolver().unregisterContentObserver(observer);
        Log.i(TAG, "stopListener");
    }

    private void onImageChange(Uri uri) {
        if (uri == null) {
            return;
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null && name.toLowerCase().contains("screenshot")) {
                    Log.i(TAG, "screenshot " + name + " " + uri);
                }
            }
        }
    }
}
