// Stand-in for the Facebook SDK (com.facebook.login), not served by the registry. There is no
// Facebook app here: a login starts the login activity for a result (request code
// CallbackManagerImpl.RequestCodeOffset.Login); that result answers the registered callback with
// the account a test has set (setTestAccount) when it is RESULT_OK, with onCancel when it is
// canceled, and with an error "not signed in" when no account is set.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    private static LoginManager instance;
    private static AccessToken testToken;
    private static JSONObject testProfile;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private final Set<String> requestedPermissions = new LinkedHashSet<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /** Test hook: the account a login hands back and its Graph "me" profile (null: none). */
    public static void setTestAccount(AccessToken token, JSONObject profile) {
        testToken = token;
        testProfile = profile;
    }

    /** The test profile, for a request made with the test account's token. */
    public static JSONObject getTestProfile(AccessToken token) {
        return token != null && token == testToken ? testProfile : null;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (resultCode == Activity.RESULT_OK && testToken != null) {
                            AccessToken.setCurrentAccessToken(testToken);
                            callback.onSuccess(new LoginResult(testToken, new LinkedHashSet<>(requestedPermissions)));
                        } else {
                            callback.onError(new FacebookException("not signed in"));
                        }
                        return true;
                    }
                });
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions.clear();
        requestedPermissions.addAll(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN), CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
