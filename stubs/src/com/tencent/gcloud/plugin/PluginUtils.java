// Stand-in for the GCloud native library loader: the engine's native libraries don't exist here,
// so it only logs the name and never throws.
package com.tencent.gcloud.plugin;

import android.util.Log;

public class PluginUtils {

    public static void loadLibrary(String name) {
        Log.i("PluginUtils", "loadLibrary " + name + " (no native library in this host)");
    }
}
