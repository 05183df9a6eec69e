// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final String PNG = ".png";
    public static final String MIME_TYPE_PNG = "image/png";
    public static final String MIME_TYPE_JPEG = "image/jpeg";

    public static String ofJPEG() {
        return MIME_TYPE_JPEG;
    }

    /** The file name at the end of a path or url. */
    public static String getUrlToFileName(String path) {
        if (path == null) return "";
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        int query = name.indexOf('?');
        return query >= 0 ? name.substring(0, query) : name;
    }
}
