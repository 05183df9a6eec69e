/*
 * RecyclerView adapter that shows each ShareOption as a cell with an icon and a name and forwards
 * taps to an optional listener. The icon is loaded from the option's URL through Glide when that
 * URL is non-empty; otherwise it comes from the option's resource id. The list is held by
 * reference, so ShareDialog adds to that same list and then calls notifyDataSetChanged.
 */
package com.lorriria.nt.ability.plugin.basic.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorriria.modolibrary.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

    /**
     * Shared with the owner, not copied; a null list yields zero items.
     */
    private List<ShareOption> shareOptions;
    private OnItemClickListener onItemClickListener;
    private Context context;

    public ShareAdapter(Context context, List<ShareOption> shareOptions) {
        this.context = context;
        this.shareOptions = shareOptions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShareOption option = shareOptions.get(position);
        holder.tvShareName.setText(option.getName());
        // Glide is bound to the adapter's Context, and URL icons are center-cropped.
        if (!TextUtils.isEmpty(option.getIconUrl())) {
            Glide.with(context)
                    .load(option.getIconUrl())
                    .apply(new RequestOptions().centerCrop())
                    .into(holder.ivShareIcon);
        } else {
            holder.ivShareIcon.setImageResource(option.getIconResId());
        }

        // The lambda captures the position and option from bind time, and rebinding a recycled
        // view replaces it. The listener field is read at click time, so it may be set after
        // binding.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, option);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shareOptions == null ? 0 : shareOptions.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Looks up the icon and name views once per inflated item layout, so binding avoids repeated
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivShareIcon;
        TextView tvShareName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivShareIcon = itemView.findViewById(R.id.iv_share_icon);
            tvShareName = itemView.findViewById(R.id.tv_share_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ShareOption option);
    }
}
