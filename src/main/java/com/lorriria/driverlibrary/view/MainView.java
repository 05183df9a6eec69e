package com.lorriria.driverlibrary.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorriria.util.DeviceUtil;

/**
 * The old flow's loading screen as the driver library drives it: progress bar and its text, the
 * tip line, the debug corner (version and memory, console button) and the failure dialog.
 */
public class MainView {

    private final Activity mActivity;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private TextView mTipsText;
    private TextView mDebugText;
    private Button mConsoleButton;
    private String mVersion = "";
    private AlertDialog mFailDialog;

    public MainView(Activity activity) {
        mActivity = activity;
    }

    public void setLoadingView(ProgressBar progressBar, TextView progressText, TextView tipsText) {
        mProgressBar = progressBar;
        mProgressText = progressText;
        mTipsText = tipsText;
    }

    /** The debug corner stays hidden until showDebug(true). */
    public void setDebugView(TextView debugText, Button consoleButton, String version) {
        mDebugText = debugText;
        mConsoleButton = consoleButton;
        mVersion = version;
        showDebug(false);
    }

    /** On a notch screen the logo area is moved below the status bar. */
    public void setLogoView(View logoView, View unused, boolean hasNotch) {
        if (logoView != null && hasNotch) {
            int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int top = id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
            logoView.setPadding(logoView.getPaddingLeft(), logoView.getPaddingTop() + top,
                    logoView.getPaddingRight(), logoView.getPaddingBottom());
        }
    }

    public void setLoadingProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
        if (mProgressText != null) {
            mProgressText.setText(progress + "%");
        }
    }

    public void setLoadingTips(int resId) {
        if (mTipsText != null) {
            mTipsText.setText(resId);
        }
    }

    public void showDebug(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (mDebugText != null) {
            mDebugText.setText(mVersion + " / RAM " + DeviceUtil.getDeviceRam(mActivity) + "MB");
            mDebugText.setVisibility(visibility);
        }
        if (mConsoleButton != null) {
            mConsoleButton.setVisibility(visibility);
        }
    }

    public void showNetFailDialog(String msg) {
        showNetFailDialog(msg, 0);
    }

    /** type 1 (a load failure of the game files): the button starts the screen again; otherwise it only closes the dialog. */
    public void showNetFailDialog(final String msg, final int type) {
        mActivity.runOnUiThread(() -> {
            if (mActivity.isFinishing()) {
                return;
            }
            if (mFailDialog != null && mFailDialog.isShowing()) {
                mFailDialog.dismiss();
            }
            mFailDialog = new AlertDialog.Builder(mActivity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (type == 1) {
                            mActivity.recreate();
                        }
                    })
                    .show();
        });
    }
}
