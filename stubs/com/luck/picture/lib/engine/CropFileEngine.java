// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: takes over a picked
// selection to crop it (the picker page is the fragment).
package com.luck.picture.lib.engine;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public interface CropFileEngine {
    void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<LocalMedia> dataSource, int requestCode);
}
