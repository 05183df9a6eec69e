// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: the look of the bottom bar, kept as set.
package com.luck.picture.lib.style;

public class BottomNavBarStyle {
    public int bottomPreviewSelectTextColor;
    public int bottomPreviewNarBarBackgroundColor;
    public int bottomNarBarBackgroundColor;

    public void setBottomPreviewSelectTextColor(int v) {
        bottomPreviewSelectTextColor = v;
    }

    public void setBottomPreviewNarBarBackgroundColor(int v) {
        bottomPreviewNarBarBackgroundColor = v;
    }

    public void setBottomNarBarBackgroundColor(int v) {
        bottomNarBarBackgroundColor = v;
    }
}
