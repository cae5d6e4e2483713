/*
 * A process-wide singleton turns NFC foreground dispatch on and off for an activity, reads tag
 * intents and reports results to registered listeners. initNfcAdapter stores the adapter and
 * environment. startNfc and cancelNfc do nothing until it has found an enabled adapter, and
 * checkNfcSdkAvailable reports OK only after it succeeds. checkIfNFCLauncher gets the tag URL from
 * NfcUtil, takes its data query parameter and passes it to verifyNFCData. That method posts the
 * data to the backend "verify_nfc" action as a network task and fans the outcome out to each
 * listener that is still reachable.
 */
package com.tencent.southpole.fanji.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcV;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.southpole.fanji.Constants;
import com.tencent.southpole.fanji.FanJiListener;
import com.tencent.southpole.fanji.Singleton;
import com.tencent.southpole.fanji.net.AsynTaskHelper;
import com.tencent.southpole.fanji.net.FanJiHttps;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcManager {

    /**
     * Assigned by initNfcAdapter once it gets past the context check, even when NFC then turns out
     * to be disabled, so startNfc and cancelNfc can use it as soon as NFC is enabled.
     */
    private NfcAdapter nfcAdapter = null;
    /**
     * Becomes true only on a fully successful init; after that, init returns OK without reading
     * its arguments again.
     */
    private boolean isInit = false;
    /**
     * Sent with each verify request; stays RELEASE unless an init call succeeds.
     */
    private Constants.FanJiEnv fanJiEnv = Constants.FanJiEnv.RELEASE;
    private static Singleton<NfcManager> singleton = new Singleton<NfcManager>() {
        @Override
        protected NfcManager create() {
            return new NfcManager();
        }
    };


    /**
     * Copy-on-write lets the network task iterate while other threads register or unregister
     * without a ConcurrentModificationException, and the weak references mean registering does not
     * keep a listener alive.
     */
    private CopyOnWriteArrayList<WeakReference<FanJiListener>> mListeners = new CopyOnWriteArrayList<>();


    public static NfcManager getInstance() {
        return singleton.get();
    }


    /**
     * Checks run in a fixed order and the first failure is returned. Once init has succeeded, a
     * later call with another env is ignored, so the environment is fixed by the first success.
     */
    public int initNfcAdapter(Context context, Constants.FanJiEnv env) {
        if (isInit) {
            Log.d("FanjiSdk", "init: already");
            return Constants.ErrorCode.OK;
        }
        if (context == null) {
            Log.d("FanjiSdk", "init: context is null");
            return Constants.ErrorCode.CONTEXT_IS_NULL;
        }
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null) {
            Log.d("FanjiSdk", "init: NFC is not available");
            return Constants.ErrorCode.NFC_IS_NOT_AVAILABLE;
        }
        if (!nfcAdapter.isEnabled()) {
            Log.d("FanjiSdk", "init: NFC is not enabled");
            return Constants.ErrorCode.NFC_IS_DISABLED;
        }
        isInit = true;
        fanJiEnv = env;
        Log.d("FanjiSdk", "initNfc: success!!!!");
        return Constants.ErrorCode.OK;
    }

    /**
     * Same checks as init against a freshly fetched adapter, without changing any state, so it can
     * be called before init.
     */
    public int checkNfcDeviceAvailable(Context context) {
        if (context == null) {
            Log.d("FanjiSdk", "checkNfcDeviceAvailable: context is null");
            return Constants.ErrorCode.CONTEXT_IS_NULL;
        }
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null) {
            Log.d("FanjiSdk", "checkNfcDeviceAvailable: NFC is not available");
            return Constants.ErrorCode.NFC_IS_NOT_AVAILABLE;
        }
        if (!nfcAdapter.isEnabled()) {
            Log.d("FanjiSdk", "checkNfcDeviceAvailable: NFC is not enabled");
            return Constants.ErrorCode.NFC_IS_DISABLED;
        }
        return Constants.ErrorCode.OK;

    }

    /**
     * Uses the stored adapter but asks isEnabled on each call, so it reports NFC being switched
     * off after init.
     */
    public int checkNfcSdkAvailable() {
        if (!isInit) {
            Log.d("FanjiSdk", "checkNfcSdkAvailable:not init sdk");
            return Constants.ErrorCode.NFC_SDK_NOT_INIT;
        }
        if (this.nfcAdapter == null) {
            Log.d("FanjiSdk", "checkNfcSdkAvailable:NFC is not available");
            return Constants.ErrorCode.NFC_IS_NOT_AVAILABLE;
        }
        if (!nfcAdapter.isEnabled()) {
            Log.d("FanjiSdk", "checkNfcSdkAvailable: NFC is not enabled");
            return Constants.ErrorCode.NFC_IS_DISABLED;
        }
        return Constants.ErrorCode.OK;
    }

    public void cancelNfc(Activity activity) {
        if (this.nfcAdapter == null || !this.nfcAdapter.isEnabled()) {
            return;
        }
        try {
            // Exceptions from the platform call, for example when the activity is not in the
            // foreground, are caught and only logged.
            this.nfcAdapter.disableForegroundDispatch(activity);
        } catch (Exception e) {
            Log.d("FanjiSdk", "cancel:" + e);
            e.printStackTrace();
        }
        Log.d("FanjiSdk", "cancel: success");
    }


    public void startNfc(Activity activity) {
        if (this.nfcAdapter == null || !this.nfcAdapter.isEnabled()) {
            return;
        }
        try {
            // The intent targets the activity's own class with SINGLE_TOP, so a scanned tag is
            // delivered to the running instance instead of starting a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    activity, 0, new Intent(activity, activity.getClass()).addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            // Only NDEF messages whose URI uses the https scheme match this filter.
            IntentFilter filter = new IntentFilter("android.nfc.action.NDEF_DISCOVERED");
            try {
                filter.addDataScheme("https");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("FanjiSdk", "startNfc: addDataScheme exception " + e);
            }

            IntentFilter[] filters = new IntentFilter[]{filter};

            // Each inner array is one alternative, so a tag matches if it supports Ndef or if it
            // supports NfcV.
            String[][] techLists = new String[][]{
                    new String[]{Ndef.class.getName()}, new String[]{NfcV.class.getName()}};
            this.nfcAdapter.enableForegroundDispatch(activity, pendingIntent, filters, techLists);
        } catch (Exception e) {
            Log.d("FanjiSdk", "startNfc:" + e);
            e.printStackTrace();
        }
        Log.d("FanjiSdk", "start: success");
    }

    /**
     * The JSON from parseNfcUrl becomes a single-quoted argument, for example
     * javascript:onDiscoverNfcData('{"nfcType":"t","nfcData":"d"}').
     */
    private String buildJsScript(String result) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:").append("onDiscoverNfcData")
                .append("('").append(NfcUtil.parseNfcUrl(result))
                .append("')");
        return stringBuilder.toString();
    }

    /**
     * There are two synchronous failures: no accepted URL gives ANALYSE_FAILED, and a URL without
     * a data value gives DATA_EMPTY. Otherwise verification is queued and this method returns
     * before the result is known.
     */
    public void checkIfNFCLauncher(Intent intent) {
        String nfcStr = NfcUtil.checkIfNFCLauncher(intent);

        if (!TextUtils.isEmpty(nfcStr)) {
            String nfcData = NfcUtil.getNfcData(nfcStr);
            if (TextUtils.isEmpty(nfcData)) {
                onFailed(Constants.ErrorCode.NFC_DATA_EMPTY, "NFC_DATA_EMPTY");
            } else {
                verifyNFCData(nfcData);
            }

        } else {
            onFailed(Constants.ErrorCode.NFC_DATA_ANALYSE_FAILED, "NFC_DATA_ANALYSE_FAILED");

        }
    }

    /**
     * makeErrMsg("abc", "x") returns "nfcdata=abc msg=x".
     */
    private String makeErrMsg(String nfcData, String msg) {
        return "nfcdata=" + nfcData + " msg=" + msg;
    }

    private void verifyNFCData(final String nfcData) {
        // The work runs as a network task, so listener callbacks from it arrive on that task's
        // thread rather than the caller's.
        AsynTaskHelper.getInstance().executeNetworkTaskAtOnce(new Runnable() {
            @Override
            public void run() {
                String jsonParam = "";
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("nfc_data", nfcData);
                    jsonParam = jsonObj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(Constants.ErrorCode.NFC_VERIFY_PACKAGE_FAILED, makeErrMsg(nfcData, "\u8bf7\u6c42\u5305 json \u6253\u5305\u9519\u8bef"));
                }
                Log.d("FanjiSdk", "body=" + jsonParam);
                // A null response is reported as NFC_VERIFY_REQUEST_FAILED, and any other response
                // is parsed for ret and err_msg.
                JSONObject jsonObject = FanJiHttps.fanJiRequest(
                        fanJiEnv,
                        "verify_nfc",
                        jsonParam
                );
                if (jsonObject != null) {
                    Log.d("FanjiSdk", "result=" + jsonObject.toString());
                    try {

                        // Both keys are read before the loop, so if either is missing the
                        // JSONException reports PARSE_FAILED and no listener gets a partial
                        // result. A ret of 0 calls onDiscover with the raw data, and any other ret
                        // is passed on with err_msg to onDiscoverFailed.
                        int err_code = jsonObject.getInt("ret");
                        String err_msg = jsonObject.getString("err_msg");
                        for (WeakReference<FanJiListener> l : mListeners) {
                            FanJiListener listener = l.get();
                            if (listener == null) {
                                continue;
                            }
                            if (err_code == 0) {
                                listener.onDiscover(nfcData);
                            } else {
                                listener.onDiscoverFailed(err_code, makeErrMsg(nfcData, err_msg));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailed(Constants.ErrorCode.NFC_VERIFY_PARSE_FAILED, makeErrMsg(nfcData, "\u8fd4\u56de\u7ed3\u679cjson \u89e3\u6790\u9519\u8bef"));
                    }
                } else {

                    onFailed(Constants.ErrorCode.NFC_VERIFY_REQUEST_FAILED, makeErrMsg(nfcData, "\u540e\u7aef\u6821\u9a8c\u8bf7\u6c42\u5931\u8d25"));
                }

            }
        });
    }

    /**
     * Broadcasts to every listener that is still reachable; if none is registered, the failure is
     * dropped.
     */
    private void onFailed(int code, String msg) {
        for (WeakReference<FanJiListener> l : mListeners) {
            FanJiListener listener = l.get();
            if (listener != null) {
                listener.onDiscoverFailed(code, msg);
            }
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice receives each callback twice.
     */
    public void registerListener(FanJiListener listener) {
        this.mListeners.add(new WeakReference<>(listener));

    }

    /**
     * Matches by identity and removes only the first match, so a listener registered twice needs
     * two calls. Entries whose referent has been collected stay in the list.
     */
    public void unregisterListener(FanJiListener listener) {

        for (WeakReference<FanJiListener> l : this.mListeners) {
            if (l.get() == listener) {
                this.mListeners.remove(l);
                break;
            }
        }


    }
}
