/*
 * Builds a full-screen Android loading screen. Its bottom section holds a progress bar, a
 * percentage label and a tip line, and one of nine style codes picked at construction decides the
 * layout and colors. The constructor checks the code and calls the matching init method to build
 * the bottom LinearLayout. It then starts a short automatic climb of the bar to 9% and attaches
 * the shared game title image if the static setupGameTitle and shouldShowGameTitle calls prepared
 * one beforehand. Callers then push real progress through setProgressAndTip, which refuses to move
 * the bar backwards, refreshes the style's own labels and restarts an optional 10-second stall
 * watch registered with addListenProgress. Background setters, show/hide, bar replacement and
 * release adjust the view afterwards, and ensureStatusBarStable is a standalone helper that runs a
 * task once the status bar has settled.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorriria.modolibrary.R;
import com.lorriria.util.LangUtils;
import com.lorriria.util.PhoneUtil;
import com.lorriria.view.widget.BorderTextView;
import com.lorriria.view.widget.KbfsStyleTextView;
import com.lorriria.view.widget.SeekBarCustom;
import com.lorriria.view.widget.StrokeTextView;
import com.lorriria.view.widget.StyleTextView;

/**
 * 自定义Loading view
 */
public class LoadingView extends FrameLayout {
    /**
     * These nine codes, 100 through 108, are the only values isValidStyle accepts. The same code
     * picks both the init method in doInit and the branch in updateProgressViews, so a new style
     * has to be added to all three switches.
     */
    public static final int DEFAULT_STYLE = 100; // 默认样式
    public static final int FZLJ_STYLE = 101; // FZLJ loading界面样式
    public static final int WDHYSJ_STYLE = 102; // WDHYSJ loading界面样式
    public static final int HZW_STYLE = 103; // HZW loading界面样式
    public static final int HSJX_STYLE = 104; // 皇上吉祥 loading界面样式
    public static final int XTLQ_STYLE = 105; // 星途恋曲 loading界面样式
    public static final int FHZL_STYLE = 106; // 富豪之路 loading界面样式
    public static final int KBFS_STYLE = 107; // 狂暴法师 loading界面样式
    public static final int YSL_STYLE = 108; // 异兽录 loading界面样式

    private static final String TAG = "LoadingView";
    /**
     * Monitor held by setProgressAndTip and updateTipOnly, so that within those two methods the
     * read of the bar's progress and the label updates happen as one step for concurrent callers.
     */
    private final Object progressLock = new Object();
    private View.OnClickListener onClickListener;
    /**
     * Target of the automatic climb that every init method starts, and the value that reset and
     * updateTipOnly fall back to.
     */
    private static final int INITIAL_PROGRESS = 9; // 初始进度值
    /**
     * Holds whichever bar the chosen style built; for FHZL_STYLE it is a SeekBarCustom, and
     * changeProgressBar can swap it later. Every progress read, the automatic climb and both
     * timeout checks go through this field.
     */
    private ProgressBar progressBar;
    private StrokeTextView topTipsStrokeTv;
    private ImageView cadpaText;
    private StrokeTextView textPercentTv;
    private TextView textProgress;
    private TextView textTip;
    private StrokeTextView tipsStrokeTv;
    /**
     * Only built for WDHYSJ_STYLE; changeHysjFont can change its size afterwards.
     */
    private BorderTextView hysjTextProgress;

    // 皇上吉祥 相关变量
    private TextView hsjxPercentTv;
    private TextView hsjxTipStrokeTv;

    private TextView hzwPercentTv;
    private TextView hzwTipStrokeTv;

    // 富豪之路 相关变量
    private TextView fhzlTipStrokeTv;

    // 星途恋曲 相关变量
    private TextView xtlqPercentTv;
    private TextView xtlqTipStrokeTv;

    // 狂暴法师 相关变量
    private KbfsStyleTextView textKbfsPercentTv;
    private TextView kfbsTipStrokeTv;

    // 异兽录 相关变量
    private TextView yslPercentTv;
    private TextView yslTipStrokeTv;

    /**
     * Bottom-anchored vertical container created by initCommonViews. Every style adds its bar
     * container and tip views here, and showProgress/hideProgress toggle it as a whole.
     */
    private LinearLayout linearLayout;
    /**
     * Static, so one title view is shared by all LoadingView instances; setupGameTitle replaces it
     * and addGameTitleIfNeeded moves it into whichever instance is built next.
     */
    private static LinearLayout gameTitleLayout; // 游戏标题视图
    private final Context context;

    /**
     * Fixed at construction; updateProgressViews switches on it to decide which style-specific
     * fields receive text.
     */
    private int loadingPGType; // loading界面样式，取值为上方的 *_STYLE 常量

    /**
     * Used only by the HZW style, where "ara" in any letter case turns the bar right-to-left, and
     * by the FHZL style to pick the localized loading caption.
     */
    private String userLang;

    // 添加标志，用于控制是否显示游戏标题
    private static boolean shouldShowGameTitle = false;

    /**
     * Pending stall check, kept so it can be removed before a new one is posted; handlerTimeOut is
     * created lazily on the main looper by the first method that needs it.
     */
    private Runnable runnableTimeOut;
    private Handler handlerTimeOut;
    /**
     * Length of the stall window in milliseconds; both addListenProgress and resetListenProgress
     * post their check with it.
     */
    private static final int DEFAULT_TIMEOUT = 10000;//默认超时时间10s
    private OnProgressTimeOutCallback onProgressTimeOutCallback;

    // 自动进度相关常量
    private static final int PROGRESS_INCREMENT_DELAY = 100; // 每次进度增加的延迟时间（毫秒）
    /**
     * Tip passed to startAutoProgressIncrement; each tick of autoProgressRunnable reads it so the
     * whole climb shows the same text.
     */
    private String autoProgressTip = "";

    /**
     * Delegates with fixed set to false, so no rating image is added, and with DEFAULT_STYLE.
     */
    public LoadingView(Context context, View.OnClickListener onClickListener, String userlang) {
        this(context, onClickListener, false, userlang);
    }

    /**
     * Uses DEFAULT_STYLE; fixed decides whether the optional rating image is added under the bar.
     */
    public LoadingView(Context context, View.OnClickListener onClickListener, boolean fixed, String userlang) {
        this(context, onClickListener, fixed, DEFAULT_STYLE, userlang);
    }

