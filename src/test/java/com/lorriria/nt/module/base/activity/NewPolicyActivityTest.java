/*
 * Launches NewPolicyActivity through its static startActivity, takes the Intent it started from
 * the host, and builds the screen from that Intent, recording listener calls in calls. One test
 * supplies the full JSON with tab titles, lead words and button texts, then taps agree. The other
 * supplies the older layout, which has only protocol and privacy lists, with the agree buttons
 * turned off.
 */
package com.lorriria.nt.module.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The policy screen as the code starts it: tabs, lead words, buttons, agree and the read-only mode. */
@RunWith(RobolectricTestRunner.class)
public class NewPolicyActivityTest {
    /**
     * Starts empty for every test, because JUnit creates a new instance for each test method.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * showAgreeBtn 1 shows the agree and reject buttons. 0 hides their row and shows the close
     * button, as the second test checks.
     */
    private NewPolicyActivity start(String json, int showAgreeBtn) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(host, NewPolicyActivity.class).putExtra("agreementContent", json).putExtra("show_agreebtn", showAgreeBtn);
        NewPolicyActivity.startActivity(host, intent, new NewPolicyActivity.OnBtnClickListener() {
            @Override
            public void onReject() {
                calls.add("reject");
            }

            @Override
            public void onAgree() {
                calls.add("agree");
            }
        });
        Intent started = shadowOf(host).getNextStartedActivity();
        NewPolicyActivity screen = Robolectric.buildActivity(NewPolicyActivity.class, started).setup().get();
        // Runs the main-looper work posted while the screen built its tabs and pager.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Looks ids up by resource name at run time; an unknown name resolves to 0.
     */
    private static <T extends View> T byName(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    @Test
    public void showsBothDocumentsAndAgreeTellsTheListener() {
        // The lead text is split at "|" and the two phrases are inserted: "Read " + "the Terms " +
        // "and " + "the Policy" gives the tip line checked below.
        NewPolicyActivity screen = start("{\"title\":{\"protocol\":\"Terms\",\"privacy\":\"Privacy\"},"
                + "\"leadwords\":{\"text\":\"Read |and \",\"protocol\":\"the Terms \",\"privacy\":\"the Policy\"},"
                + "\"btnContent\":{\"yes\":\"I agree\",\"no\":\"No thanks\"},"
                + "\"content\":{\"protocol\":[{\"name\":\"h\",\"text\":\"Terms of use\"}],"
                + "\"privacy\":[{\"name\":\"p\",\"textConfig\":[{\"text\":\"We keep \"},{\"text\":\"nothing\",\"attr\":{\"color\":\"#FF0000\"}}]}]}}", 1);
        TabLayout tabs = byName(screen, "tablayout");
        assertEquals(2, tabs.getTabCount());
        assertEquals("Terms", tabs.getTabAt(0).getText().toString());
        assertEquals("Privacy", tabs.getTabAt(1).getText().toString());
        ViewPager pager = byName(screen, "viewpager");
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Read the Terms and the Policy", ((TextView) byName(screen, "tv_policy_tips")).getText().toString());
        assertEquals("I agree", ((Button) byName(screen, "policy_confirm")).getText().toString());
        assertEquals("No thanks", ((TextView) byName(screen, "policy_cancel")).getText().toString());

        // Agree calls onAgree only and then finishes the screen.
        byName(screen, "policy_confirm").performClick();
        assertEquals("[agree]", calls.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oldFormatIsAdaptedAndReadOnlyModeOnlyCloses() {
        // Only the content lists are given, so the tab titles fall back to built-in text, the
        // first of which is checked below.
        NewPolicyActivity screen = start("{\"protocol\":[{\"name\":\"p\",\"text\":\"A\"}],\"privacy\":[{\"name\":\"p\",\"text\":\"B\"}]}", 0);
        TabLayout tabs = byName(screen, "tablayout");
        assertEquals("用户协议", tabs.getTabAt(0).getText().toString());
        assertEquals(View.GONE, byName(screen, "bottom_btn_ll").getVisibility());
        View close = byName(screen, "evaluation_close_btn");
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(screen.isFinishing());
        // Closing in read-only mode calls neither onAgree nor onReject.
        assertTrue(calls.isEmpty());
    }
}
