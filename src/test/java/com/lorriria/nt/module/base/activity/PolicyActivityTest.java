/*
 * Starts PolicyActivity with an agreement URL on a freshly started SdkStubServer and waits until
 * the fetched agreement fills the tabs. It then checks the tab count, the second title, the
 * pager's pages and the tip text, and taps cancel. The server is stopped in finally, so a failed
 * assertion still stops it.
 */
package com.lorriria.nt.module.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaldetix.stub.SdkStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The older policy screen: tabs filled from the agreement fetched from the stand-in server, then reject. */
@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    private static <T extends View> T byName(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    @Test
    public void remoteAgreementFillsTabsAndRejectTellsTheListener() throws Exception {
        // Started for this test alone, with 0 as its argument, and stopped in the finally block.
        SdkStubServer server = SdkStubServer.start(0);
        List<String> calls = new ArrayList<>();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Intent intent = new Intent(host, PolicyActivity.class).putExtra("agreement_url", server.baseUrl() + "/agreement.json");
            PolicyActivity.startActivity(host, intent, new PolicyActivity.OnBtnClickListener() {
                @Override
                public void onAgree() {
                    calls.add("agree");
                }

                @Override
                public void onReject() {
                    calls.add("reject");
                }
            });
            // The Intent that the static startActivity launched is taken from the host and used to
            // build the screen.
            PolicyActivity screen = Robolectric.buildActivity(PolicyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            TabLayout tabs = byName(screen, "tablayout");
            // The agreement arrives asynchronously. For up to 8 seconds each round moves the main
            // looper 50 ms and sleeps 20 ms until a tab exists. If none appears, the count check
            // below fails.
            long end = System.currentTimeMillis() + 8000;
            while (tabs.getTabCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, tabs.getTabCount());
            assertEquals("隐私政策", tabs.getTabAt(1).getText().toString());
            assertEquals(2, ((ViewPager) byName(screen, "viewpager")).getAdapter().getCount());
            assertEquals("使用前请先阅读并同意用户协议和隐私政策", ((TextView) byName(screen, "tv_policy_tips")).getText().toString());

            // Cancel calls onReject only and finishes the screen.
            byName(screen, "policy_cancel").performClick();
            assertEquals("[reject]", calls.toString());
            assertTrue(screen.isFinishing());
        } finally {
            server.stop();
        }
    }
}
