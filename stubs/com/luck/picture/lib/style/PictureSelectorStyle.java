// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: the picker's look.
package com.luck.picture.lib.style;

public class PictureSelectorStyle {
    public SelectMainStyle selectMainStyle = new SelectMainStyle();
    public TitleBarStyle titleBarStyle = new TitleBarStyle();
    public BottomNavBarStyle bottomBarStyle = new BottomNavBarStyle();

    public void setSelectMainStyle(SelectMainStyle style) {
        selectMainStyle = style;
    }

    public void setTitleBarStyle(TitleBarStyle style) {
        titleBarStyle = style;
    }

    public void setBottomBarStyle(BottomNavBarStyle style) {
        bottomBarStyle = style;
    }
}
