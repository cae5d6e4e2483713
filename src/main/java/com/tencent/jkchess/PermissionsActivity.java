/*
 * The static helper packs both arrays into the launch intent, and onCreate reads them back.
 * onCreate shows the descriptions as one newline-joined text, then filters out the permissions
 * already held. It either finishes at once or waits for the system dialog to call
 * onRequestPermissionsResult. The caller's request code is passed through, while the internal
 * request to the system always uses its own fixed code.
 */
package com.tencent.jkchess;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows why the permissions are needed and asks for those not yet granted. The caller gets
 * result 0 when all are granted and 1 otherwise.
 */
public class PermissionsActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "com.tencent.jkchess.permission.extra_permission";
    private static final String EXTRA_DESCRIPTIONS = "com.tencent.jkchess.permission.extra_descriptions";
    /**
     * Only one request is ever made from here, so the callback does not check this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    public static void startActivityForResult(Activity activity, int requestCode, String[] permissions, String[] descriptions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_DESCRIPTIONS, descriptions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView descriptions = new TextView(this);
        // Both extras must be present: a null array is not handled here or in the loop below.
        descriptions.setText(TextUtils.join("\n", getIntent().getStringArrayExtra(EXTRA_DESCRIPTIONS)));
        setContentView(descriptions);

        List<String> missing = new ArrayList<>();
        for (String permission : getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // For example, with an array of only granted permissions, no dialog is shown and result 0
        // goes back at once.
        if (missing.isEmpty()) {
            finishWithResult(0);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denial gives 1. An empty grantResults array, which the platform passes when
        // the request is interrupted, falls through to 0.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                finishWithResult(1);
                return;
            }
        }
        finishWithResult(0);
    }

    /**
     * The result is set before finish so that it reaches the caller's onActivityResult.
     */
    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
