// Stand-in for the Xiaohongshu share SDK: registration, and a note handed to the app with an
// explicit intent; the share callback hears the outcome.
package com.xingin.xhssharesdk.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.ArrayList;
import java.util.UUID;

public class XhsShareSdk {

    private static final String TAG = "XhsShareSdk";
    /** Error code given when no app takes the note. */
    public static final int ERROR_APP_NOT_FOUND = -1;

    private static String appKey;
    private static XhsShareCallback shareCallback;

    public static void registerApp(Context context, String key, XhsShareGlobalConfig config, XhsShareRegisterCallback callback) {
        Log.i(TAG, "registerApp " + key + " " + config);
        if (key == null || key.isEmpty()) {
            callback.onError(ERROR_APP_NOT_FOUND, "app key is empty", null);
            return;
        }
        appKey = key;
        callback.onSuccess();
    }

    public static void setShareCallback(XhsShareCallback callback) {
        Log.i(TAG, "setShareCallback " + callback);
        shareCallback = callback;
    }

    public static void shareNote(Context context, XhsNote note) {
        String shareId = UUID.randomUUID().toString();
        ArrayList<String> images = new ArrayList<>();
        if (note.imageInfo != null) {
            for (XhsImageResourceBean bean : note.imageInfo.imageResourceList) {
                images.add(bean.url);
            }
        }
        Log.i(TAG, "shareNote " + shareId + " title=" + note.title + " content=" + note.content + " images=" + images);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(XhsShareSdkTools.XHS_PACKAGE)
                .setType("image/*")
                .putExtra("app_key", appKey)
                .putExtra("share_id", shareId)
                .putExtra(Intent.EXTRA_TITLE, note.title)
                .putExtra(Intent.EXTRA_TEXT, note.content)
                .putStringArrayListExtra("images", images)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new ActivityNotFoundException("no app takes " + intent);
            }
            context.startActivity(intent);
            if (shareCallback != null) {
                shareCallback.onSuccess(shareId);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "shareNote " + e.getMessage());
            if (shareCallback != null) {
                shareCallback.onError2(shareId, ERROR_APP_NOT_FOUND, ERROR_APP_NOT_FOUND, e.getMessage(), e);
            }
        }
    }
}
