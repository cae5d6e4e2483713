// Stand-in for the push SDK: binds the account to this device by keeping it in the app's
// preferences, and logs it.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

    public static void bindAccount(Context context, String account) {
        context.getSharedPreferences("XGPushManager", Context.MODE_PRIVATE).edit()
                .putString("account", account).apply();
        Log.i("XGPushManager", "bindAccount " + account);
    }
}
