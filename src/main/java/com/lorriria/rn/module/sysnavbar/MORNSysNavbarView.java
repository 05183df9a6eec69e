/*
 * Android view that React Native places in the layout to control the host activity's system
 * navigation bar. Hiding, colour and translucency are applied to the current activity's window,
 * while the view itself only toggles its own visibility. Each window change is skipped when the
 * context has no current activity.
 */
package com.lorriria.rn.module.sysnavbar;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.PhoneUtil;

public class MORNSysNavbarView extends FrameLayout{

    /**
     * Kept so each property call can look up whichever activity is current at that moment.
     */
    private ThemedReactContext context;

    public MORNSysNavbarView(ThemedReactContext context) {
        super(context);
        this.context = context;
    }

    public void setHidden(boolean hidden) {
        if(hidden) {
            setVisibility( View.GONE);
            hideNavigationBar();
        }else{
            setVisibility( View.VISIBLE);
            showNavigationBar();
        }
    }

    private void hideNavigationBar() {
        if(context.getCurrentActivity() != null) {
            PhoneUtil.hideNavigationBars(context.getCurrentActivity().getWindow());
        }
    }
    private void showNavigationBar() {
        if(context.getCurrentActivity() != null) {
            PhoneUtil.showNavigationBars(context.getCurrentActivity().getWindow());
        }
    }

    /**
     * This overloads View.setBackgroundColor with a String, so it never paints this view; it
     * recolours the window's navigation bar, and a string that Color.parseColor rejects is printed
     * and ignored.
     */
    public void setBackgroundColor(String color) {
        try {
            if(context.getCurrentActivity() != null) {
                context.getCurrentActivity().getWindow().setNavigationBarColor(Color.parseColor(color));
            }
        }catch (Exception | Error e){
            e.printStackTrace();
        }
    }

    public void setTranslucent(boolean isTranslucent) {
        if(context.getCurrentActivity() != null) {
            Window window = context.getCurrentActivity().getWindow();
            // The translucency flag is only touched when the DeviceUtil check reports a navigation
            // bar; otherwise either value does nothing.
            if (DeviceUtil.isHaveNavigationBar(context.getCurrentActivity())) {
                if (isTranslucent) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            }
        }
    }
}
