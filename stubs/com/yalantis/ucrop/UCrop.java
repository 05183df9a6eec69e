// Stand-in for uCrop (com.yalantis.ucrop), not served by the registry: a small working crop.
// start() opens UCropActivity for a result (REQUEST_CROP); that page crops the source image to the
// asked aspect ratio (centred; the whole image for a free crop), writes it to the destination in the
// asked format and quality, and answers the output uri and size.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = "com.yalantis.ucrop.ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "com.yalantis.ucrop.ImageHeight";
    public static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    public static final String EXTRA_COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormatName";
    public static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";

    private final Intent intent = new Intent();
    private final ArrayList<LocalMedia> sources;

    private UCrop(Uri source, Uri destination, ArrayList<LocalMedia> sources) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
        this.sources = sources;
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<LocalMedia> sources) {
        return new UCrop(source, destination, sources);
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static class Options {
        final android.os.Bundle bundle = new android.os.Bundle();

        /**
         * The page here reads none of the values that this setter, setFreeStyleCropEnabled,
         * isCropDragSmoothToCenter, setStatusBarColor, setMaxScaleMultiplier and setDisableSample
         * store, so they change nothing; uCrop applies them to its crop screen.
         */
        public void setHideBottomControls(boolean v) {
            bundle.putBoolean("hideBottomControls", v);
        }

        public void setFreeStyleCropEnabled(boolean v) {
            bundle.putBoolean("freeStyleCrop", v);
        }

        public void isCropDragSmoothToCenter(boolean v) {
            bundle.putBoolean("dragSmoothToCenter", v);
        }

        public void withAspectRatio(float x, float y) {
            bundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
            bundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(EXTRA_COMPRESSION_FORMAT, format.name());
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("statusBarColor", color);
        }

        public void setMaxScaleMultiplier(float v) {
            bundle.putFloat("maxScaleMultiplier", v);
        }

        public void setDisableSample(boolean v) {
            bundle.putBoolean("disableSample", v);
        }
    }
}