    /**
     * The style check throws IllegalArgumentException before any child view is created, e.g. 109
     * fails while 104 builds the HSJX layout. Instance field initializers, including
     * autoProgressRunnable, have already run by this point, so the init methods can post it.
     */
    public LoadingView(Context context, View.OnClickListener onClickListener, boolean fixed, int loadingPGType, String userlang) {
        super(context);
        this.context = context;
        // 检查style有效性
        if (!isValidStyle(loadingPGType)) {
            throw new IllegalArgumentException("Invalid loading style: " + loadingPGType);
        }
        this.onClickListener = onClickListener;
        this.loadingPGType = loadingPGType;
        this.userLang = userlang;
        doInit(fixed);
    }

    /**
     * Runs once, from the constructor. Only DEFAULT_STYLE, WDHYSJ_STYLE and FZLJ_STYLE use fixed
     * to add the rating image; HZW receives it but ignores it, and the other styles do not take
     * it. The switch needs no default because the constructor already rejected unknown codes.
     */
    private void doInit(boolean fixed) {
        switch (this.loadingPGType) {
            case HSJX_STYLE:
                initHsjxView();
                break;

            case HZW_STYLE:
                initHzwView(fixed);
                break;

            case FZLJ_STYLE:
                initFzljView(fixed);
                break;

            case FHZL_STYLE:
                initfhzlView();
                break;

            case WDHYSJ_STYLE:
                initWdhysjView(fixed);
                break;

            case DEFAULT_STYLE:
                initBghhView(fixed);
                break;

            case KBFS_STYLE:
                initKbfsView();
                break;

            case YSL_STYLE:
                initYslView();
                break;

            case XTLQ_STYLE:
                initXtlqView();
                break;

        }

        // Runs after the style layout, so the title is added as the last child and draws above the
        // bottom section and any background image inserted earlier.
        addGameTitleIfNeeded();
    }

    /**
     * The argument, in dp, becomes the container's bottom margin from the screen edge, e.g. 50f
     * for the default style and 10f for FZLJ. The container spans the full width and wraps its
     * height, so the style's rows decide how tall the section is. It must run before the other
     * init helpers, which all add to linearLayout.
     */
    private void initCommonViews(float topMargin) {
        this.linearLayout = new LinearLayout(getContext());
        this.linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = PhoneUtil.dip2px(getContext(), topMargin);
        addView(this.linearLayout, layoutParams);
    }

    /**
     * Looks the image up by name at runtime, so the app may or may not supply it; a zero
     * identifier means no such resource, and nothing is added. The image goes at the end of
     * linearLayout, below everything the style has already added.
     */
    private void addCadpaText() {
        // 使用 getIdentifier() 获取资源 ID
        int resId = getContext().getResources().getIdentifier("mipmap_text_cadpa", "mipmap", getContext().getPackageName());// 自定义图片名
        if (resId == 0) return; // 资源不存在则跳过

        // 创建并添加图片
        this.cadpaText = new ImageView(getContext());
        this.cadpaText.setImageResource(resId); //  直接设置图片资源
        this.cadpaText.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // 将图片添加到布局中
        FrameLayout.LayoutParams ivLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(this.cadpaText, ivLayoutParams);
    }

