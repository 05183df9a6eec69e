/*
 * Saves a Bitmap as a JPEG in the app-specific external download folder, inserts it into the
 * system media store and broadcasts a media-scan request. Separately, it decodes a Base64 string
 * into a Bitmap inside a task handed to ExecutorMgr. Both operations report their outcome through
 * the nested callback interfaces.
 */
package com.lorriria.nt.ability.plugin.basic.save_photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.lorriria.other.ExecutorMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavePhotoUtil {
    public void saveToSystemGallery(Context context, Bitmap bmp, SaveToSystemCallback callback) {
        // 首先保存图片
        File externalFilesDir = context.getExternalFilesDir(FileUtil.DOWNLOAD_FILE);
        // Without app-specific external storage the method returns at once, and the callback is
        // never called.
        if (externalFilesDir == null) {
            return;
        }
        File appDir = new File(externalFilesDir.getAbsolutePath() + "/");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // Millisecond timestamp names keep saves distinct, unless two saves happen in the same
        // millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs even when writing the JPEG failed, because those exceptions were only logged.
        // insertImage returns null on failure, and that is reported through fail.
        try {
            String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            if (inserted == null) {
                callback.fail("insert image failed");
            } else {
                callback.success();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.fail(e.toString());
        }

        // The scan broadcast is sent whatever the insertion result, after the callback has already
        // run.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    public void stringtoBitmap(String imgdata, StringToBitmapCallbace callbace) {
        // The work is handed to ExecutorMgr's runWithPool, and both callbacks are invoked from
        // inside that task.
        ExecutorMgr.getInstance().runWithPool(() -> {
            try {
                byte[] decode = Base64.decode(imgdata, Base64.DEFAULT);
                Bitmap image = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                // decodeByteArray returns null when the bytes are not a decodable image. Malformed
                // Base64 instead throws IllegalArgumentException, which the catch reports.
                if (image == null) {
                    callbace.fail("bitmap is null");
                    return;
                }
                callbace.success(image);
            } catch (Exception e) {
                e.printStackTrace();
                callbace.fail(e.toString());
            }
        });
    }

    public interface StringToBitmapCallbace {

        void success(Bitmap bitmap);

        void fail(String msg);
    }

    public interface SaveToSystemCallback {

        void success();

        void fail(String msg);
    }
}
