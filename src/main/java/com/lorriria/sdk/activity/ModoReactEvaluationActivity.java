/*
 * Shows a React Native "evaluation" screen using data that open() stores in static fields before
 * starting the activity. open() saves the EvaluateBean and game name, then starts the activity
 * through a wrapper that reports the intent for ad-click detection. Later, the delegate's
 * getLaunchOptions() copies those fields into the launch bundle. Events from the React side arrive
 * in onEvenMainThread, and each handled event closes the screen, in some cases after starting
 * rating or customer service.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.sdk.bean.EvaluateBean;
import com.lorriria.sdk.contents.EventBusContents;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

/** 评价详情 */
public class ModoReactEvaluationActivity extends ModoReactBaseActivity {

  /**
   * Static so that open() can set it before any instance exists; all instances share it, and each
   * open() call replaces both fields.
   */
  private static EvaluateBean evaluateBean;
  private static String gameName;

  @Override
  public String getMainComponentName() {
    return "evaluation";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(ModoReactEvaluationActivity.this, getMainComponentName()) {
      @Override
      protected Bundle getLaunchOptions() {
        Bundle lanchBundle = getLanchBundle();
        // Button, copy and image options are sent only when the bean and its button config both
        // exist; otherwise React gets the base bundle plus the game name.
        if (evaluateBean != null && evaluateBean.getBtnConfig() != null) {
          lanchBundle.putInt("evaluateType", evaluateBean.getEvaluateType());
          Bundle bundle = new Bundle();
          bundle.putString("btnText", evaluateBean.getBtnConfig().getBtnText());
          bundle.putString("btnColor", evaluateBean.getBtnConfig().getBtnColor());
          lanchBundle.putBundle("btnConfig", bundle);

          lanchBundle.putStringArrayList("copywriting", evaluateBean.getCopywriting());
          lanchBundle.putString("imgUrl", evaluateBean.getImgUrl());
        }
        // Added in every case, so a null game name reaches React as a null value.
        lanchBundle.putString("game", gameName);
        return lanchBundle;
      }

      @Override
      protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(ModoReactEvaluationActivity.this);
      }
    };
  }

  @Override
  protected void onEvenMainThread(int id, Object obj) {
    if (id == EventBusContents.EVENT_RN) {
      JsonParser parser = new JsonParser();
      // obj's string form must be a JSON object with a string "event" field; an event not listed
      // in the switch leaves the screen open.
      JsonObject jsonObject = parser.parse(obj.toString()).getAsJsonObject();
      String event = jsonObject.get("event").getAsString();

      switch (event) {
        case "evaluationGo":
          ScoreActivity.rateNow(ModoReactEvaluationActivity.this);
          finish();
          break;
        case "showCustomerService":
          showCustomerService(obj);
          finish();
          break;
        case "evaluationClose":
          finish();
          break;
      }
    }
  }

  /**
   * Stores both arguments first, because getLaunchOptions() reads them only once the new instance
   * is created.
   */
  public static void open(Context context, EvaluateBean evaluateBean, String gameName) {
    Intent intent = new Intent(context, ModoReactEvaluationActivity.class);
    ModoReactEvaluationActivity.evaluateBean = evaluateBean;
    ModoReactEvaluationActivity.gameName = gameName;
    safedk_Context_startActivity(context, intent);
  }

  public static void safedk_Context_startActivity(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    // A null intent is dropped without starting anything; otherwise the intent is reported to
    // BrandSafetyUtils and then started.
    if (intent == null) {
      return;
    }
    BrandSafetyUtils.detectAdClick(intent, "com.facebook.react");
    context.startActivity(intent);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent me) {
    // Each touch is reported before normal dispatch, and the return value of dispatch is kept.
    DetectTouchUtils.activityOnTouch("com.facebook.react", me);
    return super.dispatchTouchEvent(me);
  }
}
