/*
 * Decides whether the user must accept a service agreement and privacy policy, and shows a
 * non-cancelable two-tab dialog for it. checkAgreement reads the boolean "key_agree" through
 * SPUtil. If that flag is set, or the bean turns the prompt off, onAgreed fires at once; otherwise
 * a CommonDialog is shown. On creation the dialog downloads JSON from agreementUrl, builds plain
 * or color-spanned text, and posts it to the main looper to fill both tabs. Accepting writes
 * "key_agree" true and reports onAgreed, while declining, closing or a network failure reports
 * onFailure with an error code.
 */
package com.lorriria.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorriria.modolibrary.R;
import com.lorriria.other.HttpUrlPost;
import com.lorriria.other.RoundRadiusButton;
import com.lorriria.util.bean.PointBean;

import java.util.ArrayList;
import java.util.List;

public class AgreementUtil {

    /**
     * Codes handed to CheckAgreementCallback.onFailure: 1 from the decline text, 2 when the JSON
     * download fails, 3 from the close button that hideButtons reveals.
     */
    public static final int ERROR_CODE_CLOSE = 3;
    public static final int ERROR_CODE_DISAGREE = 1;
    public static final int ERROR_CODE_NET = 2;
    public static final String TAG = "AgreementUtil";

    /**
     * Returns the shown dialog, or null when none is up; a null return means onAgreed has already
     * been called. The flag is read under the same "key_agree" key that confirmAgreement and the
     * accept button write, so a stored acceptance skips the prompt on later calls.
     */
    public static Dialog checkAgreement(Activity activity, AgreementBean agreementBean, CheckAgreementCallback callback) {
        boolean isAgree = SPUtil.getInstance(activity).getBoolean("key_agree");
        // Either an earlier acceptance or isSwitchAgree being false counts as agreement; with
        // isSwitchAgree false nothing is shown, even for a user who never agreed.
        if (isAgree || !agreementBean.isSwitchAgree) {
            if (callback != null) {
                callback.onAgreed();
            }
            return null;
        }

        // Any Exception or Error while building or showing the dialog is treated as agreement, so
        // the caller still receives a callback.
        try {
            Dialog commonDialog = new CommonDialog(activity, agreementBean, callback);
            // Back presses and outside taps cannot dismiss it, so it closes only through the
            // accept button, the close button from hideButtons, or an explicit dismiss by the
            // caller.
            commonDialog.setCancelable(false);
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.show();
            return commonDialog;
        } catch (Exception | Error exception){
            if (callback != null) {
                callback.onAgreed();
            }
            return null;
        }
    }

    /**
     * Same as checkAgreement but without the stored-flag and isSwitchAgree checks, so the dialog
     * shows even after a previous acceptance; accepting again rewrites "key_agree" as true.
     */
    public static Dialog showCommonDialog(Activity activity, AgreementBean agreementBean, CheckAgreementCallback callback) {
        try {
            Dialog commonDialog = new CommonDialog(activity, agreementBean, callback);
            commonDialog.setCancelable(false);
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.show();
            return commonDialog;
        } catch (Exception | Error exception){
            if (callback != null) {
                callback.onAgreed();
            }
            return null;
        }
    }

    /**
     * Writes the flag that checkAgreement reads; passing false makes the next checkAgreement show
     * the dialog again when isSwitchAgree is set.
     */
    public static void confirmAgreement(Activity activity, boolean isAgree) {
        SPUtil.getInstance(activity).putBoolean("key_agree", isAgree);
    }

    /**
     * One JSON entry of the agreement body, filled by Gson. Entries whose name equals "title" are
     * left out of the displayed text, and every other entry's text becomes one indented line.
     * textConfig lists substrings to color and is read only when isAttrType is set.
     */
    public static class ContentItem {
        public String name;
        public String text;
        public List<TextConfig> textConfig;

        /**
         * A substring of the entry's text plus the color to paint it in; the color sits in the
         * nested attr object.
         */
        class TextConfig {
            public PolicyAttr attr;
            public String text;

