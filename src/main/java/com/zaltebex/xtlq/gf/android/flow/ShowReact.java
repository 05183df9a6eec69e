/*
 * Routes requests to show or dismiss the React screen to DialogReact, choosing the show path from
 * the fixed CURRENT_MODE constant.
 */
package com.zaltebex.xtlq.gf.android.flow;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;
import com.lorriria.sdk.activity.ModoReactBaseActivity;

public class ShowReact {

    //1:继承ModoReactBaseActivity的方式，融合android native
    //2：RN内嵌egretNative方式
    public final static int CURRENT_MODE = 1;

    public static void show(Activity activity, final ReactInstanceManager reactInstanceManager, final boolean showRn, final boolean closeReactImmediate, final ModoReactBaseActivity targetActivity, DialogReact.OnShowCallback onShowCallback){
        // CURRENT_MODE is final and set to 1, so DialogReact.show always runs with all arguments;
        // the else branch, which drops showRn, closeReactImmediate and the callback, is reachable
        // only by changing the constant.
        if (CURRENT_MODE == 1){
            DialogReact.show(activity,reactInstanceManager,showRn,closeReactImmediate,targetActivity,onShowCallback);
        } else {
            showReactImmediately(activity,targetActivity);
        }
    }

    public static void showReactImmediately(Activity activity, ModoReactBaseActivity modoBaseActivity){
        DialogReact.showReactImmediately(activity,modoBaseActivity);
    }

    public static void dismiss(){
        DialogReact.dismiss();
    }
}
