// Stand-in for the MSDK tool class: string check, sequence ids, and the plug-in callback, which
// logs what it is handed.
package com.tencent.gcloud.msdk.tools;

import android.util.Log;

import com.tencent.gcloud.msdk.api.MSDKRet;

import java.util.concurrent.atomic.AtomicInteger;

public class IT {

    private static final AtomicInteger sequence = new AtomicInteger();

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String createSequenceId() {
        return "seq-" + System.currentTimeMillis() + "-" + sequence.incrementAndGet();
    }

    public static void onPluginRetCallback(int observerID, MSDKRet ret, String seqID) {
        Log.i("MSDK", "onPluginRetCallback " + observerID + " " + ret + " " + seqID);
    }
}