            class PolicyAttr {
                public String color;

                public String getColor() {
                    return color;
                }
            }
        }
    }

    /**
     * Root of the JSON at agreementUrl, with separate entry lists for the protocol tab and the
     * privacy tab.
     */
    public static class Content {
        public List<ContentItem> privacy;
        public List<ContentItem> protocol;
    }

    /**
     * Caller-supplied configuration. Color fields go through Color.parseColor inside the dialog,
     * and a value that fails to parse, such as null or an unknown name, falls back to a resource
     * color. Title and button texts are set on the views as given.
     */
    public static class AgreementBean {
        /**
         * 页签选中颜色
         */
        public String selectColor;
        /**
         * 页签未选中颜色
         */
        public String unselectColor;
        /**
         * 是否保持切换页签时字体大小不变
         */
        public boolean keepTabTextSize;
        /**
         * 服务协议标题
         */
        public String protocolText;
        /**
         * 隐私政策标题
         */
        public String privacyText;
        /**
         * 同意颜色
         */
        public String agreeColor;
        /**
         * 同意背景
         */
        public String agreeBgColor;
        /**
         * 同意文字
         */
        public String agreeText;
        /**
         * 不同意颜色
         */
        public String disAgreeColor;
        /**
         * 不同意文字
         */
        public String disAgreeText;
        /**
         * 是否在用户未同意时弹出协议对话框
         */
        public boolean isSwitchAgree;
        /**
         * 是否按Json中的文字颜色配置加载协议内容
         */
        public boolean isAttrType;
        /**
         * 协议Json数据地址
         */
        public String agreementUrl;
        /**
         * Whether to use HTML mode to display text
         */
        public boolean useHtmlMode;
        /**
         * Service Agreement content
         */
        public String protocolHtml;
        /**
         * Privacy Policy content
         */
        public String privacyHtml;
    }

    /**
     * onAgreed fires from checkAgreement's shortcut and fallback paths and from the accept button.
     * onFailure carries one of the ERROR_CODE values with a message, which is either the code's
     * name or the failed response string.
     */
    public interface CheckAgreementCallback {
        void onAgreed();
        void onFailure(int error, String msg);
    }

    /**
     * Agreement dialog with a protocol tab and a privacy tab, each a scroll view over one
     * TextView, plus accept and decline controls. Its content is loaded asynchronously from
     * onCreate, which runs on the first show(), so every public setter below needs the dialog
     * already shown; both factory methods above return it in that state.
     */
    public static class CommonDialog extends Dialog {

        private AgreementBean agreementBean;
        private CheckAgreementCallback callback;
        /**
         * Color ranges gathered while parsing attribute JSON; each list is replaced by a new one
         * on every successful load.
         */
        private List<PointBean> protocolPointList;
        private List<PointBean> privacyPointList;
        private SpannableString protocolSpannable;
        private SpannableString privacySpannable;
        /**
         * Scratch values reused while parsing, reset at the start of each entry.
         */
        private String pointColor;
        private String pointContent;
        /**
         * Kept for SPUtil and for the main looper that network results are posted to.
         */
        private Context context;

        public CommonDialog(Context context, AgreementBean agreementBean, CheckAgreementCallback callback) {
            super(context, R.style.StyleAgreement);
            this.agreementBean = agreementBean;
            this.callback = callback;
            this.context = context;
        }

        /**
         * Parses a color string such as "#FF00AA00" or "red". Any exception, for example from null
         * or an unknown name, is logged, and the color resource defaultColor is returned instead.
         */
        private int getColor(String colorString, int defaultColor) {
            int result;
            try {
                result = Color.parseColor(colorString);
            } catch (Exception e) {
                Log.i("AgreementUtil", "get color e: " + e.getMessage());
                result = getContext().getResources().getColor(defaultColor);
            }
            return result;
        }

