package com.lorriria.sdk.activity;

import android.app.Activity;
import android.os.Message;

/**
 * Base of the old SDK's web screens. A screen that registers with EventBus receives the posted
 * Messages in its override of onEvenMainThread.
 */
public class ModoBasicActivity extends Activity {

    public void onEvenMainThread(Message message) {
    }
}
