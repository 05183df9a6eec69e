// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: a small
// working picker. There is no gallery UI: the media to pick from are the ones the run provides
// (setProvidedMedia); opening the gallery or camera starts PictureSelectorSupporterActivity for a
// result, and that page picks, as the user would, every provided medium the settings allow (type,
// gif, file size, filter listener, count).
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    static final List<LocalMedia> providedMedia = new ArrayList<>();

    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    /** The run's media to pick from (a test's call stands for the user's gallery). */
    public static void setProvidedMedia(List<LocalMedia> media) {
        providedMedia.clear();
        if (media != null) providedMedia.addAll(media);
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        SelectorProviders.getInstance().reset();
        SelectorProviders.getInstance().getSelectorConfig().chooseMode = chooseMode;
        return new PictureSelectionModel(this);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<LocalMedia> obtainSelectorList(Intent data) {
        if (data == null) return new ArrayList<>();
        Object list = data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        return list instanceof ArrayList ? (ArrayList<LocalMedia>) list : new ArrayList<LocalMedia>();
    }

    /** The result intent of a pick. */
    public static Intent putIntentResult(ArrayList<LocalMedia> result) {
        return new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result);
    }
}
