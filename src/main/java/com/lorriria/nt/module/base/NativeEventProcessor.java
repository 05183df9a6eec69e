/*
 * Turns incoming Body messages into native work: each named event either shows a dialog (app
 * agreement, notification, microphone, explanation or account cancellation), updates the loading
 * bar or answers a query. Most handlers reply by overwriting body.data with a small JSON map and
 * sending the same body back through N2J as a RootView event; the event name and the other fields
 * are kept. boot() first runs the wrapper boot, then boots every plugin name it returns, and
 * stores both results for modoDoJsReady to serialise later. loadGame uses the stored agreement
 * state and the bundle to choose between emitting the load-game event at once and waiting for the
 * agreement and permission dialogs. The dialog reference and the load-finished flag are static, so
 * every instance shares them.
 */
package com.lorriria.nt.module.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.core.Msg;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.Plugin;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.Plugin_game;
import com.lorriria.nt.ability.plugin.game.QueryPackageBean;
import com.lorriria.nt.module.base.bean.AgreeBean;
import com.lorriria.nt.module.base.bean.CancellationProtectionBean;
import com.lorriria.nt.module.base.bean.JumpToApplicationSettingsBean;
import com.lorriria.nt.module.base.bean.LoadingBean;
import com.lorriria.nt.module.base.bean.ShowAppAgreementBean;
import com.lorriria.nt.module.base.bean.ShowExplainDialogBean;
import com.lorriria.nt.module.base.dialog.AuthDialog;
import com.lorriria.nt.module.base.dialog.CancelAgreementDialog;
import com.lorriria.nt.module.base.dialog.CancellationDialog;
import com.lorriria.nt.module.base.dialog.CommonAuthDialog;
import com.lorriria.util.AgreementUtil;
import com.lorriria.util.AppUtil;
import com.lorriria.util.ClassUtil;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.FirstStartUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.NoticeUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.view.EgretView;
import com.lorriria.view.NativeRootView;
import com.lorriria.view.RootView;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances keep the boot results, the global config bundle and the permission switch.
 * mIsLoadFinished and mDialog are static and shared by all instances.
 */
public class NativeEventProcessor {

  private final static String TAG = "NativeEventProcessor";

  /**
   * Replaced by the first-stage boot callback and read only by modoDoJsReady, which serialises its
   * appInfo and plugins fields.
   */
  private PluginMgr.Info mBootResult = new PluginMgr.Info();
  /**
   * Replaced as a whole by the bootPlugin callback; modoDoJsReady serialises it under
   * ab.bootPluginResult.list.
   */
  private ArrayList<Plugin.Info> mBootPluginResult = new ArrayList<>();
  /**
   * Set to true by the "closeLoading" event and never reset in this class; other code reads it
   * through isLoadFinished().
   */
  private static boolean mIsLoadFinished = false;
  /**
   * Written on every modoShowAppAgreement call, then read again inside the Runnable that call
   * posts to the UI thread.
   */
  private boolean isShowAgressBtn;
  /**
   * Overwritten only when loadGame or loadLandscapeGame receives a non-null bundle; it is then
   * passed to AuthDialog as configuration.
   */
  private Bundle mGlobalConfig = new Bundle();
  /**
   * Holds the most recently shown agreement dialog. Its callbacks dismiss it through this field,
   * so showing a newer dialog replaces the reference they will use.
   */
  private static Dialog mDialog;

  /**
   * Defaults to true, which routes first-time agreement through the permission explanation dialog.
   * It is overwritten from the bundle only after the user agrees.
   */
  boolean isPmsAutor = true;

  /**
   * Selects the handler by exact match on body.event. Unknown events are only logged and get no
   * reply.
   */
  public void process(Activity activity, Body body) {
    switch (body.event) {
      case "showAppAgreement":
        // Landscape devices get the agreement from NativeEventLandProcessor; portrait devices use
        // the dialog built here.
        if (DeviceUtil.isLandscape(activity)) {
          NativeEventLandProcessor.showAgreement(activity, body);
        } else {
          modoShowAppAgreement(activity, body);
        }
        break;
      case "queryAppAgreement":
        modoQueryAppAgreement(activity, body);
        break;
      case "agreeAppAgreement":
        modoAgreeAppAgreement(activity, body);
        break;
      case "doJsReady":
        modoDoJsReady(activity, body);
        break;
      case "disposeAccount":
        modoDisposeAccount(activity, body);
        break;
      case "cancellation":
        modoCancellation(activity, body);
        break;
      case "showNotifyAuth":
        showNotifyAuth(activity, body);
        break;
      case "showMicrophoneAuth":
        showMicrophoneAuth(activity, body);
        break;
      case "jumpToApplicationSettings":
        jumpToApplicationSettings(activity, body);
        break;
      case "showExplainDialog":
        showExplainDialog(activity, body);
        break;
      case "runProgress":
        runProgress(activity, body);
        break;
      case "closeLoading":
        // Hides the loading view and records completion; no reply is sent for this event.
        RootView.emitter.emit(RootView.Data_hideLoadingView.EVENT);
        mIsLoadFinished = true;
        break;
      case "reloadGame":
        restartGame(activity);
        break;
      case "getPackageConfigUrl":
        // Replies status "1" with the URL when it is non-empty. A null or empty URL gives status
        // "0" and an empty url string.
        String url = FlowGame.queryPackageConfigResult.getUrl();
        if (url != null && !url.isEmpty()) {
          statusCallbackUrl(body, "1", url);
        } else {
          statusCallbackUrl(body, "0", "");
        }
        break;
      default:
        Log.e(TAG, "原生事件处理器无法处理的事件：" + body.event);
        break;
    }
  }

