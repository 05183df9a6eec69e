/*
 * Holds the data classes for three activity callbacks: activity result, permission result and the
 * back key. Each class pairs a fixed event-name string with public fields assigned straight from
 * the callback's arguments.
 */
package com.lorriria.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Activity events announced on {@code Core.emitter}, each under its class's EVENT name, with an
 * instance of the class as data.
 */
public class ActivityEvent {

    public static class Data_onActivityResult {
        public static final String EVENT = "ActivityEvent_onActivityResult";

        /**
         * The Activity and the Intent are transient, so any serialization that honours transient
         * fields carries only the two codes.
         */
        public transient Activity activity;
        public int requestCode;
        public int resultCode;
        public transient Intent intent;

        public Data_onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.intent = intent;
        }
    }

    public static class Data_onRequestPermissionsResult {
        public static final String EVENT = "ActivityEvent_onRequestPermissionsResult";

        public transient Activity activity;
        public int requestCode;
        /**
         * Both arrays are stored as the references passed in, not copied. They line up index for
         * index: grantResults[i] is the result for permissions[i].
         */
        public String[] permissions;
        public int[] grantResults;

        public Data_onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }

    public static class Data_onBackButton {
        public static final String EVENT = "ActivityEvent_onBackButton";

        public transient Activity activity;
        /**
         * Only keyCode survives such a serialization, since both the activity and the KeyEvent are
         * transient.
         */
        public int keyCode;
        public transient KeyEvent event;

        public Data_onBackButton(Activity activity, int keyCode, KeyEvent event) {
            this.activity = activity;
            this.keyCode = keyCode;
            this.event = event;
        }
    }
}
