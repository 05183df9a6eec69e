package com.lorriria.codescan.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Scans a QR/bar code through a scanner app that answers the "SCAN" intent (extras SCAN_RESULT
 * and SCAN_RESULT_FORMAT). One scan is pending at a time: the caller's onActivityResult hands the
 * result to handleScanResult, which answers the listener.
 */
public class ScanCodeUtil {

    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final int REQUEST_CODE_SCAN = 0x5c4e;

    public interface onScanResultListener {
        void onScanSuccess(String scanResult, String scanType);

        void onScanFailed();
    }

    private static onScanResultListener sListener;

    public static void openScanActivity(Activity activity, onScanResultListener listener) {
        openScanActivity(activity, false, null, listener);
    }

    /**
     * @param onlyFromCamera true keeps the scanner on the camera (no picking from the gallery)
     * @param types          code formats to look for (e.g. QR_CODE, EAN_13); null or empty: all
     */
    public static void openScanActivity(Activity activity, boolean onlyFromCamera, String[] types, onScanResultListener listener) {
        sListener = listener;
        Intent intent = new Intent(ACTION_SCAN);
        if (types != null && types.length > 0) {
            intent.putExtra("SCAN_FORMATS", TextUtils.join(",", types));
        }
        intent.putExtra("SCAN_CAMERA_ONLY", onlyFromCamera);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
        } catch (ActivityNotFoundException e) {
            // No scanner on the device.
            sListener = null;
            if (listener != null) {
                listener.onScanFailed();
            }
        }
    }

    /** Answers the pending listener for a scan result; other request codes are ignored. */
    public static void handleScanResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SCAN || sListener == null) {
            return;
        }
        onScanResultListener listener = sListener;
        sListener = null;
        String result = data == null ? null : data.getStringExtra("SCAN_RESULT");
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(result)) {
            listener.onScanSuccess(result, data.getStringExtra("SCAN_RESULT_FORMAT"));
        } else {
            listener.onScanFailed();
        }
    }

    public static String stringToBase64(String str) {
        if (str == null) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
