/*
 * Shows the game video dialog with the right-to-left flag set. It checks that the left skip button
 * is visible and the loading view hidden, and that pressing skip reports onPlayPass as the first
 * event.
 */
package com.lorriria.nt.ability.plugin.game.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.lorriria.modolibrary.R;
import com.lorriria.util.GameVideoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGameVideoDialogTest {

    @Test
    public void videoPlaysFullScreenAndTheSkipButtonPassesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // Records callbacks by name and in order, so the test can tell pass apart from ok or
        // error.
        PlayGameVideoDialog.PlayGameVideoCallback callback = new PlayGameVideoDialog.PlayGameVideoCallback() {
            @Override public void onPlayOk() { events.add("ok"); }
            @Override public void onPlayError() { events.add("error"); }
            @Override public void onPlayPass() { events.add("pass"); }
        };
        // Right-to-left languages get the skip button on the left.
        PlayGameVideoDialog.showDialog(activity, false, activity.getCacheDir() + "/intro.mp4", true,
                new GameVideoUtil.SkipConfig(), callback);
        // Runs queued main-looper work so the dialog is showing before
        // ShadowDialog.getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View skip = dialog.findViewById(R.id.btn_pass_left);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.loadingView).getVisibility());
        skip.performClick();
        // The intro file is never created here, yet skipping still reports pass first.
        assertEquals("pass", events.get(0));
    }
}
