/*
 * Registers this library's React Native native modules and view managers with the host app. The
 * bridge, video-call, RN-to-native, linear-gradient and system-navbar entries are always added.
 * The PAG, Ali player and Egret entries are added only when a runtime check finds them, so the
 * package can still be built into a registry when those optional libraries are absent. React
 * Native calls both create methods when it builds its module and view-manager registries.
 */
package com.lorriria.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lorriria.rn.module.aliplayer.ApsaraPlayerManager;
import com.lorriria.rn.module.aliplayer.ApsaraPlayerModule;
import com.lorriria.rn.module.base.BridgeModule;
import com.lorriria.rn.module.egret.MORNEgretViewMgr;
import com.lorriria.rn.module.egret.RCTEgretViewMgr;
import com.lorriria.rn.module.lineargradient.MORNLinearGradientMgr;
import com.lorriria.rn.module.pag.PAGImageViewMgr;
import com.lorriria.rn.module.pag.PAGViewMgr;
import com.lorriria.rn.module.sysnavbar.MORNSysNavbarViewMgr;
import com.lorriria.rn.module.videocall.ZegoVideoCallModule;
import com.lorriria.rn.module.videocall.ZegoVideoCallViewManager;
import com.lorriria.sdk.rn.RNToNativeModule;
import com.lorriria.util.ClassUtil;

import java.util.ArrayList;
import java.util.List;

public class CorePackage implements ReactPackage {


    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        List<NativeModule> modules = new ArrayList<>();


        modules.add(new BridgeModule(reactContext));

        // The player module and its view manager depend on the same class check, so JS gets both
        // of them or neither.
        if (isAliPlayerEnabled()) {
            modules.add(new ApsaraPlayerModule(reactContext));
        }

        modules.add(new ZegoVideoCallModule(reactContext));
        modules.add(new RNToNativeModule(reactContext));
        return modules;
    }


    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {


        List<ViewManager> viewManagers = new ArrayList<>();

        // PAGView and PAGImageView are checked separately, so either one can be registered without
        // the other.
        if (isPagEnabled()) {
            viewManagers.add(new PAGViewMgr());
        }

        if (isPagImageEnabled()) {
            viewManagers.add(new PAGImageViewMgr());
        }

        if (isAliPlayerEnabled()) {
            viewManagers.add(new ApsaraPlayerManager());
        }

        viewManagers.add(new MORNLinearGradientMgr());
        viewManagers.add(new MORNSysNavbarViewMgr());

        // Both Egret managers hang on one check, so they are registered together or not at all.
        if (RCTEgretViewMgr.isEnabled()) {
            viewManagers.add(new RCTEgretViewMgr());
            viewManagers.add(new MORNEgretViewMgr());
        }
        viewManagers.add(new ZegoVideoCallViewManager());

        return viewManagers;
    }

    private boolean isPagEnabled() {
        // The class is named by a string, so this check needs no compile-time reference to the
        // library; the answer comes from ClassUtil.
        return ClassUtil.isClassExists("org.libpag.PAGView");
    }

    private boolean isPagImageEnabled() {
        return ClassUtil.isClassExists("org.libpag.PAGImageView");
    }

    private boolean isAliPlayerEnabled() {
        return ClassUtil.isClassExists("com.aliyun.player.AliPlayerFactory");
    }

}
