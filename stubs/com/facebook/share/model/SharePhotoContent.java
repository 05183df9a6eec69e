// Stand-in for the Facebook share SDK (com.facebook.share.model), not served by the registry: shared
// photos.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the photos; the SDK's base ShareContent fields, such as contentUrl and hashtag, are
 * absent in this stub.
 */
public class SharePhotoContent extends ShareContent<SharePhotoContent, SharePhotoContent.Builder> {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        this.photos = new ArrayList<>(builder.photos);
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
