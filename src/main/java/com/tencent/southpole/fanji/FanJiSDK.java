/*
 * Static entry points that forward every call to the object from NfcManager.getInstance() and keep
 * no state of their own. init picks the environment, onCreate and onNewIntent pass each incoming
 * Intent to the same launch check, and the paired lifecycle calls start and stop NFC handling.
 */
package com.tencent.southpole.fanji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.southpole.fanji.nfc.NfcManager;

public class FanJiSDK {

    public static void registerListener(FanJiListener lis) {
        NfcManager.getInstance().registerListener(lis);
    }

    public static void unregisterListener(FanJiListener lis) {
        NfcManager.getInstance().unregisterListener(lis);
    }

    /**
     * (必须接入)判断 nfc 是否触发
     */
    public static void onCreate(Intent intent) {
        NfcManager.getInstance().checkIfNFCLauncher(intent);
    }

    /**
     * (必须接入)判断 nfc 是否触发
     */
    public static void onNewIntent(Intent intent) {
        NfcManager.getInstance().checkIfNFCLauncher(intent);
    }

    /**
     * (必须接入)同 start, 方便理解
     */
    public static void onResume(Activity activity) {
        // Same call as start, so calling both for one resume reaches startNfc twice.
        NfcManager.getInstance().startNfc(activity);
    }

    /**
     * (必须接入)同 cancel, 方便理解
     */
    public static void onPause(Activity activity) {
        // Same call as cancel; both forward to cancelNfc.
        NfcManager.getInstance().cancelNfc(activity);
    }

    /**
     * (可选步骤)用于检查 nfc 设备是否可用
     */
    public static int checkNfcDeviceAvailable(Context context) {
        // Returns the int from NfcManager unchanged.
        return NfcManager.getInstance().checkNfcDeviceAvailable(context);
    }

    /**
     * (必须接入)初始化环境, 例如 dev/test/release
     * @param env
     */
    public static int init(Context context, Constants.FanJiEnv env) {
        // Returns the int from initNfcAdapter unchanged.
        return NfcManager.getInstance().initNfcAdapter(context, env);
    }

    /**
     * (可选步骤)用于检查 nfc sdk 是否可用
     */
    public static int checkNfcSdkAvailable() {
        return NfcManager.getInstance().checkNfcSdkAvailable();
    }

    /**
     * (必须接入)开启 NFC SDK Start
     */
    public static void start(Activity activity) {
        NfcManager.getInstance().startNfc(activity);
    }

    /**
     * (必须接入)取消 NFC SDK Stop
     */
    public static void cancel(Activity activity) {
        NfcManager.getInstance().cancelNfc(activity);
    }
}
