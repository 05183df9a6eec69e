// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: the picker's settings for the next
// pick (the library keeps one, SelectorProviders).
package com.luck.picture.lib.config;

import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnSelectFilterListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.util.ArrayList;
import java.util.List;

public class SelectorConfig {
    public PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
    public boolean isMaxSelectEnabledMask;
    public boolean isCameraAroundState;
    public boolean isCameraForegroundService;
    public boolean isOpenPermisDialog;

    public int chooseMode = SelectMimeType.ofAll();
    public ImageEngine imageEngine;
    public CropFileEngine cropFileEngine;
    public OnSelectFilterListener onSelectFilterListener;
    public int selectionMode = SelectModeConfig.MULTIPLE;
    public int maxSelectNum = 1;
    public int minSelectNum;
    public int maxVideoSelectNum = 1;
    public boolean isGif = true;
    public boolean isWithSelectVideoImage;
    public long filterMinFileSize;
    public long filterMaxFileSize = Long.MAX_VALUE;
    public List<LocalMedia> selectedResult = new ArrayList<>();
    public boolean isCamera;
    public int requestCode;
}
