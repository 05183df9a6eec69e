/*
 * Hosts a React Native screen that is built only after the user's language and game id have been
 * read asynchronously from native storage, React AsyncStorage and the launch intent. Once both are
 * known, a RootView is created on the UI thread, given a Bundle of device, locale and launch
 * settings, and set as content when its opening video finishes or fails; the React channel is
 * registered after the query parameters are posted. Lifecycle, focus, back, new-intent,
 * activity-result and permission callbacks are forwarded to Core, with permission results going
 * first to a stored React listener.
 */
package com.jaldetix.newflow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnGoogleAdIdReadListener;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.JsonObject;
import com.jaldetix.BuildConfig;
import com.jaldetix.MainApplication;
import com.jaldetix.R;
import com.jaldetix.interfaces.OnLanguageGetListener;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Msg;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Channel_rn;
import com.lorriria.nt.ability.plugin.game.BestCDNUtil;
import com.lorriria.nt.ability.plugin.game.EquipmentInfoBean;
import com.lorriria.nt.ability.plugin.storage.Plugin_storage;
import com.lorriria.rn.module.mediapicker.PickerGlideEngine;
import com.lorriria.util.Android5497ViewUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.view.LoadingView;
import com.lorriria.view.RootView;
import com.reactnativecommunity.asyncstorage.AsyncStorageModule;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NewFlowActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity
{
    /**
     * Re-entrancy guard for handleBackPressed: true only while Core.backPress is running.
     */
    private boolean handlingBackPress = false;
    private static final String TAG = "NewFlowActivity";
    /**
     * Same object as this, kept for calls that take a Context, such as the CDN lookup in
     * getBundle.
     */
    private Context context;
    /**
     * Set by the language callback before the RootView is built, so getBundle can read them; they
     * stay null until then.
     */
    private String mGameId;
    private String mUserLang;

    /**
     * Created on the UI thread inside the language callback, so it is null until that callback
     * runs.
     */
    private RootView rootView;
    //  =================== PermissionListener ===========================
    private PermissionListener mReactPermissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate so the window's decor view already exists; any failure is
        // only printed.
        getDefaultWindowView();
        // Passing null means no previously saved state is restored into the activity.
        super.onCreate(null);
        context = this;
        // Routes the system back dispatcher through the same guarded path as the back key and
        // React's default handler.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                NewFlowActivity.this.handleBackPressed();
            }
        });
        initContent();
    }

    /**
     * Steps run in order: plugin boot status, the JS wrapper and the picker engine are set up
     * before the asynchronous language lookup starts. The lines after the try block run straight
     * away without waiting for that lookup.
     */
    private void initContent()
    {
        try
        {
            PluginMgr.getInstance().initBootStatus();
            JsWrapper.getInstance().init(this);
            PluginMgr.getInstance().pickerImageEngine = PickerGlideEngine.createGlideEngine();
            getUserLanguage(new OnLanguageGetListener()
            {
                @Override
                public void onLanguageGet(String language, String gameId)
                {
                    // Fields are assigned before the UI runnable is posted because getBundle,
                    // called inside it, reads them.
                    mGameId = gameId;
                    mUserLang = language;
                    Log.i(TAG, "mUserLang ---> " + mUserLang);
                    LoadingView.setupGameTitle(NewFlowActivity.this, language);
                    LoadingView.shouldShowGameTitle(true);
                    // The storage callback may arrive off the main thread, so view creation is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            rootView = new RootView(NewFlowActivity.this);
                            // Content is not set here; setContentView waits for the opening video,
                            // and both the complete and error paths show the same rootView.
                            rootView.setOnOPVideoPlayListener(new RootView.OnOPVideoPlayListener()
                            {
                                @Override
                                public void onPlayComplete() {
                                    setContentView(rootView);
                                }

                                @Override
                                public void onPlayError() {
                                    Log.e(TAG, "开场视频播放失败");
                                    setContentView(rootView);
                                }
                            });
                            rootView.doInit(NewFlowActivity.this, getBundle());
                            Android5497ViewUtil.assistView(NewFlowActivity.this, rootView.findViewWithTag("rn"));
                            // The final lambda registers the React channel only after the query
                            // parameters have been posted.
                            rootView.setQueryParamsPostAsync(NewFlowActivity.this
                                    , "https://api.gameservice.example"
                                    , BuildConfig.OVERRIDE_SDK_URL
                                    , gameId
                                    , language
                                    , () -> regRnChannel());
                        }
                    });
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        SPUtil.getInstance(this).putString("sp_autoweb", "");
        logFbKey();
        getAdid();
    }

    private void getDefaultWindowView()
    {
        try
        {
            getWindow().getDecorView();
        } catch (Exception | Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gathers device, locale and launch settings for RootView.doInit. The gameId and userLanguage
     * entries copy the fields, so it is meaningful only after the language callback has run.
     */
    private Bundle getBundle()
    {
        Bundle bundle = new Bundle();
        // channelPackName is added only when a callback has been installed on PluginMgr; otherwise
        // the key is absent.
        if (PluginMgr.getInstance().onChannelPackNameCallback != null)
        {
            bundle.putString("channelPackName", PluginMgr.getInstance().onChannelPackNameCallback.result());
        }
        bundle.putString("componentName", "jaldetix");
        bundle.putString("countryCode", PhoneUtil.getCountryCode(this));
        // The boolean is sent as a string: "1" for a simulator, "0" otherwise.
        bundle.putString("isSimulator", PhoneUtil.isSimulator(this)?"1":"0");
        bundle.putString("sysLanguage", PhoneUtil.getSystemLanguage(this));
        bundle.putString("equipment", EquipmentInfoBean.getEuipmentInfo(this));
        bundle.putString("simCountryCode", PhoneUtil.getSimCountryIso(this));
        bundle.putString("networkCountryCode", PhoneUtil.getNetworkCountryIso(this));
        bundle.putInt("systemOSVersion", Build.VERSION.SDK_INT);
        // showSplash defaults to true both when the intent is null and when it lacks the extra.
        if (getIntent()!= null)
            bundle.putBoolean("showSplash", getIntent().getBooleanExtra("showSplash", true));
        else
            bundle.putBoolean("showSplash", true);
        bundle.putBoolean("isCustomFloatIcon", true);
        bundle.putInt("loadingPGType", 105);
        bundle.putBoolean("showConversation", true);
        bundle.putString("gameId", mGameId);
        bundle.putString("userLanguage", mUserLang);
        bundle.putString("versionName", "3.0.3");
        bundle.putString("appName", getResources().getString(R.string.app_name));
        bundle.putString("isp", PhoneUtil.getSimOperatorName(this));
        bundle.putInt("appVersionCode", 170);
        bundle.putString("sdkApiFastestRspUrl", BestCDNUtil.getBestCDNByFullDomain(context));
        bundle.putString("clid", "36");
        return bundle;
    }

    /**
     * Language comes from native storage key userLanguage, then React AsyncStorage key
     * user_language. gameId comes from the storage_zalteBexArea preference, and a non-empty intent
     * extra overrides it. Each shown path calls the listener once.
     */
    private void getUserLanguage(OnLanguageGetListener listener)
    {
        //native  Sp取值
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("key", "userLanguage");
        PluginMgr.getInstance().run(this, "storage", "default",
                "getItem", jsonObject,
                new Callback<Plugin_storage.Result_getItem>()
                {
                    @Override
                    protected void onHandler(Msg msg, Plugin_storage.Result_getItem data)
                    {
                        // A missing or empty preference becomes "", so gameId is never null at
                        // this point.
                        String gameId = SPUtil.getInstance(NewFlowActivity.this).getString("storage_zalteBexArea");
                        if(TextUtils.isEmpty(gameId))
                        {
                            gameId = "";
                        }
                        // A non-empty gameId extra on the launch intent overrides the stored
                        // value, e.g. stored "" with extra "7" gives "7".
                        if(getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("gameId")))
                        {
                            gameId = getIntent().getStringExtra("gameId");
                        }

                        String userLanguage = "";
                        // The value is read only when the result payload is an Opt_storage; any
                        // other payload leaves userLanguage empty.
                        if (data != null && data.data instanceof Plugin_storage.Opt_storage)
                        {
                            userLanguage = ((Plugin_storage.Opt_storage) data.data).value;
                        }

                        // Only an empty native value falls back to AsyncStorage; a non-empty one
                        // goes straight to the listener.
                        if (TextUtils.isEmpty(userLanguage))
                        {
                            //rn aysncStorage取值
                            try
                            {
                                // Copied to an effectively final local so the multiGet lambda can
                                // capture it.
                                final String finalGameId = gameId;
                                WritableArray keys = Arguments.createArray();
                                keys.pushString("user_language");
                                // A new AsyncStorageModule is built on the app's React context for
                                // this single read of user_language.
                                new AsyncStorageModule(MainApplication.getInstance().getReactAppContext())
                                        .multiGet(keys, results ->
                                        {
                                            String userLanguageTmp = "";
                                            try
                                            {
                                                // results[1] holds [key, value] pairs
                                                userLanguageTmp  = ((WritableNativeArray)results[1]).getArray(0).getString(1);
                                                // Double quotes are stripped, so a stored value of
                                                // "en" in quotes becomes en; a null or empty read
                                                // becomes "".
                                                userLanguageTmp = TextUtils.isEmpty(userLanguageTmp) ? "" : userLanguageTmp.replaceAll("\"","");
                                            }catch (Exception | Error e)
                                            {
                                                // A failed read is only printed, and the listener
                                                // still gets "" as the language.
                                                e.printStackTrace();
                                            }
                                            listener.onLanguageGet(userLanguageTmp, finalGameId);
                                        });
                            }catch (Exception | Error e)
                            {
                                // If the AsyncStorage lookup cannot be started, the listener gets
                                // an empty language with the resolved gameId.
                                listener.onLanguageGet("", gameId);
                            }
                        }else
                        {
                            listener.onLanguageGet(userLanguage, gameId);
                        }
                    }
                });
    }

    private void regRnChannel()
    {
        // Registers a React channel tied to the application's ReactNativeHost with the JS
        // wrapper's channel manager.
        JsWrapper.getInstance().channelMgr.register(new Channel_rn(MainApplication.getInstance().getReactNativeHost()));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Keeps the screen on while resumed; onPause clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Core.resume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The flag clearing and Core.pause are wrapped so an exception there is printed instead of
        // leaving onPause.
        try
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Core.pause(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Core is told of destruction after the framework's own onDestroy.
        super.onDestroy();
        Core.destroy(this);
    }

    @Override
    public void invokeDefaultOnBackPressed()
    {
        // Called by React when JS does not handle back; it reuses the guarded path.
        handleBackPressed();
    }

    private void handleBackPressed() {
        // Nested calls made while Core.backPress runs, such as React calling back into
        // invokeDefaultOnBackPressed, return here instead of recursing.
        if (handlingBackPress) {
            return;
        }
        handlingBackPress = true;
        try {
            Core.backPress(this);
        } finally {
            handlingBackPress = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first BACK event of a press is handled; held-key repeats fall through to super.
        // Returning true keeps the framework from also handling it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            handleBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // When a React instance exists, the intent goes only to Core and super.onNewIntent is
        // skipped; otherwise the default handling runs.
        if (getApplication() instanceof ReactApplication)
        {
            ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
            if (host.hasInstance())
            {
                Core.onNewIntent(this, intent);
                return;
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Bars are hidden again on every focus change, including after a swipe has shown them.
        hideNavigationBar();
        Core.setOnWindowFocus(this,hasFocus);
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideNavigationBar() {
        // Lets content draw behind the system bars; swiping shows the hidden bars only for a short
        // time.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        final WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is broadcast through Core's emitter after the framework has dispatched it.
        Core.emitter.emit(ActivityEvent.Data_onActivityResult.EVENT, new ActivityEvent.Data_onActivityResult(this, requestCode, resultCode, data));
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener permissionListener)
    {
        // The listener is saved before the request so onRequestPermissionsResult can hand it the
        // result.
        mReactPermissionListener = permissionListener;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A stored React listener takes the result and is then cleared, so it fires once. Results
        // without one are broadcast through Core's emitter.
        if (mReactPermissionListener != null)
        {
            mReactPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mReactPermissionListener = null;
        } else
        {
            Core.emitter.emit(ActivityEvent.Data_onRequestPermissionsResult.EVENT, new ActivityEvent.Data_onRequestPermissionsResult(this, requestCode, permissions, grantResults));
        }
    }

    private void logFbKey()
    {
        // Print out the key hash
        try
        {
            // Each signing signature is hashed with SHA and logged as Base64.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash::",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e)
        {

        }
    }

    private void getAdid()
    {
        // The ad id is read asynchronously and logged only when it is non-null.
        Adjust.getGoogleAdId(this, new OnGoogleAdIdReadListener() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                if(googleAdId != null){
                    Log.e("google adid-->", googleAdId);
                }
            }
        });

    }
}
