/*
 * Rating prompt that the user can leave only through its buttons. It either opens the app's store
 * page or a customer web page, and then closes. Every setting comes from the Opt_rateNow passed
 * in. The constructor copies the store package, app package and web URL into fields. The feedback
 * button is hidden when no customer URL is set.
 */
package com.lorriria.nt.ability.plugin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.activity.NewPluginWebView;
import com.lorriria.nt.ability.plugin.basic.PluginAdapter_basic;
import com.lorriria.nt.ability.plugin.basic.Plugin_basic;
import com.safedk.android.utils.Logger;

public class ScoreDialog extends Dialog {

	private String TAG = "ScoreDialog";

	private Context mContext;
	private PluginAdapter_basic mPlugin;
	private ImageView abScoreCloseIv;
	private TextView abScorePraiseTv;
	private TextView abScoreFeedback;
	private String mMarketPackageName;
	private String mPackageName;
	private String mWebUrl;

	private Plugin_basic.Opt_rateNow mOpt;


	public ScoreDialog(Context context, Plugin_basic.Opt_rateNow mOpt, PluginAdapter_basic mPlugin) {
		super(context, R.style.CustomDialogStyle);
		this.mContext = context;
		this.mOpt = mOpt;
		this.mMarketPackageName = mOpt.marketPackageName;
		this.mPackageName = mOpt.packageName;
		this.mWebUrl = mOpt.webUrl;
		this.mPlugin = mPlugin;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//要拦截返回键,设置点击屏幕以外和点击屏幕不能关闭弹窗
		setContentView(R.layout.activity_score);
		// Together with setCancelable(false), this means only the close, praise and feedback
		// buttons can dismiss the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		abScoreCloseIv = this.findViewById(R.id.ab_score_close);
		abScorePraiseTv = this.findViewById(R.id.ab_score_praise);
		abScoreFeedback = this.findViewById(R.id.ab_score_feedback);

		abScoreCloseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		abScorePraiseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The dialog closes after the attempt even if rateNow fails, because rateNow
					// catches and logs every exception.
					rateNow(mContext);
					dismiss();
			}
		});

		if(TextUtils.isEmpty(mOpt.customerUrl)){
			abScoreFeedback.setVisibility(View.GONE);
		}

		abScoreFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomer();
				dismiss();
			}
		});

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}


	//打开好评，跳转页面
	private void rateNow(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Formats the store URL string resource with the app package. The URL is only attached
			// when that package name is non-empty.
			String url = context.getString(R.string.marketUrl, mPackageName);
			if (!TextUtils.isEmpty(mPackageName)) {
				intent.setData(Uri.parse(url));
			}
			// Limits the intent to the configured store app. If that app cannot handle it,
			// resolveActivity returns null and the web fallback runs.
			intent.setPackage(mMarketPackageName);

			if (mPackageName != null &&
					intent.resolveActivity(context.getPackageManager()) != null) {
				safedk_Context_startActivity(context, intent);
			} else {
				// Fallback opens mWebUrl in any app that can view it. Any failure here is only
				// logged by the catch below.
				Uri uri = Uri.parse(mWebUrl);
				Intent intentWeb = new Intent(Intent.ACTION_VIEW, uri);
				safedk_Context_startActivity(context, intentWeb);
			}

		} catch (Exception e) {
			Log.i("scoreDialog", "e : " + e.toString());
		}
	}

	/**
	 * 显示客户网页链接
	 */
	private void showCustomer() {
		// Missing options get defaults: mode and topStyle become 0, and time falls back to mode.
		// For example, mode 3 with no time gives time 3.
		int mode = mOpt.mode != null ? mOpt.mode.intValue() : 0;
		int time = mOpt.time != null ? mOpt.time.intValue() : mode;
		int topStyle = mOpt.topStyle != null ? mOpt.topStyle.intValue() : 0;
		//弹窗标题
		String title = mOpt.title;
		String tip = mOpt.tip;

		Log.i(TAG, "mOpt.customerUrl= " + mOpt.customerUrl);

		// Casts mContext to Activity, so the dialog must be built with an Activity. Both
		// completion callbacks do nothing.
		NewPluginWebView.open((Activity) mContext, mPlugin, mOpt.id, mOpt.customerUrl, mOpt.toInterceptBackButton, mOpt.hideCloseBtn,
				mOpt.dlg, mOpt.headers, mOpt.isOpenHardware, mode, title, time, tip, topStyle, new NewPluginWebView.CompleteTaskCallback() {
					@Override
					public void onSuccess() {

					}

					@Override
					public void onError() {

					}
				});
	}

	/**
	 * Logs the call and starts intent from context. A null intent is ignored instead of passed on.
	 */
	public static void safedk_Context_startActivity(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

}
