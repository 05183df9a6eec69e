package com.lorriria.sdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorriria.sdk.bean.EvaluateBean;

/** Rating: the evaluation prompt (a React screen), and the store page of the app. */
public class ScoreActivity {

    public static void open(Context context, EvaluateBean evaluateBean, String gameName) {
        ModoReactEvaluationActivity.open(context, evaluateBean, gameName);
    }

    /** Opens the app's Play Store page, or its web page when no store app handles it. */
    public static void rateNow(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
