package com.zaltebex.xtlq.gf.android.utils;

import android.graphics.Bitmap;

import com.lorriria.nt.ability.plugin.basic.save_photo.SavePhotoUtil;

/** Base64 text to a Bitmap: the basic plugin's SavePhotoUtil.stringtoBitmap, with a callback that has no failure text. */
public class StringToBitMap {

    public interface StringToBitmapCallbace {
        void success(Bitmap bitmap);

        void fail();
    }

    public void stringtoBitmap(String base64, final StringToBitmapCallbace callback) {
        new SavePhotoUtil().stringtoBitmap(base64, new SavePhotoUtil.StringToBitmapCallbace() {
            @Override
            public void success(Bitmap bitmap) {
                callback.success(bitmap);
            }

            @Override
            public void fail(String msg) {
                callback.fail();
            }
        });
    }
}
