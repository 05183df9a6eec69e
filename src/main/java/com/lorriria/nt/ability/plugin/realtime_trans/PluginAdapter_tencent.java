/*
 * Connects the tencent aai real-time speech recognition SDK to the plugin's initialize, start and
 * stop calls. initialize sets the client settings and builds the request and configuration objects
 * that start later hands to the SDK, so it must run first. start installs listeners that forward
 * slice results, errors and the start and end of recording as events. It also works as a toggle:
 * while recording it stops recognition, and otherwise it cancels any task and starts a new one.
 * SDK start, stop and cancel calls run on a shared cached thread pool, and start picks its branch
 * from the isRecording flag that the state listener sets.
 */
package com.lorriria.nt.ability.plugin.realtime_trans;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.basic.Plugin_basic;
import com.lorriria.nt.ability.plugin.storage.PluginAdapter_storage_file;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.utils.WavCache;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.io.DataOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 需要appId， projectId等参数
 */
public class PluginAdapter_tencent extends PluginAdapter<Plugin_basic> {

    private String TAG = "PluginAdapter_voice_trans";
    private AAIClient aaiClient;
    /**
     * Only the state listener's onStartRecord and onStopRecord change this flag; start and stop
     * never write it.
     */
    boolean isRecording = false;
    /**
     * Gates every local PCM/WAV write in the state listener; when false, no executor or file is
     * created.
     */
    boolean isSaveAudioRecordFiles = false;
    private AudioRecognizeRequest audioRecognizeRequest;
    private AudioRecognizeConfiguration audioRecognizeConfiguration;

    public PluginAdapter_tencent() {
        this.classPath2CheckEnabled = "com.tencent.aai.config.ClientConfiguration";
        this.name = "tencent";
        this.version = "1.0.0";
        apiList.add("initialize");
        apiList.add("start");
        apiList.add("stop");
    }

    public void initialize(Activity act, Plugin_realtime_voice_trans.Opt_initialize opt,
                           Callback<Plugin_realtime_voice_trans.Result_initialize> callback) {
        // These timeouts are set on the ClientConfiguration class, not on the client object, and
        // they are set before the client below is constructed.
        ClientConfiguration.setAudioRecognizeConnectTimeout(opt.audioRecognizeConnectTimeout);
        ClientConfiguration.setAudioRecognizeWriteTimeout(opt.audioRecognizeWriteTimeout);
        // The client is built only on the first initialize, so later calls keep its appId,
        // projectId and credentials even when opt carries new ones, while the timeouts and request
        // settings are still replaced.
        if (aaiClient == null) {
            // appId arrives as a String and is parsed with Integer.valueOf, so a non-numeric value
            // throws NumberFormatException here.
            aaiClient = new AAIClient(act, Integer.valueOf(opt.appId), opt.projectId, opt.secretId,
                    opt.secretKey, opt.token);
        }

        // A fresh request is built on every initialize and used by the next start; its audio data
        // source is given the save flag.
        audioRecognizeRequest = new AudioRecognizeRequest.Builder()
                .pcmAudioDataSource(new DemoAudioRecordDataSource(isSaveAudioRecordFiles))
                // 引擎模型类型
                .setEngineModelType(opt.engineType)
                // 是否过滤脏词
                .setFilterDirty(opt.filterDirty)
                // 是否过滤语气词
                .setFilterModal(opt.filterModal)
                // 是否过滤标点符号
                .setFilterPunc(opt.filterPunc)
                // 是否进行阿拉伯数字智能转换
                .setConvert_num_mode(opt.convertNumMode)
                //  热词id
                .setHotWordId(opt.hotwordId)
                .setWordInfo(opt.wordInfo)
                // 断句
                .setNeedvad(opt.needvad)
                // 断句后的静音时长(单位：毫秒)
                .setVadSilenceTime(opt.vadSilenceTime)

                .setCustomizationId(opt.customizationId)
                .setReinforceHotword(opt.reinforceHotword)
                .setNoiseThreshold(opt.noiseThreshold)
                .build();

        // opt gives the silence timeout in seconds and it is multiplied by 1000 here, so the
        // default of 3 becomes 3000 ms; slice time and volume callback time pass through
        // unconverted.
        audioRecognizeConfiguration = new AudioRecognizeConfiguration.Builder()
                .sliceTime(opt.sliceTime)
                // 是否静音检测
                .setSilentDetectTimeOut(opt.endRecognizeWhenDetectSilence)
                // 达到静音检测时间时，是否做自动识别截断
                .setSilentDetectTimeOutAutoStop(opt.endRecognizeWhenDetectSilenceAutoStop)
                // 最大尾音保留时间(秒转为毫秒)
                .audioFlowSilenceTimeOut(opt.silenceDetectDuration * 1000)
                .minVolumeCallbackTime(opt.minVolumeCallbackTime)
                // 是否压缩音频
                .isCompress(opt.compression)
                .build();

        // Status 1 is reported once both builders finish; any exception thrown above goes to the
        // caller instead.
        if (callback != null) {
            callback.success(new Plugin_realtime_voice_trans.Result_initialize(1));
        }
    }

    /**
     * Every emit in start uses this one event name, so receivers tell results, errors, start and
     * end apart by the event payload.
     */
    public static final String REALTIME_TRANS_EVENT = "realTimeVoiceTranslationEvent";

