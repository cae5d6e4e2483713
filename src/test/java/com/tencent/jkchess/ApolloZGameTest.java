/*
 * Robolectric tests that start ApolloZGame through the Launch helpers and check what it sends to
 * Unity, registers with Android and writes to the log. Unity messages are read per method name
 * from Launch.unityMessages. Several components are observed only through their log tags, so the
 * expected strings here fix exact log formats. Permission and focus tests call the game's public
 * methods directly, as the engine would.
 */
package com.tencent.jkchess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.grobot.voice.VoiceDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The game activity as the engine and Android drive it. */
@RunWith(RobolectricTestRunner.class)
public class ApolloZGameTest {

    /**
     * Collects the message texts logged under one tag, in logging order.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Starts the game from a plain launcher intent and returns the activity once it is up.
     */
    private static ApolloZGame game() throws Exception {
        return (ApolloZGame) Launch.startGame(Launch.launcherIntent()).get();
    }

    @Test
    public void gameStartsAndUndoesItsRegistrationsOnDestroy() throws Exception {
        ActivityController<? extends Activity> game = Launch.startGame(Launch.launcherIntent());
        Activity activity = game.get();
        // On start the game is expected to report request code 100 to Unity exactly once, before
        // the test makes any request.
        assertEquals(Arrays.asList("100"), Launch.unityMessages("PermissionsRequestCallback"));
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        // Both sides must be non-zero, otherwise the size message below would not show that layout
        // has happened.
        assertTrue(width > 0 && height > 0);
        // The size message is the width, a slash and the height, for example 480/800.
        assertEquals(Arrays.asList(width + "/" + height), Launch.unityMessages("OnAndroidScreenSizeChange"));
        // Exactly one headset-plug receiver is expected while the game is running.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).size());
        // The expected observer list fixes both which observers are present and their order, with
        // the newly added listener last.
        assertTrue(logs("GCloudAppLifecycle").contains("addObserverByName com.tencent.grobot.gcloud.GRobotLifecycleListener, observers "
                + "[com.tencent.gcloud.GCloudAppLifecycleListener, com.tencent.tdm.gcloud.lifecycle.PluginReportLifecycle, "
                + "com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle, com.tencent.grobot.gcloud.GRobotLifecycleListener]"));

        // Going through pause and stop before destroy follows the real order, so each lifecycle
        // log is produced.
        game.pause().stop().destroy();
        // After destroy the receiver is gone, and the screenshot listener has been started once
        // and stopped once.
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).size());
        assertEquals(Arrays.asList("startListener", "stopListener"), logs("ScreenShotListener"));
        assertTrue(logs("GCloudAppLifecycle").containsAll(Arrays.asList("onResume", "onPause", "onStop", "onDestroy")));
    }

    @Test
    public void configurationChangeSendsTheNewScreenSize() throws Exception {
        ActivityController<? extends Activity> game = Launch.startGame(Launch.launcherIntent());
        // Switching to landscape swaps the two sides, so a first message of 480/800 should be
        // followed last by 800/480.
        RuntimeEnvironment.setQualifiers("+land");
        game.configurationChange();
        // The size message after the change is expected to arrive through the main looper, so the
        // looper is run before reading.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sizes = Launch.unityMessages("OnAndroidScreenSizeChange");
        String[] before = sizes.get(0).split("/");
        assertEquals(before[1] + "/" + before[0], sizes.get(sizes.size() - 1));
    }

    @Test
    public void linkReachesMsdkOnceAndOtherSchemesAreDropped() throws Exception {
        // The query a=1&b=x is expected to reach MSDK as an escaped JSON object string inside
        // extraJson.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tencentmsdk://launch?a=1&b=x"));
        Context context = RuntimeEnvironment.getApplication();
        // The component is resolved from the manifest, so the link goes to whichever activity
        // handles the scheme.
        link.setComponent(context.getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        ActivityController<? extends Activity> game = Launch.startGame(link);
        List<String> callbacks = logs("MSDK");
        assertEquals(1, callbacks.size());
        assertTrue(callbacks.get(0).startsWith("onPluginRetCallback 102 MSDKRet{methodNameID=120, retCode=0, "
                + "extraJson={\"params\":\"{\\\"a\\\":\\\"1\\\",\\\"b\\\":\\\"x\\\"}\"}}"));
        // Pausing and resuming must not deliver the same link again, so the count stays at one.
        game.pause().resume();
        assertEquals(1, logs("MSDK").size());

        // An https URI in msdkScheme is expected to be removed from the intent without any
        // callback.
        Intent other = new Intent(context, ApolloZGame.class).putExtra("msdkScheme", Uri.parse("https://launch?a=1"));
        Activity dropped = Launch.startActivity(other).get();
        assertEquals(1, logs("MSDK").size());
        assertFalse(dropped.getIntent().hasExtra("msdkScheme"));
    }

    @Test
    public void runtimePermissionsAskOnlyForWhatIsMissing() throws Exception {
        ApolloZGame game = game();
        // RECORD_AUDIO is expected to be held here and CAMERA not.
        assertTrue(game.HasPermission(Manifest.permission.RECORD_AUDIO));
        assertFalse(game.HasPermission(Manifest.permission.CAMERA));
        // With no earlier denial, the rationale check returns false.
        assertFalse(game.ShouldShowPermissionAlert(Manifest.permission.CAMERA));

        // When every requested permission is already held, the code is reported to Unity at once
        // and no dialog is shown.
        game.RequestDynamicPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 12);
        assertEquals(Arrays.asList("100", "12"), Launch.unityMessages("PermissionsRequestCallback"));

        game.RequestDynamicPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 11);
        // Only the missing permission goes into the dialog. Unity hears nothing until the dialog
        // is answered, so the count stays at 2.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, Launch.unityMessages("PermissionsRequestCallback").size());
        Launch.grantRequestedPermissions(game, true);
        assertEquals(Arrays.asList("100", "12", "11"), Launch.unityMessages("PermissionsRequestCallback"));

        game.RequestDynamicPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 13);
        // The code is reported even after a denial; only the code is sent, not which permissions
        // were granted.
        Launch.grantRequestedPermissions(game, false);
        assertEquals(Arrays.asList("100", "12", "11", "13"), Launch.unityMessages("PermissionsRequestCallback"));
    }

    @Test
    public void focusIsReportedOnStartOnlyWhenAsked() throws Exception {
        ActivityController<? extends Activity> game = Launch.startGame(Launch.launcherIntent());
        // Restarting with the flag off must not log a focus change.
        game.pause().stop().restart();
        assertFalse(logs("UnityPlayer").contains("windowFocusChanged true"));
        try {
            ((ApolloZGame) game.get()).SetCheckOnWindowFocusChange(true);
            game.stop().restart();
            assertTrue(logs("UnityPlayer").contains("windowFocusChanged true"));
        } finally {
            ApolloZGame.checkOnWindowFocusChange = false;
        }
    }

    @Test
    public void permissionPanelOpensAppDetailsOrTheXiaomiEditorOrTheSettingsList() throws Exception {
        ApolloZGame game = game();
        // In the default case the application details screen for this package is opened.
        game.OpenSysPermissionPanel();
        Intent details = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.tencent.jkchess"), details.getData());

        // With this manufacturer set and the vendor editor activity present, the editor is opened
        // with the package name as an extra.
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName editor = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(editor);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(editor, new IntentFilter("miui.intent.action.APP_PERM_EDITOR"));
        game.OpenSysPermissionPanel();
        Intent vendor = shadowOf(game).getNextStartedActivity();
        assertEquals(editor, vendor.getComponent());
        assertEquals("com.tencent.jkchess", vendor.getStringExtra("extra_pkgname"));

        ShadowBuild.setManufacturer("Other");
        // checkActivities makes starting an unresolvable intent fail, so the fallback to the
        // settings list is exercised.
        shadowOf(game.getApplication()).checkActivities(true);
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(settings, filter);
        game.OpenSysPermissionPanel();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void microphoneServiceStartsInForegroundAndStopsOnlyWithPermission() throws Exception {
        ApolloZGame game = game();
        // The game is expected to send the start action. The test then runs the service itself,
        // because Robolectric does not.
        game.StartMicrophoneService();
        Intent start = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(JKMicrophoneService.ACTION_START_SERVICE, start.getAction());
        // Runs onStartCommand with that intent so that the foreground notification can be checked.
        ServiceController<JKMicrophoneService> service = Robolectric.buildService(JKMicrophoneService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // The stop call is made while the activity manager lists the service as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(game, JKMicrophoneService.class);
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        game.StopMicrophoneService();
        Intent stop = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(JKMicrophoneService.ACTION_STOP_SERVICE, stop.getAction());
        // Delivering the stop action removes the notification and stops the service.
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Without the microphone permission, no start intent is sent at all.
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        game.StartMicrophoneService();
        assertNull(shadowOf(game.getApplication()).getNextStartedService());
    }

    @Test
    public void pushAccountIsBoundForThisDevice() throws Exception {
        // The account id is expected to be stored under account in the XGPushManager preferences
        // file.
        game().BindPushAccount("player-42");
        assertEquals("player-42", RuntimeEnvironment.getApplication()
                .getSharedPreferences("XGPushManager", Context.MODE_PRIVATE).getString("account", null));
    }

    @Test
    public void voiceDelegateAsksForTheMicrophoneOnTheMainThread() throws Exception {
        ApolloZGame game = game();
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The delegate is built on the game activity, so its permission requests and results go
        // through that activity.
        VoiceDelegate voice = new VoiceDelegate(game);
        assertTrue(voice.isAvailable());
        assertFalse(voice.checkVoicePermission());
        // The request is posted to the main looper, which has to run before the request code can
        // be checked.
        voice.requestVoicePermission();
        shadowOf(Looper.getMainLooper()).idle();
        // The delegate uses request code 100, the same number the game reports to Unity on start.
        assertEquals(100, shadowOf(game).getLastRequestedPermission().requestCode);
        Launch.grantRequestedPermissions(game, true);
        assertTrue(voice.checkVoicePermission());
        // The result still reaches the lifecycle observers, logged with the code, the permissions
        // and the grant results.
        assertTrue(logs("GCloudAppLifecycle").contains("onRequestPermissionsResult 100 [android.permission.RECORD_AUDIO] [0]"));
        // The voice SDK's own request is not answered to Unity.
        assertEquals(Arrays.asList("100"), Launch.unityMessages("PermissionsRequestCallback"));
    }
}
