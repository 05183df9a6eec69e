/*
 * Holds the data of the rating prompt: an evaluation type, a button's color and text, lines of
 * copy and an image URL. Each field is read and written through plain accessors, and any field
 * left unset stays null, or 0 for the type.
 */
package com.lorriria.sdk.bean;

import java.util.ArrayList;

/** The rating prompt shown by the evaluation screen: type, button, text and image. */
public class EvaluateBean {
    private int evaluateType;
    private BtnConfig btnConfig;
    /**
     * A list of text lines, null until set; the getter returns the stored list itself.
     */
    private ArrayList<String> copywriting;
    private String imgUrl;

    public int getEvaluateType() {
        return evaluateType;
    }

    public void setEvaluateType(int evaluateType) {
        this.evaluateType = evaluateType;
    }

    public BtnConfig getBtnConfig() {
        return btnConfig;
    }

    public void setBtnConfig(BtnConfig btnConfig) {
        this.btnConfig = btnConfig;
    }

    public ArrayList<String> getCopywriting() {
        return copywriting;
    }

    public void setCopywriting(ArrayList<String> copywriting) {
        this.copywriting = copywriting;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Nested so that the button's color and text travel together as one object under btnConfig.
     */
    public static class BtnConfig {
        private String btnColor;
        private String btnText;

        public String getBtnColor() {
            return btnColor;
        }

        public void setBtnColor(String btnColor) {
            this.btnColor = btnColor;
        }

        public String getBtnText() {
            return btnText;
        }

        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }
    }
}