    public void start(Activity act, Plugin_realtime_voice_trans.Opt_start opt,
                      Callback<Plugin_realtime_voice_trans.Result_start> callback) {

        // Built anew on each start; only slice results and failures are forwarded, and
        // whole-request and segment successes are ignored.
        AudioRecognizeResultListener listener = new AudioRecognizeResultListener() {
            @Override
            public void onSuccess(AudioRecognizeRequest audioRecognizeRequest, String s) {
            }

            /**
             * 每一个分片的识别结果
             */
            @Override
            public void onSliceSuccess(AudioRecognizeRequest audioRecognizeRequest, AudioRecognizeResult audioRecognizeResult, int i) {
                // Each slice result is emitted with code 0, so one request can produce many result
                // events.
                emit(REALTIME_TRANS_EVENT, new VoiceTransEvent("recognizedResult", audioRecognizeResult.getText(), 0));
            }

            @Override
            public void onSegmentSuccess(AudioRecognizeRequest audioRecognizeRequest, AudioRecognizeResult audioRecognizeResult, int i) {
            }

            @Override
            public void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException, String sUrl) {
                // The three checks are independent, so one failure can emit up to three error
                // events: the URL with -1, the client exception with its own code, and the server
                // exception with -2.
                if (sUrl != null) {
                    emit(REALTIME_TRANS_EVENT, new VoiceTransEvent("recognizedError", sUrl, -1));
                }
                if (clientException != null) {
                    emit(REALTIME_TRANS_EVENT, new VoiceTransEvent("recognizedError", "clientException:" + clientException.getMessage(), clientException.getCode()));
                }
                if (serverException != null) {
                    emit(REALTIME_TRANS_EVENT, new VoiceTransEvent("recognizedError", "serverException:" + serverException.toString(), -2));
                }
            }
        };
        AudioRecognizeStateListener stateListener = new AudioRecognizeStateListener() {
            // A new listener is built on each start, so this stream, executor and these file names
            // belong to a single recording.
            DataOutputStream dataOutputStream;
            ExecutorService mExecutorService;
            String fileName = null, filePath = null;

            public void onStartRecord(AudioRecognizeRequest request) {
                isRecording = true;
                //录音开始
                if (isSaveAudioRecordFiles) {
                    // A single-thread executor keeps PCM writes in arrival order and makes the
                    // close-and-convert task run after every queued write.
                    if (mExecutorService == null) {
                        mExecutorService = Executors.newSingleThreadExecutor();
                    }
                    filePath = Environment.getExternalStorageDirectory().toString() + "/tencent_audio_sdk_cache";
                    // The file is named after the start time in milliseconds plus .pcm under
                    // tencent_audio_sdk_cache on external storage, so each recording gets its own
                    // file.
                    fileName = System.currentTimeMillis() + ".pcm";
                    dataOutputStream = WavCache.creatPmcFileByPath(filePath, fileName);
                }
                emit(REALTIME_TRANS_EVENT, new VoiceTransEvent("recognizeStart", "onStartRecord", 0));
            }

            /**
             * 停止录音
             */
            public void onStopRecord(AudioRecognizeRequest request) {
                isRecording = false;
                //结束录音
                if (isSaveAudioRecordFiles) {
                    // Closing and WAV conversion are queued, not run here, so they happen only
                    // after the buffers already queued by onNextAudioData are saved.
                    mExecutorService.execute(() -> {
                        WavCache.closeDataOutputStream(dataOutputStream);
                        WavCache.makePCMFileToWAVFile(filePath, fileName);
                    });
                }
                emit(REALTIME_TRANS_EVENT, new VoiceTransEvent("recognizeEnd", "onStopRecord", 0));
            }

            public void onNextAudioData(final short[] audioDatas, final int readBufferLength) {
                //返回音频流数据
                if (isSaveAudioRecordFiles) {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            WavCache.savePcmData(dataOutputStream, audioDatas, readBufferLength);
                        }
                    });
                }
            }

            public void onVoiceVolume(AudioRecognizeRequest audioRecognizeRequest, int i) {
            }

            /**
             * 静音检测超时时调用
             */
            @Override
            public void onSilentDetectTimeOut() {
                AAILogger.info(TAG, "静音检测回调");
            }
        };

        // A start call during recording acts as stop and begins no new request; the SDK stop runs
        // on the shared pool.
        if (isRecording) {
            PluginAdapter_storage_file.cachedThreadPool.execute(() -> {
                        if (aaiClient != null) {
                            aaiClient.stopAudioRecognize();
                        }
                    }
            );
        } else {
            // Any earlier task is cancelled on the caller's thread before the new start is queued,
            // using the request and configuration from the latest initialize.
            if (aaiClient != null) {
                aaiClient.cancelAudioRecognize();
            }
            PluginAdapter_storage_file.cachedThreadPool.execute(() ->
                    aaiClient.startAudioRecognize(audioRecognizeRequest, listener, stateListener, audioRecognizeConfiguration)
            );
        }

        // Status 1 is reported as soon as the work is queued, before the SDK has started or
        // stopped; progress arrives later as events.
        if (callback != null) {
            callback.success(new Plugin_realtime_voice_trans.Result_start(1));
        }
    }

    public void stop(Activity act, Plugin_realtime_voice_trans.Opt_stop opt,
                     Callback<Plugin_realtime_voice_trans.Result_stop> callback) {

        // Cancel and the callback both run on the pool thread; status is 1 when
        // cancelAudioRecognize reports a task existed, and 0 otherwise, including when no client
        // was built.
        PluginAdapter_storage_file.cachedThreadPool.execute(() -> {
            boolean taskExist = false;
            if (aaiClient != null) {
                taskExist = aaiClient.cancelAudioRecognize();
            }
            Log.i(TAG, "stop taskExist:" + taskExist);

            if (taskExist) {
                if (callback != null) {
                    callback.success(new Plugin_realtime_voice_trans.Result_stop(1));
                }
            } else {
                if (callback != null) {
                    callback.success(new Plugin_realtime_voice_trans.Result_stop(0));
                }
            }
        });
    }
}