        /**
         * Sizes the window from the screen's pixel size. In landscape the window gets 54% of the
         * width and 18/20 of the height, so 2400x1080 gives 1296x972. In portrait it gets the
         * width minus 70dp, as converted by PhoneUtil.dip2px, and 12/20 of the height, so a height
         * of 2400 gives 1440. Multiplying before dividing keeps integer precision: 1080*18/20 is
         * exactly 972.
         */
        private void initScreen() {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                params.width = (int) (widthPixels * 0.54);
                params.height = heightPixels * 18 / 20;
            } else {//竖屏
                params.width = widthPixels - PhoneUtil.dip2px(getContext(), 70);
                params.height = heightPixels * 12 / 20;
            }
            window.setAttributes(params);
        }

        /**
         * Delivers both tab texts at once. CharSequence lets loadJson pass plain strings and
         * loadAttrJson pass colored SpannableStrings.
         */
        private interface HttpCallback {
            void success(CharSequence protocolString, CharSequence privacyString);
        }

        /**
         * 加载url里面的Json数据（纯内容形式）
         */
        private void loadJson(final HttpCallback httpCallback) {
            // Each entry except "title" becomes one line indented by seven spaces, so entries
            // title, "A", "B" give "       A\n       B\n". Results go through a main-looper
            // Handler because they end up in views. On failure only the outer callback hears
            // ERROR_CODE_NET, with the response string as message, and the loading bar stays
            // visible.
            HttpUrlPost.get(agreementBean.agreementUrl, new HttpUrlPost.HttpCallback() {
                @Override
                public void success(String responseStr) {
                    Gson gson = new Gson();
                    Content content = gson.fromJson(responseStr, Content.class);

                    StringBuffer protocolTextBuffer = new StringBuffer();
                    for (ContentItem protocol : content.protocol) {
                        if (!protocol.name.equals("title")) {
                            protocolTextBuffer.append("       " + protocol.text + "\n");
                        }
                    }
                    StringBuffer privacyTextBuffer = new StringBuffer();
                    for (ContentItem privacy : content.privacy) {
                        if (!privacy.name.equals("title")) {
                            privacyTextBuffer.append("       " + privacy.text + "\n");
                        }
                    }

                    new Handler(context.getMainLooper()).post(() -> httpCallback.success(protocolTextBuffer.toString(), privacyTextBuffer.toString()));
                }

                @Override
                public void fail(String responseStr) {
                    if (callback != null) {
                        new Handler(context.getMainLooper()).post(() -> callback.onFailure(ERROR_CODE_NET, responseStr));
                    }
                }
            });
        }

