// Stand-in for the voice SDK's thread helper: a Handler on the main looper.
package com.tencent.grobot.system;

import android.os.Handler;
import android.os.Looper;

public class Threads {

    public static Handler mainThread() {
        return new Handler(Looper.getMainLooper());
    }
}
