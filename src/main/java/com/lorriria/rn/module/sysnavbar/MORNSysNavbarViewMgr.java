/*
 * Registers the navbar view with React Native under the component name MORNSysNavbarView and
 * forwards each of its three props straight to the matching view method.
 */
package com.lorriria.rn.module.sysnavbar;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class MORNSysNavbarViewMgr extends SimpleViewManager<MORNSysNavbarView> {

    public static final String REACT_CLASS = "MORNSysNavbarView";
    public static String TAG = "MONavbarViewMgr";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected MORNSysNavbarView createViewInstance(ThemedReactContext reactContext) {
        return new MORNSysNavbarView(reactContext);
    }

    @ReactProp(name = "hidden",  defaultBoolean = false) //默认为显示
    public void setHidden(MORNSysNavbarView view , boolean hidden) {
        view.setHidden(hidden);
    }

    /**
     * No default is declared here: the raw string goes to the view, which parses it itself.
     */
    @ReactProp(name = "backgroundColor")
    public void setBackgroundColor(MORNSysNavbarView view , String color) {
        view.setBackgroundColor(color);
    }

    /**
     * When translucent is cleared to null, the default true is passed on, so the bar turns
     * translucent rather than opaque.
     */
    @ReactProp(name = "translucent", defaultBoolean = true)
    public void setTranslucent(MORNSysNavbarView view , boolean isTranslucent) {
        view.setTranslucent(isTranslucent);
    }

}
