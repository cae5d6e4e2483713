package com.tencent.jkchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApolloZGameTest {

    /** Job 1 then job 2: the game starts from the policy screen as Launch joins them. */
    static ActivityController<? extends Activity> startGame(Intent launch) throws Exception {
        Activity policy = Launch.startActivity(launch).get();
        policy.findViewById(R.id.confirmBtn).performClick();
        Launch.grantRequestedPermissions(policy, true);
        return Launch.startActivity(shadowOf(policy).getNextStartedActivity());
    }

    @Test
    public void gameStartsAndUndoesItsRegistrationsOnDestroy() throws Exception {
        ActivityController<? extends Activity> game = startGame(Launch.launcherIntent());
        Activity activity = game.get();
        assertEquals(Arrays.asList("100"), Launch.unityMessages("PermissionsRequestCallback"));
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        assertTrue(width > 0 && height > 0);
        assertEquals(Arrays.asList(width + "/" + height), Launch.unityMessages("OnAndroidScreenSizeChange"));
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).size());

        game.pause().stop().destroy();
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).size());
        assertTrue(ShadowLog.getLogsForTag("GCloudAppLifecycle").stream().anyMatch(l -> l.msg.equals("onDestroy")));
    }
}
