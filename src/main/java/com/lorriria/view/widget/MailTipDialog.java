package com.lorriria.view.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.lorriria.modolibrary.R;
import com.lorriria.util.LangUtils;

/**
 * Shown when no customer-service page can be opened: tells the player to write to the support
 * mail, in the given language, with a button that copies the text.
 */
public class MailTipDialog {

    private final AlertDialog dialog;

    public MailTipDialog(Activity activity, String language) {
        String content = LangUtils.getLangGameName(activity, language, R.string.ab_str_mail_content);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(LangUtils.getLangGameName(activity, language, R.string.ab_str_mail_tip))
                .setMessage(content)
                .setPositiveButton(LangUtils.getLangGameName(activity, language, R.string.ab_str_mail_copy), (d, w) -> {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        cm.setPrimaryClip(ClipData.newPlainText("mail", content));
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
