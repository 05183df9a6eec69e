package com.jaldetix;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Host completion for Robolectric's legacy graphics (registered in robolectric.properties): its
 * ImageDecoder shadow has no decoder for a file on SDK 35 (nCreate(fd, length, …) stays native and
 * gives null), so MediaStore.Images.Media.insertImage(resolver, path, …) failed. The file's bytes
 * are decoded as the byte array the shadow already decodes (a stream would be spent on reading the
 * size before the pixels). Java only, so it works wherever the tests run.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        byte[] data = new FileInputStream(fd).readAllBytes();
        return nCreate(data, 0, data.length, preferAnimation, src);
    }
}
