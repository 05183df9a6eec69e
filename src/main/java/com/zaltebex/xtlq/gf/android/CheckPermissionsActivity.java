/*
 * Requests runtime permissions and reports each request's outcome once through
 * PremissionsCallback. requestPermissions stores the message and asks the system only for
 * permissions not yet granted. If nothing is missing, it reports success at once without a system
 * dialog. onRequestPermissionsResult handles only its own request code and stops at the first
 * denial. It either reports failure or, when the system will no longer ask, shows a dialog that
 * leads to the app's settings page. isGotoSetting is left set after that choice so a subclass can
 * re-check on return.
 */
package com.zaltebex.xtlq.gf.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the old flow's main screen: asks for runtime permissions and reports the outcome once
 * per request. All granted: premissionSuccess(first permission). Denied: premissionFailed(first
 * denied). Denied for good ("don't ask again"): a dialog with the request's message offers the
 * app settings (isGotoSetting is set so the screen can re-check on return) or, cancelled,
 * premissionFailed.
 */
public class CheckPermissionsActivity extends AppCompatActivity {

    public interface PremissionsCallback {
        void premissionSuccess(String permission);

        void premissionDeny(String permission);

        void premissionFailed(String permission);
    }

    /**
     * Lets the result handler ignore requests made with other codes.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x5a01;

    /**
     * Set only by the settings dialog's OK button and never reset in this class.
     */
    protected boolean isGotoSetting;
    private PremissionsCallback mPremissionsCallback;
    /**
     * Kept from the latest request, because the settings dialog appears only later, in the result
     * callback.
     */
    private String mRequestMessage;
    private AlertDialog mSettingDialog;

    public void setPremissionsCallback(PremissionsCallback callback) {
        mPremissionsCallback = callback;
    }

    /** True when every permission is granted. */
    public boolean checkPermission(String[] permissions) {
        // An empty array passes this check and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String msg, String[] permissions) {
        mRequestMessage = msg;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // With an empty array nothing is reported at all.
            if (mPremissionsCallback != null && permissions.length > 0) {
                mPremissionsCallback.premissionSuccess(permissions[0]);
            }
            return;
        }
        // Only the missing permissions are asked for, so in the result permissions[0] is the first
        // missing one, not the first one requested.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request comes back with empty arrays and reports nothing.
        if (requestCode != PERMISSION_REQUEST_CODE || mPremissionsCallback == null || permissions.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // The length check covers a grantResults array shorter than permissions, which counts
            // as a denial.
            if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                String denied = permissions[i];
                // After a denial, false means the system will not show its dialog again, so only
                // the settings page can grant the permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, denied)) {
                    showSettingDialog(denied);
                } else {
                    mPremissionsCallback.premissionFailed(denied);
                }
                return;
            }
        }
        mPremissionsCallback.premissionSuccess(permissions[0]);
    }

    private void showSettingDialog(final String permission) {
        // Replaces any earlier settings dialog so only one is shown at a time.
        dissmissSettingDialog();
        mSettingDialog = new AlertDialog.Builder(this)
                .setMessage(mRequestMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Set before leaving so the flag is already true when the activity resumes.
                    isGotoSetting = true;
                    toSetting(this);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (mPremissionsCallback != null) {
                        mPremissionsCallback.premissionFailed(permission);
                    }
                })
                .show();
    }

    protected boolean toSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
        return true;
    }

    public void dissmissSettingDialog() {
        if (mSettingDialog != null && mSettingDialog.isShowing()) {
            mSettingDialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing.
        mSettingDialog = null;
    }

    /** Full-screen: the navigation and status bars hide until swiped in. */
    public void hideNavigationBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
