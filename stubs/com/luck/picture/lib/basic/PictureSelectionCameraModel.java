// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: the settings of a camera capture.
// The "camera" hands back the first provided medium of the asked type.
package com.luck.picture.lib.basic;

import android.content.Intent;

import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;

public class PictureSelectionCameraModel {
    private final PictureSelector selector;
    private final SelectorConfig config;

    public PictureSelectionCameraModel(PictureSelector selector, int chooseMode) {
        this.selector = selector;
        SelectorProviders.getInstance().reset();
        this.config = SelectorProviders.getInstance().getSelectorConfig();
        config.chooseMode = chooseMode;
    }

    public PictureSelectionCameraModel setCameraImageFormat(String v) {
        return this;
    }

    public PictureSelectionCameraModel setVideoQuality(int v) {
        return this;
    }

    public PictureSelectionCameraModel setRecordVideoMaxSecond(int v) {
        return this;
    }

    public void forResultActivity(int requestCode) {
        config.isCamera = true;
        config.maxSelectNum = 1;
        config.requestCode = requestCode;
        selector.activity.startActivityForResult(new Intent(selector.activity, PictureSelectorSupporterActivity.class), requestCode);
    }
}
