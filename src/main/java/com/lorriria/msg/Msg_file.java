/*
 * Builds a "file"-category Msg whose arg is a string map holding the path concerned and the error
 * text.
 */
package com.lorriria.msg;

import com.lorriria.core.Msg;

import java.util.HashMap;

/** File errors: arg holds the path concerned and errMsg. */
public class Msg_file extends Msg {

    public static String CODE_notExists = "notExists";
    public static String CODE_notAFile = "notAFile";
    public static String CODE_shouldNotBeAFile = "shouldNotBeAFile";
    public static String CODE_readFileErr = "readFileErr";
    public static String CODE_writeFailed = "writeFailed";
    public static String CODE_mkdirFailed = "mkdirFailed";
    public static String CODE_moveFailed = "moveFailed";
    public static String CODE_renameFailed = "renameFailed";

    public Msg_file(String code, Object path, String errMsg) {
        // arg starts as null in the parent and is replaced just below, once the map is filled.
        super("file", code, null);
        HashMap<String, String> arg = new HashMap<>();
        // A null path stays null. Any other object, such as a File, is stored through toString,
        // which gives its path string.
        arg.put("path", path == null ? null : path.toString());
        arg.put("errMsg", errMsg);
        this.arg = arg;
    }
}