        /**
         * 加载Url里面的Json数据（带文字颜色配置形式）
         */
        private void loadAttrJson(final HttpCallback httpCallback) {
            // Builds the same indented text as loadJson, then colors substrings named in
            // textConfig. For each config with a non-empty color, the first occurrence of its text
            // anywhere in the buffer built so far is used. A phrase that already appeared in an
            // earlier entry is therefore colored there rather than in the current entry.
            HttpUrlPost.get(agreementBean.agreementUrl, new HttpUrlPost.HttpCallback() {
                @Override
                public void success(String response) {
                    protocolPointList = new ArrayList<>();
                    privacyPointList = new ArrayList<>();

                    Gson gson = new Gson();
                    Content content = gson.fromJson(response, Content.class);
                    StringBuffer protocolTextBuffer = new StringBuffer();
                    for (ContentItem protocol : content.protocol) {
                        pointColor = "";
                        pointContent = "";
                        // A title entry still has its textConfig scanned, but its own text is not
                        // in the buffer, so its phrases match only if the same words were already
                        // appended.
                        if (!protocol.name.equals("title")) {
                            protocolTextBuffer.append("       " + protocol.text + "\n");
                        }
                        if (protocol.textConfig != null && protocol.textConfig.size() > 0) {
                            for (ContentItem.TextConfig textConfig : protocol.textConfig) {
                                pointColor = textConfig.attr.getColor();
                                if (pointColor != null && !pointColor.isEmpty()) {
                                    pointContent = textConfig.text;
                                    // Offsets are into the accumulated buffer, indentation
                                    // included: with buffer "       Hello world\n" and config text
                                    // "world", start is 13 and end is 18.
                                    int start = protocolTextBuffer.toString().indexOf(pointContent);
                                    int end = start + pointContent.length();
                                    PointBean pointBean = new PointBean();
                                    pointBean.setStart(start);
                                    pointBean.setEnd(end);
                                    pointBean.setColor(pointColor);
                                    // end is computed before this check, but a start of -1 is
                                    // never stored, so setSpan below only receives offsets inside
                                    // the string.
                                    if (start >= 0) {
                                        protocolPointList.add(pointBean);
                                    }
                                }
                            }
                        }
                    }
                    // Spans are applied only after the whole buffer is built, because a
                    // SpannableString's text is fixed when it is constructed.
                    protocolSpannable = new SpannableString(protocolTextBuffer.toString());
                    if (protocolPointList != null && protocolPointList.size() > 0) {
                        for (PointBean pointBean : protocolPointList) {
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(pointBean.getColor());
                            protocolSpannable.setSpan(colorSpan, pointBean.getStart(), pointBean.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // Privacy text is built exactly like the protocol text, with its own buffer,
                    // offsets and span list.
                    StringBuffer privacyTextBuffer = new StringBuffer();
                    for (ContentItem privacy : content.privacy) {
                        pointColor = "";
                        pointContent = "";
                        if (!privacy.name.equals("title")) {
                            privacyTextBuffer.append("       " + privacy.text + "\n");
                        }
                        if (privacy.textConfig != null && privacy.textConfig.size() > 0) {
                            for (ContentItem.TextConfig textConfig : privacy.textConfig) {
                                pointColor = textConfig.attr.getColor();
                                if (pointColor != null && !pointColor.isEmpty()) {
                                    pointContent = textConfig.text;
                                    int start = privacyTextBuffer.toString().indexOf(pointContent);
                                    int end = start + pointContent.length();
                                    PointBean pointBean = new PointBean();
                                    pointBean.setStart(start);
                                    pointBean.setEnd(end);
                                    pointBean.setColor(pointColor);
                                    if (start >= 0) {
                                        privacyPointList.add(pointBean);
                                    }
                                }
                            }
                        }
                    }

                    privacySpannable = new SpannableString(privacyTextBuffer.toString());
                    if (privacyPointList != null && privacyPointList.size() > 0) {
                        for (PointBean pointBean : privacyPointList) {
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(pointBean.getColor());
                            privacySpannable.setSpan(colorSpan, pointBean.getStart(), pointBean.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // Both results are posted together, so neither tab is filled until both are
                    // ready.
                    new Handler(context.getMainLooper()).post(() -> httpCallback.success(protocolSpannable, privacySpannable));
                }

                @Override
                public void fail(String responseStr) {
                    if (callback != null) {
                        new Handler(context.getMainLooper()).post(() -> callback.onFailure(ERROR_CODE_NET, responseStr));
                    }
                }
            });
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Inflates the layout, sizes the window, wires the tabs and buttons, then starts the
            // download. The text views stay empty, with the progress bar showing, until the load
            // succeeds.
            super.onCreate(savedInstanceState);

            setContentView(R.layout.plugin_agreement);
            initScreen();

            // Tab colors fall back to the library's green and gray resources when the bean's
            // strings do not parse.
            int selectColor = getColor(agreementBean.selectColor, R.color.plugin_modo_green);
            int unselectColor = getColor(agreementBean.unselectColor, R.color.plugin_modo_gray);

            ProgressBar loadingPb = findViewById(R.id.modoLoadingPb);
            TextView protocolTv = findViewById(R.id.tv_protocol);
            TextView privacyTv = findViewById(R.id.tv_privacy);
            View titleIndicatorView1 = findViewById(R.id.view_protocol);
            View titleIndicatorView2 = findViewById(R.id.view_privacy);
            TextView titleTv1 = findViewById(R.id.tv_title_protocol);
            titleTv1.setText(agreementBean.protocolText);
            TextView titleTv2 = findViewById(R.id.tv_title_privacy);
            titleTv2.setText(agreementBean.privacyText);
            LinearLayout protocolLl = findViewById(R.id.ll_protocol);

            // Starts with the protocol title highlighted; which scroll view is visible first comes
            // from the layout.
            titleTv1.setTextColor(selectColor);
            titleTv2.setTextColor(unselectColor);

            ScrollView scrollView1 = findViewById(R.id.scroll_protocol);
            ScrollView scrollView2 = findViewById(R.id.scroll_privacy);
            // Each tab listener sets both tabs' colors, indicators and scroll views, so the two
            // stay mutually exclusive. Unless keepTabTextSize is set, the selected title becomes
            // 17sp and the other 15sp, which also overrides any size set through setTabsStyle.
            protocolLl.setOnClickListener(v -> {
                titleTv1.setTextColor(selectColor);
                titleTv2.setTextColor(unselectColor);
                if (!agreementBean.keepTabTextSize){
                    titleTv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    titleTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                titleIndicatorView1.setVisibility(View.VISIBLE);
                scrollView1.setVisibility(View.VISIBLE);
                titleIndicatorView2.setVisibility(View.GONE);
                scrollView2.setVisibility(View.GONE);
            });
            LinearLayout privacyLl =  findViewById(R.id.ll_privacy);
            privacyLl.setOnClickListener(v -> {
                titleTv1.setTextColor(unselectColor);
                titleTv2.setTextColor(selectColor);
                if (!agreementBean.keepTabTextSize) {
                    titleTv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    titleTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
                titleIndicatorView1.setVisibility(View.GONE);
                scrollView1.setVisibility(View.GONE);
                titleIndicatorView2.setVisibility(View.VISIBLE);
                scrollView2.setVisibility(View.VISIBLE);
            });

            RoundRadiusButton okBtn = findViewById(R.id.btn_ok);
            okBtn.setBgColor(getColor(agreementBean.agreeBgColor ,R.color.plugin_modo_green));
            okBtn.setTextColor(getColor(agreementBean.agreeColor, R.color.plugin_modo_white));
            okBtn.setTextString(agreementBean.agreeText);
            // Persists acceptance under "key_agree" before notifying, so a checkAgreement call
            // made from onAgreed already sees it, then closes the dialog.
            okBtn.setOnClickListener(v -> {
                SPUtil.getInstance(context).putBoolean("key_agree", true);
                if (callback != null) {
                    callback.onAgreed();
                }
                dismiss();
            });
            TextView cancelTv = findViewById(R.id.tv_cancel);
            cancelTv.setText(agreementBean.disAgreeText);
            cancelTv.setTextColor(getColor(agreementBean.disAgreeColor, R.color.plugin_modo_gray));
            // Declining only reports ERROR_CODE_DISAGREE: the dialog stays open and the flag is
            // untouched, leaving the next step to the caller.
            cancelTv.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onFailure(ERROR_CODE_DISAGREE, "ERROR_CODE_DISAGREE");
                }
            });

            // isAttrType chooses colored-span loading over plain text; both paths end in the same
            // view updates.
            if (agreementBean.isAttrType) {
                loadAttrJson(new HttpCallback() {
                    @Override
                    public void success(CharSequence protocolString, CharSequence privacyString) {
                        protocolTv.setText(protocolString);
                        privacyTv.setText(privacyString);
                        loadingPb.setVisibility(View.GONE);
                    }
                });
            } else {
                loadJson(new HttpCallback() {
                    @Override
                    public void success(CharSequence protocolString, CharSequence privacyString) {
                        protocolTv.setText(protocolString);
                        privacyTv.setText(privacyString);
                        loadingPb.setVisibility(View.GONE);
                    }
                });
            }
        }

        // 以下是外部自定义页面UI属性方法
        public void setContentPadding(int left, int top, int right, int bottom) {
            // Pads the container around the content area. Like every setter here, it looks up
            // views on each call, so it works only after show() has run onCreate.
            FrameLayout flContent = findViewById(R.id.fl_content);
            flContent.setPadding(left, top, right, bottom);
        }

        /**
         * Applies one Drawable and one padding to both tab scroll views.
         */
        public void setContentBackground(Drawable background, int left, int top, int right, int bottom) {
            ScrollView svProtocol = findViewById(R.id.scroll_protocol);
            ScrollView svPrivacy = findViewById(R.id.scroll_privacy);

            svProtocol.setBackground(background);
            svPrivacy.setBackground(background);

            svProtocol.setPadding(left, top, right, bottom);
            svPrivacy.setPadding(left, top, right, bottom);
        }

        /**
         * Resource-id variant that also sets the left and right margins of both scroll views; -1
         * for either margin keeps the current value. The casts require the scroll views' parent to
         * be a FrameLayout, or they throw ClassCastException.
         */
        public void setContentBackground(int backgroundResId, int left, int top, int right, int bottom, int horizontalScrollBarLeftMargin, int horizontalScrollBarRightMargin) {
            ScrollView svProtocol = findViewById(R.id.scroll_protocol);
            ScrollView svPrivacy = findViewById(R.id.scroll_privacy);

            svProtocol.setBackgroundResource(backgroundResId);
            svPrivacy.setBackgroundResource(backgroundResId);

            svProtocol.setPadding(left, top, right, bottom);
            svPrivacy.setPadding(left, top, right, bottom);


            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) svProtocol.getLayoutParams();
            if (horizontalScrollBarLeftMargin != -1) {
                layoutParams1.leftMargin = horizontalScrollBarLeftMargin;
            }
            if (horizontalScrollBarRightMargin != -1) {
                layoutParams1.rightMargin = horizontalScrollBarRightMargin;
            }
            svProtocol.setLayoutParams(layoutParams1);

            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) svPrivacy.getLayoutParams();
            if (horizontalScrollBarLeftMargin != -1) {
                layoutParams2.leftMargin = horizontalScrollBarLeftMargin;
            }
            if (horizontalScrollBarRightMargin != -1) {
                layoutParams2.rightMargin = horizontalScrollBarRightMargin;
            }
            svPrivacy.setLayoutParams(layoutParams2);
        }

        /**
         * Turns both scroll bars on or off; a size of -1 leaves the bar thickness unchanged.
         */
        public void setVerticalScrollBarEnabled(boolean enabled, int verticalScrollBarSize) {
            ScrollView svProtocol = findViewById(R.id.scroll_protocol);
            ScrollView svPrivacy = findViewById(R.id.scroll_privacy);

            svProtocol.setVerticalScrollBarEnabled(enabled);
            svPrivacy.setVerticalScrollBarEnabled(enabled);

            if (verticalScrollBarSize != -1) {
                svProtocol.setScrollBarSize(verticalScrollBarSize);
            }
            if (verticalScrollBarSize != -1) {
                svPrivacy.setScrollBarSize(verticalScrollBarSize);
            }
        }

        /**
         * Sets line spacing (extra pixels plus a multiplier), text color and size in sp on both
         * content texts. Ranges colored by loadAttrJson spans keep their span color over this text
         * color.
         */
        public void setContentStyle(float add, float multiplier, int textColor, int textSize) {
            TextView tvProtocol = findViewById(R.id.tv_protocol);
            TextView tvPrivacy = findViewById(R.id.tv_privacy);

            tvProtocol.setLineSpacing(add, multiplier);
            tvPrivacy.setLineSpacing(add, multiplier);

            tvProtocol.setTextColor(textColor);
            tvProtocol.setTextColor(textColor);
            tvPrivacy.setTextColor(textColor);

            tvProtocol.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tvPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        /**
         * Gives the tab row a fixed width, centered in its FrameLayout parent, and sets both
         * titles to textSize sp; a bottomMargin of -1 keeps the current margin.
         */
        public void setTabsStyle(int width, float textSize, int bottomMargin) {
            LinearLayout llTabs = findViewById(R.id.ll_tabs);
            FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams0.gravity = Gravity.CENTER;
            llTabs.setLayoutParams(layoutParams0);

            TextView tvProtocol = findViewById(R.id.tv_title_protocol);
            TextView tvPrivacy = findViewById(R.id.tv_title_privacy);

            // 修改字体大小后将标题高度重置为自适应
            tvProtocol.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tvPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tvProtocol.getLayoutParams();
            layoutParams1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            if (bottomMargin != -1) {
                layoutParams1.bottomMargin = bottomMargin;
            }
            tvProtocol.setLayoutParams(layoutParams1);

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) tvPrivacy.getLayoutParams();
            layoutParams2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            if (bottomMargin != -1) {
                layoutParams2.bottomMargin = bottomMargin;
            }
            tvPrivacy.setLayoutParams(layoutParams2);
        }

        /**
         * Each -1 argument keeps the current value, so setOkButtonStyle(-1, 20, -1, -1, -1)
         * changes only the corner radius.
         */
        public void setOkButtonStyle(int height, int roundRadius, int topMargin, int leftMargin, int rightMargin) {
            RoundRadiusButton okBtn = findViewById(R.id.btn_ok);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) okBtn.getLayoutParams();
            if (height != -1) {
                layoutParams.height = height;
            }
            if (topMargin != -1) {
                layoutParams.topMargin = topMargin;
            }
            if (leftMargin != -1) {
                layoutParams.leftMargin = leftMargin;
            }
            if (rightMargin != -1) {
                layoutParams.rightMargin = rightMargin;
            }
            okBtn.setLayoutParams(layoutParams);

            if (roundRadius != -1) {
                okBtn.setRoundRadius(roundRadius);
            }
        }

        /**
         * textSize is always applied in sp; only topMargin accepts -1 to keep the current value.
         */
        public void setCancelButtonStyle(int textSize, int topMargin) {
            TextView tvCancel = findViewById(R.id.tv_cancel);

            tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvCancel.getLayoutParams();
            if (topMargin != -1) {
                layoutParams.topMargin = topMargin;
            }
            tvCancel.setLayoutParams(layoutParams);
        }

        /**
         * Sets both tab indicator heights in pixels. There is no -1 sentinel here, so -1 becomes
         * MATCH_PARENT.
         */
        public void setIndicatorHeight(int height) {
            View titleIndicatorView1 = findViewById(R.id.view_protocol);
            View titleIndicatorView2 = findViewById(R.id.view_privacy);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) titleIndicatorView1.getLayoutParams();
            layoutParams1.height = height;
            titleIndicatorView1.setLayoutParams(layoutParams1);

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) titleIndicatorView2.getLayoutParams();
            layoutParams2.height = height;
            titleIndicatorView2.setLayoutParams(layoutParams2);
        }

        /**
         * 隐藏确定按钮与取消按钮,并显示关闭按钮
         */
        public void hideButtons() {
            // After this, the only in-dialog way out is the close button, which reports
            // ERROR_CODE_CLOSE and then dismisses, unlike the decline text, which leaves the
            // dialog open. Call it after show(), since the listener is attached to a view of the
            // inflated layout.
            RoundRadiusButton okBtn = findViewById(R.id.btn_ok);
            TextView cancelTv = findViewById(R.id.tv_cancel);
            okBtn.setVisibility(View.GONE);
            cancelTv.setVisibility(View.GONE);

            FrameLayout flCloseButton = findViewById(R.id.fl_close);
            flCloseButton.setVisibility(View.VISIBLE);
            flCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onFailure(ERROR_CODE_CLOSE, "ERROR_CODE_CLOSE");
                    }
                    dismiss();
                }
            });
        }

        /**
         * 隐藏导航栏
         */
        public void hideNavigationBar() {
            // Acts on this dialog's window rather than the activity's.
            PhoneUtil.hideSystemBars(getWindow());
        }
    }

}
