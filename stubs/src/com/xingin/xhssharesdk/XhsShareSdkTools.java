// Stand-in for the Xiaohongshu share SDK's tools: checks the installed app through the package
// manager.
package com.xingin.xhssharesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.xingin.xhssharesdk.model.other.VersionCheckResult;

public class XhsShareSdkTools {

    public static final String XHS_PACKAGE = "com.xingin.xhs";
    /** Oldest app version code that takes shared notes. */
    public static final long MIN_SHARE_NOTE_VERSION_CODE = 7000000;

    public static VersionCheckResult isSupportShareNote(Context context) {
        int code;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(XHS_PACKAGE, 0);
            code = info.getLongVersionCode() < MIN_SHARE_NOTE_VERSION_CODE ? -2 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            code = -1;
        }
        Log.i("XhsShareSdk", "isSupportShareNote " + code);
        return new VersionCheckResult(code);
    }
}