    /**
     * Needs both shouldShowGameTitle(true) and an earlier successful setupGameTitle; otherwise it
     * returns without touching the layout. The cast means the constructor's context must be an
     * Activity whenever a title is shown, or a ClassCastException is thrown.
     */
    private void addGameTitleIfNeeded() {
        if (!shouldShowGameTitle || gameTitleLayout == null) return;

        // 计算宽高
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The title area takes 40% of the current display height, pinned to the top, e.g. 2400 px
        // gives 960 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (displayMetrics.heightPixels * 0.4)
        );
        // A view can have only one parent. The shared title layout is detached from any earlier
        // LoadingView before this one adds it.
        layoutParams.gravity = Gravity.TOP;
        ViewParent titleParent = gameTitleLayout.getParent();
        if (titleParent instanceof ViewGroup) {
            ((ViewGroup) titleParent).removeView(gameTitleLayout);
        }
        // 预留的缺口位置
        addView(gameTitleLayout, layoutParams);
    }

    /**
     * Layout for DEFAULT_STYLE: a bar inset 20dp on each side and 20dp below the row above, the
     * percent label overlaid at its center, then a full-width tip line underneath.
     */
    private void initBghhView(boolean fixed) {
        // 填充底部进度条
        initCommonViews(50f);

        // 创建Progress 容器
        FrameLayout progressBarContainer = createProgressBarContainer(20, 20);
        progressBarContainer.addView(progressBar = createProgressBar(R.drawable.plugin_loading_pb),
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // 创建进度文本
        textProgress = createProgressTextView();
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        // Added after the bar inside the same FrameLayout, so the label draws on top of the bar.
        progressBarContainer.addView(textProgress, textParams);

        // 创建提示文本
        linearLayout.addView(
            textTip = createTipTextView(),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        );

        // 启动自动进度增加
        startAutoProgressIncrement("");

        if (fixed) {
            addCadpaText();
        }
    }

    /**
     * Layout for WDHYSJ_STYLE. The geometry matches the default style, but the percent label is a
     * BorderTextView that starts at "0%".
     */
    private void initWdhysjView(boolean fixed) {
        initCommonViews(50f);

        FrameLayout progressBarView = createProgressBarContainer(20, 20);
        progressBarView.addView(progressBar = createProgressBar(R.drawable.plugin_loading_pb),
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        progressBarView.addView(hysjTextProgress = createBorderProgressTextView(),
            createCenterLayoutParams());

        //进度条下方的文本
        textTip = createTipTextView();
        // Only an area value of "2" shrinks the tip to 10sp; any other value keeps the default
        // size.
        String area = context != null ? context.getResources().getString(R.string.area) : "1";
        if("2".equals(area)){  // 区域为 "2" 时使用较小字号
            if(textTip != null){
                textTip.setTextSize(10f);
            }
        }
        linearLayout.addView(
            textTip,
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 启动自动进度增加
        startAutoProgressIncrement("");

        if (fixed) {
            addCadpaText();
        }
    }

    /**
     * Layout for FZLJ_STYLE: an outlined top caption, a bar inset 30dp with a 5dp top gap, an
     * outlined percent label over the bar and an outlined tip below.
     */
    private void initFzljView(boolean fixed) {
        // 填充底部进度条样式
        initCommonViews(10f);
        this.topTipsStrokeTv = createStrokeTextView(15, R.color.plugin_pb_top_tiptv_color);
        linearLayout.addView(this.topTipsStrokeTv, createCenterLayoutParams());
        // 直接从资源文件读取tip文本
        try {
            // getString throws Resources.NotFoundException rather than returning null, hence the
            // catch; an empty string leaves the caption blank.
            String tipFromRes = getContext().getResources().getString(R.string.plugin_tip_loading_top);
            if (!tipFromRes.isEmpty()) {
                topTipsStrokeTv.setText(tipFromRes);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "initFzljView: ", e);
        }

        // 创建progress容器
        FrameLayout progressBarContainer = createProgressBarContainer(30, 5);
        // 创建进度条，优先使用drawable资源 loading_progress_pb，不存在时使用默认样式
        int progressBgResID = getContext().getResources().getIdentifier("loading_progress_pb", "drawable", getContext().getPackageName());
        // A drawable named loading_progress_pb replaces the bundled bar look when present; a zero
        // id means it is absent, so the library default is used. Here the bar fills the
        // container's height as well as its width.
        progressBarContainer.addView(progressBar = createProgressBar(progressBgResID != 0 ? progressBgResID : R.drawable.plugin_loading_pb),
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // 添加进度百分比文本,文本描边
        this.textPercentTv = createStrokeTextView(13, R.color.plugin_modo_white);
        FrameLayout.LayoutParams params = createCenterLayoutParams();
        // setMargins takes pixels, not dp, so these 5-pixel side gaps stay the same pixel size on
        // every screen density, unlike the dp-based margins elsewhere.
        params.setMargins(5, 0, 5, 0);
        progressBarContainer.addView(textPercentTv, params);

        tipsStrokeTv = createStrokeTextView(12, R.color.plugin_pb_tiptv_color);
        FrameLayout.LayoutParams params2 = createCenterLayoutParams();
        params2.setMargins(0, 10, 0, 0);
        linearLayout.addView(tipsStrokeTv,params2);

        // 启动自动进度增加
        String tempTip = "";
        try {
            // If the summary string is missing, the tip stays empty; this text is shown under the
            // bar during the automatic climb to 9%.
            tempTip = getContext().getResources().getString(R.string.plugin_tip_loading_summary);
        } catch (Resources.NotFoundException e) {
            // 资源不存在，使用空字符串
        }
        startAutoProgressIncrement(tempTip);

        if (fixed) {
            addCadpaText();
        }
    }

    /**
     * Layout for HZW_STYLE. The bar has a fixed 25dp height and 25dp side margins inside a
     * container already inset 20dp, so it ends 45dp from each screen edge.
     */
    private void initHzwView(boolean fixed) {
        Log.i(TAG, "userlan--> " + userLang);

        // 填充底部进度条样式
        initCommonViews(60f);

        // 创建progress容器
        FrameLayout progressBarContainer = createProgressBarContainer(20, 20);
        // 创建进度条，优先使用drawable资源 loading_progress_pb，不存在时使用默认样式
        int progressBgResID = getContext().getResources().getIdentifier("loading_progress_pb", "drawable", getContext().getPackageName());
        progressBar = createProgressBar(progressBgResID != 0 ? progressBgResID : R.drawable.plugin_loading_pb);
        // Only the bar's layout and text direction are switched to right-to-left; the percent and
        // tip labels keep their default direction.
        if ("ara".equalsIgnoreCase(userLang)) {
            progressBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            progressBar.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        // 进度条高度25dp
        int progressBarHeight = dp2px(getContext(), 25);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, progressBarHeight
        );
        progressParams.gravity = Gravity.CENTER;
        // 左右各增加25dp
        progressParams.leftMargin = dp2px(getContext(), 25);
        progressParams.rightMargin = dp2px(getContext(), 25);
        progressBarContainer.addView(progressBar, progressParams);

        // 添加进度百分比文本
        this.hzwPercentTv = createTextView(10, R.color.plugin_ps_hzw_color);
        // The label fills the container's height and centers itself, so it sits over the middle of
        // the bar; createTextView fixes it at exactly two lines.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT); // 宽度包裹内容，高度填充父容器
        params.setMargins(5, 5, 5, 0); // 保留上下左右边距
        params.gravity = Gravity.CENTER; // 设置居中对齐
        progressBarContainer.addView(hzwPercentTv, params);

        hzwTipStrokeTv = createTextView(12, R.color.plugin_ps_hzw_color);
        FrameLayout.LayoutParams params2 = createCenterLayoutParams();
        params2.setMargins(0, 10, 0, 0);
        linearLayout.addView(hzwTipStrokeTv,params2);

        // 启动自动进度增加
        String tempTip = "";
        try {
            tempTip = getContext().getResources().getString(R.string.plugin_tip_loading_summary);
        } catch (Resources.NotFoundException e) {
            // 资源不存在，使用空字符串
        }
        startAutoProgressIncrement(tempTip);
    }

    /**
     * Layout for HSJX_STYLE: a 20dp-high bar centered in a container inset 20dp, the percent label
     * over it and a two-line tip below, with no rating image.
     */
    private void initHsjxView() {
        Log.i(TAG, "皇上吉祥样式");
        // 填充底部进度条样式
        initCommonViews(60f);

        // 创建progress容器
        FrameLayout progressBarContainer = createProgressBarContainer(20, 20);
        // 创建进度条，优先使用drawable资源 loading_progress_pb，不存在时使用默认样式
        int progressBgResID = getContext().getResources().getIdentifier("loading_progress_pb", "drawable", getContext().getPackageName());
        progressBar = createProgressBar(progressBgResID != 0 ? progressBgResID : R.drawable.plugin_loading_pb);

        // 进度条高度20dp
        int progressBarHeight = PhoneUtil.dip2px(getContext(), 20);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, progressBarHeight
        );
        progressParams.gravity = Gravity.CENTER;
        progressBarContainer.addView(progressBar, progressParams);

        // 添加进度百分比文本
        this.hsjxPercentTv = createTextView(10, R.color.plugin_ps_hsjx_color);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT); // 宽度包裹内容，高度填充父容器
        // Pixel values, not dp, like the other setMargins calls in these layouts.
        params.setMargins(5, 5, 5, 3); // 保留上下左右边距
        params.gravity = Gravity.CENTER; // 设置居中对齐
        progressBarContainer.addView(hsjxPercentTv, params);

        hsjxTipStrokeTv = createTextView(12, R.color.plugin_ps_color_33);
        FrameLayout.LayoutParams params2 = createCenterLayoutParams();
        params2.setMargins(0, 10, 0, 0);
        linearLayout.addView(hsjxTipStrokeTv,params2);

        // 启动自动进度增加
        String tempTip = "";
        try {
            tempTip = getContext().getResources().getString(R.string.plugin_tip_loading_summary);
        } catch (Resources.NotFoundException e) {
            // 资源不存在，使用空字符串
        }
        startAutoProgressIncrement(tempTip);
    }

    /**
     * Layout for XTLQ_STYLE: a thinner 13dp bar in a container inset 40dp on each side with a 40dp
     * top gap.
     */
    private void initXtlqView() {
        Log.i(TAG, "星途恋曲样式");
        // 填充底部进度条样式
        initCommonViews(60f);

        // 创建progress容器
        FrameLayout progressBarContainer = createProgressBarContainer(40, 40);
        // 创建进度条，优先使用drawable资源 loading_progress_pb，不存在时使用默认样式
        int progressBgResID = getContext().getResources().getIdentifier("loading_progress_pb", "drawable", getContext().getPackageName());
        progressBar = createProgressBar(progressBgResID != 0 ? progressBgResID : R.drawable.plugin_loading_pb);

        // 进度条高度13dp
        int progressBarHeight = PhoneUtil.dip2px(getContext(), 13);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, progressBarHeight
        );
        progressParams.gravity = Gravity.CENTER;
        progressBarContainer.addView(progressBar, progressParams);

        // 添加进度百分比文本
        this.xtlqPercentTv = createTextView(10, R.color.plugin_ps_xtlq_color);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT); // 宽度包裹内容，高度填充父容器
        params.setMargins(5, 5, 5, 3); // 保留上下左右边距
        params.gravity = Gravity.CENTER; // 设置居中对齐
        progressBarContainer.addView(xtlqPercentTv, params); // 将TextView放入FrameLayout

        xtlqTipStrokeTv = createTextView(12, R.color.plugin_ps_xtlq_color);
        FrameLayout.LayoutParams params2 = createCenterLayoutParams();
        params2.setMargins(0, 10, 0, 0);
        linearLayout.addView(xtlqTipStrokeTv,params2);

        // 启动自动进度增加
        String tempTip = "";
        try {
            tempTip = getContext().getResources().getString(R.string.plugin_tip_loading_summary);
        } catch (Resources.NotFoundException e) {
            // 资源不存在，使用空字符串
        }
        startAutoProgressIncrement(tempTip);
    }

    /**
     * Layout for FHZL_STYLE. It is the only style whose bar is a SeekBarCustom with a thumb, and
     * the only one without a percent label; a caption sits between the bar and the tip.
     */
    private void initfhzlView() {
        Log.i(TAG, "富豪之路样式");
        // 填充底部进度条样式
        initCommonViews(60f);

        // 创建progress容器
        FrameLayout progressBarContainer = createProgressBarContainer(25, 25);
        // 使用自定义SeekBar作为进度条
        SeekBarCustom seekBarCustom = new SeekBarCustom(getContext());

        // 进度条高度30dp
        int progressBarHeight = PhoneUtil.dip2px(getContext(), 30);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, progressBarHeight
        );
        progressParams.gravity = Gravity.CENTER;
        seekBarCustom.setMax(100);
        // Starts at 1, not 0, so the automatic climb runs from 1 to 9 in eight ticks.
        seekBarCustom.setProgress(1);
        int thumbPaddingLeft = PhoneUtil.dip2px(getContext(), 10);
        seekBarCustom.setThumbOffset(thumbPaddingLeft);
        seekBarCustom.setSplitTrack(false);
        int paddingLeft = PhoneUtil.dip2px(getContext(), 0);
        int paddingRight = PhoneUtil.dip2px(getContext(), 12);
        int paddingTop = PhoneUtil.dip2px(getContext(), 5);
        int paddingBottom = PhoneUtil.dip2px(getContext(), 12);
        // setPaddingRelative treats the first value as start and the third as end, so under a
        // right-to-left layout the 12dp side gap moves to the left.
        seekBarCustom.setPaddingRelative(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // 设置新的 thumb
        int thumbResId = getContext().getResources().getIdentifier(
            "ab_sb_thumb", "drawable", getContext().getPackageName());
        // The thumb and track drawables are optional resources looked up by name; when one is
        // missing, the SeekBar keeps its default for that part.
        if (thumbResId != 0) {
            seekBarCustom.setThumb(ContextCompat.getDrawable(getContext(), thumbResId));
        }
        int progressResId = getContext().getResources().getIdentifier(
            "ab_progressbar_diy", "drawable", getContext().getPackageName());
        if (progressResId != 0) {
            seekBarCustom.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressResId));
        }
        progressBarContainer.addView(seekBarCustom, progressParams);

        // Stored as the shared bar, so setProgressAndTip, the automatic climb and the timeout
        // checks read and write the seek bar like any other style's bar.
        progressBar = seekBarCustom;

        // 动态创建一个 TextView 用于 "加载中"
        StyleTextView loadingTextView = new StyleTextView(getContext());
        loadingTextView.setTextSize(18);
        loadingTextView.setTextColor(getContext().getResources().getColor(R.color.plugin_ps_fhzl_color));
        // The caption text comes from LangUtils, given the stored userLang and
        // R.string.ab_loading.
        loadingTextView.setText(LangUtils.getLangGameName(getContext(),userLang, R.string.ab_loading)); // 设置文字

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.addView(loadingTextView, layoutParams);

        // This tip is the only view updateProgressViews refreshes for FHZL, since the style has no
        // percent label.
        fhzlTipStrokeTv = createTextView(12, R.color.plugin_ps_fhzl_color);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        linearLayout.addView(fhzlTipStrokeTv,params2);

        // 启动自动进度增加
        String tempTip = "";
        try {
            tempTip = getContext().getResources().getString(R.string.plugin_tip_loading_summary);
        } catch (Resources.NotFoundException e) {
            // 资源不存在，使用空字符串
        }
        startAutoProgressIncrement(tempTip);
    }

    /**
     * Layout for KBFS_STYLE, using KbfsStyleTextView for both the percent label and the tip, with
     * the tip set 30 pixels below the bar.
     */
    private void initKbfsView() {
        Log.i(TAG, "狂暴法师样式");
        // 填充底部进度条样式
        initCommonViews(60f);

        // 创建progress容器
        FrameLayout progressBarContainer = createProgressBarContainer(30, 5);
        // 创建进度条，优先使用drawable资源 loading_progress_pb，不存在时使用默认样式
        int progressBgResID = getContext().getResources().getIdentifier("loading_progress_pb", "drawable", getContext().getPackageName());
        progressBar = createProgressBar(progressBgResID != 0 ? progressBgResID : R.drawable.plugin_loading_pb);

        // 进度条高度20dp
        int progressBarHeight = PhoneUtil.dip2px(getContext(), 20);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, progressBarHeight
        );
        progressParams.gravity = Gravity.CENTER;
        progressBarContainer.addView(progressBar, progressParams);

        // 添加进度百分比文本
        this.textKbfsPercentTv = createKbfsStrokeTextView(13, R.color.plugin_modo_white);
        FrameLayout.LayoutParams params = createCenterLayoutParams();
        params.setMargins(5, 0, 5, 0);
        progressBarContainer.addView(textKbfsPercentTv, params);

        kfbsTipStrokeTv = createKbfsStrokeTextView(14, R.color.plugin_modo_white);
        FrameLayout.LayoutParams params2 = createCenterLayoutParams();
        params2.setMargins(0, 30, 0, 0);
        linearLayout.addView(kfbsTipStrokeTv,params2);

        // 启动自动进度增加
        String tempTip = "";
        try {
            tempTip = getContext().getResources().getString(R.string.plugin_tip_loading_summary);
        } catch (Resources.NotFoundException e) {
            // 资源不存在，使用空字符串
        }
        startAutoProgressIncrement(tempTip);
    }

    /**
     * Layout for YSL_STYLE. The geometry matches XTLQ and the percent label reuses XTLQ's color,
     * while the tip is white.
     */
    private void initYslView() {
        Log.i(TAG, "异兽录样式");
        // 填充底部进度条样式
        initCommonViews(60f);

        // 创建progress容器
        FrameLayout progressBarContainer = createProgressBarContainer(40, 40);
        // 创建进度条，优先使用drawable资源 loading_progress_pb，不存在时使用默认样式
        int progressBgResID = getContext().getResources().getIdentifier("loading_progress_pb", "drawable", getContext().getPackageName());
        progressBar = createProgressBar(progressBgResID != 0 ? progressBgResID : R.drawable.plugin_loading_pb);

        // 进度条高度13dp
        int progressBarHeight = PhoneUtil.dip2px(getContext(), 13);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, progressBarHeight
        );
        progressParams.gravity = Gravity.CENTER;
        progressBarContainer.addView(progressBar, progressParams);

        // 添加进度百分比文本
        this.yslPercentTv = createTextView(10, R.color.plugin_ps_xtlq_color);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT); // 宽度包裹内容，高度填充父容器
        params.setMargins(5, 5, 5, 3); // 保留上下左右边距
        params.gravity = Gravity.CENTER; // 设置居中对齐
        progressBarContainer.addView(yslPercentTv, params);

        yslTipStrokeTv = createTextView(12, R.color.plugin_modo_white);
        FrameLayout.LayoutParams params2 = createCenterLayoutParams();
        params2.setMargins(0, 10, 0, 0);
        linearLayout.addView(yslTipStrokeTv,params2);

        // 启动自动进度增加
        String tempTip = "";
        try {
            tempTip = getContext().getResources().getString(R.string.plugin_tip_loading_summary);
        } catch (Resources.NotFoundException e) {
            // 资源不存在，使用空字符串
        }
        startAutoProgressIncrement(tempTip);
    }

    /**
     * widthDp becomes both the left and the right margin, so 20 narrows the container by 40dp in
     * total. The container is appended to linearLayout at once and returned for the caller to
     * fill.
     */
    private FrameLayout createProgressBarContainer(int widthDp, int topMarginDp) {
        FrameLayout container = new FrameLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = PhoneUtil.dip2px(getContext(), topMarginDp);
        params.leftMargin = PhoneUtil.dip2px(getContext(), widthDp);
        params.rightMargin = PhoneUtil.dip2px(getContext(), widthDp);
        linearLayout.addView(container, params);
        return container;
    }

    // 创建进度条
    private ProgressBar createProgressBar(int resId) {
        // The horizontal style attribute makes this a determinate bar whose maximum stays at the
        // framework default of 100; the default ProgressBar style is the indeterminate spinner.
        ProgressBar pb = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        pb.setProgressDrawable(ContextCompat.getDrawable(getContext(), resId));
        // Starting at 0 lets the automatic climb count 1 through 9.
        pb.setProgress(0);
        return pb;
    }

    // 创建进度文本视图
    private TextView createProgressTextView() {
        TextView tv = new TextView(getContext());
        tv.setTextColor(getContext().getResources().getColor(R.color.plugin_modo_white));
        tv.setTextSize(10f);
        return tv;
    }

    // 通过此方法设置字体样式和显示不同的字体颜色
    private BorderTextView createBorderProgressTextView() {
        BorderTextView borderTextView = new BorderTextView(getContext());
        borderTextView.setTextColor(getContext().getResources().getColor(R.color.plugin_modo_white));
        borderTextView.setGravity(Gravity.CENTER);
        // The outline and shadow colors are fixed values, independent of any color resource.
        borderTextView.setBorderColor(Color.parseColor("#128800"));
        borderTextView.setBorderWidth(1f);
        borderTextView.setShadow(1f,1f,1f, Color.parseColor("#77000000"));
        borderTextView.setTextSize(10f);
        borderTextView.setText("0%");
        borderTextView.setTypeface(null, Typeface.BOLD);
        return borderTextView;
    }

    // 创建底部tip创建
    private TextView createTipTextView() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getContext().getResources().getColor(R.color.plugin_modo_white));
        return tv;
    }

    // 创建底部Stroketip
    private StrokeTextView createStrokeTextView(int sp_size, int color_id) {
        StrokeTextView tv = new StrokeTextView(getContext());
        tv.setTextColor(getContext().getResources().getColor(color_id));
        tv.setTextSize(sp_size);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    // 创建底部KbfsStrokeTextView
    private KbfsStyleTextView createKbfsStrokeTextView(int sp_size, int color_id) {
        KbfsStyleTextView tv = new KbfsStyleTextView(getContext());
        tv.setTextColor(getContext().getResources().getColor(color_id));
        tv.setTextSize(sp_size);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    // 创建Textview
    private TextView createTextView(int sp_size, int color_id) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(getContext().getResources().getColor(color_id));
        tv.setTextSize(sp_size);
        // With both the minimum and maximum set to 2, two lines are reserved even for a short tip,
        // so the layout does not jump when the text changes; longer text ends in an ellipsis.
        tv.setMinLines(2);
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);  // 保持末尾显示省略号
        tv.setGravity(Gravity.CENTER);
        return tv;
    }


    // 创建居中布局参数
    private FrameLayout.LayoutParams createCenterLayoutParams() {
        // Returns a new object on each call, so callers can set margins on it without affecting
        // other views.
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    // 创建标题视图
    public static void setupGameTitle(Activity context, String lang) {
        // 获取当前系统语言作为默认值
        if (lang == null || lang.isEmpty()) {
            // With no explicit language, a system language starting with "zh_" maps to "cht" when
            // it contains "Hant" and to "zh" otherwise; every other language falls back to "en".
            String systemLang = PhoneUtil.getSystemLanguage(context);
            if (systemLang.startsWith("zh_")) {
                lang = systemLang.contains("Hant") ? "cht" : "zh";
            } else {
                lang = "en";
            }
        }

        // 构建资源名称
        String resourceName = "game_title_" + lang;
        // The image is looked up as mipmap game_title_<lang>, e.g. game_title_en. If it is
        // missing, the method returns early and leaves any previously built title in place.
        int resourceId = context.getResources().getIdentifier(
                resourceName,
                "mipmap",
                context.getPackageName()
        );

        // 检查资源是否存在
        if (resourceId == 0) {
            return;
        }

        // 创建标题图片
        ImageView titleImage = new ImageView(context);
        titleImage.setImageResource(resourceId);
        titleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Same 40%-of-height sizing as addGameTitleIfNeeded, applied here to the image inside the
        // title layout.
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 创建布局参数
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (displayMetrics.heightPixels * 0.4)
        );

        // 创建新的标题视图
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.addView(titleImage, titleParams);

        // Stored statically without being attached anywhere; it only appears in a LoadingView
        // constructed afterwards while shouldShowGameTitle is true.
        gameTitleLayout = titleLayout;
    }

    /**
     * A call with a value equal to or below the bar's current progress is dropped entirely, tip
     * included. At 9, a call with 5 or 9 changes nothing, while 10 sets the bar, shows "10%" with
     * the tip and restarts the stall timer. Without a bar nothing happens. The views are changed
     * directly, so callers must be on the main thread; the lock only orders concurrent callers.
     */
    public void setProgressAndTip(int progress, String tip) {
        synchronized (progressLock) {
            if (progressBar != null) {
                // 不允许进度倒退
                if (progressBar.getProgress() >= progress) {
                    return;
                }

                progressBar.setProgress(progress);
                // 更新相应视图
                updateProgressViews(progress, tip);

                // Each accepted step pushes the stall deadline 10 s further out, so the timeout
                // only fires when progress stops advancing.
                resetListenProgress();
            }
        }
    }

    /**
     * 仅更新提示文本，不改变进度
     * 适用于需要动态更新提示文本但保持当前进度不变的场景
     * @param tip 提示文本，null时使用空字符串
     */
    public void updateTipOnly(String tip) {
        synchronized (progressLock) {
            // With no bar the label shows INITIAL_PROGRESS, 9%; otherwise the current value is
            // shown again, so only the tip changes. Unlike setProgressAndTip, this does not
            // restart the stall timer.
            int currentProgress = progressBar != null ? progressBar.getProgress() : INITIAL_PROGRESS;
            updateProgressViews(currentProgress, tip != null ? tip : "");
        }
    }

    /**
     * Writes only the active style's labels and never touches the bar. Each field is null-checked
     * because the other styles never create it, and the default branch serves DEFAULT_STYLE.
     */
    private void updateProgressViews(int progress, String tip) {
        switch (loadingPGType) {
            case FHZL_STYLE:
                if (fhzlTipStrokeTv != null) {
                    fhzlTipStrokeTv.setText(tip);
                }
                break;
            case HSJX_STYLE:
                if (hsjxPercentTv != null) {
                    hsjxPercentTv.setText(progress + "%");
                }
                if (hsjxTipStrokeTv != null) {
                    hsjxTipStrokeTv.setText(tip);
                }
                break;
            case HZW_STYLE:
                if (hzwPercentTv != null) {
                    hzwPercentTv.setText(progress + "%");
                }
                if (hzwTipStrokeTv != null) {
                    hzwTipStrokeTv.setText(tip);
                }
                break;
            case WDHYSJ_STYLE:
                if(hysjTextProgress != null){
                    hysjTextProgress.setText(progress + "%");
                    // changeProgressBar appends a replacement bar after this label, where it would
                    // draw over it; moving the label to the end of the child order on every update
                    // puts it back on top.
                    hysjTextProgress.bringToFront();
                }

                if (textTip != null) {
                    textTip.setText(tip);
                }
                break;
            case FZLJ_STYLE:
                if (textPercentTv != null) {
                    textPercentTv.setText(progress + "%");
                }
                if (tipsStrokeTv != null) {
                    tipsStrokeTv.setText(tip);
                }
                break;
            case XTLQ_STYLE:
                if (xtlqPercentTv != null) {
                    xtlqPercentTv.setText(progress + "%");
                }
                if (xtlqTipStrokeTv != null) {
                    xtlqTipStrokeTv.setText(tip);
                }
                break;
            case KBFS_STYLE:
                if (textKbfsPercentTv != null) {
                    textKbfsPercentTv.setText(progress + "%");
                }
                if(kfbsTipStrokeTv != null) {
                    kfbsTipStrokeTv.setText(tip);
                }
                break;
            case YSL_STYLE:
                if (yslPercentTv != null) {
                    yslPercentTv.setText(progress + "%");
                }
                if(yslTipStrokeTv != null) {
                    yslTipStrokeTv.setText(tip);
                }
                break;
            default:
                if (textProgress != null) {
                    textProgress.setText(progress + "%");
                }
                if (textTip != null) {
                    textTip.setText(tip);
                }
                break;
        }
    }

    /**
     * Sets the bar straight to 9 and clears the tip, bypassing setProgressAndTip's no-backwards
     * rule, so a bar at 80 drops to 9. The stall timer and any running automatic climb are left as
     * they are.
     */
    public void reset() {
        if (progressBar != null) {
            progressBar.setProgress(INITIAL_PROGRESS);
        }
        updateProgressViews(INITIAL_PROGRESS, "");
    }

    // 设置loading背景图
    public void setLoadingBg(String path) {
        // A null or empty path, or a file that decodeFile cannot decode into a bitmap, leaves the
        // background unchanged.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(path);

        if (bitmap != null) {
            setLoadingBg(bitmap);
        }
    }

    // 设置按钮字体标签
    public void setBtnFixLabel(String label) {

    }

    public void setLoadingBg(int bitmapRes) {
        // decodeResource returns null for an id it cannot decode, and the Bitmap overload then
        // ignores it.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bitmapRes);
        setLoadingBg(bitmap);
    }

    public void setLoadingBg(Bitmap bitmap) {
        if (bitmap == null) return;

        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        // Replaces the FrameLayout's own background; the drawable is stretched over the whole
        // view.
        setBackground(drawable);
    }

    //设置图片显示位置
    public void setLoadingBg(Bitmap bitmap,boolean isTop) {
        if (bitmap == null) return;

        // With isTop, the bitmap goes into an ImageView at child index 0, below the title and
        // progress views, cropped to fill. Each such call adds another ImageView instead of
        // replacing the last one. Otherwise the bitmap becomes the plain background.
        if(isTop) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // 设置 bitmap
            imageView.setImageBitmap(bitmap);

            // 添加到最底层
            addView(imageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }else {
            setLoadingBg(bitmap);
        }
    }

    public void showProgress() {
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the section's space in the layout, so nothing else shifts while it is
     * hidden.
     */
    public void hideProgress() {
        if (linearLayout != null) {
            linearLayout.setVisibility(View.INVISIBLE);
        }
    }

    // 需要在主线程中完成
    public void changeProgressBar(ProgressBar newProgressBar, ViewGroup.LayoutParams params) {
        // Does nothing unless the current bar has a parent and a replacement is given. The new bar
        // takes over the old bar's progress and, when params is null, its layout params, and is
        // appended to the same container.
        if (progressBar == null || progressBar.getParent() == null || newProgressBar == null) {
            return;
        }
        ViewParent parent = progressBar.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup pgParent = (ViewGroup) parent;
            ViewGroup.LayoutParams layoutParams;
            if (params == null) {
                layoutParams = progressBar.getLayoutParams();
            } else {
                layoutParams = params;
            }
            int progress = progressBar.getProgress();
            pgParent.removeView(progressBar);
            newProgressBar.setProgress(progress);
            pgParent.addView(newProgressBar, layoutParams);
            // From here on the field points at the new bar, so later progress updates and timeout
            // reports use it.
            progressBar = newProgressBar;
            // Only the default style's label is lifted here; WDHYSJ lifts its own label on every
            // update in updateProgressViews.
            if (textProgress != null) {
                textProgress.bringToFront();
            }
        }
    }

    //设置是否 需要加载游戏标题
    public static void shouldShowGameTitle(boolean shouldShow) {
        // Static, so it applies to every LoadingView constructed afterwards; views already built
        // are not changed.
        shouldShowGameTitle = shouldShow;
    }

    /**
     * Membership test for the nine *_STYLE codes, used by the constructor.
     */
    private boolean isValidStyle(int style){
        switch (style) {
            case DEFAULT_STYLE:
            case FZLJ_STYLE:
            case WDHYSJ_STYLE:
            case HZW_STYLE:
            case HSJX_STYLE:
            case XTLQ_STYLE:
            case FHZL_STYLE:
            case KBFS_STYLE:
            case YSL_STYLE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Applies only to the default style's percent label and does nothing for the other styles.
     * Passing false leaves an earlier bold setting in place.
     */
    public void changeFont(int textSize, boolean isBold) {
        if (this.textProgress != null) {
            this.textProgress.setTextSize(textSize);
            if (isBold) {
                this.textProgress.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    /**
     * 更改WDHYSJ样式的进度条字体大小
     * @param textSize 调整字体大小尺寸
     */
    public void changeHysjFont(int textSize) {
        // Has an effect only for WDHYSJ_STYLE, the only style that creates this label.
        if (this.hysjTextProgress != null) {
            this.hysjTextProgress.setTextSize(textSize);
        }
    }

    /**
     * Receives the bar's progress at the moment the stall window ran out.
     */
    public interface OnProgressTimeOutCallback{
        void timeOut(int progress);
    }

    /**
     * A null callback is ignored and leaves any current watch as it is. The handler uses the main
     * looper, so the callback runs on the main thread 10 s after this call, unless an accepted
     * progress update restarts the window first.
     */
    public void addListenProgress(OnProgressTimeOutCallback dataCallback) {
        if (dataCallback == null) {
            return;
        }
        this.onProgressTimeOutCallback = dataCallback;
        if(handlerTimeOut == null) {
            handlerTimeOut = new Handler(Looper.getMainLooper());
        }
        // Posts a single check 10 s from now. Calling again removes the earlier post first.
        if (runnableTimeOut != null) {
            handlerTimeOut.removeCallbacks(runnableTimeOut);
        }
        // The progress is read when the check fires, not when it is posted.
        runnableTimeOut = () -> dataCallback.timeOut(progressBar.getProgress());
        handlerTimeOut.postDelayed(runnableTimeOut, DEFAULT_TIMEOUT);
    }

    /**
     * Cancels the pending check and forgets the callback, so later progress updates no longer
     * restart the timer.
     */
    public void removeListenProgress(){
        if(handlerTimeOut != null && runnableTimeOut != null){
            handlerTimeOut.removeCallbacks(runnableTimeOut);
        }
        this.onProgressTimeOutCallback = null;
    }

    /**
     * Called after each accepted progress step. removeListenProgress clears the callback, so it is
     * saved first and restored before a fresh 10-second check is posted; with no callback
     * registered, the call only cancels.
     */
    private void resetListenProgress() {
        // 保留当前回调，移除旧的超时任务后重新计时
        OnProgressTimeOutCallback callback = onProgressTimeOutCallback;
        removeListenProgress();
        onProgressTimeOutCallback = callback;
        if (onProgressTimeOutCallback != null) {
            if (handlerTimeOut == null) {
                handlerTimeOut = new Handler(Looper.getMainLooper());
            }
            // This check reads the callback field when it fires, while the check from
            // addListenProgress uses the callback captured from its argument.
            runnableTimeOut = () -> onProgressTimeOutCallback.timeOut(progressBar.getProgress());
            handlerTimeOut.postDelayed(runnableTimeOut, DEFAULT_TIMEOUT);
        }
    }

    /**
     * 释放资源方法
     */
    public void release() {
        // After the stall check is removed, every other message on the same handler is cleared
        // too; then the automatic climb is cancelled and the background drawable is dropped.
        removeListenProgress(); // 移除超时监听
        if (handlerTimeOut != null) {
            // 移除所有任务和回调
            handlerTimeOut.removeCallbacksAndMessages(null);
        }
        // 停止自动进度增长的定时任务
        if (progressBar != null) {
            // The climb was posted on the bar itself, so it has to be removed through the same
            // view.
            progressBar.removeCallbacks(autoProgressRunnable);
        }
        // 清理背景和其他资源
        setBackground(null);
    }

    /**
     * 启动自动进度增长，直到INITIAL_PROGRESS
     * @param tip 进度提示文本
     */
    private void startAutoProgressIncrement(String tip) {
        // Each init method calls this after assigning progressBar; without a bar there is nothing
        // to climb. Any earlier pending tick is removed first so two chains never run at once, and
        // the first tick comes 500 ms later.
        if (progressBar == null) {
            return;
        }
        autoProgressTip = tip;
        // 停止之前的自动进度任务
        progressBar.removeCallbacks(autoProgressRunnable);
        // 延迟500ms后开始自动增长进度
        progressBar.postDelayed(autoProgressRunnable, 500);
    }

    /**
     * 自动进度增长的Runnable
     * 从当前进度开始，每次增加1%，直到INITIAL_PROGRESS
     */
    private final Runnable autoProgressRunnable = new Runnable() {
        // As a field initializer, this runnable exists before the constructor body runs, so the
        // init methods can post it.
        @Override
        public void run() {
            // Reads the live value on each tick, so a real update reaching 9 or more ends the
            // chain. From 0, the ticks set 1 through 9, the last one at 500 + 8 × 100 = 1300 ms
            // after the start.
            int currentProgress = progressBar.getProgress();
            // 增长到9%为止，每次增加1%
            if (currentProgress < INITIAL_PROGRESS) {
                currentProgress++;
                // Each tick goes through setProgressAndTip with the tip given to
                // startAutoProgressIncrement. It restarts the timeout watch whenever a callback is set.
                setProgressAndTip(currentProgress, autoProgressTip);
                
                // 继续增长进度
                progressBar.postDelayed(this, PROGRESS_INCREMENT_DELAY);
            }
        }
    };

    // 添加 dp 转 px 的工具方法
    private int dp2px(Context context, float dpVal) {
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 25dp at density 2.75 is
        // 68.75 + 0.5 = 69.25, giving 69.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    /**
     * 确保状态栏稳定后执行操作
     * 
     * @param activity Activity实例
     * @param runnable 要执行的操作
     */
    public static void ensureStatusBarStable(Activity activity, final Runnable runnable) {
        // With a null activity or task, nothing runs.
        if (activity == null || runnable == null) {
            return;
        }
        
        final View decorView = activity.getWindow().getDecorView();
        
        // Without window focus, or while the activity is finishing, the task simply runs after 200
        // ms, with no listener and no restore of the flags.
        if (!activity.hasWindowFocus() || activity.isFinishing()) {
            // 如果窗口没有焦点或已经在结束过程中，延迟执行
            decorView.postDelayed(runnable, 200);
            return;
        }
        
        // 保存当前状态，以便可以恢复
        final int currentFlags = decorView.getSystemUiVisibility();
        // A one-element array, because the lambdas may only capture effectively final locals, yet
        // they must share and flip one run-once flag. Both paths run on the main thread through
        // decorView posts, so the flag is never checked by both at the same time.
        final boolean[] executed = {false};
        
        // 设置状态栏可见性变化监听器
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            // 状态栏状态已变化，延迟一小段时间后执行Runnable
            decorView.postDelayed(() -> {
                // The listener path waits 50 ms after a visibility change, restores the flags
                // saved before the wait, runs the task and unregisters itself. A second change in
                // the meantime posts another check, which finds the flag set and returns.
                if (executed[0]) {
                    return;
                }
                executed[0] = true;
                // 恢复原始状态
                decorView.setSystemUiVisibility(currentFlags);
                // 执行回调
                runnable.run();
                // 移除监听器
                decorView.setOnSystemUiVisibilityChangeListener(null);
            }, 50);
        });
        
        // 延迟执行回调，不依赖监听器是否被触发
        decorView.postDelayed(() -> {
            // This fallback runs 100 ms after posting whether or not the listener fired. Whichever
            // path comes first runs the runnable; the other then does nothing.
            if (executed[0]) {
                return;
            }
            // The 100 ms fallback runs the task without restoring the saved flags.
            executed[0] = true;
            runnable.run();
            // 移除监听器
            decorView.setOnSystemUiVisibilityChangeListener(null);
        }, 100);
    }
}
