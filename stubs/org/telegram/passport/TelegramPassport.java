// Stand-in for Telegram Passport (org.telegram.passport), not served by the registry.
// There is no Telegram app here: a request starts the Telegram authorisation page for a result
// (action ACTION_AUTHORIZE); what that result says is up to whoever answers it (a test).
package org.telegram.passport;

import android.app.Activity;
import android.content.Intent;

public class TelegramPassport {
    public static final String ACTION_AUTHORIZE = "org.telegram.passport.AUTHORIZE";

    public static class AuthRequest {
        public long botID;
        public String publicKey;
        public String nonce;
        public PassportScope scope;
    }

    public static void request(Activity activity, AuthRequest request, int requestCode) {
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra("bot_id", request.botID);
        intent.putExtra("public_key", request.publicKey);
        intent.putExtra("nonce", request.nonce);
        activity.startActivityForResult(intent, requestCode);
    }
}
