/*
 * Builds CorePackage on an RnTestHost context and compares the names of the native modules and
 * view managers it creates. The expected lists are fixed, so the check covers both which entries
 * are present and their order.
 */
package com.lorriria.rn;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CorePackageTest {

    /**
     * Clears the static JS call listener that RnTestHost installed, so it does not leak into later
     * tests.
     */
    @After
    public void tearDown() {
        RnTestHost.close();
    }

    @Test
    public void listsTheModulesAndManagersItsProbesSelect() {
        RnTestHost host = new RnTestHost();
        CorePackage pkg = new CorePackage();

        List<String> modules = new ArrayList<>();
        // Only getName() is compared, so two modules of different classes with the same name would
        // still pass.
        for (NativeModule m : pkg.createNativeModules(host.appContext)) modules.add(m.getName());
        // libpag, AliPlayer and the Egret runtime are all on the class path here.
        assertEquals(Arrays.asList("BridgeModule", "ApsaraPlayerModule", "ZegoVideoCall", "RNToNative"), modules);

        List<String> managers = new ArrayList<>();
        for (ViewManager m : pkg.createViewManagers(host.appContext)) managers.add(m.getName());
        assertEquals(Arrays.asList("MORNPAGView", "MORNPAGImageView", "ApsaraPlayerView", "MORNLinearGradient",
                "MORNSysNavbarView", "RCTEgretView", "MORNEgretView", "RCTZegoVideoCallView"), managers);
    }
}
