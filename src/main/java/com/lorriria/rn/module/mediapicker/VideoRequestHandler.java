/*
 * Lets Picasso load URIs with the scheme "video" by taking the URI path as a file and building a
 * mini-kind video thumbnail from it.
 */
package com.lorriria.rn.module.mediapicker;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class VideoRequestHandler extends RequestHandler {
  public String SCHEME_VIDEO = "video";

  @Override
  public boolean canHandleRequest(Request data) {
    String scheme = data.uri.getScheme();
    return (SCHEME_VIDEO.equals(scheme));
  }

  @Override
  public Result load(Request request, int networkPolicy) throws IOException {
    String path = request.uri.getPath();
    if(!TextUtils.isEmpty(path)) {
      Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
      return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
    return null;
  }
}
