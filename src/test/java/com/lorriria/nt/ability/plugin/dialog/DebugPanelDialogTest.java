/*
 * Seeds three entries at levels 1, 3 and 4 straight into the shared DebugMgr list, then shows the
 * panel and checks what the list adapter holds as the error toggle, the filter box and the clear
 * button are used. The entries are added before the dialog is built and shown.
 */
package com.lorriria.nt.ability.plugin.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.game.DebugMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugPanelDialogTest {

    @Test
    public void listsLogsWithLevelTogglesAndFilter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DebugMgr mgr = DebugMgr.getInstance();
        // Level 1 is the entry the error toggle hides. Rendered rows put a level letter before the
        // text, (I) for level 3 and (D) for level 4, as the later assertions show.
        mgr.dataOrignal.add(new DebugMgr.DebugBean(1, "load failed"));
        mgr.dataOrignal.add(new DebugMgr.DebugBean(3, "load started"));
        mgr.dataOrignal.add(new DebugMgr.DebugBean(4, "tick"));

        DebugPanelDialog dialog = new DebugPanelDialog(activity);
        dialog.show();
        ListView list = dialog.findViewById(R.id.lv_debug);

        // Turning the error level off hides its entry.
        dialog.findViewById(R.id.tv_error).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("(I)load started", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // Filter mode keeps the entries containing the text.
        ((EditText) dialog.findViewById(R.id.et_filter)).setText("load");
        dialog.findViewById(R.id.btn_filter).performClick();
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) dialog.findViewById(R.id.et_filter)).setText("ti");
        assertEquals("(D)tick", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // Clear leaves the adapter empty even though a filter is still set.
        dialog.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        dialog.dismiss();
    }
}
