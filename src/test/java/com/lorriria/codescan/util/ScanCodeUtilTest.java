/*
 * Checks a round trip through ScanCodeUtil. openScanActivity starts an ACTION_SCAN intent carrying
 * the formats and the camera-only flag. handleScanResult later reports the outcome to the listener
 * given when the scan was opened. A Recorder logs each callback as a string so the test can assert
 * their order and count. The test also checks stringToBase64 on one input.
 */
package com.lorriria.codescan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeUtilTest {

    /**
     * Success is logged as "result|type" and failure as "failed", in call order.
     */
    static class Recorder implements ScanCodeUtil.onScanResultListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onScanSuccess(String scanResult, String scanType) {
            events.add(scanResult + "|" + scanType);
        }

        @Override
        public void onScanFailed() {
            events.add("failed");
        }
    }

    @Test
    public void scanAsksTheScannerAndAnswersFromTheResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        // The formats array is expected to be joined with commas into SCAN_FORMATS.
        ScanCodeUtil.openScanActivity(activity, true, new String[]{"QR_CODE", "EAN_13"}, recorder);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanCodeUtil.ACTION_SCAN, asked.getAction());
        assertEquals("QR_CODE,EAN_13", asked.getStringExtra("SCAN_FORMATS"));
        assertTrue(asked.getBooleanExtra("SCAN_CAMERA_ONLY", false));

        // Another request code is not the scan's.
        ScanCodeUtil.handleScanResult(1, Activity.RESULT_OK, new Intent());
        // A result for another request code must not reach the listener.
        assertTrue(recorder.events.isEmpty());
        Intent result = new Intent().putExtra("SCAN_RESULT", "https://g.example/x").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        ScanCodeUtil.handleScanResult(ScanCodeUtil.REQUEST_CODE_SCAN, Activity.RESULT_OK, result);
        assertEquals("https://g.example/x|QR_CODE", recorder.events.get(0));
        // The answer is given once.
        ScanCodeUtil.handleScanResult(ScanCodeUtil.REQUEST_CODE_SCAN, Activity.RESULT_OK, result);
        // A second delivery of the same result adds no event.
        assertEquals(1, recorder.events.size());

        // The overload without formats or flag, which still registers the listener for the next
        // result.
        ScanCodeUtil.openScanActivity(activity, recorder);
        // RESULT_CANCELED with null data is reported as onScanFailed.
        ScanCodeUtil.handleScanResult(ScanCodeUtil.REQUEST_CODE_SCAN, Activity.RESULT_CANCELED, null);
        assertEquals("failed", recorder.events.get(1));
        // The input mixes an ASCII letter with a non-ASCII character, so the expected string
        // covers multi-byte text.
        assertEquals("YeeggQ==", ScanCodeUtil.stringToBase64("a码"));
    }
}
