/*
 * Stand-in for libpag's PAGFile (org.libpag, the PAG animation library, not served).
 * No decoder: a file is accepted when its bytes start with the PAG signature "PAG", and null is
 * returned otherwise, as the library does for data it can't parse.
 */
package org.libpag;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PAGFile {

    private final int byteLength;
    private final String path;

    private PAGFile(int byteLength, String path) {
        this.byteLength = byteLength;
        this.path = path;
    }

    public static PAGFile Load(byte[] bytes) {
        return load(bytes, null);
    }

    public static PAGFile Load(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return load(readAll(in), path);
        } catch (IOException e) {
            return null;
        }
    }

    public static PAGFile Load(AssetManager manager, String name) {
        try (InputStream in = manager.open(name)) {
            return load(readAll(in), "assets://" + name);
        } catch (IOException e) {
            return null;
        }
    }

    public String path() {
        return path;
    }

    private static PAGFile load(byte[] bytes, String path) {
        if (bytes == null || bytes.length < 3 || bytes[0] != 'P' || bytes[1] != 'A' || bytes[2] != 'G') {
            return null;
        }
        return new PAGFile(bytes.length, path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
