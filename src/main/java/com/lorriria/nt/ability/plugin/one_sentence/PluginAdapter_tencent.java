/*
 * Runs one-sentence speech recognition with the Tencent Cloud recognizer. start begins recording
 * and stop ends it, after which the recognizer's listener delivers the text. The recognizer and
 * its listener are built on the first start and reused, with credentials read from string
 * resources. recording follows the recorder's state, and stopPending lets a stop that arrives
 * before recording begins be carried out in didStartRecord. Both result callbacks live in static
 * fields, so the latest start or stop call on any instance receives later events.
 */
package com.lorriria.nt.ability.plugin.one_sentence;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.one_sentence.bean.ResponseBean;
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizer;
import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizerListener;

/**
 * 一句话识别
 */
public class PluginAdapter_tencent extends PluginAdapter<Plugin_tencent> {

    private static final String TAG = "PluginAdapter_tencent";
    private QCloudOneSentenceRecognizer recognizer;
    /**
     * Set by didStartRecord and cleared by didStopRecord. After the start delay, start checks it,
     * and stop uses it to choose between stopping now and deferring.
     */
    private boolean recording = false;
    /**
     * Set when stop is called before recording starts. start clears it so that an old request does
     * not end a new session.
     */
    private boolean stopPending = false;
    /**
     * Static, so all instances share it, and each start or stop call overwrites the previous
     * callback.
     */
    private static Callback<Plugin_tencent.Result_start> mStartCallback;
    private static Callback<Plugin_tencent.Result_stop> mStopCallback;


    @Override
    protected void onInit(Context context) {
        super.onInit(context);
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(30001, "recognizeResult error");
        mDefaultMsg.put(30002, "start recording error");
        mDefaultMsg.put(30003, "recognizer is null");
        mDefaultMsg.put(30004, "stop recording error");
        mDefaultMsg.put(30005, "recognize result is null");
    }

    public PluginAdapter_tencent() {
        classPath2CheckEnabled = "com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizer";
        name = "tencent";
        version = "1.0.2";
        //adapter 声明支持的模块
        apiList.add("start");
        apiList.add("stop");
    }


