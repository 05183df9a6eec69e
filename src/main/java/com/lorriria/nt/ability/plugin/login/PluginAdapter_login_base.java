package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;

import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;

/**
 * Base of the sign-in adapters: on init it feeds them what the launch activity announces on
 * Core.emitter: activity results (onActivityResult), the back button (onBackButton), resume and
 * pause. isInited (in PluginAdapter) is left to the adapters that init their SDK lazily.
 */
public class PluginAdapter_login_base extends PluginAdapter<Plugin_login> {

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
                onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
            }
        });
        Core.emitter.on(ActivityEvent.Data_onBackButton.EVENT, new Emitter.Listener<ActivityEvent.Data_onBackButton>() {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onBackButton data, Emitter emitter) {
                onBackButton(data.activity);
            }
        });
        Core.emitter.on(Core.ON_RESUME, new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String event, Activity activity, Emitter emitter) {
                onResume(activity);
            }
        });
        Core.emitter.on(Core.ON_PAUSE, new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String event, Activity activity, Emitter emitter) {
                onPause(activity);
            }
        });
    }

    protected void onBackButton(Activity activity) {
    }

    protected void onResume(Activity activity) {
    }

    protected void onPause(Activity activity) {
    }
}
