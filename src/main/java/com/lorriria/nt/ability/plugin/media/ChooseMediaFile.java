package com.lorriria.nt.ability.plugin.media;

/**
 * One picked or captured file as JS receives it: sizes in px, size in KB, duration in seconds,
 * "image" or "video", and either its file url (tempFilePath) or its content as a data url (base64).
 */
public class ChooseMediaFile {
    public int width;
    public int height;
    public String mediaType;
    public long size;
    public String base64;
    public String tempFilePath;
    public String thumbTempFilePath;
    public long duration;
}