    /**
     * 开启监听
     *
     * @param activity                              Activity
     * @param opt_start                             Plugin_tencent.Opt_start
     * @param mStartCallback:Callback<Result_start> 回调
     */
    public void start(Activity activity, Plugin_tencent.Opt_start opt_start, Callback<Plugin_tencent.Result_start> mStartCallback) {
        // The parameter shadows the static field, which is why the class name is written out when
        // storing it.
        PluginAdapter_tencent.mStartCallback = mStartCallback;
        stopPending = false;
        // Built once. Later starts reuse it and its listener, so opt_start only affects the
        // parameters set below.
        if (recognizer == null) {
            String appId = activity.getResources().getString(R.string.tencent_voice_app_id); // 你开通识别服务后自己能看到的APPID
            String secretId = activity.getResources().getString(R.string.tencent_voice_secret_id); // 你开通一句话识别服务后自己API密钥中能看到的secretId，不要告诉别人
            String secretKey = activity.getResources().getString(R.string.tencent_voice_secret_key); // 你开通一句话识别服务后自己API密钥中能看到的secretKey，不要告诉别人

            // 创建 QCloudOneSentenceRecognizer 实例
            recognizer = new QCloudOneSentenceRecognizer(activity, appId, secretId, secretKey);

            // 设置监听器
            recognizer.setCallback(new QCloudOneSentenceRecognizerListener() {
                @Override
                public void didStartRecord() {
                    recording = true;
                    // A stop requested before recording began is carried out now that the recorder
                    // is running.
                    if (stopPending) {
                        stopPending = false;
                        try {
                            recognizer.stopRecognizeWithRecorder();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (PluginAdapter_tencent.mStopCallback != null) {
                                PluginAdapter_tencent.mStopCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30004), e.getMessage()));
                            }
                        }
                    }
                }

                @Override
                public void didStopRecord() {
                    recording = false;
                }

                @Override
                public void recognizeResult(QCloudOneSentenceRecognizer oneSentenceRecognizer, String text, Exception error) {
                    // An error from the recognizer fails the pending stop with code 30001, mapped
                    // through getSubMsgCodeByOriginCode.
                    if (error != null) {
                        if (mStopCallback != null) {
                            mStopCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30001), error.getMessage()));
                        }
                    } else {
                        // The text is parsed as JSON, and success requires a result in the
                        // response. The raw text, not the parsed bean, is sent as data. If parsing
                        // yields null, no callback fires.
                        ResponseBean bean = new Gson().fromJson(text, ResponseBean.class);
                        if (bean != null) {
                            ResponseBean.Response.Error ev = bean.getResponse().getError();
                            if (bean.getResponse().getResult() != null) {
                                if (mStopCallback != null) {
                                    mStopCallback.success(new Plugin_tencent.Result_stop("stop", "", 1, text));
                                }
                            } else if (ev != null) {
                                // With no result, the service's own error code and message are
                                // passed on without mapping.
                                if (mStopCallback != null) {
                                    mStopCallback.fail(new Msg_sentence(ev.getCode(), ev.getMessage()));
                                }
                            } else {
                                // A response with neither a result nor an error is reported as
                                // 30005.
                                if (mStopCallback != null) {
                                    mStopCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30005)));
                                }
                            }
                        }
                    }
                }

                @Override
                public void didUpdateVolume(int i) {

                }
            });
        }

        if (recognizer != null) {
            // A Handler created this way binds to the calling thread's Looper, so start must be
            // called on a thread that has one. The task below runs there 500 ms later.
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                // If the recorder is already running when the delay ends, this start does nothing
                // further and its callback never fires.
                if (!recording) {
                    // An empty hotwordId or engSerViceType is passed to setDefaultParams as null.
                    if (opt_start.hotwordId != null && opt_start.hotwordId.isEmpty()) {
                        opt_start.hotwordId = null;
                    }
                    if (opt_start.engSerViceType != null && opt_start.engSerViceType.isEmpty()) {
                        opt_start.engSerViceType = null;
                    }
                    try {
                        recognizer.setDefaultParams(opt_start.filterDirty, opt_start.filterModal, opt_start.filterPunc, opt_start.convertNumMode, opt_start.hotwordId, opt_start.engSerViceType);// 这里可以自定义参数值或者直接使用默认值
                        recognizer.getDefaultParams().setReinforceHotword(1);// 热词加强。若用户对其自习的发音的热词比较明确，可以设置该参数为1，将提升该模型热词的发音识别准确率。默认为0。

                        // Success is reported once recording is requested, not when didStartRecord
                        // arrives. The recognized text comes later through the stop callback.
                        recognizer.recognizeWithRecorder();
                        if (PluginAdapter_tencent.mStartCallback != null){
                            PluginAdapter_tencent.mStartCallback.success(new Plugin_tencent.Result_start("start", "", 1, null));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (PluginAdapter_tencent.mStartCallback != null) {
                            PluginAdapter_tencent.mStartCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30002), e.getMessage()));
                        }
                    }
                }
            }, 500);
        } else {
            if (PluginAdapter_tencent.mStartCallback != null) {
                PluginAdapter_tencent.mStartCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30003)));
            }
        }
    }

    /**
     * 结束监听
     *
     * @param activity                          Activity
     * @param opt_stop                          Plugin_tencent.Opt_stop
     * @param mStopCallback:Callback<Result_stop> 回调
     */
    public void stop(Activity activity, Plugin_tencent.Opt_stop opt_stop, Callback<Plugin_tencent.Result_stop> mStopCallback) {
        // Stored first so that the listener's result, which arrives after recording stops, reaches
        // this callback.
        PluginAdapter_tencent.mStopCallback = mStopCallback;
        try {
            // When not recording yet, the stop is held until the recorder reports starting.
            if (recording && recognizer != null) {
                recognizer.stopRecognizeWithRecorder();
            } else {
                stopPending = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mStopCallback != null) {
                mStopCallback.fail(new Msg_sentence(getSubMsgCodeByOriginCode(30004), e.getMessage()));
            }
        }

    }
}
