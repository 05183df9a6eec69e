// Stand-in for Telegram Passport (org.telegram.passport), not served by the registry: the "log in with Telegram" button, a plain view.
package org.telegram.passport;

import android.content.Context;
import android.view.View;

public class TelegramLoginButton extends View {
    public TelegramLoginButton(Context context) {
        super(context);
        setClickable(true);
    }
}
