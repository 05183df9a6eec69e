/*
 * Shows a web page in a WebView: open starts this activity with the address in the url extra, and
 * onCreate inflates the layout and loads that address, or shows a toast when the address is empty.
 */
package com.lorriria.driverlibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huang.pyy.mododriverlibrary.R;
import com.lorriria.driverlibrary.util.ToastUtil;

public class ZalteBexWebviewActivity extends Activity {

    public static final String URL = "url";
    private WebView my_webview;
    private String mUrl;

    public static void open(Context context, String address) {
        Intent intent = new Intent();
        intent.setClass(context, ZalteBexWebviewActivity.class);
        intent.putExtra(URL, address);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zaltebex_webview);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mUrl = getIntent().getStringExtra(URL);
        my_webview = findViewById(R.id.my_webview);
        if (TextUtils.isEmpty(mUrl)) {
            ToastUtil.showMsg(this, getResources().getString(R.string.address_null));
        } else {
            // With a WebViewClient set, links clicked in the page load inside this WebView rather
            // than being handed to another app.
            my_webview.setWebViewClient(new WebViewClient());
            my_webview.loadUrl(mUrl);
        }
    }
}
