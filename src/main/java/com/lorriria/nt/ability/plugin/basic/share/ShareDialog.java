/*
 * Title-less dialog, full width and anchored to the bottom, that lays out share options in a
 * four-column grid above a cancel button. Options and the share listener are added through chained
 * calls. The options live in a list shared with ShareAdapter, which is built only in onCreate, so
 * earlier additions appear when it is built and later ones refresh it. Tapping an option reports
 * it to the listener and then dismisses the dialog.
 */
package com.lorriria.nt.ability.plugin.basic.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriria.modolibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框，底部弹出的分享选项网格
 */
public class ShareDialog extends Dialog {

    private RecyclerView rvShareOptions;
    private Button btnCancel;
    private ShareAdapter adapter;
    private OnShareListener onShareListener;
    private Context context;
    /**
     * The same list object is handed to ShareAdapter, so edits here are what the grid shows.
     */
    private List<ShareOption> shareOptions;

    public ShareDialog(Context context) {
        super(context);
        this.context = context;
        this.shareOptions = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);

        Window window = getWindow();
        if (window != null) {
            // A transparent background replaces the default dialog frame, and MATCH_PARENT width
            // with BOTTOM gravity stretches the dialog across the bottom of the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }

        // Order matters: initListener uses the adapter built in initData, and initData needs the
        // RecyclerView found in initView.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        rvShareOptions = findViewById(R.id.rv_share_options);
        btnCancel = findViewById(R.id.btn_cancel);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        rvShareOptions.setLayoutManager(layoutManager);
    }

    private void initData() {
        adapter = new ShareAdapter(context, shareOptions);
        rvShareOptions.setAdapter(adapter);
    }

    private void initListener() {
        btnCancel.setOnClickListener(v -> dismiss());

        // The option is reported before dismiss, so the listener runs while the dialog is still
        // showing.
        adapter.setOnItemClickListener((position, option) -> {
            if (onShareListener != null) {
                onShareListener.onShare(option);
            }
            dismiss();
        });
    }

    /**
     * Null options are ignored, and the adapter is notified only once onCreate has built it.
     */
    public ShareDialog addShareOption(ShareOption shareOption) {
        if (shareOption != null) {
            shareOptions.add(shareOption);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return this;
    }

    /**
     * Null or empty lists are ignored, and duplicates are not filtered out.
     */
    public ShareDialog addShareOptions(List<ShareOption> options) {
        if (options != null && !options.isEmpty()) {
            shareOptions.addAll(options);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return this;
    }

    /**
     * 设置分享回调
     *
     * @param listener 回调监听器
     * @return ShareDialog 链式调用
     */
    public ShareDialog setOnShareListener(OnShareListener listener) {
        this.onShareListener = listener;
        return this;
    }

    public interface OnShareListener {
        void onShare(ShareOption option);
    }

}
