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

    @Test
    public void gameStartsAndUndoesItsRegistrationsOnDestroy() throws Exception {
        ActivityController<? extends Activity> game = Launch.startGame(Launch.launcherIntent());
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
