/*
 * Runs the Unity game activity and connects it to the Android platform and several SDKs. Each
 * lifecycle callback is forwarded to GCloudAppLifecycle, whose observers are registered by class
 * name in onCreate. onResume also turns an MSDK scheme URI carried on the launch intent into a
 * plugin callback. Its public methods take requests and reply through UnitySendMessage to the
 * ApplicationObject target: permission requests reply with their request code, screen size changes
 * with width/height, and FanJiSDK scans with their result. Pending permission request codes stay
 * in unityRequestCodes from RequestPermission until onRequestPermissionsResult.
 */
package com.tencent.jkchess;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.gcloud.msdk.SchemeLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.southpole.fanji.Constants;
import com.tencent.southpole.fanji.FanJiListener;
import com.tencent.southpole.fanji.FanJiSDK;
import com.tencent.tkframe.utils.HeadSetReceiver;
import com.tencent.tkframe.utils.ScreenShotListener;
import com.unity3d.player.UnityPlayer;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ApolloZGame extends UnityPlayerActivity {
    private final String TAG = "ApolloZGame";

    static {
        // Native libraries load in the listed order when the class is initialized, before any
        // activity instance exists, so no lifecycle method runs first.
        loadPluginByReflection("PluginCrosCurl");
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("CrashSightPlugin");
        loadPluginByReflection("GPM");
        loadPluginByReflection("HttpDnsPlugin");
        loadPluginByReflection("MSDKCore");
        loadPluginByReflection("MSDKUnityAdapter");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("grobot");
        loadPluginByReflection("tersafe");

        loadPluginByReflection("HPatch");
    }

    /**
     * Calls the static PluginUtils.loadLibrary through reflection, so the class does not need it
     * at compile time. Any Exception falls back to System.loadLibrary: a missing class or method,
     * or an error inside loadLibrary wrapped as InvocationTargetException. Errors such as
     * UnsatisfiedLinkError from the fallback are not Exceptions, so they pass through both catch
     * blocks.
     */
    public static void loadPluginByReflection(String pluginName) {
        try {
            Class<?> pluginUtilsClass = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method loadLibraryMethod = pluginUtilsClass.getDeclaredMethod("loadLibrary", String.class);
            loadLibraryMethod.invoke(pluginUtilsClass, pluginName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(pluginName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static boolean isAbnormalExit = false;

    private final int PermissionRequestCode = 100;
    private final int PermissionRequestCode2 = 101;

    /**
     * Set in onCreate from the display size measured before super.onCreate; they are only written
     * and logged there.
     */
    private int landscape_width;
    private int landscape_height;

    // 录屏监听
    protected ScreenShotListener shotListener = null;

    //  -------------------------Permission some codes------------------------------
    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
    };

    // 权限说明
    static final String[] PERMISSIONS_DESCS = new String[]{
            "允许游戏读取手机状态信息",
            "允许游戏为存储空间和SD卡读写游戏资料",
    };

    // 权限请求码
    private static final int REQUEST_CODE = 11;

    // 已弹出系统权限框、等待结果回传 Unity 的请求码
    private final Set<Integer> unityRequestCodes = new HashSet<>();

    //  -------------------------Permission some codes-----------END-------------------

    //  --------------------------GCloudSDK LifeCycle--------------------------------

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "ApolloZGame onCreate");

        // On JELLY_BEAN_MR1 and later, getRealMetrics reports the full panel size, including areas
        // used by system bars; older versions fall back to getMetrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            this.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        else
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        shotListener = ScreenShotListener.newInstance(this);
        // The headset receiver registered here stays registered until onDestroy unregisters it.
        mReceiver = new HeadSetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mReceiver, intentFilter);
        landscape_width = displayMetrics.widthPixels;
        landscape_height = displayMetrics.heightPixels;
        Log.i(TAG, "width = " + landscape_width + ", height = " + landscape_height);

        super.onCreate(savedInstanceState);

        // The native side gets the AssetManager only after super.onCreate has run.
        HPatchHelper.SetAssetManager(getAssets());
        Log.i(TAG, "ApolloZGame mPermissionsChecker");
        Log.i(TAG, "ApolloZGame GCloudAppLifecycleListener");
        // All four observers are added before GCloudAppLifecycle.onCreate is forwarded below, so
        // they are in place when it runs.
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        Log.i(TAG, "ApolloZGame PluginReportLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.tdm.gcloud.lifecycle.PluginReportLifecycle");
        Log.i(TAG, "ApolloZGame PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        Log.i(TAG, "ApolloZGame GCloudSDKRequestDynamicPermissions");

        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.grobot.gcloud.GRobotLifecycleListener");
        // The list passed down is empty, so RequestPermission finds nothing to ask for and at once
        // sends request code 100 to Unity as "100".
        GCloudSDKRequestDynamicPermissions();
        Log.i(TAG, "GCloudAppLifecycle savedInstanceState");
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);

        //小红书分享SDK初始化
        Log.i(TAG, "Init XhsShareSdk");
        InitXhsShareSdk();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "ApolloZGame onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // GCloudAppLifecycle receives every result, whatever the request code, before the
        // REQUEST_CODE check below.
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);

        // 权限页返回结果码 1 时退出
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        }

        Log.i(TAG, " <<< onActivityResult");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout pass is requested first, so the size read later by
        // CheckAndResetScreenResolution's posted task reflects the new configuration.
        getWindow().getDecorView().requestLayout();
        Log.i(TAG, "onConfigurationChanged");
        CheckAndResetScreenResolution();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "ApolloZGame onStart");
        GCloudAppLifecycle.Instance.onStart();

        // When Unity has turned the static flag on, each onStart fakes a focus gain by calling
        // onWindowFocusChanged(true) directly.
        if (checkOnWindowFocusChange) {
            onWindowFocusChanged(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unity is sent the current size on every resume, since the size may have changed while
        // paused.
        CheckAndResetScreenResolution();
        GCloudAppLifecycle.Instance.onResume();
        Log.i(TAG, "ApolloZGame onResume1");
        // The screenshot listener runs only between onResume and onPause, which stops it.
        if (shotListener != null) {
            shotListener.startListener();
        }

        Log.i(TAG, "ApolloZGame onResume2");
        getWindow().getDecorView().requestLayout();
        Log.i(TAG, "ApolloZGame onResume3");
        Intent intent = getIntent();
        // Without a launch intent there is no scheme extra to check, so the rest of onResume is
        // skipped.
        if (intent == null) {
            return;
        }

        // 检查是否有 Uri
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A non-Uri value under this key throws ClassCastException, which the catch below
                // handles by dropping the extra.
                Uri uri = (Uri) bundle.get("msdkScheme");
                if (uri != null) {
                    // The extra is removed before it is handled, so a later onResume on the same
                    // intent does not deliver the scheme twice.
                    intent.removeExtra("msdkScheme");
                    String scheme = uri.getScheme();
                    Log.d(TAG, "Uri from scheme is : " + scheme);
                    if (!IT.isEmpty(scheme) && scheme.startsWith("tencentmsdk")) {
                        Log.d(TAG, "from SchemeActivity");
                        // Every query key and value is copied into params, and params is stored as
                        // a string inside data. For example, a bundle holding key a with string
                        // value "1" gives extraJson {"params":"{\"a\":\"1\"}"}.
                        MSDKRet schemeRet = new MSDKRet(120, 0);
                        JSONObject data = new JSONObject();
                        JSONObject params = new JSONObject();
                        Bundle parsedData = SchemeLifeCycleObserver.parseUrl2Bundle(uri.getEncodedQuery());
                        for (String key : parsedData.keySet()) {
                            params.put(key, parsedData.get(key));
                        }
                        data.put("params", params.toString());
                        schemeRet.extraJson = data.toString();
                        IT.onPluginRetCallback(102, schemeRet, IT.createSequenceId());
                    }
                }
            }
        } catch (Exception e) {
            // 已经取得一次使用后，移除数据，防止多次使用
            intent.removeExtra("msdkScheme");
            // On any failure, such as a bad cast or a JSONException, the extra is still removed
            // and only the message is logged.
            Log.e(TAG, " Scheme catch error: " + e.getMessage());
        }
    }

    private void startPermissionsActivity() {
        // Uses REQUEST_CODE, so a result code of 1 for this request makes onActivityResult finish
        // the activity.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS, PERMISSIONS_DESCS);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "ApolloZGame onPause");
        GCloudAppLifecycle.Instance.onPause();
        Log.i(TAG, "ApolloZGame onPause2");
        if (shotListener != null) {
            shotListener.stopListener();
        }
        Log.i(TAG, "ApolloZGame onPause3");
    }

    @Override
    public void onStop() {
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
        // mReceiver is set in onCreate before super.onCreate, so this check passes once onCreate
        // has run.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        //小红书
        XhsShareSdk.setShareCallback(null);

        // The listener is unregistered and any scan cancelled, whether or not onInitFanJiSDK ran.
        FanJiSDK.unregisterListener(fanJiListener);
        FanJiSDK.cancel(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "ApolloZGame onRestart");
        GCloudAppLifecycle.Instance.onRestart();
        Log.i(TAG, "ApolloZGame onRestart1");
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // The new intent goes to both SDKs; getIntent, which onResume reads, is not replaced here.
        GCloudAppLifecycle.Instance.onNewIntent(newIntent);
        FanJiSDK.onNewIntent(newIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unity is told here for each code that RequestPermission asked the system for; requests
        // that other SDKs make through this activity are not answered to Unity.
        if (unityRequestCodes.remove(requestCode)) {
            PermissionsRequestCallUnity(requestCode);
        }
    }

    /**
     * Each path answers Unity once with requestCode. A null activity or list, or nothing left to
     * ask for, answers at once; otherwise the answer waits for onRequestPermissionsResult. The
     * message carries only the code, so the outcome of each permission has to be read with
     * HasPermission.
     */
    private void RequestPermission(Activity activity, List<String> permissionList, int requestCode) {

        if (activity == null) {
            Log.i(TAG, "RequestPermission activity is null");
            PermissionsRequestCallUnity(requestCode);
            return;
        }

        if (permissionList == null) {
            Log.i(TAG, "RequestPermission permissionList is null");
            PermissionsRequestCallUnity(requestCode);
            return;
        }
        List<String> finallyPermissionList = new ArrayList<>();
        for (int i = 0; i < permissionList.size(); i++) {
            String permission = permissionList.get(i);
            // Null entries and permissions already granted are dropped, so the system dialog lists
            // only what is still missing.
            if (null != permission && ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                finallyPermissionList.add(permission);
                Log.i(TAG, "RequestPermission " + permission);
            }
        }
        if (!finallyPermissionList.isEmpty()) {
            // The set holds each code once. Two pending requests that share a code leave one
            // entry, so only the first result to arrive is answered to Unity.
            unityRequestCodes.add(requestCode);
            ActivityCompat.requestPermissions(activity, finallyPermissionList.toArray(new String[finallyPermissionList.size()]), requestCode);
        } else {
            Log.i(TAG, "RequestPermission list is null");
            // If every permission was already granted, or the list was empty, Unity is told
            // straight away.
            PermissionsRequestCallUnity(requestCode);
        }
    }

    private void PermissionsRequestCallUnity(int permission_request_code) {
        // The code is sent as its decimal string; for example, 101 becomes "101".
        String result = "" + permission_request_code;
        UnityPlayer.UnitySendMessage("ApplicationObject", "PermissionsRequestCallback", result);
    }

    /**
     * 请求权限
     */
    private void GCloudSDKRequestDynamicPermissions() {
        List<String> permissionList = new ArrayList<>();
        RequestPermission(this, permissionList, PermissionRequestCode);
    }

    // 判断显示比例并适配
    static void CheckAndResetScreenResolution() {
        // Uses UnityPlayer.currentActivity, not an instance, so it can run from the static
        // context. If that activity is null, the NullPointerException is caught and printed, and
        // no message is sent.
        try {
            final View view = UnityPlayer.currentActivity.getWindow().getDecorView();
            // Posting to the decor view defers the read until queued layout work has run, so width
            // and height come from the laid-out view.
            view.post(new Runnable() {
                @Override
                public void run() {
                    int width = view.getWidth();
                    int height = view.getHeight();

                    Log.i("CheckResolution", Integer.toString(width) + "==" + Integer.toString(height));
                    // The size goes out as width/height in pixels, for example "2400/1080".
                    UnityPlayer.UnitySendMessage("ApplicationObject", "OnAndroidScreenSizeChange", width + "/" + height);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //   ---------------------------------- 运行中权限 --------------------------------
    public void RequestDynamicPermissions(String[] permissions, int requestCode) {
        // A null array throws NullPointerException here. The list is backed by the array, so
        // indexing permissions alongside it stays in step.
        List<String> permissionList = Arrays.asList(permissions);
        for (int i = 0; i < permissionList.size(); i++) {
            Log.i(TAG, "RequestDynamicPermission " + permissions[i]);
        }
        RequestPermission(this, permissionList, requestCode);
    }

    public boolean ShouldShowPermissionAlert(String permission) {
        boolean should = false;
        // Below M, there is no runtime rationale, so false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            should = this.shouldShowRequestPermissionRationale(permission);
        }
        Log.i(TAG, "ShouldShowPermissionAlert:" + permission + " should:" + should);
        return should;
    }

    public boolean HasPermission(String permission) {
        boolean has = true;
        // Below M, permissions are granted at install, so true is returned without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            has = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        Log.i(TAG, "HasPermission:" + permission + " has:" + has);
        return has;
    }
    //   ---------------------------------- 运行中权限 --------------------------------END


    public static boolean checkOnWindowFocusChange = false;

    public void SetCheckOnWindowFocusChange(boolean focus) {
        // The flag is static, so it is shared by every instance of this activity and keeps its
        // value until set again.
        checkOnWindowFocusChange = focus;
        Log.i(TAG, "<<< SetCheckOnWindowFocusChange Focus : " + focus);
    }


    // 开启安卓权限面板
    public void OpenSysPermissionPanel() {
        Log.i("AndroidUtil", "Attempting to open system permission panel");

        // The manufacturer name is compared ignoring case; only on M or later does a match try the
        // vendor permission editor for this package.
        boolean isXiaomi = Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
        Intent permissionIntent = null;

        // 处理小米手机特殊逻辑
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isXiaomi) {
            permissionIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            permissionIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            permissionIntent.putExtra("extra_pkgname", getPackageName());
            // If no activity resolves the vendor intent, it is dropped so the standard settings
            // intent below is used instead.
            if (getPackageManager().resolveActivity(permissionIntent, 0) == null) {
                Log.w("AndroidUtil", "Xiaomi permission editor not found, falling back to default");
                permissionIntent = null; // 重置方便后续流程处理
            }
        }

        // 无论系统版本如何，都尝试使用默认 intent 作为兜底
        if (permissionIntent == null) {
            // Opens this app's details page in system settings, addressed by a package: URI built
            // from getPackageName.
            permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            permissionIntent.setData(uri);
        }

        try {
            // NEW_TASK starts settings in its own task; CLEAR_TOP reuses an existing instance of
            // the target there, clearing the activities above it.
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(permissionIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("AndroidUtil", "Failed to open permission panel: " + e.getMessage());
            try {
                // If neither targeted page exists, the general application settings list is
                // opened; a failure there is only logged.
                Intent fallbackIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(fallbackIntent);
            } catch (ActivityNotFoundException e2) {
                Log.e("AndroidUtil", "Fallback failed: " + e2.getMessage());
            }
        }
    }


    public void StartMicrophoneService() {
        Log.i("Apollo_FrontService","StartMicrophoneService");
        
        // 创建更明确的Intent来确保打开录音服务
        Intent intent = new Intent(this, JKMicrophoneService.class);
        intent.setAction(JKMicrophoneService.ACTION_START_SERVICE);
        
        // The service starts only when RECORD_AUDIO is already granted; otherwise the call just
        // logs and returns.
        try {
            // 确保已获取录音权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                // 使用显式Intent确保打开录音服务，避免隐式Intent可能出现的问题
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.i("Apollo_FrontService","StartMicrophoneService  1");
                    // From O onward, a service started this way must call startForeground within
                    // the system time limit. Exceptions from the start call, such as the system
                    // refusing a foreground start, are logged and swallowed.
                    getApplicationContext().startForegroundService(intent);
                } else {
                    Log.i("Apollo_FrontService","StartMicrophoneService  2");
                    startService(intent);
                }
            } else {
                Log.i("Apollo_FrontService","StartMicrophoneService fail RECORD_AUDIO permission is PERMISSION_DENIED");
            }
        } catch (Exception e) {
            Log.e("Apollo_FrontService", "Failed to start foreground service", e);
        }
    }

    public void StopMicrophoneService() {
        // 使用Intent方式停止服务
        Log.i("Apollo_FrontService","StopMicrophoneService");
        Intent intent = new Intent(this, JKMicrophoneService.class);
        // Stopping sends an intent with ACTION_STOP_SERVICE through a start call, not stopService.
        // The stop happens only if the service acts on that action when it receives it, and
        // nothing is sent when the service is not found running.
        intent.setAction(JKMicrophoneService.ACTION_STOP_SERVICE);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("Apollo_FrontService","Stopping service using Context.stopService()");
            Context context = getApplicationContext();
            boolean isRunning = isMyServiceRunning(JKMicrophoneService.class);
            if (isRunning) {
                context.startForegroundService(intent);
                Log.i("Apollo_FrontService", "Service stopped successfully");
            } else {
                Log.i("Apollo_FrontService", "Service is not running");
            }
        } else {
            Log.i("Apollo_FrontService","Stopping service using stopService()");
            boolean isRunning = isMyServiceRunning(JKMicrophoneService.class);
            if (isRunning) {
                startService(intent);
                Log.i("Apollo_FrontService", "Service stopped successfully");
            } else {
                Log.i("Apollo_FrontService", "Service is not running");
            }
        }
    }
    
    // 检查服务是否在运行
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Matches by fully qualified class name; from O onward, getRunningServices reports only
        // the caller's own services, which covers this check.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    //   ---------------------------------- fanji --------------------------------
    private FanJiListener fanJiListener = new FanJiListener() {
        @Override
        public void onDiscover(final String nfcData) {
            Log.d(TAG, "onDiscover nfcData=" + nfcData);
            // The SDK callback may arrive off the UI thread, so the Unity message is sent from a
            // task run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "NFC识别结果");
                    UnityPlayer.UnitySendMessage("ApplicationObject", "FanJiDiscover", nfcData);
                }
            });
        }

        @Override
        public void onDiscoverFailed(final int code, final String msg) {
            Log.d(TAG, "onDiscoverFailed code=" + code + " msg=" + msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "NFC识别结果");
                    // The failure text joins a fixed prefix with the values; for example, code 3
                    // and msg timeout end in "code=3 msg=timeout".
                    String content = "不通过！！详细信息：code=" + code + " msg=" + msg;
                    Log.i(TAG, content);
                    UnityPlayer.UnitySendMessage("ApplicationObject", "FanJiDiscoverFailed", content);
                }
            });
        }
    };

    public void onInitFanJiSDK() {
        // The init result is only logged; the listener is registered whatever init returns.
        Log.d(TAG, "init ret =" + FanJiSDK.init(getApplicationContext(), Constants.FanJiEnv.RELEASE));
        FanJiSDK.registerListener(fanJiListener);
    }

    public void onStartFanJiSDK() {
        Log.i(TAG, "FanJiSDK onStart");
        // Starts an NFC scan tied to this activity; results arrive through fanJiListener, and
        // onCancelFanJiSDK or onDestroy stops it.
        FanJiSDK.start(this);
    }

    public void onCancelFanJiSDK() {
        Log.i(TAG, "FanJiSDK cancel");
        FanJiSDK.cancel(this);
    }
    //   ---------------------------------- fanji --------------------------------END

    private PermissionsChecker mPermissionsChecker;
    private HeadSetReceiver mReceiver;

    //   ---------------------------------- xhs --------------------------------
    public void InitXhsShareSdk() {
        // Registration success or failure is only logged; nothing is sent to Unity. The provider
        // authority given here is the one the SDK uses for shared files.
        XhsShareSdk.registerApp(this, "YOUR_XHS_APP_KEY", new XhsShareGlobalConfig()
                        .setEnableLog(true)
                        .setClearCacheWhenShareComplete(true)
                        .setFileProviderAuthority("com.tencent.jkchess.system.provider")
                        .setNeedRegisterReceiverWithOutsideActivity(false)
                ,
                new XhsShareRegisterCallback() {
                    @Override
                    public void onSuccess() {
                        Log.i("ApplicationObject", "InitXhsShareSdk onSuccess: 注册成功！");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, @Nullable Exception exception) {
                        Log.i("ApplicationObject", "InitXhsShareSdk onError: 注册失败！errorCode: " + errorCode + " errorMessage: " + errorMessage + " exception: " + exception);
                    }
                });

        //小红书回调监听
        XhsShareSdk.setShareCallback(new XhsShareCallback() {
            @Override
            public void onSuccess(String shareId) {
                Log.i("ApplicationObject", "XhsShareCallback onSuccess: 分享成功：" + shareId);
                //分享成功
            }

            @Override
            public void onError(@NonNull String shareId, int errorCode, @NonNull String errorMessage, @Nullable Throwable exception) {
                //分享失败
            }

            @Override
            public void onError2(@NonNull String shareId, int newErrorCode, int oldErrorCode, @NonNull String errorMessage, @Nullable Throwable exception) {
                // The interface's default onError2 runs first; the details are then logged, and
                // success is logged the same way.
                XhsShareCallback.super.onError2(shareId, newErrorCode, oldErrorCode, errorMessage, exception);
                Log.i("ApplicationObject", "XhsShareCallback onError2: sessionId: " + shareId + " newErrorCode: " + newErrorCode +
                        " oldErrorCode: " + oldErrorCode + " errorMessage" + errorMessage);
            }
        });
    }

    public void BindPushAccount(String code) {
        // Binds the given string as the push account for this app, using the application context.
        XGPushManager.bindAccount(getApplicationContext(), code);
    }
    //   ---------------------------------- xhs --------------------------------END
}
