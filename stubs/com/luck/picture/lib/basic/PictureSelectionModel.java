// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: the settings of a gallery pick.
package com.luck.picture.lib.basic;

import android.content.Intent;

import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnSelectFilterListener;

import java.util.List;

/**
 * Writes the settings it keeps into the SelectorConfig shared through SelectorProviders. Setters
 * that only return this, such as preview, span count, video quality, durations and sizes, change
 * nothing. Unlike PictureSelectionCameraModel, the constructor does not reset that config, so
 * values left from an earlier pick stay unless set again. forResult clears isCamera and stores the
 * request code before starting the activity.
 */
public class PictureSelectionModel {
    private final PictureSelector selector;
    private final SelectorConfig config;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
        this.config = SelectorProviders.getInstance().getSelectorConfig();
    }

    public PictureSelectionModel setImageEngine(ImageEngine engine) {
        config.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel setCropEngine(CropFileEngine engine) {
        config.cropFileEngine = engine;
        return this;
    }

    public PictureSelectionModel setMaxSelectNum(int v) {
        config.maxSelectNum = v;
        return this;
    }

    public PictureSelectionModel setMinSelectNum(int v) {
        config.minSelectNum = v;
        return this;
    }

    public PictureSelectionModel setMaxVideoSelectNum(int v) {
        config.maxVideoSelectNum = v;
        return this;
    }

    public PictureSelectionModel setMinVideoSelectNum(int v) {
        return this;
    }

    public PictureSelectionModel setImageSpanCount(int v) {
        return this;
    }

    public PictureSelectionModel setSelectionMode(int v) {
        config.selectionMode = v;
        return this;
    }

    public PictureSelectionModel isPreviewImage(boolean v) {
        return this;
    }

    public PictureSelectionModel isPreviewVideo(boolean v) {
        return this;
    }

    public PictureSelectionModel isPreviewAudio(boolean v) {
        return this;
    }

    public PictureSelectionModel isDisplayCamera(boolean v) {
        return this;
    }

    public PictureSelectionModel setCameraImageFormat(String v) {
        return this;
    }

    public PictureSelectionModel isSelectZoomAnim(boolean v) {
        return this;
    }

    public PictureSelectionModel setFilterMinFileSize(long kb) {
        config.filterMinFileSize = kb;
        return this;
    }

    public PictureSelectionModel setFilterMaxFileSize(long kb) {
        config.filterMaxFileSize = kb;
        return this;
    }

    public PictureSelectionModel isDirectReturnSingle(boolean v) {
        return this;
    }

    public PictureSelectionModel setVideoQuality(int v) {
        return this;
    }

    public PictureSelectionModel isGif(boolean v) {
        config.isGif = v;
        return this;
    }

    public PictureSelectionModel isOpenClickSound(boolean v) {
        return this;
    }

    public PictureSelectionModel isPageStrategy(boolean v, int pageSize) {
        return this;
    }

    public PictureSelectionModel setSelectMaxDurationSecond(int v) {
        return this;
    }

    public PictureSelectionModel setSelectMaxFileSize(long v) {
        return this;
    }

    public PictureSelectionModel setSelectMaxVideoSize(long v) {
        return this;
    }

    public PictureSelectionModel setRecordVideoMaxSecond(int v) {
        return this;
    }

    public PictureSelectionModel isWithSelectVideoImage(boolean v) {
        config.isWithSelectVideoImage = v;
        return this;
    }

    public PictureSelectionModel setSelectedData(List<LocalMedia> selected) {
        config.selectedResult.clear();
        config.selectedResult.addAll(selected);
        return this;
    }

    /** Set after forResult in the code that calls it: read when the picker page picks. */
    public PictureSelectionModel setSelectFilterListener(OnSelectFilterListener listener) {
        config.onSelectFilterListener = listener;
        return this;
    }

    public void forResult(int requestCode) {
        config.isCamera = false;
        config.requestCode = requestCode;
        selector.activity.startActivityForResult(new Intent(selector.activity, PictureSelectorSupporterActivity.class), requestCode);
    }
}
