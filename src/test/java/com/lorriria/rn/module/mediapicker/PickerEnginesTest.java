/*
 * Checks two media-picker helpers. VideoRequestHandler decides which URIs it handles and what it
 * loads for them. ReaderUtils.getRealPathFromUri returns the path of a file URI and null for an
 * http URI. For a content URI it returns a path to a file holding the same three bytes the stream
 * supplied.
 */
package com.lorriria.rn.module.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PickerEnginesTest {

    @Test
    public void videoHandlerTakesOnlyTheVideoScheme() throws Exception {
        VideoRequestHandler handler = new VideoRequestHandler();
        // Only the scheme decides: the same .mp4 path under "http" is refused.
        assertTrue(handler.canHandleRequest(new com.squareup.picasso.Request.Builder(Uri.parse("video:/sdcard/a.mp4")).build()));
        assertFalse(handler.canHandleRequest(new com.squareup.picasso.Request.Builder(Uri.parse("http://h/a.mp4")).build()));
        // No path: no thumbnail.
        assertNull(handler.load(new com.squareup.picasso.Request.Builder(Uri.parse("video:")).build(), 0));
    }

    @Test
    public void readerUtilsTurnsFileUrisAndContentIntoPaths() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("/sdcard/a.jpg", ReaderUtils.getRealPathFromUri(activity, Uri.parse("file:///sdcard/a.jpg")));
        assertNull(ReaderUtils.getRealPathFromUri(activity, Uri.parse("http://h/a.jpg")));

        File src = new File(activity.getCacheDir(), "src.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Robolectric's content resolver serves this content URI from the source file's stream.
        org.robolectric.Shadows.shadowOf(activity.getContentResolver())
                .registerInputStream(Uri.parse("content://media/external/images/1"), new java.io.FileInputStream(src));
        String copy = ReaderUtils.getRealPathFromUri(activity, Uri.parse("content://media/external/images/1"));
        // The returned path holds all three bytes that were written to src.
        assertEquals(3, new File(copy).length());
    }
}
