package com.tencent.jkchess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.figurine.FigurineServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does what Android does for the app. It opens the launcher activity, taps 同意, grants
 * what is asked, and starts the activity that the policy screen asks for, with the figurine
 * server stand-in running. Run it alone with
 * mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        // The figurine server stand-in that the game's NFC calls reach (stubs/server).
        FigurineServer server = FigurineServer.start();
        try {
            Activity game = startGame(launcherIntent()).get();
            System.out.println("Started " + game.getClass().getName());
        } finally {
            server.stop();
        }
    }

    /** Opens the policy screen with the intent, taps 同意, grants, and starts what it asks for. */
    public static ActivityController<? extends Activity> startGame(Intent launch) throws Exception {
        Activity policy = startActivity(launch).get();
        policy.findViewById(R.id.confirmBtn).performClick();
        grantRequestedPermissions(policy, true);
        return startActivity(shadowOf(policy).getNextStartedActivity());
    }

    /** The MAIN/LAUNCHER intent, resolved by the package manager as the home screen does. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Builds the intent's activity and takes it to resumed, letting the main looper run. */
    public static ActivityController<? extends Activity> startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** What Unity received through UnitySendMessage for one method, oldest first. */
    public static List<String> unityMessages(String method) {
        List<String> messages = new ArrayList<>();
        String prefix = "UnitySendMessage ApplicationObject " + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /** Answers the activity's last permission request, granting or denying all of it. */
    public static void grantRequestedPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
