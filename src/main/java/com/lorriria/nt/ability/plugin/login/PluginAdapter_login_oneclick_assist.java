/*
 * Activity that starts QQ login as soon as it is created and hands the outcome to the static
 * mloginCallback. Whichever of success or failed fires first finishes the activity, forwards the
 * outcome and then clears the slot. As a result, each time the callback is set it receives at most
 * one delivery, and nothing is delivered if it was never set. Activity results are passed to QQ so
 * its login flow can complete.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorriria.tencent.qq.QQ;

import org.json.JSONObject;

public class PluginAdapter_login_oneclick_assist extends Activity {
    /**
     * Shared static slot that is cleared after each delivery, so every new login needs it set
     * again before this activity starts.
     */
    public static QQ.LoginCallback mloginCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QQ.getInstance(this).userAgreed(this);
        QQ.getInstance(this).login(this,new QQ.LoginCallback(){
            @Override
            public void success(JSONObject jsonObject) {
                finish();
                try {
                    if(mloginCallback != null){
                        mloginCallback.success(jsonObject);
                        mloginCallback = null;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void failed(int errorCode, String errorMessage) {
                finish();
                try {
                    if(mloginCallback != null){
                        mloginCallback.failed(errorCode,errorMessage);
                        mloginCallback = null;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            QQ.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
           e.printStackTrace();
            // If QQ throws while handling the result, the activity closes itself, and
            // mloginCallback gets no answer on this path.
            finish();
        }
    }
}
