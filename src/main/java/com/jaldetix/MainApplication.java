/*
 * Starts the Android application and serves its React Native host. onCreate runs a SafeDK hook,
 * then safedk_MainApplication_onCreate, which runs the framework's onCreate, stores the static
 * instance, and sets up domain overrides, native library loading, the code-push bundle name, the
 * plugin manager and Play Games. The host is built on the first getReactNativeHost call and cached
 * in a public field. An update-bundle event clears that field, so the next call builds a new host
 * that asks again for its bundle file.
 */
package com.jaldetix;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.ReactNativeBlobUtil.ReactNativeBlobUtilPackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.google.android.gms.games.PlayGamesSdk;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.lewin.qrcode.QRScanReaderPackage;
import com.lorriria.core.Core;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.RnCodePush;
import com.lorriria.rn.CorePackage;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.DomainOverrideUtil;
import com.lorriria.util.ReactNativeVersionReader;
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.cameraroll.CameraRollPackage;
import com.reactnativecommunity.clipboard.ClipboardPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.reactnativepagerview.PagerViewPackage;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.swmansion.gesturehandler.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.reactnative.camera.RNCameraPackage;

public class MainApplication extends MultiDexApplication implements ReactApplication {

    /**
     * Set in safedk_MainApplication_onCreate after the framework's onCreate, so getInstance
     * returns null before that point.
     */
    private static MainApplication mMainApplication;
    /**
     * Public so UpdateBundleListener can set it to null, which makes the next getReactNativeHost
     * call build a new host.
     */
    public ReactNativeHost mReactNativeHost;
    public static MainApplication getInstance() {
        return mMainApplication;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        // Built only when absent, so after a bundle update the next caller gets a host whose
        // getJSBundleFile is called again.
        if (mReactNativeHost == null) {
            mReactNativeHost =
                    new ReactNativeHost(MainApplication.this) {
                        @Override
                        public boolean getUseDeveloperSupport() {
                            return BuildConfig.DEBUG;
                        }

                        @Override
                        protected List<ReactPackage> getPackages() {
                            // Native modules exposed to JavaScript, copied into an ArrayList so
                            // the returned list can be resized.
                            List<ReactPackage> reactPackages = new ArrayList<>(Arrays.asList(
                                    new MainReactPackage(null),
                            new AsyncStoragePackage(),
                                    new CameraRollPackage(),
                                    new ClipboardPackage(),
                                    new RNDateTimePickerPackage(),
                                    new RNCameraPackage(),
                                    new RNDeviceInfo(),
                                    new FastImageViewPackage(),
                                    new RNGestureHandlerPackage(),
                                    new RNI18nPackage(),
                                    new ImagePickerPackage(),
                                    new PagerViewPackage(),
                                    new QRScanReaderPackage(),
                                    new com.swmansion.reanimated.ReanimatedPackage(),
                                    new SafeAreaContextPackage(),
                                    new RNScreensPackage(),
                                    new SvgPackage(),
                                    new RNViewShotPackage(),
                                    new RNCWebViewPackage(),
                                    new ReactNativeBlobUtilPackage(),
                                    new CorePackage()
                            ));
                            return reactPackages;
                        }
                        @Override
                        protected String getJSMainModuleName() {
                            return "index";
                        }
                        @Override
                        protected String getJSBundleFile(){
                            // The bundle path comes from the code-push plugin, which is given the
                            // compiled bundle file name during onCreate.
                            return RnCodePush.getInstance().getJSBundleFile(MainApplication.this);
                        }
                    };
        }
        return mReactNativeHost;
    }

    public static void safedk_MainApplication_onCreate(MainApplication application) {
        // Runs Application.onCreate first, through a private helper, because this static method
        // cannot call super itself.
        application.callSuperOnCreate();
        mMainApplication = application;

        DomainOverrideUtil.getInstance().init(mMainApplication);
        SoLoaderHelper.INSTANCE.initSoLoader(application);
        // If the reader returns a version string V, the name becomes "jaldetix_" + V +
        // "_android.zip"; if it returns null, the fixed fallback name is used.
        String rnVersion = ReactNativeVersionReader.getReactNativeVersion(application);
        String bundleFileName = rnVersion != null ? "jaldetix_" + rnVersion + "_android.zip" : "jaldetix_4.3.3.52_android.zip";
        // Set here, before anything asks the code-push instance for a bundle file through the
        // host.
        RnCodePush.getInstance().setCompileBundleFile(bundleFileName);
        FlowGame.setGameEnv(BuildConfig.GAME_ENV);

        // The device id is given as a lambda, so it is looked up only when the plugin manager
        // asks, using the stored static instance.
        PluginMgr.getInstance().init(application, true, () -> DeviceUtil.getDeviceId(mMainApplication));
        // Registers the listener that clears the cached host whenever a bundle update is emitted.
        Core.emitter.on(Core.ON_UPDATE_BUNDLE, new UpdateBundleListener(application));

        PlayGamesSdk.initialize(application);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex for the base context, then again through the support-library class on
        // this application, right after the base context is attached.
        MultiDex.install(base);
        android.support.multidex.MultiDex.install(MainApplication.this);
    }

    public ReactApplicationContext getReactAppContext() {
        // Calling this also builds the host if it is absent; the cast passes through null when no
        // React context exists yet.
        return (ReactApplicationContext)getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    @Override
    public void onCreate() {
        // SafeDK hooks run before the actual application setup
        Logger.d("SafeDK|SafeDK: App> Lcom/jaldetix/MainApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_MainApplication_onCreate(this);
    }

    private void callSuperOnCreate() {
        super.onCreate();
    }

    private static void initializeFlipper(
            Context context, ReactInstanceManager reactInstanceManager) {
    }
}
