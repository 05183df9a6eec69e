// Stand-in for uCrop (com.yalantis.ucrop), not served by the registry: the crop frame; cropType is the
// kind of frame the next crop uses ("fixedRatio" or "free").
package com.yalantis.ucrop.view;

public class OverlayView {
    public static String cropType;
}
