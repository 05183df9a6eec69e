/*
 * Tests the media plugin's choose, openCamera and open/getData/close requests, and the picker's
 * preview strip adapter. setUp grants the media and camera permissions, writes a 400 by 300 PNG to
 * the cache, and hands the picker library two items, a video clip and that photo. A test sends a
 * request, then runStarted builds the page the adapter started from its intent, so the page runs
 * as the user would see it; crop and camera results are then emitted through activityResult before
 * the key is awaited.
 */
package com.lorriria.nt.ability.plugin.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.adapter.PictureSmallAdapter;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.lorriria.nt.ability.plugin.login.PluginJs;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
    private PluginJs js;
    private LocalMedia photo;

    @Before
    public void setUp() throws Exception {
        js = PluginJs.up();
        // Granting these up front lets the requests go on to the picker pages without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
        File file = new File(js.activity.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Arguments are id, path, mime type, width, height, size and duration; the photo's 400 by
        // 300 match the written bitmap.
        photo = new LocalMedia(1, file.getAbsolutePath(), "image/png", 400, 300, file.length() + 2048, 0);
        // Only the clip's path is set; no file is written for it, and its duration 3000 later
        // comes back as 3.
        LocalMedia clip = new LocalMedia(2, new File(js.activity.getCacheDir(), "clip.mp4").getAbsolutePath(), "video/mp4", 640, 360, 4096, 3000);
        // The clip comes first, so an image-only choose answering an image shows the mediaType
        // filter at work.
        PictureSelector.setProvidedMedia(Arrays.asList(clip, photo));
    }

    /** Plays the picker page the adapter started, as the user would, and answers it. */
    private Activity runStarted(Class<? extends Activity> page) {
        // getNextStartedActivityForResult takes pages in start order, so a second call reaches the
        // page started after the first.
        Intent started = shadowOf(js.activity).getNextStartedActivityForResult().intent;
        assertEquals(page.getName(), started.getComponent().getClassName());
        // Building with the started intent keeps its extras, which the page needs to run as
        // started.
        return Robolectric.buildActivity(page, started).setup().get();
    }

    @Test
    public void chooseAnswersThePickedImageAsBase64() {
        // With resType base64 the answer embeds the file as a data URI whose prefix carries the
        // PNG mime type.
        String key = js.send("media.default.choose", "{\"count\":1,\"mediaType\":[\"image\"],\"resType\":\"base64\"}");
        runStarted(PictureSelectorSupporterActivity.class);
        JsonObject chosen = PluginJs.data(js.await(key));
        assertEquals(1, chosen.get("status").getAsInt());
        JsonObject file = chosen.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("image", file.get("mediaType").getAsString());
        assertEquals(400, file.get("width").getAsInt());
        assertTrue(file.get("base64").getAsString().startsWith("data:image/png;base64,"));
    }

    @Test
    public void chooseWithAFixedRatioCropAnswersTheCroppedFile() {
        // A 1:1 fixed-ratio crop of the 400 by 300 photo is bounded by its height, giving 300 by
        // 300.
        String key = js.send("media.default.choose", "{\"mediaType\":[\"image\"],\"single\":true,\"cropType\":\"fixedRatio\",\"width\":1,\"height\":1}");
        runStarted(PictureSelectorSupporterActivity.class);
        Activity crop = runStarted(UCropActivity.class);
        ShadowActivity shadow = shadowOf(crop);
        // The crop page's own result code and intent are forwarded under UCrop.REQUEST_CROP, which
        // is what completes the request.
        js.activityResult(UCrop.REQUEST_CROP, shadow.getResultCode(), shadow.getResultIntent());
        JsonObject file = PluginJs.data(js.await(key)).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(300, file.get("width").getAsInt());
        assertEquals(300, file.get("height").getAsInt());
        assertTrue(new File(file.get("tempFilePath").getAsString().replace("file://", "")).exists());
    }

    @Test
    public void openCameraAnswersTheCapturedVideoAndACancelFails() {
        String key = js.send("media.default.openCamera", "{\"mediaType\":\"video\"}");
        Activity camera = runStarted(PictureSelectorSupporterActivity.class);
        // The camera page's result goes out under request code 909; the clip's 3000 duration is
        // answered as 3.
        js.activityResult(909, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        JsonObject file = PluginJs.data(js.await(key)).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("video", file.get("mediaType").getAsString());
        assertEquals(3, file.get("duration").getAsInt());

        // No page is run for this request; a RESULT_CANCELED with a null intent alone answers
        // media_on_cancel.
        String cancelled = js.send("media.default.openCamera", "{\"mediaType\":\"image\"}");
        js.activityResult(909, Activity.RESULT_CANCELED, null);
        assertEquals("media_on_cancel", PluginJs.code(js.await(cancelled)));
    }

    @Test
    public void openGetDataCloseBrowseTheDeviceMedia() {
        // These only check the answer's shape; getData's list must exist but may be empty.
        assertEquals(1, PluginJs.data(js.request("media.default.open", "{}")).get("status").getAsInt());
        assertNotNull(PluginJs.data(js.request("media.default.getData", "{\"number\":5}")).getAsJsonArray("list"));
        assertEquals(1, PluginJs.data(js.request("media.default.close", "{}")).get("status").getAsInt());
    }

    @Test
    public void previewStripBindsThePickedItemsAndFramesTheCurrentOne() {
        List<String> loaded = new ArrayList<>();
        // The engine records each URL, adding "@" and the width for sized loads, so the strip's
        // requested size shows in the list.
        SelectorProviders.getInstance().getSelectorConfig().imageEngine = new ImageEngine() {
            public void loadImage(Context c, String url, ImageView v) { loaded.add(url); }
            public void loadImage(Context c, ImageView v, String url, int w, int h) { loaded.add(url + "@" + w); }
            public void loadAlbumCover(Context c, String url, ImageView v) { }
            public void loadGridImage(Context c, String url, ImageView v) { }
            public void pauseRequests(Context c) { }
            public void resumeRequests(Context c) { }
        };
        PictureSmallAdapter adapter = new PictureSmallAdapter();
        // The same photo twice with index 1 current: only the second child should get a background
        // frame.
        adapter.setData(new ArrayList<>(Arrays.asList(photo, photo)));
        adapter.setCurIndex(1);
        RecyclerView list = new RecyclerView(js.activity);
        list.setLayoutManager(new LinearLayoutManager(js.activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        js.activity.setContentView(list);
        // Plain ints as measure specs have zero mode bits, so both dimensions are unspecified;
        // layout then places the children in 2000 by 400.
        list.measure(2000, 400);
        list.layout(0, 0, 2000, 400);
        assertEquals(2, list.getChildCount());
        assertEquals(null, list.getChildAt(0).getBackground());
        assertNotNull(list.getChildAt(1).getBackground());
        // The first load is sized at width 100, so the strip asks for thumbnails 100 wide.
        assertEquals(photo.getAvailablePath() + "@100", loaded.get(0));
    }
}
