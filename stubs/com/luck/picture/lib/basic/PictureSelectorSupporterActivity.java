// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: the picker page.
// It picks as soon as it is shown (see PictureSelector); a crop engine, if set, takes over the
// picked selection (the page's fragment is handed to it); otherwise the page finishes with
// RESULT_OK and the selection, or RESULT_CANCELED when nothing could be picked.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;

public class PictureSelectorSupporterActivity extends FragmentActivity {
    public static class PickerFragment extends Fragment {
        @Override
        public void onResume() {
            super.onResume();
            ((PictureSelectorSupporterActivity) requireActivity()).pick(this);
        }
    }

    private boolean picked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), new PickerFragment()).commitNow();
        }
    }

    /** The media the settings allow, from the provided ones. */
    static ArrayList<LocalMedia> select(SelectorConfig config) {
        ArrayList<LocalMedia> result = new ArrayList<>();
        int max = config.selectionMode == SelectModeConfig.SINGLE ? 1 : Math.max(1, config.maxSelectNum);
        int videos = 0;
        for (LocalMedia media : PictureSelector.providedMedia) {
            String mime = media.getMimeType() == null ? "" : media.getMimeType();
            boolean isVideo = mime.startsWith("video/");
            if (config.chooseMode == SelectMimeType.ofImage() && !mime.startsWith("image/")) continue;
            if (config.chooseMode == SelectMimeType.ofVideo() && !isVideo) continue;
            if (!config.isGif && mime.equals("image/gif")) continue;
            long kb = media.getSize() / 1024;
            if (kb < config.filterMinFileSize || kb > config.filterMaxFileSize) continue;
            if (config.onSelectFilterListener != null && config.onSelectFilterListener.onSelectFilter(media)) continue;
            if (isVideo && !config.isCamera && videos >= Math.max(1, config.maxVideoSelectNum)) continue;
            if (isVideo) videos++;
            result.add(media);
            if (result.size() >= max) break;
        }
        return result;
    }

    /**
     * The pick returns RESULT_OK even when fewer media than minSelectNum were found, since
     * minSelectNum is never read here. In the library, the user cannot confirm a selection smaller
     * than minSelectNum.
     */
    void pick(Fragment fragment) {
        if (picked) return;
        picked = true;
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        ArrayList<LocalMedia> result = select(config);
        if (result.isEmpty()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        if (!config.isCamera && config.cropFileEngine != null) {
            Uri src = Uri.fromFile(new File(result.get(0).getAvailablePath()));
            Uri dest = Uri.fromFile(new File(getCacheDir(), "CROP_" + System.currentTimeMillis() + ".jpg"));
            config.cropFileEngine.onStartCrop(fragment, src, dest, result, config.requestCode);
            return;
        }
        setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(result));
        finish();
    }
}
