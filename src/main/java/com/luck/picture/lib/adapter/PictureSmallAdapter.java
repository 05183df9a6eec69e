/*
 * Adapter for a strip of square image thumbnails over a list of media items, using the selector
 * configuration current when the adapter is created. setData must be called before the list lays
 * out, because the item count and binding read the list without a null check. setCurIndex gives
 * one position a frame background and rebinds every row. Clicks go to an optional listener with
 * the holder's current position, and images load through the configured image engine, with nothing
 * loaded when no engine is set.
 */
package com.luck.picture.lib.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.R;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PictureSmallAdapter extends RecyclerView.Adapter<PictureSmallAdapter.SmallViewHolder> {

    private final SelectorConfig selectorConfig;
    private onRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private List<LocalMedia> data;
    /**
     * Position that gets the frame. It defaults to 0, so the first item is framed until this is
     * set.
     */
    private int curIndex;

    public PictureSmallAdapter() {
        selectorConfig = SelectorProviders.getInstance().getSelectorConfig();
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(onRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public void setData(ArrayList<LocalMedia> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public SmallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // Each cell is 85dp square with 2dp padding on every side, converted to pixels for the
        // device density.
        int width = DensityUtil.dip2px(parent.getContext(), 85f);
        int padding = DensityUtil.dip2px(parent.getContext(), 2f);
        view.setLayoutParams(new FrameLayout.LayoutParams(width, width));
        view.setPadding(padding, padding, padding, padding);
        return new SmallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SmallViewHolder holder, int position) {
        LocalMedia localMedia = data.get(position);
        holder.imageView.setOnClickListener(v -> {
            if (onRecyclerViewItemClickListener != null) {
                // Reads the position when the click happens, not the one captured at bind time, so
                // it stays correct after items move.
                onRecyclerViewItemClickListener.onItemClick(holder.imageView, holder.getAbsoluteAdapterPosition());
            }
        });
        if (position == curIndex) {
            holder.imageView.setBackground(holder.imageView.getResources().getDrawable(R.drawable.ps_preview_gallery_frame));
        } else {
            holder.imageView.setBackground(null);
        }
        // Asks for a 100 by 100 load; because loadImage is only called from here, its -1 by -1
        // branch is never reached.
        loadImage(localMedia, holder.imageView, 100, 100);
    }

    private void loadImage(LocalMedia media, ImageView imageView, int width, int height) {
        if (selectorConfig.imageEngine != null) {
            String currentPath = media.getAvailablePath();
            if (width == -1 && height == -1) {
                selectorConfig.imageEngine.loadImage(imageView.getContext(), currentPath, imageView);
            } else {
                selectorConfig.imageEngine.loadImage(imageView.getContext(), imageView, currentPath, width, height);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class SmallViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public SmallViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    public interface onRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }
}
