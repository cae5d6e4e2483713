/*
 * Shows a privacy-policy screen at launch, then hands off to a target activity named in the
 * manifest meta-data. onCreate builds the permission list and the policy view. It skips straight
 * to the target if consent was stored earlier or a result file exists, and every listed permission
 * is already granted. Otherwise the confirm button saves consent and requests the missing
 * permissions, and the permission callback moves on whatever the user chose. The refuse button
 * just closes the screen, and mPermissions is shared state that both the manifest filter and the
 * grant check shrink.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.jkchess.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ZGamePolicyActivity extends Activity {

    private static final String MSDK_RESULT_FILE_NAME_KEY = "MSDK_RESULT_FILE_NAME";

    private static final String MSDK_POLICY_PREFERENCES      = "MSDK_POLICY_PREFERENCES";
    private static final String MSDK_POLICY_ALLOWED_KEY     = "MSDK_POLICY_ALLOWED";
    private static final String MSDK_POLICY_TDM_REPORT_DISABLE = "MSDK_POLICY_TDM_REPORT_DISABLE";
    private static final String MSDK_POLICY_TARGET_ACTIVITY_KEY = "MSDK_POLICY_TARGET_ACTIVITY";
    private static final String MSDK_POLICY_ACTIVITY_EVENT = "MSDK_POLICY_ACTIVITY_EVENT";

    private static final String MSDK_POLICY_CONTENT_FILE = "msdk_policy_content.html";
    private static final String MSDK_PERMISSION_CONTENT_FILE = "msdk_permission_content.html";

    private static final int TDM_REPORT_SRC_ID = 2003;

    /**
     * Holds the msdk_permission_list entries that the manifest declares and that have not yet been
     * seen as granted; checkPermissionAllGranted removes granted entries as it checks them.
     */
    private ArrayList<String> mPermissions;
    // 标识用户是否同意所有权限申请
    private boolean isAllGranted = false;
    private String targetActivity;

    private static final int MSDK_PERMISSION_REQUEST_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Meta-Data目标Activity处理
        targetActivity = MSDKPolicyHelper.getMetaDataInActivity(this).getString(MSDK_POLICY_TARGET_ACTIVITY_KEY);

        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // From API 28 the content is laid out into the display cutout area and behind the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode=
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
             getWindow().getDecorView().
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }
        setContentView(R.layout.authority_dialog);
        // 初始化权限列表及policy界面
        initPermissionsList();
        initPolicyLayout();

        // 若上次已同意隐私协议且权限均已授予，直接跳转目标界面
        shouldShowPolicyLayout();
    }

    private void initPermissionsList() {

        String arrayName = "msdk_permission_list";
        int permissionsID = MSDKPolicyResourceUtil.getArrayId(this, arrayName);
        String[] allPermissions = getResources().getStringArray(permissionsID);
        mPermissions = new ArrayList<>(Arrays.asList(allPermissions));

        // Iterates the array rather than the list, so removals from mPermissions do not disturb
        // the loop; each pass removes one occurrence of an undeclared permission.
        for(String permission : allPermissions) {
            if (!MSDKPolicyHelper.hasPermissionInManifest(this, permission)) {
                mPermissions.remove(permission);
            }
        }
    }

    private void shouldShowPolicyLayout() {
        boolean isAllow = getApplicationContext().getSharedPreferences(MSDK_POLICY_PREFERENCES
                ,Context.MODE_PRIVATE).getBoolean(MSDK_POLICY_ALLOWED_KEY,false);
        boolean isJudgmentSuccess = false;

        // 判断是否有隐私协议签署结果, 读取隐私协议判断结果
        String fileName = MSDKPolicyHelper.getMetaDataInActivity(this).getString(MSDK_RESULT_FILE_NAME_KEY);
        // An empty or absent meta-data value leaves isJudgmentSuccess false, so only the stored
        // flag counts.
        if (!TextUtils.isEmpty(fileName)) {
            isJudgmentSuccess = MSDKPolicyHelper.isFileExist(this, fileName);
        }

        // 用户同意隐私协议且权限申请成功，发放流量
        if (isAllow || isJudgmentSuccess) {

            String[] allPermissions = mPermissions.toArray(new String[mPermissions.size()]);
            // The grant check also removes granted entries; e.g. list [A, B] with only A granted
            // returns false and leaves [B], and the policy screen stays up.
            if (mPermissions.isEmpty() || checkPermissionAllGranted(allPermissions)) {
                navigateTargetActivity();
            }
        }
    }

    private void navigateTargetActivity() {

        Intent intent = getIntent();
        try {
            // A null or unknown class name, or a failed start, lands in the empty catch; finish
            // still runs, so this screen closes either way.
            Class<?> classActivity = Class.forName(targetActivity);
            Intent targetIntent = new Intent(this, classActivity);
            // Copies the launching intent's extras and passes its data URI under "msdkScheme", so
            // the target sees the original launch arguments.
            targetIntent.putExtras(intent);
            if (intent.getData() != null) {
                targetIntent.putExtra("msdkScheme", intent.getData());
            }
            startActivity(targetIntent);
        } catch (Exception e) {
        }
        finish();
    }

    private void initPolicyLayout() {
        Button confirm = findViewById(R.id.confirmBtn);
        if(confirm != null){
            confirm.setOnClickListener(new MyPolicyConfirmClickListener());
        }
        Button cancel =  findViewById(R.id.refuseBtn);
        if (cancel != null){
            cancel.setOnClickListener(new MyPolicyRefuseClickListener());
        }

        // The policy text comes from an HTML file in assets; N and later parse it in compact mode,
        // and older releases use the one-argument fromHtml.
        String policyContent = readFromHtml(this, MSDK_POLICY_CONTENT_FILE);
        TextView policyContentTV = findViewById(android.support.v4.R.id.info);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            policyContentTV.setText(Html.fromHtml(policyContent,
                    Html.FROM_HTML_MODE_COMPACT));
        }
        else {
            policyContentTV.setText(Html.fromHtml(policyContent));
        }
        policyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 检测申请权限列表
     * 一次性申请所有权限
     */
    private void requestPermissions(String[] permissions) {
        // An empty array means there is nothing to ask for, so the target opens at once.
        if (permissions.length == 0){ // 无权限申请数据，跳过权限申请
            navigateTargetActivity();
        }
        else {
            // Granted entries leave mPermissions as a side effect, so the request below asks only
            // for the missing ones; e.g. [A, B, C] with B granted requests [A, C].
            isAllGranted = checkPermissionAllGranted(permissions);
            if (isAllGranted) {
                navigateTargetActivity();
            } else {
                // 有权限没有通过，需要申请
                String[] allPermissions = mPermissions.toArray(new String[mPermissions.size()]);
                ActivityCompat.requestPermissions(this, allPermissions, MSDK_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Does not stop at the first denial, so every granted permission is still removed from
        // mPermissions.
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
            else {
                mPermissions.remove(permission);
            }
        }
        return isAllGranted;
    }

    /**
     * Read HTML from the assets to String
     */
    private String readFromHtml (Context context, String fileName) {
        byte[] bytes = MSDKPolicyHelper.readFileFromAssets(context, fileName);
        // Decodes the asset bytes with the platform default charset.
        return new String(bytes);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 无论授权结果如何都进入目标界面，未授予的权限在下次启动时再次申请
        if (requestCode == MSDK_PERMISSION_REQUEST_CODE) {
            navigateTargetActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    class MyPolicyConfirmClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v){
            if (v.getId() == R.id.confirmBtn){
                // 首次进入业务申请权限
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(MSDK_POLICY_PREFERENCES, Context.MODE_PRIVATE).edit();
                editor.putBoolean(MSDK_POLICY_ALLOWED_KEY, true);
                editor.apply();

                String[] allPermissions = mPermissions.toArray(new String[mPermissions.size()]);
                requestPermissions(allPermissions);
            }
        }
    }

    class MyPolicyRefuseClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v){
            // Refusing stores nothing, so the policy shows again on the next launch.
            if(v.getId() == R.id.refuseBtn){

                finish();
            }
        }
    }

}
