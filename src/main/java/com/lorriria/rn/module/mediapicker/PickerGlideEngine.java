/*
 * Supplies the picker library's ImageEngine with Glide-backed loaders, handing out one shared
 * instance through createGlideEngine. Each load method builds a Glide request from the given
 * context and URL and delivers the result into the given ImageView. Album covers are decoded as
 * bitmaps with rounded corners, grid cells as 150 by 150 crops, and pauseRequests and
 * resumeRequests act on the Glide request manager for that context.
 */
package com.lorriria.rn.module.mediapicker;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.luck.picture.lib.engine.ImageEngine;
import com.lorriria.modolibrary.R;

public class PickerGlideEngine implements ImageEngine {

  private static PickerGlideEngine instance;

  private PickerGlideEngine() {
  }

  /**
   * Creates the instance lazily; the second null check inside the class lock stops two threads
   * that both saw null from each building one.
   */
  public static PickerGlideEngine createGlideEngine() {
    if (null == instance) {
      synchronized (PickerGlideEngine.class) {
        if (null == instance) {
          instance = new PickerGlideEngine();
        }
      }
    }
    return instance;
  }

  @Override
  public void loadImage(Context context, String url, ImageView imageView) {
    Glide.with(context)
      .load(url)
      .into(imageView);
  }

  @Override
  public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
    Glide.with(context)
      .load(url)
      .override(maxWidth, maxHeight)
      .into(imageView);
  }

  @Override
  public void loadAlbumCover(Context context, String url, ImageView imageView) {
    Glide.with(context)
      .asBitmap()
      .load(url)
      .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
      .skipMemoryCache(false)
      .dontAnimate()
      .centerCrop()
      .transform(new RoundedCorners(8))
      .placeholder(R.drawable.picker_placeholder)
      .thumbnail(1f)
      .into(imageView);
  }

  @Override
  public void loadGridImage(Context context, String url, ImageView imageView) {
    Glide.with(context)
      .load(url)
      .frame(0L)
      .override(150, 150)
      .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
      .skipMemoryCache(false)
      .transition(DrawableTransitionOptions.withCrossFade())
      .centerCrop()
      .placeholder(R.drawable.picker_placeholder)
      .thumbnail(1f)
      .into(imageView);
  }

  @Override
  public void pauseRequests(Context context) {
    Glide.with(context).pauseRequests();
  }

  @Override
  public void resumeRequests(Context context) {
    Glide.with(context).resumeRequests();
  }
}
