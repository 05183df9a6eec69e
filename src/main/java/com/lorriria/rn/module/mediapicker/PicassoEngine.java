package com.lorriria.rn.module.mediapicker;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.lorriria.modolibrary.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Image loader handed to the picture selector library when no other engine is set, through
 * Picasso. Its Picasso instance also handles video:// uris (VideoRequestHandler), so videos show
 * a thumbnail.
 */
public class PicassoEngine implements ImageEngine {

    private static PicassoEngine instance;
    private Picasso picasso;

    private PicassoEngine() {
    }

    public static PicassoEngine createPicassoEngine() {
        if (null == instance) {
            synchronized (PicassoEngine.class) {
                if (null == instance) {
                    instance = new PicassoEngine();
                }
            }
        }
        return instance;
    }

    private synchronized Picasso picasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(new VideoRequestHandler())
                    .build();
        }
        return picasso;
    }

    /**
     * Paths of local files load as files, and a path ending in a video extension loads its
     * thumbnail through the video scheme; anything else (http, content://) loads as a uri.
     */
    private RequestCreator load(Context context, String url) {
        Uri uri = Uri.parse(url);
        RequestCreator creator;
        if (uri.getScheme() == null) {
            creator = isVideo(url)
                    ? picasso(context).load(new VideoRequestHandler().SCHEME_VIDEO + ":" + url)
                    : picasso(context).load(new File(url));
        } else {
            creator = picasso(context).load(uri);
        }
        // Tagged with the context so pauseRequests/resumeRequests act on this context's loads.
        return creator.tag(context);
    }

    private static boolean isVideo(String path) {
        String lower = path.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv") || lower.endsWith(".webm");
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        load(context, url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        load(context, url).resize(maxWidth, maxHeight).centerInside().onlyScaleDown().into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        load(context, url).resize(180, 180).centerCrop().placeholder(R.drawable.picker_placeholder).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        load(context, url).resize(150, 150).centerCrop().placeholder(R.drawable.picker_placeholder).into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        picasso(context).pauseTag(context);
    }

    @Override
    public void resumeRequests(Context context) {
        picasso(context).resumeTag(context);
    }
}
