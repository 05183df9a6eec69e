// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: the look of the title bar, kept as set.
package com.luck.picture.lib.style;

public class TitleBarStyle {
    public int titleBackgroundColor;
    public int previewTitleBackgroundColor;

    public void setTitleBackgroundColor(int v) {
        titleBackgroundColor = v;
    }

    public void setPreviewTitleBackgroundColor(int v) {
        previewTitleBackgroundColor = v;
    }
}
