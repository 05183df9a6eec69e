// Stand-in for uCrop (com.yalantis.ucrop), not served by the registry: the crop page (see UCrop).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike uCrop, no crop screen waits for the user: the crop is made and the page finishes
        // within onCreate.
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream input = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null) throw new IllegalArgumentException("not an image: " + source);
            float x = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
            float y = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (x > 0 && y > 0) {
                if (w * y > h * x) {
                    w = Math.max(1, Math.round(h * x / y));
                } else {
                    h = Math.max(1, Math.round(w * y / x));
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            String formatName = in.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
            Bitmap.CompressFormat format = formatName == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(formatName);
            try (OutputStream out = new FileOutputStream(destination.getPath())) {
                cropped.compress(format, in.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90), out);
            }
            Intent result = new Intent();
            result.putExtra(UCrop.EXTRA_OUTPUT_URI, destination);
            result.putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, w);
            result.putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, h);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            // A failure here gives only RESULT_CANCELED with no error attached, where uCrop
            // answers with its own error result carrying the exception.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
