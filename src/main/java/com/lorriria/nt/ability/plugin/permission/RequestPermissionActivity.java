/*
 * Exists only to make a permission request and report its outcome. start puts the permission array
 * into the intent extras and launches the activity. onCreate requests those permissions, and
 * onRequestPermissionsResult emits the outcome on Core.emitter, where the permission adapters'
 * listeners pick it up. The activity then finishes itself.
 */
package com.lorriria.nt.ability.plugin.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorriria.core.Core;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.util.PermissionUtil;
import com.safedk.android.utils.Logger;

public class RequestPermissionActivity extends Activity {
    private static final String TAG = "RequestPermission";
    private static final String KEY_PERMISSIONS = "permissions";

    /**
     * @param context     activity context
     * @param permissions 权限列表
     */
    public static void start(Context context, String[] permissions) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        safedk_Context_startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request runs on every onCreate, including recreation. The array comes only from the
        // extra set in start.
        PermissionUtil.request(this, getIntent().getStringArrayExtra(KEY_PERMISSIONS));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: ");
        // The event is emitted before finish, with this activity and the raw request code,
        // permissions and grant results. Listeners therefore see the result while the activity is
        // still finishing.
        Core.emitter.emit(ActivityEvent.Data_onRequestPermissionsResult.EVENT, new ActivityEvent.Data_onRequestPermissionsResult(this, requestCode, permissions, grantResults));
        finish();
    }

    /**
     * Logs the call, returns without launching when intent is null, and otherwise starts it from
     * the given context.
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
