// Stand-in for the TapTap share SDK (com.taptap.sdk.share), not served by the registry. Plain: the
// built share is recorded (lastShared) and answers 0 when the TapTap app is installed, -1 when not.
package com.taptap.sdk.share;

import android.app.Activity;
import android.net.Uri;

import com.taptap.sdk.share.utils.TapTapShareUtil;

import java.util.ArrayList;
import java.util.List;

public class TapTapShareBuilder {
    public static TapTapShareBuilder lastShared;

    public String title;
    public String contents;
    public String hashtagIds;
    public String groupLabelId;
    public String failUrl;
    public final List<Uri> footerImageUrls = new ArrayList<>();

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        this.hashtagIds = hashtagIds;
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        this.groupLabelId = groupLabelId;
        return this;
    }

    public TapTapShareBuilder addFailUrl(String failUrl) {
        this.failUrl = failUrl;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(List<Uri> uris) {
        if (uris != null) footerImageUrls.addAll(uris);
        return this;
    }

    public TapTapShareBuilder build() {
        return this;
    }

    public int share(Activity activity) {
        if (!TapTapShareUtil.checkTapTapInstall(activity)) return -1;
        lastShared = this;
        return 0;
    }
}
