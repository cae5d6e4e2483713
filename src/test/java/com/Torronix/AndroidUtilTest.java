/*
 * Robolectric tests that call the static AndroidUtil helpers with the application context and
 * check their return codes and the intents they start. Installed packages are faked through the
 * shadow package manager, and pictures by writing a small PNG into the files directory. Headset
 * state is faked through sticky broadcasts and shadow audio output devices. Within a test the
 * steps build on each other, because each one adds to the fake system state the previous step left
 * behind.
 */
package com.Torronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Sharing, headset state and device facts, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package with a long version code. Installing the same name again replaces the
     * earlier entry, which the share tests use to step the version up.
     */
    private void install(String packageName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Writes a 4x4 PNG to the same file on each call and returns its path, so the share helper
     * receives a real, decodable image.
     */
    private String picture() throws Exception {
        File file = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void zmShareNeedsTheRightAppVersionAndHandsItThePicture() throws Exception {
        // Expected codes are 1 with the package absent, 2 at version 0x10000001, and 0 at
        // 0x10000003. So the required minimum lies above the first value and at or below the
        // second.
        assertEquals(1, AndroidUtil.SetZMShareAPP(app, picture(), "title", "text"));
        install("com.tencent.lol.zm", 0x10000001);
        assertEquals(2, AndroidUtil.SetZMShareAPP(app, picture(), "title", "text"));
        install("com.tencent.lol.zm", 0x10000003);
        assertEquals(0, AndroidUtil.SetZMShareAPP(app, picture(), "title", "text"));
        // Only the successful call is expected to start an activity, so the next started activity
        // is the share intent.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.lol.zm", sent.getPackage());
        assertEquals("title", sent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("text", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The picture is expected as a parcelable extra under the key image.
        assertNotNull(sent.getParcelableExtra("image"));
    }

    @Test
    public void xhsShareNeedsTheAppAndHandsItTheNote() throws Exception {
        // The same codes apply here: 1 with the package absent, 2 at version 1, and 0 at version
        // 8000000.
        assertEquals(1, AndroidUtil.SetXhsShareAPP(app, "/sdcard/shot.png", "title", "text"));
        install("com.xingin.xhs", 1);
        assertEquals(2, AndroidUtil.SetXhsShareAPP(app, "/sdcard/shot.png", "title", "text"));
        install("com.xingin.xhs", 8000000);
        ComponentName share = new ComponentName("com.xingin.xhs", "com.xingin.xhs.ShareActivity");
        // Success also needs an activity in that package that accepts ACTION_SEND for image types.
        // The filter lets the shadow resolver find it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        assertEquals(0, AndroidUtil.SetXhsShareAPP(app, "/sdcard/shot.png", "title", "text"));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.xingin.xhs", sent.getPackage());
        assertEquals("text", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Here the path is passed through unchanged, as a one-element string list under images.
        assertEquals(Collections.singletonList("/sdcard/shot.png"), sent.getStringArrayListExtra("images"));
    }

    @Test
    public void headsetStatusReadsOutputsThenTheStickyBroadcast() {
        // With no sticky broadcast and no outputs the result is -2. After a plug broadcast with
        // state 1 it is 1. Adding a Bluetooth A2DP output then gives 2, so outputs win over the
        // broadcast.
        assertEquals(-2, AndroidUtil.getheadsetStatus(app));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(1, AndroidUtil.getheadsetStatus(app));
        shadowOf((AudioManager) app.getSystemService(AudioManager.class)).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()));
        assertEquals(2, AndroidUtil.getheadsetStatus(app));
    }

    @Test
    public void deviceFactsReportSdkAndEmulatorMarkers() {
        assertEquals(Build.VERSION.SDK_INT, AndroidUtil.GetAndroidVersion());
        // A release-keys fingerprint gives false and a generic test-keys fingerprint gives true.
        // These two cases do not fix which marker decides.
        ShadowBuild.setFingerprint("vendor/phone/phone:15/AP3A/1:user/release-keys");
        assertFalse(AndroidUtil.isFeatures());
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/AP3A/1:userdebug/test-keys");
        assertTrue(AndroidUtil.isFeatures());
    }
}
