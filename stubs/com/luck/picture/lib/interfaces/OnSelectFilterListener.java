// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: answers true for a medium that may not be picked.
package com.luck.picture.lib.interfaces;

import com.luck.picture.lib.entity.LocalMedia;

public interface OnSelectFilterListener {
    boolean onSelectFilter(LocalMedia media);
}
