/*
 * Gates app startup on acceptance of a user agreement. checkAgreement either reports agreement at
 * once or shows a CommonDialog that loads the protocol and privacy pages into two WebViews behind
 * two tabs. Tapping agree stores the acceptance flag through SPUtil, calls onAgreed and closes the
 * dialog. Tapping disagree reports onFailure, and a main-frame page load error reports onFailure
 * with code 2.
 */
package com.lorriria.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorriria.modolibrary.R;
import com.lorriria.other.RoundRadiusButton;

public class AgreementH5Util {

  //判断是否同意隐私协议，如果同意隐私协议，执行初始化，如果没有同意就弹出隐私协议页面以供用户选择
  public static Dialog checkAgreement(Activity activity, AgreementUtil.AgreementBean bean, AgreementUtil.CheckAgreementCallback callback){
    Dialog dialog = null;
    // The dialog is skipped when acceptance was stored earlier under key_agree or when the bean's
    // isSwitchAgree is false; the method then returns null.
    if (SPUtil.getInstance(activity).getBoolean("key_agree") || !bean.isSwitchAgree) {
      if (callback != null){
        callback.onAgreed();
      }
    } else {
      try {
        dialog = new CommonDialog(activity, bean, callback);
        // The back key and outside taps cannot close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
      } catch (Exception | Error e){
        dialog = null;
        if (callback != null){
          callback.onAgreed();
        }
      }
    }
    return dialog;
  }

  public static class CommonDialog extends Dialog {

    private Activity activity;
    private AgreementUtil.AgreementBean agreementBean;
    private AgreementUtil.CheckAgreementCallback callback;

    public CommonDialog(Activity context, AgreementUtil.AgreementBean bean, AgreementUtil.CheckAgreementCallback callback) {
      super(context, R.style.StyleAgreement);
      this.agreementBean = bean;
      this.callback = callback;
      this.activity = context;
    }

    /**
     * Parses a color string such as #RRGGBB from the bean; when parsing fails, for example on a
     * malformed value, it falls back to the given color resource.
     */
    private int getColor(String color, int defColorId) {
      try {
        return Color.parseColor(color);
      } catch (Exception e) {
        e.printStackTrace();
        return getContext().getResources().getColor(defColorId);
      }
    }

    //设置Dialog在屏幕中展示的大小
    private void initScreen() {
      int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
      int displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;
      Window dialogWindow = getWindow();
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      //横屏
      if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        lp.width = displayWidth / 2;
        lp.height = displayHeight * 19 / 20;
      } else {
        lp.width = displayWidth - PhoneUtil.dip2px(getContext(), 70);
        lp.height = displayHeight * 11 / 20;
      }
      dialogWindow.setAttributes(lp);
    }

    /**
     * Both WebViews share one ProgressBar, so it is hidden as soon as either page finishes
     * loading.
     */
    private void loadWebView(WebView webView, ProgressBar progressBar, String url){
      webView.setWebViewClient(new MyWebViewClient(activity, progressBar, callback));
      webView.setWebChromeClient(new MyWebChromeClient(activity, progressBar, callback));
      WebSettings webSettings = webView.getSettings();
      //设置自适应屏幕
      webSettings.setUseWideViewPort(true);
      webSettings.setDomStorageEnabled(true);
      // JavaScript and DOM storage are enabled for the agreement pages; text zoom is pinned at 100
      // so system font scaling does not change the page text size.
      webSettings.setJavaScriptEnabled(true);
      webSettings.setBuiltInZoomControls(true);
      webSettings.setTextZoom(100);
      webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.plugin_agreement_h5);

      initScreen();

      int selectColor = getColor(agreementBean.selectColor, R.color.plugin_modo_green);
      int unselectColor = getColor(agreementBean.unselectColor, R.color.plugin_modo_gray);
      ProgressBar progressBar = findViewById(R.id.modoLoadingPb);
      WebView protocolWebView = findViewById(R.id.web_protocol);
      WebView privacyWebView = findViewById(R.id.web_privacy);

      View protocolView = findViewById(R.id.view_protocol);
      View privacyView = findViewById(R.id.view_privacy);

      TextView protocolTv = findViewById(R.id.tv_title_protocol);
      protocolTv.setText(agreementBean.protocolText);

      TextView privacyTv = findViewById(R.id.tv_title_privacy);
      privacyTv.setText(agreementBean.privacyText);

