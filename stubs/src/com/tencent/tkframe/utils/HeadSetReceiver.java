// Stand-in for the game framework's headset receiver: logs a headset plugged or unplugged.
package com.tencent.tkframe.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HeadSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra("state", 0);
        Log.i("HeadSetReceiver", "headset " + (state == 1 ? "plugged" : "unplugged"));
    }
}
