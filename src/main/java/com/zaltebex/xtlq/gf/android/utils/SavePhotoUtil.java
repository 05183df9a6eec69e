package com.zaltebex.xtlq.gf.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Saving a picture to the gallery is the basic plugin's SavePhotoUtil (this class extends it);
 * the old flow's callback has no failure text.
 */
public class SavePhotoUtil extends com.lorriria.nt.ability.plugin.basic.save_photo.SavePhotoUtil {

    public interface SaveToSystemCallback {
        void success();

        void fail();
    }

    public void saveToSystemGallery(Context context, Bitmap bitmap, final SaveToSystemCallback callback) {
        saveToSystemGallery(context, bitmap, new com.lorriria.nt.ability.plugin.basic.save_photo.SavePhotoUtil.SaveToSystemCallback() {
            @Override
            public void success() {
                callback.success();
            }

            @Override
            public void fail(String msg) {
                callback.fail();
            }
        });
    }
}
