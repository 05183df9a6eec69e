/*
 * Checks that MORNSysNavbarViewMgr props act on the host activity window's navigation bar colour
 * and on the view's own visibility, covering a valid colour, an unparseable colour and both hidden
 * values in one test.
 */
package com.lorriria.rn.module.sysnavbar;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;

import com.lorriria.rn.RnTestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MORNSysNavbarViewTest {

    @After
    public void tearDown() {
        RnTestHost.close();
    }

    @Test
    public void propsChangeTheActivitysNavigationBar() {
        RnTestHost host = new RnTestHost();
        MORNSysNavbarViewMgr mgr = new MORNSysNavbarViewMgr();
        MORNSysNavbarView view = mgr.createView(host.themedContext);

        mgr.setBackgroundColor(view, "#FF336699");
        // The expected value comes from Color.parseColor on the same string, so the window must
        // hold the full ARGB value with alpha FF.
        assertEquals(Color.parseColor("#FF336699"), host.activity.getWindow().getNavigationBarColor());
        // A colour that does not parse leaves the bar as it was.
        mgr.setBackgroundColor(view, "not-a-colour");
        assertEquals(Color.parseColor("#FF336699"), host.activity.getWindow().getNavigationBarColor());

        mgr.setHidden(view, true);
        // hidden=true maps to GONE, not INVISIBLE, so the view takes no layout space.
        assertEquals(View.GONE, view.getVisibility());
        mgr.setHidden(view, false);
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
