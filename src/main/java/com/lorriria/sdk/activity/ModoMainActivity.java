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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        getSupportFragmentManager().beginTransaction()
                .replace(content.getId(), new ModoAccountLoginFragment(this))
                .commitNow();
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
