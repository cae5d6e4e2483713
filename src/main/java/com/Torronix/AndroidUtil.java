/*
 * Static helpers that report the Android API level, test the device's build strings against fixed
 * patterns, hand an image with a title and text to the ZM or Xhs share SDKs, and classify the
 * current audio output. The two share methods work the same way. Each checks that the target app
 * is installed and new enough and returns 1 or 2 if not. Otherwise it builds and sends the share
 * and returns 0. No state is kept between calls, and each method that needs the platform or an SDK
 * takes a Context.
 */
package com.Torronix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.tencent.lol.opensdk.modelmsg.SendMessageToZM;
import com.tencent.lol.opensdk.modelmsg.ZMImageObject;
import com.tencent.lol.opensdk.modelmsg.ZMMediaMessage;
import com.tencent.lol.opensdk.openapi.IZMAPI;
import com.tencent.lol.opensdk.openapi.ZMAPIFactory;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.other.VersionCheckResult;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.ArrayList;
import java.util.List;

public class AndroidUtil {

    public static int GetAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }
    
    /**
     * Returns true if any one check matches: a fingerprint that starts with "generic" or contains
     * "vbox" or "test-keys", a model or manufacturer containing one of the listed names, a brand
     * and device that both start with "generic", or the product "google_sdk". Only the "vbox" and
     * "test-keys" checks lower-case the fingerprint first, so every other check is case-sensitive.
     */
    public static boolean isFeatures() {
      return Build.FINGERPRINT.startsWith("generic")

            || Build.FINGERPRINT.toLowerCase().contains("vbox")

            || Build.FINGERPRINT.toLowerCase().contains("test-keys")

            || Build.MODEL.contains("google_sdk")

            || Build.MODEL.contains("Emulator")

            || Build.MODEL.contains("Android SDK built for x86")

            || Build.MANUFACTURER.contains("Genymotion")

            || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))

            || "google_sdk".equals(Build.PRODUCT);

    }
    
    public static int SetZMShareAPP(Context context, String sImagePath, String sTitle, String sText) {
        Log.i("ZMShare", "ZMApp Share Init!");
        // A new SDK handle is created on every call with the app id "zm10002". The same prefix
        // also starts the request's transaction tag below.
        final IZMAPI api = ZMAPIFactory.createZMAPI(context, "zm" + 10002);
        Log.i("ZMShare", "ZMApp Share Init Success!");
        if (!api.isZMAppInstalled()) {
            Log.i("ZMShare", "No ZMApp Installed!");
            return 1;
        }
        else if (api.getZMAppSupportAPI() < 0x10000002) {
            Log.i("ZMShare", "ZMApp Version Low!");
            return 2;
        }
        else {
            Log.i("ZMShare", "ZMApp Share Check Success!");
            Bitmap bitmap = BitmapFactory.decodeFile(sImagePath);
            ZMImageObject imgObj = new ZMImageObject(bitmap);
            ZMMediaMessage msg = new ZMMediaMessage();
            msg.mediaObject = imgObj;
            msg.title = sTitle;
            msg.description = sText;
            SendMessageToZM.Req req = new SendMessageToZM.Req();
            // The tag is "zm10002" followed by the millisecond clock, so requests sent in
            // different milliseconds carry distinct transaction ids.
            req.transaction = "zm" + 10002 + System.currentTimeMillis();
            req.message = msg;
            req.scene = 0;
            api.sendReq(req);
            Log.i("ZMShare", "ZMApp Share Success!");
            // 0 only reports that the request was handed to sendReq, not that the share completed.
            return 0;
        }
    }

    public static int SetXhsShareAPP(Context context, String sImagePath, String sTitle, String sText) {
        final VersionCheckResult result = XhsShareSdkTools.isSupportShareNote(context);
        // The SDK's check codes map onto the same return codes as the ZM method: -1 gives 1 (not
        // installed), -2 gives 2 (version too low), and any other code goes on to share.
        if (result.checkResultCode == -1) {
            Log.i("XhsShare", "No XhsApp Installed!");
            return 1;
        }
        else if (result.checkResultCode == -2) {
            Log.i("XhsShare", "XhsApp Version Low!");
            return 2;
        }
        else{
            Log.i("XhsShare", "XhsApp Share Check Success!");
            XhsNote note = new XhsNote();
            note.setTitle(sTitle);
            note.setContent(sText);
            List<XhsImageResourceBean> imageResourceList = new ArrayList<>();
            // The file path is wrapped with fromUrl and becomes the note's single image.
            imageResourceList.add(XhsImageResourceBean.fromUrl(sImagePath));
            note.setImageInfo(new XhsImageInfo(imageResourceList));
            //Shared pictorial text to XhsApp.
            XhsShareSdk.shareNote(context, note);
            Log.i("XhsShare", "XhsApp Share Success!");
            return 0;
        }
    }

    /**
     * Returns 2 for a headphone or Bluetooth output and 1 for a wired headset found only by the
     * plug broadcast or the pre-API-23 check. Returns -1 when the audio service or Bluetooth
     * adapter is missing, and -2 otherwise.
     */
    public static int getheadsetStatus(Context context) {
        final String TAG = "AndroidUtil";
        AudioManager audio_manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio_manager == null) {
            return -1;
        }
        // From API 23 the output device list is scanned first, and the first wired headset, wired
        // headphones, A2DP or SCO device returns 2. A wired headset listed there therefore gives
        // 2, not 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audio_manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
                {
                    return 2;
                }
            }
            // With a null receiver, this call only reads the last sticky headset-plug broadcast
            // and registers nothing. It returns null if no such broadcast exists.
            Intent iStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            if (iStatus == null)
            {
                Log.i(TAG, "getheadsetStatus iStatus is null");
                return -2;
            }
            // A missing state extra defaults to 0 and counts as unplugged. For example, state 1
            // returns 1 and state 0 returns -2.
            int state = iStatus.getIntExtra("state", 0);
            if (state == 1) {
                return 1;
            } else {
                return -2;
            }
        } else {
            // Before API 23 a wired headset is checked first and returns 1. Bluetooth is consulted
            // only if no wired headset is found.
            if (audio_manager.isWiredHeadsetOn()) {
                return 1;
            }
            BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (blueToothAdapter == null) {
                return -1;
            }
            // A disabled adapter returns -2, the same result as having no device connected.
            if (!blueToothAdapter.isEnabled()) {
                return -2;
            }
            int a2dp = blueToothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headset = blueToothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            int health = blueToothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            // -1 marks that no profile is connected. Any value copied in is STATE_CONNECTED, so
            // the A2DP, headset, health order does not change the result, and any connected
            // profile returns 2.
            int status = -1;
            if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                status = a2dp;
            } else if (headset == BluetoothProfile.STATE_CONNECTED) {
                status = headset;
            } else if (health == BluetoothProfile.STATE_CONNECTED) {
                status = health;
            }
            if (status != -1) {
                return 2;
            }
            return -2;
        }
    }

}
