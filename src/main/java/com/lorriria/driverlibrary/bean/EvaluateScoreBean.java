/*
 * Read-only holder of the rating prompt, with a plain getter over each public field. The button's
 * colour and text sit in the nested BtnConfig, which is null when the payload has none.
 */
package com.lorriria.driverlibrary.bean;

import java.util.ArrayList;

/** Payload of "modoScore": the rating prompt's type, button, text and image. */
public class EvaluateScoreBean {
    /**
     * A primitive int, so it reads 0 when never set.
     */
    public int evaluateType;
    public BtnConfig btnConfig;
    /**
     * The prompt's text as a list of strings, one entry per line, or null.
     */
    public ArrayList<String> copywriting;
    public String imgUrl;

    public int getEvaluateType() {
        return evaluateType;
    }

    public BtnConfig getBtnConfig() {
        return btnConfig;
    }

    public ArrayList<String> getCopywriting() {
        return copywriting;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public static class BtnConfig {
        public String btnColor;
        public String btnText;

        public String getBtnColor() {
            return btnColor;
        }

        public String getBtnText() {
            return btnText;
        }
    }
}
