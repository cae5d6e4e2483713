// Stand-in for MSDK's resource lookup: finds the app's resources by name.
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;

public class MSDKPolicyResourceUtil {

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
