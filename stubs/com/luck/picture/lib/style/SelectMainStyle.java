// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: the look of the grid page, kept as set.
package com.luck.picture.lib.style;

public class SelectMainStyle {
    public boolean selectNumberStyle;
    public boolean previewDisplaySelectGallery;
    public int selectNormalTextColor;
    public String selectText;
    public String selectNormalText;
    public int adapterPreviewGalleryBackgroundResource;
    public int navigationBarColor;

    public void setSelectNumberStyle(boolean v) {
        selectNumberStyle = v;
    }

    public void setPreviewDisplaySelectGallery(boolean v) {
        previewDisplaySelectGallery = v;
    }

    public void setSelectNormalTextColor(int v) {
        selectNormalTextColor = v;
    }

    public void setSelectText(String v) {
        selectText = v;
    }

    public void setSelectNormalText(String v) {
        selectNormalText = v;
    }

    public void setAdapterPreviewGalleryBackgroundResource(int v) {
        adapterPreviewGalleryBackgroundResource = v;
    }

    public void setNavigationBarColor(int v) {
        navigationBarColor = v;
    }
}