      LinearLayout layoutLeft = findViewById(R.id.ll_protocol);
      // The protocol tab starts in the selected color and the privacy tab in the unselected one.
      protocolTv.setTextColor(selectColor);
      privacyTv.setTextColor(unselectColor);
      FrameLayout flProtocolLayout = findViewById(R.id.fl_protocol);
      FrameLayout flPrivacyLayout = findViewById(R.id.fl_privacy);
      // Selecting a tab enlarges its title to 17sp and shrinks the other to 15sp. It also shows
      // only that tab's indicator and page container.
      layoutLeft.setOnClickListener(v -> {
        protocolTv.setTextColor(selectColor);
        protocolTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        privacyTv.setTextColor(unselectColor);
        privacyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        protocolView.setVisibility(View.VISIBLE);
        flProtocolLayout.setVisibility(View.VISIBLE);
        privacyView.setVisibility(View.GONE);
        flPrivacyLayout.setVisibility(View.GONE);
      });

      LinearLayout layoutRight = findViewById(R.id.ll_privacy);
      layoutRight.setOnClickListener(v -> {
        protocolTv.setTextColor(unselectColor);
        protocolTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        privacyTv.setTextColor(selectColor);
        privacyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        protocolView.setVisibility(View.GONE);
        flProtocolLayout.setVisibility(View.GONE);
        privacyView.setVisibility(View.VISIBLE);
        flPrivacyLayout.setVisibility(View.VISIBLE);
      });

      RoundRadiusButton okBtn = findViewById(R.id.btn_ok);
      okBtn.setBgColor(getColor(agreementBean.agreeBgColor, R.color.plugin_modo_green));
      okBtn.setTextColor(getColor(agreementBean.agreeColor, R.color.plugin_modo_white));
      okBtn.setTextString(agreementBean.agreeText);
      okBtn.setOnClickListener(v -> {
        // The flag is saved before notifying, so the next checkAgreement call goes straight to
        // onAgreed without showing the dialog.
        SPUtil.getInstance(activity).putBoolean("key_agree", true);
        if (callback != null) {
          callback.onAgreed();
        }
        dismiss();
      });

      TextView cancelTv = findViewById(R.id.tv_cancel);
      cancelTv.setText(agreementBean.disAgreeText);
      cancelTv.setTextColor(getColor(agreementBean.disAgreeColor, R.color.plugin_modo_gray));
      // Disagreeing only reports the failure: the dialog stays open and the flag stays unset,
      // leaving it to the callback to close the dialog or exit.
      cancelTv.setOnClickListener(v -> {
        if (callback != null) {
          callback.onFailure(AgreementUtil.ERROR_CODE_DISAGREE, "ERROR_CODE_DISAGREE");
        }
      });

      // Both pages start loading when the dialog is created, so switching tabs does not start a
      // new load.
      loadWebView(protocolWebView, progressBar, agreementBean.protocolHtml);
      loadWebView(privacyWebView, progressBar, agreementBean.privacyHtml);
    }

    public static class MyWebChromeClient extends WebChromeClient {

      private Activity activity;
      private ProgressBar progressBar;
      private AgreementUtil.CheckAgreementCallback callback;

      public MyWebChromeClient(Activity activity, ProgressBar progressBar, AgreementUtil.CheckAgreementCallback callback){
        super();
        this.activity = activity;
        this.progressBar = progressBar;
        this.callback = callback;
      }
    }

    public static class MyWebViewClient extends WebViewClient {

      private Activity activity;
      private ProgressBar progressBar;
      private AgreementUtil.CheckAgreementCallback callback;

      public MyWebViewClient(Activity activity, ProgressBar progressBar, AgreementUtil.CheckAgreementCallback callback){
        super();
        this.activity = activity;
        this.progressBar = progressBar;
        this.callback = callback;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (progressBar != null){
          progressBar.setVisibility(View.GONE);
        }
      }

      @Override
      public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);

        // Only failures of the top-level page are reported; errors for images, scripts or other
        // subresources are ignored.
        if (callback != null && request.isForMainFrame()){
          // 在主线程回调加载失败
          new Handler(activity.getMainLooper()).post(() -> {
            String msg = "";
            if (error != null){
              msg += error.getDescription();
            }
            // Code 2 marks a page load failure; the message is the WebView's error description, or
            // empty when error is null.
            callback.onFailure(2, msg);
          });
        }
      }
    }
  }
}
