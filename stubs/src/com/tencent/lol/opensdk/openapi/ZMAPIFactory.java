// Stand-in for the ZM open SDK's factory: an API that reads the ZM app from the package manager
// and hands it messages with an explicit intent.
package com.tencent.lol.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.lol.opensdk.modelmsg.SendMessageToZM;

public class ZMAPIFactory {

    public static final String ZM_PACKAGE = "com.tencent.lol.zm";
    private static final String TAG = "ZMAPI";

    public static IZMAPI createZMAPI(final Context context, final String appId) {
        Log.i(TAG, "createZMAPI " + appId);
        return new IZMAPI() {
            @Override
            public boolean isZMAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(ZM_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            /** The supported API is the installed app's version code, 0 when it is missing. */
            @Override
            public int getZMAppSupportAPI() {
                try {
                    return (int) context.getPackageManager().getPackageInfo(ZM_PACKAGE, 0).getLongVersionCode();
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }

            @Override
            public boolean sendReq(SendMessageToZM.Req req) {
                Log.i(TAG, "sendReq " + req.transaction + " scene=" + req.scene + " title=" + req.message.title
                        + " description=" + req.message.description + " image=" + req.message.mediaObject.bitmap);
                Intent intent = new Intent(Intent.ACTION_SEND)
                        .setPackage(ZM_PACKAGE)
                        .setType("image/*")
                        .putExtra("app_id", appId)
                        .putExtra("transaction", req.transaction)
                        .putExtra("scene", req.scene)
                        .putExtra(Intent.EXTRA_TITLE, req.message.title)
                        .putExtra(Intent.EXTRA_TEXT, req.message.description)
                        .putExtra("image", req.message.mediaObject.bitmap)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "sendReq " + e.getMessage());
                    return false;
                }
            }
        };
    }
}
