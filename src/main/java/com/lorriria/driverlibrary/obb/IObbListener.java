package com.lorriria.driverlibrary.obb;

/** Progress and outcome of preparing the game's expansion (OBB) file. */
public interface IObbListener {
    void onDownloadObb(int progress);

    void onMountObb(int progress);

    /** isLoad: a new expansion file was taken into use; path: its directory ("" when none). */
    void onComplete(boolean isLoad, String path);

    void onError(String error);
}