  /**
   * Needs the package-config query to have finished; until then the call only stores the bundle.
   */
  public void loadGame(final Activity activity, Bundle bundle) {
    if (bundle != null) {
      mGlobalConfig = bundle;
    }

    if (FlowGame.queryPackageConfigResult == null) {
      // Neither the game nor any dialog is shown when the package config has not been loaded.
      return;
    }

    // gd 渠道不展示协议
    boolean isGdChannel = bundle != null ? bundle.getBoolean("is_gd_channel", false) : false;
    // The stored flag is written by onAgreed below, so after one agreement, later launches can
    // skip the dialog.
    boolean isAgreed = SPUtil.getInstance(activity).getBoolean("userAgreementResult");

    // Loads directly only when this is not the first start and the agreement was stored, or when
    // the channel flag is set. For example, a first start shows the dialog even if the flag is
    // already true.
    if ((!FirstStartUtil.getFirstStart(activity) && isAgreed) || isGdChannel) {
      EgretView.Content content = new EgretView.Content();
      // The native config is null when the package data is missing; the source is always the
      // queried URL.
      content.config =
          FlowGame.queryPackageConfigResult.getData() != null ?
              FlowGame.queryPackageConfigResult.getData().getNativeConfig()
              : null;
      content.source = FlowGame.queryPackageConfigResult.getUrl();
      RootView.emitter.emit(NativeRootView.Data_loadGame.EVENT,
          new NativeRootView.Data_loadGame(activity, content));
    } else {
      // Built on the calling thread before the dialog is posted to the UI thread.
      AgreementUtil.AgreementBean agreementBean = createAgreementBean();
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Stored in the static field so that onFailure can dismiss this dialog before killing
          // the process.
          mDialog = AgreementUtil.showCommonDialog(activity, agreementBean,
              new AgreementUtil.CheckAgreementCallback() {
                @Override
                public void onAgreed() {
                  Log.i(TAG, "【协议】【首次】--> 同意");
                  SPUtil.getInstance(activity).putBoolean("userAgreementResult", true);

                  // 是否开启权限申请
                  if (bundle != null) {
                    // Bundle.getBoolean returns false for a missing key, so a bundle without
                    // "permission_authorization" skips the explanation dialog. With no bundle at
                    // all, the default true keeps it.
                    isPmsAutor = bundle.getBoolean("permission_authorization");
                  }

                  // Without the permission flow, the game loads right after agreement.
                  if(!isPmsAutor){
                    EgretView.Content content = new EgretView.Content();
                    content.config =
                        FlowGame.queryPackageConfigResult.getData() != null ?
                            FlowGame.queryPackageConfigResult.getData().getNativeConfig()
                            : null;
                    content.source = FlowGame.queryPackageConfigResult.getUrl();
                    RootView.emitter.emit(NativeRootView.Data_loadGame.EVENT,
                        new NativeRootView.Data_loadGame(activity, content));
                    return;
                  }

                  // With the permission flow, the game loads only after the explanation dialog
                  // confirms.
                  AuthDialog.showAuthExplainDialog(activity, mGlobalConfig, new AuthDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                      EgretView.Content content = new EgretView.Content();
                      content.config =
                          FlowGame.queryPackageConfigResult.getData() != null ?
                              FlowGame.queryPackageConfigResult.getData().getNativeConfig()
                              : null;
                      content.source = FlowGame.queryPackageConfigResult.getUrl();
                      RootView.emitter.emit(NativeRootView.Data_loadGame.EVENT,
                          new NativeRootView.Data_loadGame(activity, content));
                    }
                  });
                }

                @Override
                public void onFailure(int agreementCode, String agreementMsg) {
                  Log.i(TAG, "【协议】【首次】--> 不同意");
                  // Resetting the first-start state makes the agreement dialog appear again on the
                  // next launch. The process is then killed instead of continuing without
                  // agreement.
                  FirstStartUtil.resetFirstStart(activity);
                  if (mDialog != null) {
                    mDialog.dismiss();
                  }
                  killMePlease();
                }
              });
          // Styling is applied to the dialog that was just shown; false keeps the agree and
          // disagree buttons visible.
          setupDialogStyle(activity, mDialog, false);
        }
      });
    }
  }

  // 加载横屏游戏
  public void loadLandscapeGame(Activity activity, Bundle bundle) {
    // Keeps the bundle for AuthDialog use; all landscape loading logic is in
    // NativeEventLandProcessor.
    if(bundle != null) {
      mGlobalConfig = bundle;
    }
    NativeEventLandProcessor.loadGame(activity, bundle);
  }

  /**
   * Runs two boot stages in order on the UI thread. The second stage needs the plugin names
   * returned by the first.
   */
  public void boot(final Activity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JsonObject config = new JsonObject();
        config.addProperty("config", "");
        JsWrapper.getInstance().boot(activity, config, new Callback<PluginMgr.Info>() {
          @Override
          protected void onHandler(Msg msg, PluginMgr.Info result) {
            JsonArray array = new JsonArray();
            // Wraps each plugin name with an empty config. For example, plugins ["a","b"] become
            // [{"name":"a","config":{}},{"name":"b","config":{}}].
            for (String name : result.plugins) {
              JsonObject item = new JsonObject();
              item.addProperty("name", name);
              item.add("config", new JsonObject());
              array.add(item);
            }

            // Stored before bootPlugin is called, so a doJsReady that arrives between the two
            // stages already sees the first result.
            mBootResult = result;

            Log.d(TAG, "Boot成功：" + array.toString());

            JsWrapper.getInstance().bootPlugin(activity, array, new Callback<PluginMgr.BootPluginResult>() {
              @Override
              protected void onHandler(Msg msg, PluginMgr.BootPluginResult result) {
                mBootPluginResult = result.list;
              }
            });

          }
        });
      }
    });
  }

  public static void restartGame(Activity activity) {
    AppUtil.restartGame(activity);
  }

  // region --------------------------------- Private ------------------------------------------

  private void jumpToApplicationSettings(final Activity activity, final Body body) {
    // Only setting type 1001 is handled: it opens this app's details page in the system settings.
    JumpToApplicationSettingsBean data = JsonUtil.fromJson(body.data, JumpToApplicationSettingsBean.class);
    if (data.getSettingType() == 1001) {
      Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
      // The listener is registered before the activity starts, so the result cannot be missed. It
      // replies "1" for the matching request code whatever the result code, then unregisters
      // itself. Other request codes leave it registered.
      Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
        @Override
        public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
          if (data.requestCode == GlobalNativeConstant.CODE_GOTO_DETAILS_SETTINGS) {
            statusCallback(body, "1");
            emitter.off(event, this);
          }
        }
      });
      safedk_Activity_startActivityForResult(activity, intent, GlobalNativeConstant.CODE_GOTO_DETAILS_SETTINGS);
    } else {
      Log.e(TAG, "不支持的跳转类型：" + data.getSettingType());
      // Any other setting type replies "0" at once.
      statusCallback(body, "0");
    }

  }

  private void showExplainDialog(final Activity activity, final Body body) {
    // The bean is parsed on the calling thread and the dialog is built on the UI thread. Confirm
    // replies "1" and cancel replies "-1".
    final ShowExplainDialogBean showExplainDialogBean = JsonUtil.fromJson(body.data, ShowExplainDialogBean.class);
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CommonAuthDialog
            .build(activity)
            .setTitle(showExplainDialogBean.getTitle())
            .setSummary(showExplainDialogBean.getSummary())
            .setConfirmText(showExplainDialogBean.getConfirmBtnText())
            .setCancelText(showExplainDialogBean.getCancelBtnText())
            .setCallback(new CommonAuthDialog.NotificationAuthCallback() {
              @Override
              public void open() {
                // 确定按钮回调
                statusCallback(body, "1");
              }

              @Override
              public void cancel() {
                // 取消按钮回调
                statusCallback(body, "-1");
              }
            })
            .show();
      }
    });

  }
  
  /**
   * Uses fixed resource texts. Confirm replies "1" only when NoticeUtil reports that the
   * notification settings were opened, otherwise "-1".
   */
  private void showNotifyAuth(final Activity activity, final Body body) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CommonAuthDialog
            .build(activity)
            .setTitle(activity.getString(R.string.request_notification_title))
            .setSummary(activity.getString(R.string.request_notification_summary))
            .setConfirmText(activity.getString(R.string.agree_btn_text))
            .setCancelText(activity.getString(R.string.reject_btn_text))
            .setCallback(new CommonAuthDialog.NotificationAuthCallback() {
              @Override
              public void open() {
                // 确定按钮回调
                boolean status = NoticeUtil.openPermissionSetting(activity);
                if (status) {
                  statusCallback(body, "1");
                } else {
                  statusCallback(body, "-1");
                }
              }

              @Override
              public void cancel() {
                // 取消按钮回调
                statusCallback(body, "-1");
              }
            }).show();
      }
    });
  }

  /**
   * Confirm opens the app details settings without waiting for a result and replies "1" straight
   * away. Cancel replies "0".
   */
  private void showMicrophoneAuth(final Activity activity, final Body body) {
    CommonAuthDialog
        .build(activity)
        .setTitle(activity.getString(R.string.enable_microphone))
        .setSummary(activity.getString(R.string.enable_microphone_summary))
        .setConfirmText(activity.getString(R.string.confirm_btn_text))
        .setCancelText(activity.getString(R.string.cancel_btn_text))
        .setCallback(new CommonAuthDialog.NotificationAuthCallback() {
          @Override
          public void open() {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            safedk_Activity_startActivity(activity, intent);
            statusCallback(body, String.valueOf(1));
          }

          @Override
          public void cancel() {
            statusCallback(body, String.valueOf(0));
          }
        }).show();
  }


  /**
   * 调整进度条
   */
  private void runProgress(final Activity activity, final Body body) {
    // Maps the reported step onto 50–99: progress = 50 + (int)(cur / total * 49). For example, cur
    // 3 and total 6 gives 50 + (int)24.5 = 74, and cur equal to total gives 99.
    LoadingBean loadingBean = JsonUtil.fromJson(body.data, LoadingBean.class);
    Log.i(TAG, "runProgress:" + loadingBean.toString());

    Plugin_game.Opt_updateProgressAndState stateAndDesc = new Plugin_game.Opt_updateProgressAndState();
    stateAndDesc.progress = 50;

    // The float cast makes the division fractional. With cur 0 and total 0 the result is NaN,
    // which casts to 0 and leaves 50.
    float data = (float) loadingBean.cur / loadingBean.total * 49;
    stateAndDesc.progress += (int) data;

    // Only progress and repair are set here; desc stays at the option's default.
    stateAndDesc.repair = activity.getString(R.string.repair_title_text);
    updateProgressBar(activity, stateAndDesc);
  }

  private void updateProgressBar(Activity activity, Plugin_game.Opt_updateProgressAndState data) {
    // Forwards progress, description and repair text to the root view's progress bar.
    RootView.emitter.emit(
        RootView.Data_updateProgressView.EVENT,
        new RootView.Data_updateProgressView(activity, data.progress, data.desc, data.repair)
    );
  }

  /**
   * Replaces the request data with {"status": status} and sends the same body back, keeping its
   * event and other fields.
   */
  private void statusCallback(Body body, String status) {
    Map<String, Object> map = new HashMap<>();
    map.put("status", status);
    body.data = JsonUtil.toJson(map);
    N2J(body);
  }

  /**
   * Same as statusCallback but with an extra "url" field in the reply.
   */
  private void statusCallbackUrl(Body body, String status, String url) {
    Map<String, Object> map = new HashMap<>();
    map.put("status", status);
    map.put("url", url);
    body.data = JsonUtil.toJson(map);
    N2J(body);
  }

  // 注销协议
  private void modoDisposeAccount(final Activity activity, final Body body) {
    // Shows up to three dialogs in sequence: the cancellation agreement page, a confirm dialog,
    // then a success dialog whose only button kills the process. Cancelling at either of the first
    // two steps replies "0".
    Log.i(TAG, "注销协议");
    // Stays null when the package data has no agreement config; the dialog receives whatever value
    // results.
    String disposeAccountUrl = null;
    if(FlowGame.queryPackageConfigResult.getData().getAgreementConfig() != null){
      disposeAccountUrl = FlowGame.queryPackageConfigResult.getData().getAgreementConfig().disposeAccountAgreementUrl;
    }
    CancelAgreementDialog cancelAgreementDialog = new CancelAgreementDialog(activity, disposeAccountUrl, new CancelAgreementDialog.AgreementListener() {
      @Override
      public void onAgreementCancel(View view) {
        statusCallback(body, String.valueOf(0));
      }

      @Override
      public void onAgreementConfirm(View confirmView) {
        CancellationDialog dialog = new CancellationDialog(activity);
        dialog.setMessage(activity.getString(R.string.cancellation_summary))
            .setTitle(activity.getString(R.string.cancellation_title))
            .setConfirmButton(activity.getString(R.string.confirm_btn_text), (View view) -> {
                // The "1" reply is sent before the success dialog appears.
                statusCallback(body, String.valueOf(1));
                dialog.dismiss();

            // 添加注销成功弹窗显示
            CancellationDialog successDialog = new CancellationDialog(activity);
            successDialog.setTitle(activity.getString(R.string.cancellation_title))
                .setMessage(activity.getString(R.string.cancellation_success_summary))
                .setCancelButton(activity.getString(R.string.confirm_btn_text), (View view1) -> {
                    successDialog.dismiss();

                    // 用户点击确定后强制退出应用
                    killMePlease();
                  }
                )
                .setConfirmBtnGone()
                .show();

                // 适配横屏
            if (DeviceUtil.isLandscape(activity)) {
              // Landscape sizing is applied after show, giving a centred window at 50% of the
              // display width and 90% of its height. For example, a 2400×1080 display gives
              // 1200×972.
              Window window = successDialog.getDialog().getWindow();
              Display display = activity.getWindowManager().getDefaultDisplay();
              window.setBackgroundDrawableResource(android.R.color.transparent);
              WindowManager.LayoutParams lp = window.getAttributes();
              lp.gravity = Gravity.CENTER;
              lp.width = (int) (display.getWidth() * 0.5);
              lp.height = (int) (display.getHeight() * 0.9);
              window.setAttributes(lp);
            }
            }
        )
        .setCancelButton("取消", (View view1) -> {
          dialog.dismiss();
          statusCallback(body, String.valueOf(0));
        })
        .show();


      }
    });
    cancelAgreementDialog.show();
  }

  private void modoCancellation(Activity activity, Body body){
    // Only isDispose == 1 is handled: a protection dialog opens with the summary text followed by
    // bean.disposeTime. Any other value sends no reply.
    CancellationProtectionBean bean = JsonUtil.fromJson(body.data, CancellationProtectionBean.class);
    // 处于冷静期
    if(bean.isDispose == 1){
      StringBuffer msg = new StringBuffer();
      msg.append(activity.getString(R.string.cancellation_protection_summary)).append(bean.disposeTime);
      CancellationDialog protectionDialog = new CancellationDialog(activity);

      protectionDialog.setTitle(activity.getString(R.string.cancellation_protection_title))
          .setMessage(msg.toString())
          .setCancelButton(activity.getString((R.string.reject_btn_text)),(View view) -> {
            // Rejecting finishes the activity and exits the VM with status 0. Agreeing replies "1"
            // and closes the dialog.
            protectionDialog.dismiss();
            activity.finish();
            System.exit(0);
          })
          .setConfirmButton(activity.getString((R.string.agree_btn_text)), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              statusCallback(body, "1");
              protectionDialog.dismiss();
            }
          })
          .show();

      // 适配横屏
      if (DeviceUtil.isLandscape(activity)) {
        // In landscape only the width is set, to half the display; the height keeps its layout
        // value.
        Window window = protectionDialog.getDialog().getWindow();
        Display display = activity.getWindowManager().getDefaultDisplay();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (display.getWidth() * 0.5);
        window.setAttributes(lp);
      }

    }

  }


  private void modoAgreeAppAgreement(Context context, Body body) {
    // agree 1 stores true and agree 0 stores false under both keys; any other value leaves them
    // unchanged. The reply is "1" in every case.
    AgreeBean agreeBean = JsonUtil.fromJson(body.data, AgreeBean.class);
    if (agreeBean.getAgree() == 1) {
      SPUtil.getInstance(context).putBoolean("isAgreePolicy", true);
      SPUtil.getInstance(context).putBoolean("key_agree", true);
    } else if (agreeBean.getAgree() == 0) {
      SPUtil.getInstance(context).putBoolean("isAgreePolicy", false);
      SPUtil.getInstance(context).putBoolean("key_agree", false);
    }
    statusCallback(body, "1");
  }

  private void modoShowAppAgreement(final Activity activity, final Body body) {
    // A null parse result is replaced by a default bean, so the button check below still runs.
    ShowAppAgreementBean showAppAgreementBean = JsonUtil.fromJson(body.data, ShowAppAgreementBean.class);
    if (showAppAgreementBean == null) {
      showAppAgreementBean = new ShowAppAgreementBean();
    }
    isShowAgressBtn = false;
    if (showAppAgreementBean.getShowAgreeBtn() == 1) {
      isShowAgressBtn = true;
    }
    // With the buttons hidden, the policy is stored as agreed at once. With buttons shown, it is
    // stored as not agreed, and onAgreed below does not change it.
    SPUtil.getInstance(activity).putBoolean("isAgreePolicy",
        !isShowAgressBtn);

    final AgreementUtil.AgreementBean agreementBean = createAgreementBean();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The callbacks answer the same body ("1" on agree, "-1" on refuse) and dismiss the shared
        // dialog through the static field.
        mDialog = AgreementUtil.showCommonDialog(activity,
            agreementBean, new AgreementUtil.CheckAgreementCallback() {
              @Override
              public void onAgreed() {
                Log.i(TAG, "【游戏内协议】【同意】");
                statusCallback(body, "1");
                if (mDialog != null) {
                  mDialog.dismiss();
                }
              }

              @Override
              public void onFailure(int agreementCode, String agreementMsg) {
                Log.i(TAG, "【游戏内协议】【不同意】");
                statusCallback(body, "-1");
                if (mDialog != null) {
                  mDialog.dismiss();
                }
              }
            });
        // Reads the field again on the UI thread; a read-only agreement hides both buttons.
        setupDialogStyle(activity, mDialog, !isShowAgressBtn);
      }
    });

    // A read-only agreement is answered "1" from the calling thread without waiting for the dialog
    // posted above.
    if (!isShowAgressBtn) {
      statusCallback(body, "1");
    }
  }

  private void modoQueryAppAgreement(Context context, Body body) {
    // The reply is status "1" or "-1" from the stored policy flag, together with a fixed summary
    // title from resources.
    boolean boolAgree = SPUtil.getInstance(context).getBoolean("isAgreePolicy");
    Map<String, String> agreement = new HashMap<String, String>();
    if (boolAgree) {
      agreement.put("status", "1");
    } else {
      agreement.put("status", "-1");
    }
    agreement.put("title", context.getString(R.string.agree_text_summary));
    body.data = JsonUtil.toJson(agreement);
    N2J(body);
  }

  private void modoDoJsReady(final Context context, final Body body) {
    String appVersion = DeviceUtil.getAppVersionName(context);
    String appVersionNum = getVersionNum(context);
    // The fallback is kept when the numeric version string fails to parse as an int.
    Integer versionNum = 1001001;
    try {
      versionNum = Integer.parseInt(appVersionNum);
    } catch (Exception e) {
    }
    Integer appVersionCode = DeviceUtil.getVersionCode(context);
    String sysLang = PhoneUtil.getSystemLanguage(context);
    String releaseDate = "20191205.01";
    List<String> functionParameters =
        Arrays.asList("share", "evaluate", "custService", "bindPhone", "androidBtnBack", "invite",
            "screenShot", "bindAccount", "loadVideo", "playVideo", "appAgreement",
            "saveImageToLocal", "enterFanPage", "gameVideo", "setLang", "setGameArea",
            "clearResCache", "setVolume", "canModoPayCall", "forum", "oneShare", "forumEvent",
            "invite", "notifyAuth", "unBindPhone", "openUrl", "disposeAccount");
    String hotCloudData = "";
    String userLang = FlowGame.userLanguage;
    String simCountryCode = PhoneUtil.getSimCountryIso(context);
    String networkCountryCode = PhoneUtil.getNetworkCountryIso(context);
    Map<String, Object> equipmentInfo = new HashMap<String, Object>();
    Map<String, Object> initParams = new HashMap<String, Object>();
    Map<String, Object> ab = new HashMap<String, Object>();
    Map<String, Object> bootResult = new HashMap<String, Object>();
    Map<String, Object> bootPluginResult = new HashMap<String, Object>();
    // Each boot result is turned into a Gson tree before going into the maps, so it is nested as
    // JSON structure rather than as a string. Disabling HTML escaping keeps characters such as '<'
    // and '=' literal in the intermediate JSON.
    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    JsonObject appInfoObject = new JsonParser().parse(gson.toJson(mBootResult.appInfo)).getAsJsonObject();
    JsonArray pluginsArray = new JsonParser().parse(gson.toJson(mBootResult.plugins)).getAsJsonArray();
    JsonArray bootPluginResultArray = new JsonParser().parse(gson.toJson(mBootPluginResult)).getAsJsonArray();
    bootResult.put("appInfo", appInfoObject);
    bootResult.put("plugins", pluginsArray);
    bootPluginResult.put("list", bootPluginResultArray);
    // An exception at any step skips every later put in this block, and the partly filled maps are
    // still sent.
    try {
      equipmentInfo.put("equipmentModel", DeviceUtil.getPhoneModel());
      equipmentInfo.put("equipmentBrand", DeviceUtil.getPhoneBrand());
      equipmentInfo.put("os", "android");
      equipmentInfo.put("osVersion", DeviceUtil.getBuildVersion());
      equipmentInfo.put("cpuType", DeviceUtil.getDeviceCpu());
      equipmentInfo.put("ram", DeviceUtil.getDeviceRam(context));
      equipmentInfo.put("screenHeight", String.valueOf(DeviceUtil.deviceHeight(context)));
      equipmentInfo.put("screenWidth", String.valueOf(DeviceUtil.deviceWidth(context)));
      equipmentInfo.put("netWorkType", DeviceUtil.getDeviceNetworkType(context));
      equipmentInfo.put("deviceId", DeviceUtil.getDeviceId(context));
      // 推送
      if(ClassUtil.isClassExists("cn.jpush.android.api.JPushInterface", true)){
        equipmentInfo.put("pushDeviceId", JPushInterface.getRegistrationID(context));
      }
      initParams.put("url", FlowGame.queryPackageConfigResult.getUrl());
      // userParams is added only when it is non-null; url is always put, even when null.
      if (FlowGame.queryPackageConfigResult.getUserParams() != null) {
        initParams.put("userParams", FlowGame.queryPackageConfigResult.getUserParams());
      }

      ab.put("bootResult", bootResult);
      ab.put("bootPluginResult", bootPluginResult);
    } catch (Exception e) {
    }

    doJsReady(body, appVersion, appVersionCode, versionNum, sysLang,
        userLang, releaseDate,
        functionParameters, equipmentInfo, initParams, ab, hotCloudData, simCountryCode, networkCountryCode);
  }

  /**
   * Places the 13 values under fixed keys, replaces body.data with their JSON and sends the body
   * back.
   */
  private void doJsReady(Body body, String appVersion, Integer appVersionCode, Integer appVersionNum,
                         String sysLang, String userLang, String releaseDate, List<String> functionParameters,
                         Map<String, Object> equipmentInfo, Map<String, Object> initParams, Map<String, Object> ab,
                         String hotCloudData, String simCountryCode, String networkCountryCode) {
    Map<String, Object> doJsReady = new HashMap<String, Object>();
    doJsReady.put("appVersion", appVersion);
    doJsReady.put("appVersionCode", appVersionCode);
    doJsReady.put("appVersionNum", appVersionNum);
    doJsReady.put("sysLang", sysLang);
    doJsReady.put("userLang", userLang);
    doJsReady.put("releaseDate", releaseDate);
    doJsReady.put("functionParameters", functionParameters);
    doJsReady.put("equipmentInfo", equipmentInfo);
    doJsReady.put("simCountryCode", simCountryCode);
    doJsReady.put("networkCountryCode", networkCountryCode);
    doJsReady.put("hotCloudData", hotCloudData);
    doJsReady.put("initParams", initParams);
    doJsReady.put("ab", ab);
    body.data = JsonUtil.toJson(doJsReady);
    N2J(body);
  }

  /**
   * The major part is not padded. Parts after the third are dropped, and a part longer than three
   * digits is kept whole, so "1.2000.3" gives "12000003".
   */
  private static String getVersionNum(Context context) {
    String versionNum = DeviceUtil.getAppVersionName(context);
    // A missing minor or patch part counts as "0". "1.2.13" becomes "1" + "002" + "013" =
    // "1002013".
    String[] versionNumRules = versionNum.split("\\.");
    return versionNumRules[0] + getVersionCode(versionNumRules.length > 1 ? versionNumRules[1] : "0") + getVersionCode(versionNumRules.length > 2 ? versionNumRules[2] : "0");
  }

  /**
   * Left-pads to three digits: "5" becomes "005" and "12" becomes "012". Three or more characters
   * are returned unchanged.
   */
  private static String getVersionCode(String versionStr) {
    String versionCode = "";
    switch (versionStr.length()) {
      case 1:
        versionCode = "00" + versionStr;
        break;
      case 2:
        versionCode = "0" + versionStr;
        break;
      default:
        versionCode = versionStr;
    }
    return versionCode;
  }

  /**
   * Serialises the whole body, not only its data. If stringify throws, an empty string is emitted
   * anyway.
   */
  private void N2J(Body body) {
    String data = "";
    try {
      data = JsonUtil.stringify(body);
    } catch (Exception e) {
    }
    RootView.emitter.emit(RootView.Data_rnToNative.EVENT, new RootView.Data_rnToNative(null, data));
  }

  /**
   * Ends the current process directly, without finishing the activities.
   */
  private void killMePlease() {
    // 主动杀死自身进程
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /***
   * 创建用户协议
   */
  private AgreementUtil.AgreementBean createAgreementBean() {
    // Requires the package data and its agreement config to be present.
    QueryPackageBean.JsonConfig jsonConfig = FlowGame.queryPackageConfigResult.getData()
        .getAgreementConfig().jsonConfig;
    // 1、创建用户协议Bean
    AgreementUtil.AgreementBean agreementBean = new AgreementUtil.AgreementBean();
    // 设置是否直接关闭用户协议
    agreementBean.isSwitchAgree = true;
    agreementBean.keepTabTextSize = true;
    agreementBean.isAttrType = true;

    // 2、填写用户协议URL
    agreementBean.agreementUrl = jsonConfig.agreementUrl;

    // 3、设置agree按钮的显示文本
    if(jsonConfig.btnConfig != null &&
        jsonConfig.btnConfig.btnContent != null){
      // Button texts come from the config only when both btnConfig and btnContent exist; otherwise
      // fixed Chinese defaults are used.
      agreementBean.agreeText = jsonConfig.btnConfig.btnContent.agree;
      agreementBean.disAgreeText = jsonConfig.btnConfig.btnContent.disagree;
    } else {
      agreementBean.agreeText = "同意";
      agreementBean.disAgreeText = "不同意";
    }

    // 4、设置并获取对应的协议名
    if(jsonConfig.headerTitleConfig != null &&
        jsonConfig.headerTitleConfig.headerTitle != null){
      // Tab titles follow the same rule: they are taken from headerTitleConfig.headerTitle when
      // present, otherwise fixed defaults apply.
      agreementBean.privacyText = jsonConfig.headerTitleConfig.headerTitle.privacy;
      agreementBean.protocolText = jsonConfig.headerTitleConfig.headerTitle.protocol;
    } else {
      agreementBean.protocolText = "用户协议";
      agreementBean.privacyText = "隐私协议";
    }

    // 设置默认值
    if(agreementBean.selectColor == null){
      // Each colour is filled in only if the bean still holds null for it after construction.
      agreementBean.selectColor = "#333333";
    }
    if(agreementBean.unselectColor == null){
      agreementBean.unselectColor = "#CCCCCC";
    }
    if(agreementBean.agreeBgColor == null){
      agreementBean.agreeBgColor = "#94D323";
    }
    return agreementBean;
  }

  /**
   * 设置用户协议弹出框的样式
   * @param activity
   * @param dialog
   */
  private void setupDialogStyle(Activity activity, Dialog dialog, boolean isHiddenButtons) {
    // Only AgreementUtil.CommonDialog instances are styled; other types, or null, are left as they
    // are.
    if (dialog instanceof AgreementUtil.CommonDialog) {
      AgreementUtil.CommonDialog commonDialog = (AgreementUtil.CommonDialog) dialog;
      // dip2px converts density-independent values to pixels for the activity's screen density.
      int paddingLeft = PhoneUtil.dip2px(activity, 10);
      int paddingTop = PhoneUtil.dip2px(activity, 15);
      int paddingRight = PhoneUtil.dip2px(activity, 10);
      int paddingBottom = PhoneUtil.dip2px(activity, 14);
      int paddingSwitchLeft = PhoneUtil.dip2px(activity, 14);
      commonDialog
          .setContentBackground(R.drawable.agree_shape, paddingTop, paddingLeft,
              paddingRight, 0, paddingBottom, paddingSwitchLeft);
      commonDialog.setContentStyle(PhoneUtil.dip2px(activity, 5), 1f,
          activity.getResources().getColor(R.color.plugin_ps_color_33), 13);
      commonDialog.setTabsStyle(PhoneUtil.dip2px(activity, 200), 15,
          PhoneUtil.dip2px(activity, 1));
      commonDialog.setVerticalScrollBarEnabled(false, 0);
      commonDialog.setIndicatorHeight(PhoneUtil.dip2px(activity, 3));
      int left = PhoneUtil.dip2px(activity, 14);
      int right = PhoneUtil.dip2px(activity, 14);
      commonDialog.setOkButtonStyle(-1, 10, PhoneUtil.dip2px(activity, 3), left, right);
      commonDialog.setCancelButtonStyle(15, 0);
      commonDialog.setContentPadding(
          PhoneUtil.dip2px(activity, 0),
          PhoneUtil.dip2px(activity, 10),
          PhoneUtil.dip2px(activity, 0),
          PhoneUtil.dip2px(activity, 10));

      // 隐藏底部导航栏
      commonDialog.hideNavigationBar();

      // Read-only agreements hide both buttons, so the dialog only displays the documents.
      if (isHiddenButtons) {
        commonDialog.hideButtons();
      }
    }
  }

  /**
   * Returns true once "closeLoading" has been processed by any instance.
   */
  public static boolean isLoadFinished() {
    return mIsLoadFinished;
  }

  /**
   * Logs the call, ignores a null intent, and otherwise starts the activity.
   */
  public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    activity.startActivity(intent);
  }

  /**
   * The request code comes back in onActivityResult; jumpToApplicationSettings relies on it to
   * match its listener.
   */
  public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent,
      int requestCode) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
    if (intent == null) {
      return;
    }
    activity.startActivityForResult(intent, requestCode);
  }

  // endregion
}
