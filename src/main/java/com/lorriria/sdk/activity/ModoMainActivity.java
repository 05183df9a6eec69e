/*
 * Hosts the native account/password login form in a single container. The container's view id is
 * generated once and kept across re-creation through the saved state. The form fragment gets this
 * activity as its AccountLoginCallback, and the three callback methods route the form's messages
 * and loading state to ToastUtil and LoadingUtil. ModoLoginCallback declares the outcomes a login
 * flow can report, and getDeviceId exposes the SDK's device id through ModoUtil.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.fragment.ModoAccountLoginFragment;
import com.lorriria.sdk.util.LoadingUtil;
import com.lorriria.sdk.util.ToastUtil;

/**
 * The old SDK's native login screen: it hosts the account/password form. Also the SDK's login
 * callback and its device id.
 */
public class ModoMainActivity extends FragmentActivity implements ModoAccountLoginFragment.AccountLoginCallback {

    public interface ModoLoginCallback {
        void protocolAgree();

        void protocolReject();

        void success(ModoUserinfo userinfo);

        void initFail();

        void fail();

        void loginInitFail();
    }

    /** The SDK's device id (stored once, see ModoUtil.getDeviceId). */
    public static String getDeviceId(Context context) {
        return ModoUtil.getDeviceId(context);
    }

    private static final String STATE_CONTAINER_ID = "modo_container_id";

    /**
     * Stays View.NO_ID until onCreate restores or generates it.
     */
    private int containerId = View.NO_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // A fragment restored after re-creation looks for its old container id, so reusing the
        // saved id keeps that lookup working.
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt(STATE_CONTAINER_ID, View.NO_ID);
        }
        if (containerId == View.NO_ID) {
            containerId = View.generateViewId();
        }
        content.setId(containerId);
        setContentView(content);
        // replace, not add, swaps any form restored by the framework for a fresh one instead of
        // stacking two; commitNow makes the form present before onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace(content.getId(), new ModoAccountLoginFragment(this))
                .commitNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, containerId);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.showMsg(this, msg);
    }

    @Override
    public void showLoading() {
        LoadingUtil.showLoading(this);
    }

    @Override
    public void dismissLoading() {
        LoadingUtil.dismiss(this);
    }
}
