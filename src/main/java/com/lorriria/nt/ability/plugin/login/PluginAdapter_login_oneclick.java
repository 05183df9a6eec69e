/*
 * Runs the "oneclick" login plugin. login() creates a PhoneNumberAuthHelper with a token listener
 * on its first call. It then picks one of four auth-page layouts from the orientation and align
 * options and asks for a login token. Each layout method first removes the custom views and XML
 * layout registered earlier, then registers its own and sets an AuthUIConfig. Every outcome leaves
 * through emit("oneClickLoginEvent", EventClick): the carrier token, the qq/wx/account icons and
 * the switch text. Shared state: mCheckPrivacy follows the checkbox, and mCheckPrivacyView holds
 * the privacy bubble built most recently, which checkPrivacy reveals when an action is tried while
 * unchecked.
 */
package com.lorriria.nt.ability.plugin.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.other.ArrowTextView;
import com.lorriria.tencent.qq.QQ;
import com.lorriria.tencent.wxapi.WXEntryActivity;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.LogUtil;
import com.safedk.android.utils.Logger;
import com.tencent.mm.opensdk.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Login adapter built on PluginAdapter_login_base. The instance initializer below fills in the
 * base fields, and login() is the only public entry point that drives the auth page.
 */
public class PluginAdapter_login_oneclick extends PluginAdapter_login_base {

    {
        // An instance initializer runs on every construction before any constructor body, so each
        // instance starts with this probe class name, plugin name and version.
        this.classPath2CheckEnabled = "com.mobile.auth.gatewayauth.PhoneNumberAuthHelper";
        this.name = "oneclick";
        this.version = "1.0.1";
        // Registers "login" as the single API name; the public login method below serves it.
        this.apiList.add("login");
    }

    /**
     * Left empty. Every flow in this class reports through the SDK listener, the button callbacks
     * or emit, not through activity results.
     */
    @Override
    protected void onActivityResult(Activity param, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Created once in doInit. The success path detaches it with setAuthListener(null), so login
     * re-attaches it on every call.
     */
    private TokenResultListener mTokenResultListener;
    /**
     * Stays null until the first login call runs doInit. The layout methods and every click
     * handler dereference it, so they rely on login having initialized it first.
     */
    private PhoneNumberAuthHelper mAuthHelper;
    /**
     * Set from opt_login.privacyState at the start of each login and updated by checkbox click
     * events. checkPrivacy reads it, and each EventClick copies its value when created.
     */
    private boolean mCheckPrivacy = false;
    /**
     * Reset to null at the start of each login and assigned by whichever privacy-bubble builder
     * runs. While it is null, checkPrivacy shows a Toast instead of the bubble.
     */
    private View mCheckPrivacyView;

    /**
     * Builds the token listener, obtains the helper with that listener and configures the SDK
     * secret. Only the first login call reaches this, because later calls find mAuthHelper already
     * set.
     */
    private void doInit(Context context, String secret) {
        mTokenResultListener = new TokenResultListener() {

            @Override
            public void onTokenSuccess(String resultJson) {
                try {
                    LogUtil.log("PluginAdapter_login_oneclick", "onSuccess");
                    // Parses the raw SDK JSON into a TokenRet. A parse failure lands in the catch
                    // and is reported with errCode "-1".
                    TokenRet ret = TokenRet.fromJson(resultJson);
                    // Only code "600000" counts as success. Any other code delivered here emits
                    // nothing and leaves the page as it is.
                    if ("600000".equals(ret.getCode())) {
                        // The listener is detached before the page closes, so later callbacks from
                        // this session do not reach it; the next login call attaches it again.
                        mAuthHelper.setAuthListener(null);
                        mAuthHelper.hideLoginLoading();
                        mAuthHelper.quitLoginPage();
                        // The success event carries the whole TokenRet as data, an empty err and a
                        // null errCode.
                        emit("oneClickLoginEvent", new EventClick("oneClick", ret, "", null));
                        LogUtil.log("TAG", "onClick success:" + ret.getCode());
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling the success (parsing or helper calls)
                    // becomes an event with no data, the exception message and errCode "-1".
                    emit("oneClickLoginEvent", new EventClick("oneClick", null, e.getMessage(), "-1"));
                }

            }

            @Override
            public void onTokenFailed(String resultJson) {
                try {

                    LogUtil.log("PluginAdapter_login_oneclick", "onFailed=" + resultJson);
                    // The loading state and the page are closed before parsing, so the page is
                    // gone even when the JSON cannot be parsed and the catch reports "-1".
                    mAuthHelper.hideLoginLoading();
                    mAuthHelper.quitLoginPage();
                    TokenRet ret = TokenRet.fromJson(resultJson);
                    // On failure, data is null, and the SDK message and code become err and
                    // errCode.
                    emit("oneClickLoginEvent", new EventClick("oneClick", null, ret.getMsg(), ret.getCode()));
                    LogUtil.log("TAG", "onClick failes:" + resultJson);
                } catch (Exception e) {
                    emit("oneClickLoginEvent", new EventClick("oneClick", null, e.getMessage(), "-1"));
                }
            }

        };
        // The same listener instance is passed here and re-attached via setAuthListener on each
        // login.
        mAuthHelper = PhoneNumberAuthHelper.getInstance(context.getApplicationContext(), mTokenResultListener);


        // If secret is null or "", the app resource R.string.phone_auth_secret is used instead;
        // any non-empty option value wins.
        mAuthHelper.setAuthSDKInfo(
                TextUtils.isEmpty(secret) ? context.getResources().getString(R.string.phone_auth_secret) : secret
        );
    }


    /**
     * Extends the base default messages with one more entry, mapping code 10001 to the key
     * "phone_login_error". The base entries are filled in first by the super call.
     */
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(10001, "phone_login_error");
    }

    /**
     * Order per call: init on first use, reset the privacy state, re-attach the listener, install
     * the click listener, apply one layout, then request the token. The result arrives later
     * through mTokenResultListener or the button callbacks, not through callback.
     */
    public void login(Activity param, Plugin_login.Opt_login opt_login, Callback<Plugin_login.Result_login> callback) {

        {
            // The helper is created only on the first call, so phoneAuthSecret is read once; later
            // calls with a different secret keep the first configuration.
            if (mAuthHelper == null) {
                doInit(param, opt_login.phoneAuthSecret);
            }
            // Guards the rest of the flow in case the helper could not be obtained; in that case
            // nothing is shown and no event is emitted.
            if (mAuthHelper != null) {
                // The checkbox state starts from the option each time, because the SDK page is
                // configured with the same value via setPrivacyState.
                mCheckPrivacy = opt_login.privacyState;
                // Cleared so a bubble built for an earlier page is not revealed. The layout method
                // chosen below sets a new one only if it builds a privacy view.
                mCheckPrivacyView = null;
                // Needed because the success path removes the listener with setAuthListener(null).
                mAuthHelper.setAuthListener(mTokenResultListener);
                setUIClickListener(param, opt_login);
                // When orientation is null or "", the portrait layouts are used.
                String mOrientation = "portrait";
                if (opt_login.orientation != null && !opt_login.orientation.isEmpty()) {
                    mOrientation = opt_login.orientation;
                }

                // Dispatch: portrait or any unknown orientation goes to portraitFull when align is
                // "left" and to portraitDialog otherwise. Landscape goes to the center layout for
                // "center" and the left panel for "left". With landscape and any other align, no
                // layout method runs, but the token is still requested.
                switch (mOrientation) {
                    case "portrait":
                    // default shares the portrait branch, so a value such as "auto" behaves
                    // exactly like "portrait".
                    default:
                        if ("left".equals(opt_login.align)) { // 竖屏全屏靠左
                            portraitFull(param, opt_login);
                        } else {
                            portraitDialog(param, opt_login);
                        }
                        break;
                    case "landscape":
                        if ("center".equals(opt_login.align)) {// 横屏居中显示
                            selfDefineLandscapeCenterCss(param, opt_login);
                        } else if ("left".equals(opt_login.align)) {// 全屏居左显示
                            selfDefineLandscapeLeftBindCss(param, opt_login);
                        }
                        break;
                }



                // Starts the token request and shows the configured page, using 5000 as the
                // timeout in milliseconds. Results come back asynchronously through
                // mTokenResultListener.
                mAuthHelper.getLoginToken(param, 5000);
            }
        }
    }

    /**
     * Installs one listener for SDK UI clicks. It keeps mCheckPrivacy in step with the checkbox
     * and shows or hides the privacy bubble.
     */
    private void setUIClickListener(Activity param, Plugin_login.Opt_login opt_login) {
        // jsonString carries the checkbox JSON for the checkbox event.
        mAuthHelper.setUIClickListener((code, context, jsonString) -> {
            // The code string identifies which page control was touched; only "700002" and
            // "700003" get special handling below.
            LogUtil.log("TAG", "s1=" + code);
            // 复选框状态
            try {
                // A checkbox event with a non-empty payload updates mCheckPrivacy from its
                // "isChecked" field. optBoolean yields false when the field is missing, so a
                // payload without it reads as unchecked.
                if ("700003".equals(code) && !TextUtils.isEmpty(jsonString)) {
                    mCheckPrivacy = new JSONObject(jsonString).optBoolean("isChecked");
                }
                // A tap on the login button runs the privacy check, which may reveal the bubble.
                // Every other code, including a checkbox tap, hides the bubble when one exists.
                if (("700002").equals(code)) {// 点击登录
                    checkPrivacy(param, opt_login);
                } else if (mCheckPrivacyView != null) {
                    mCheckPrivacyView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                // A malformed JSON payload only logs here, leaving mCheckPrivacy and the bubble
                // unchanged.
                e.printStackTrace();
            }
        });
    }


    /**
     * Returns mCheckPrivacy and, when it is false, warns the user. If privacyCheckAlert is empty
     * nothing is shown. If a bubble exists and align is "full", "center" or "left", the bubble is
     * revealed and animated; otherwise a short Toast shows the alert. Example: portraitDialog
     * chosen with align null builds a bubble, but align fails the test, so a Toast appears
     * instead.
     */
    private boolean checkPrivacy(Activity activity, Plugin_login.Opt_login opt_login) {
        if (!mCheckPrivacy) {
            Log.e("qqLoginView", "clock11:" + opt_login.privacyCheckAlert);
            if (!TextUtils.isEmpty(opt_login.privacyCheckAlert)) {
                if (mCheckPrivacyView != null && ("full".equals(opt_login.align)
                        || "center".equals(opt_login.align)
                        || "left".equals(opt_login.align))) {
                    mCheckPrivacyView.setVisibility(View.VISIBLE);
                    animation(activity);
                } else {
                    Toast.makeText(activity, opt_login.privacyCheckAlert, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The icon click handlers use this result to abort; the login-button path ignores it and
        // relies on the SDK's own checkbox handling.
        return mCheckPrivacy;
    }

    /**
     * Plays R.anim.plugin_0_1_alpha_anim on the current bubble. Any Exception or Error, such as a
     * missing resource, is printed and the bubble stays visible without animation.
     */
    private void animation(Activity activity) {
        try {

            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.plugin_0_1_alpha_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // The field is read again at the end because a later login call may have
                        // replaced or cleared it while the animation ran. Clearing the animation
                        // leaves the view in its VISIBLE state.
                        if (mCheckPrivacyView != null) {
                            mCheckPrivacyView.clearAnimation();
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (mCheckPrivacyView != null) {
                mCheckPrivacyView.startAnimation(animation);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an image view scaled with FIT_XY, so the bitmap is stretched to the view's bounds.
     * The image at iconPath is used when that file exists. The default resource is used when the
     * path is null or "", the file is absent, or opening or reading throws IOException.
     */
    private ImageView createImageView(Activity activity, int defaultImageRes, String iconPath) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY); // 设置 ImageView 的缩放方式

        // 尝试从指定路径加载图标
        if (!TextUtils.isEmpty(iconPath)) {
            File iconFile = new File(iconPath);
            if (iconFile.exists()) {
                // try-with-resources closes the stream whether decoding succeeds or throws.
                try (FileInputStream fis = new FileInputStream(iconPath)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    imageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    // 如果加载失败，使用默认的图片资源
                    imageView.setImageResource(defaultImageRes);
                }
            } else {
                // 如果文件不存在，使用默认的图片资源
                imageView.setImageResource(defaultImageRes);
            }
        } else {
            // 如果路径为空，使用默认的图片资源
            imageView.setImageResource(defaultImageRes);
        }

        return imageView;
    }


    /**
     * Builds the small "last used" badge placed on an icon. The text color comes from themeColor,
     * falling back to white when it cannot be parsed. The background drawable is looked up by the
     * name "plugin_last" in the app package.
     */
    private View addLastLoginView(Activity activity, String lastText, String themeColor) {
        int verticalPadding = dp2px(activity, 3);// 上下内边距
        int leftPadding = dp2px(activity, 6);// 左内边距
        int rightPadding = dp2px(activity, 7);// 右内边距
        TextView topRightText = new TextView(activity);
        topRightText.setText(lastText);
        // getColor's fallback is a color resource id, so android.R.color.white is resolved through
        // resources when themeColor is null or malformed.
        topRightText.setTextColor(getColor(activity, themeColor, android.R.color.white));
        topRightText.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding); //设置textview的内部间距
        topRightText.setGravity(Gravity.RIGHT);
        topRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        try {
            ApplicationInfo applicationInfo = activity.getApplicationInfo();
            // getIdentifier returns 0 when the drawable is absent. getDrawable(0) then throws,
            // which the catch absorbs, leaving the badge without a background.
            int backgroundResId = activity.getResources().getIdentifier("plugin_last", "drawable", applicationInfo.packageName);
            Drawable drawable = activity.getResources().getDrawable(backgroundResId);
            topRightText.setBackground(drawable);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return topRightText;
    }


    /**
     * Builds a 38 dp icon cell for the qq login, with an optional top-right badge. A tap passes
     * the privacy gate, blocks repeat taps for a second, then hands control to
     * PluginAdapter_login_oneclick_assist. Both outcomes close the auth page and emit a "qq"
     * event.
     */
    private View qqLoginView(Activity param, String iconPath, boolean isLastLogin, Plugin_login.Opt_login opt_login) {
        int iconSize = this.dp2px(param, 38);
        FrameLayout qqLoginView = new FrameLayout(param);
        FrameLayout.LayoutParams loginViewLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        loginViewLayoutParams.gravity = Gravity.CENTER;
        ImageView qqImage = createImageView(param, R.drawable.qq, iconPath);
        qqImage.setOnClickListener(v -> {
            // When the checkbox is unchecked, the tap only triggers the warning and nothing else
            // happens.
            if (!checkPrivacy(param, opt_login)) {
                return;
            }
            // The icon is disabled and re-enabled 1000 ms later with postDelayed, so taps within
            // that second are ignored.
            qqImage.setEnabled(false);
            qqImage.postDelayed(() -> qqImage.setEnabled(true), 1000);
            // The callback is stored in a static field on the assist activity before starting it,
            // because the Intent below carries no reference to it. Each tap overwrites the
            // previous callback.
            PluginAdapter_login_oneclick_assist.mloginCallback = new QQ.LoginCallback() {
                @Override
                public void success(JSONObject info) {
                    mAuthHelper.quitLoginPage();

                    LogUtil.log("TAG", "QQ__ success:" + info.toString());
                    emit("oneClickLoginEvent", new EventClick("qq", info, "", null));
                }

                @Override
                public void failed(int code, String message) {
                    mAuthHelper.quitLoginPage();
                    LogUtil.log("TAG", "QQ__ failed:" + message);
                    // The numeric failure code is not forwarded; the event carries only the
                    // message, with a null errCode.
                    emit("oneClickLoginEvent", new EventClick("qq", null, message, null));
                }
            };
            Intent intent = new Intent(param, PluginAdapter_login_oneclick_assist.class);
            // Started through the wrapper below, which skips the launch when the intent is null.
            safedk_Activity_startActivity(param, intent);
        });
        qqLoginView.addView(qqImage, loginViewLayoutParams);
        if (isLastLogin) {
            // WRAP_CONTENT with TOP|RIGHT gravity puts the badge in the cell's top-right corner,
            // over the centered icon.
            FrameLayout.LayoutParams lastLoginViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lastLoginViewLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;// 设置 TextView 右上角布局
            qqLoginView.addView(this.addLastLoginView(param, opt_login.lastLoginText, opt_login.themeColor), lastLoginViewLayoutParams);
        }
        return qqLoginView;
    }

    /**
     * Builds the wx icon cell the same way as the qq one. The difference is that login runs
     * directly through WXEntryActivity.wxLogin with its API instance, and results come back
     * through the inline WxCallback.
     */
    private View wxLoginView(Activity param, String iconPath, boolean isLastLogin, Plugin_login.Opt_login opt_login) {
        int iconSize = this.dp2px(param, 38);
        FrameLayout wxLoginView = new FrameLayout(param);
        FrameLayout.LayoutParams loginViewLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        loginViewLayoutParams.gravity = Gravity.CENTER;
        ImageView wxImage = createImageView(param, R.drawable.weixin, iconPath);
        wxImage.setOnClickListener(v -> {
            if (!checkPrivacy(param, opt_login)) {
                return;
            }
            wxImage.setEnabled(false);
            wxImage.postDelayed(() -> wxImage.setEnabled(true), 1000);
            WXEntryActivity.wxLogin(param, WXEntryActivity.getIWXAPIInstance(param), new WXEntryActivity.WxCallback() {
                @Override
                public void success(JSONObject data) {
                    // Both outcomes close the auth page before emitting, so the caller receives
                    // the event after the page has been dismissed.
                    mAuthHelper.quitLoginPage();
                    emit("oneClickLoginEvent", new EventClick("wx", data, "", null));
                    LogUtil.log("TAG", "wx success:" + data.toString());
                }

                @Override
                public void failed(int code, String message) {
                    mAuthHelper.quitLoginPage();
                    // As with qq, the failure code argument is dropped and errCode stays null.
                    emit("oneClickLoginEvent", new EventClick("wx", null, message, null));
                    LogUtil.log("TAG", "wx failed:" + message);
                }
            });
        });
        wxLoginView.addView(wxImage, loginViewLayoutParams);
        if (isLastLogin) {
            FrameLayout.LayoutParams lastLoginViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lastLoginViewLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;// 设置 TextView 右上角布局
            wxLoginView.addView(this.addLastLoginView(param, opt_login.lastLoginText, opt_login.themeColor), lastLoginViewLayoutParams);
        }
        return wxLoginView;
    }

    /**
     * Builds the account icon cell. Once the privacy gate passes, the page is closed and an
     * "account" event with data, err and errCode all null is emitted; no other login is attempted
     * here.
     */
    private View accountLoginView(Activity param, String iconPath, boolean isLastLogin, Plugin_login.Opt_login opt_login) {
        int iconSize = this.dp2px(param, 38);
        FrameLayout accountLoginView = new FrameLayout(param);
        FrameLayout.LayoutParams loginViewLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        loginViewLayoutParams.gravity = Gravity.CENTER;
        ImageView accountImage = createImageView(param, R.drawable.modo, iconPath);
        accountImage.setOnClickListener(v -> {
            if (!checkPrivacy(param, opt_login)) {
                return;
            }
            mAuthHelper.quitLoginPage();
            emit("oneClickLoginEvent", new EventClick("account", null, null, null));
        });
        accountLoginView.addView(accountImage, loginViewLayoutParams);
        if (isLastLogin) {
            FrameLayout.LayoutParams lastLoginViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lastLoginViewLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;// 设置 TextView 右上角布局
            accountLoginView.addView(this.addLastLoginView(param, opt_login.lastLoginText, opt_login.themeColor), lastLoginViewLayoutParams);
        }
        return accountLoginView;
    }

    /**
     * Maps a type string to its icon cell: "qq", "wx" and "account" are known, and any other value
     * returns null, which callers skip. loginType must not be null because equals is called on it.
     * The badge is added when the type equals opt_login.lastLoginType.
     */
    private View getViewByLoginType(Activity param, View view, String loginType, String iconPath, Plugin_login.Opt_login opt_login) {
        View loginTypeView = null;
        boolean isLastLogin = loginType.equals(opt_login.lastLoginType);
        switch (loginType) {
            case "qq":
                loginTypeView = qqLoginView(param, iconPath, isLastLogin, opt_login);
                break;
            case "wx":
                loginTypeView = wxLoginView(param, iconPath, isLastLogin, opt_login);
                break;
            case "account":
                loginTypeView = accountLoginView(param, iconPath, isLastLogin, opt_login);
                break;
        }
        return loginTypeView;
    }

    /**
     * Parses colorStr with Color.parseColor, which accepts "#RRGGBB", "#AARRGGBB" or a named
     * color. A null or malformed string throws, and the color of the resource id defaultValue is
     * returned. Example: "#79B907" parses directly; null falls back to the resource.
     */
    private int getColor(Activity param, String colorStr, int defaultValue) {
        try {
            // 解析颜色字符串
            return Color.parseColor(colorStr);
        } catch (Exception e) {
            e.printStackTrace();
            // 发生异常时返回默认值
            return param.getResources().getColor(defaultValue);
        }
    }
    /**
     * Unlike getColor, the fallback here is returned as a raw ARGB int, not a resource id. Callers
     * therefore pass Color.WHITE or a color they have already resolved.
     */
    private int getColorXml(Activity param, int colorRes, int defaultValue) {
        try {
            // 读取颜色资源
            return param.getResources().getColor(colorRes);
        } catch (Exception e) {
            e.printStackTrace();
            // 发生异常时返回默认值
            return defaultValue;
        }
    }

    /**
     * Builds a full-width overlay. The switch-account text sits at the top, centered. A bottom
     * block 70 dp above the parent's bottom holds a horizontal row of login icons and the privacy
     * bubble. mScreenHeightDp is used as the root's top margin in dp, and the bubble becomes
     * mCheckPrivacyView.
     */
    protected View initFullSwitchView(Activity param, int mScreenHeightDp, Plugin_login.Opt_login opt_login) {
        int spacing = this.dp2px(param, 5);//登录相关
        int bubbleHorizontalPadding = this.dp2px(param, 15);//切换账户文字相关
        int iconCellHeight = this.dp2px(param, 60);// 登录方式图标高度
        int bottomLayoutMargin = this.dp2px(param, 70);//底部布局底部距离
        int iconCellWidth = this.dp2px(param, 90);//宽度
        //根布局
        RelativeLayout rootView = new RelativeLayout(param);
        //切换账号
        TextView switchAccount = new TextView(param);
        switchAccount.setText(opt_login.switchBtnText);
        // Uses the plugin switch-text color resource, falling back to the already resolved
        // plugin_modo_black when that lookup throws.
        switchAccount.setTextColor(getColorXml(param, R.color.plugin_one_switch_text_color, param.getResources().getColor(R.color.plugin_modo_black)));
        switchAccount.setGravity(Gravity.CENTER);
        switchAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        switchAccount.setBackground(null);
        switchAccount.setPadding(spacing, spacing, spacing, spacing); //设置textview的内部间距

        // Closes the page first, then emits "another" with all fields null so the caller can show
        // another login method.
        switchAccount.setOnClickListener(v -> {
            mAuthHelper.quitLoginPage();
            emit("oneClickLoginEvent", new EventClick("another", null, null, null));
            LogUtil.log("TAG", "another");

        });

        RelativeLayout.LayoutParams switchLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, // 宽度包裹文本内容
                dp2px(param, 50) // 高度固定为50dp
        );
        switchLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL); // 水平居中
        rootView.addView(switchAccount, switchLayoutParams);

        // 底部布局
        FrameLayout bottomLayout = new FrameLayout(param);

        // 第三方登录布局
        LinearLayout qqWxLayout = new LinearLayout(param);
        FrameLayout.LayoutParams qqWxLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        qqWxLayoutParams.gravity = Gravity.CENTER;
        // With loginTypes null or empty the row stays empty, but it is still added below.
        if (opt_login.loginTypes != null && opt_login.loginTypes.length > 0) {
            for (int i = 0; i < opt_login.loginTypes.length; i++) {
                String iconLoginType = opt_login.loginTypes[i].type;
                String iconPath = opt_login.loginTypes[i].path;
                View view = getViewByLoginType(param, qqWxLayout, iconLoginType, iconPath, opt_login);
                if (view != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconCellWidth, iconCellHeight);
                    // Each cell is 90x60 dp with 5 dp margins, and the first cell has no left
                    // margin. Three known types give a row of 270 + 5 + 10 + 10 = 295 dp of cells
                    // plus margins.
                    layoutParams.leftMargin = (i == 0) ? 0 : spacing;
                    layoutParams.rightMargin = spacing;
                    layoutParams.bottomMargin = spacing;
                    layoutParams.topMargin = spacing;
                    qqWxLayout.addView(view, layoutParams);
                }
            }
        }
        qqWxLayout.setOrientation(LinearLayout.HORIZONTAL);
        qqWxLayout.setGravity(Gravity.CENTER);
        bottomLayout.addView(qqWxLayout, qqWxLayoutParams);

        FrameLayout.LayoutParams privacyLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyLayoutParams.gravity = Gravity.BOTTOM;
        privacyLayoutParams.setMargins(dp2px(param, 10), 0, 0, 0); // 设置左边距为10dp

        FrameLayout privacyText = new FrameLayout(param);

        ArrowTextView mTextView = new ArrowTextView(param);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);// 设置文字大小为12sp
        mTextView.setText(opt_login.privacyCheckAlert);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setPadding(bubbleHorizontalPadding, spacing, bubbleHorizontalPadding, spacing); //设置textview的内部间距
        // Tapping the bubble hides it again. It stays INVISIBLE until the next failed privacy
        // check.
        mTextView.setOnClickListener(v -> privacyText.setVisibility(View.INVISIBLE));

        // 将TextView添加到FrameLayout中
        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        privacyText.addView(mTextView, textLayoutParams);

        bottomLayout.addView(privacyText, privacyLayoutParams);


        // checkPrivacy will reveal this bubble from now on. Starting INVISIBLE rather than GONE
        // keeps its space in the bottom block, so revealing it does not shift the layout.
        mCheckPrivacyView = privacyText;
        privacyText.setVisibility(View.INVISIBLE);
        // 底部布局位置相关
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayoutParams.bottomMargin = (bottomLayoutMargin);
        rootView.addView(bottomLayout, bottomLayoutParams);


        // rootView位置相关
        RelativeLayout.LayoutParams rootViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The top margin is dp2px(mScreenHeightDp), so callers pass the top offset in dp rather
        // than pixels; the sides get 5 dp.
        rootViewLayoutParams.setMargins(spacing, this.dp2px(param, mScreenHeightDp), spacing, 0); // 设置外边距
//            参数说明：左、上、右、下

        // 显示在父容器中间-水平居中
        rootViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootView.setLayoutParams(rootViewLayoutParams);

        // When thirdLogin is false, the row is INVISIBLE rather than removed, so the bottom block
        // keeps the same height.
        if (opt_login.thirdLogin) {
            qqWxLayout.setVisibility(View.VISIBLE);
        } else {
            qqWxLayout.setVisibility(View.INVISIBLE);
        }


        return rootView;
    }

    /**
     * 竖屏弹窗样式
     */
    private void portraitDialog(Activity param, Plugin_login.Opt_login opt_login) {
        // Removing the layout and the views registered by an earlier call keeps a previous
        // layout's custom views off this page. Every layout method starts with these two calls.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        // Falls back to the plugin_modo_green resource when themeColor is null or unparseable.
        int appColor = getColor(param, opt_login.themeColor, R.color.plugin_modo_green);

        // 获取自定义的按钮宽度
        // 屏幕的宽高（dp）
        WindowManager windowManager = (WindowManager) param.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize reports the full display in pixels in the current rotation, system bars
        // included.
        windowManager.getDefaultDisplay().getRealSize(point);
        int screenWidthDp = px2dp(param, point.x);
        int screenHeightDp = px2dp(param, point.y);
        // dialog控件的高宽
        int dialogWidth = (int) (0.85f * screenWidthDp);
        int dialogHeight = (int) (0.62f * screenHeightDp) - 150;
        int buttonGap = dialogHeight / 6;//按钮间距

        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.plugin_dialog_action_bar, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // Runs when the SDK inflates plugin_dialog_action_bar. It hides the close
                        // button and title, adds a centered title image (or a text title if the
                        // image is missing), and swaps the background image. Each step is guarded
                        // by a null check on its id.
                        if (findViewById(R.id.btn_close) != null) {
                            findViewById(R.id.btn_close).setVisibility(View.GONE); // 隐藏返回按钮
                        }
                        if (findViewById(R.id.tv_title) != null) {
                            ((TextView) findViewById(R.id.tv_title)).setVisibility(View.GONE); // 隐藏标题
                        }

                        // 添加自定义标题图片，并居中显示
                        if (findViewById(R.id.iv_bg) != null) {
                            // The parent of iv_bg is cast to FrameLayout, so the layout must keep
                            // iv_bg directly inside a FrameLayout.
                            FrameLayout overlayView = (FrameLayout) findViewById(R.id.iv_bg).getParent(); // 获取底层视图的父布局
                            if (overlayView != null) {
                                ImageView titleImageView = new ImageView(param);
                                titleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // 图片居中显示
                                try {
                                    ApplicationInfo applicationInfo = param.getApplicationInfo();
                                    int titleImageResId = param.getResources().getIdentifier("plugin_title_image", "drawable", applicationInfo.packageName);
                                    // getIdentifier returns 0 for a missing drawable. Throwing
                                    // here routes that case into the catch, which adds a fixed
                                    // black 16 sp text title centered in the overlay.
                                    if (titleImageResId == 0) {
                                        throw new Resources.NotFoundException("plugin_title_image");
                                    }
                                    titleImageView.setImageResource(titleImageResId); // 设置自定义图片
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    TextView titleView = new TextView(param);
                                    titleView.setText("我的花园世界");
                                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f); // 设置字体大小
                                    titleView.setTextColor(Color.BLACK); // 设置字体颜色
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            Gravity.CENTER
                                    ); // 居中显示
                                    overlayView.addView(titleView, layoutParams);
                                }

                                // Added in both cases at 150x36 dp, centered. When the drawable
                                // was missing, this image view has no image and only the text
                                // title shows.
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp2px(param, 150), dp2px(param, 36));
                                layoutParams.gravity = Gravity.CENTER; // 居中显示
                                overlayView.addView(titleImageView, layoutParams); // 添加图片到居中位置
                            }
                        }

                        try {
                            if (findViewById(R.id.iv_bg) != null) {
                                ApplicationInfo applicationInfo = param.getApplicationInfo();
                                int backgroundResId = param.getResources().getIdentifier(
                                        "plugin_bottom"
                                        , "drawable", applicationInfo.packageName);
                                // A missing "plugin_bottom" drawable makes getDrawable throw. The
                                // catch keeps whatever image the XML layout gave iv_bg.
                                Drawable background = param.getResources().getDrawable(backgroundResId);
                                ((ImageView) findViewById(R.id.iv_bg)).setImageDrawable(background);
                            }
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                }).build());

        // Puts the privacy bubble in the page body under the key "privacy". The bubble's own click
        // listener hides it, so the CustomInterface has nothing to do.
        mAuthHelper.addAuthRegistViewConfig("privacy", new AuthRegisterViewConfig.Builder()
                .setView(selfDefineBottomCssPrivacy(param, opt_login.privacyCheckAlert, opt_login.privacyOneText, appColor))
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {

                    }
                }).build());
        // The switch text is registered only when switchBtnText is non-empty. Its CustomInterface
        // emits "another" and closes the page, while the TextView's own listener calls
        // handleAnotherLoginClick.
        if (!TextUtils.isEmpty(opt_login.switchBtnText)) {
            mAuthHelper.addAuthRegistViewConfig("another", new AuthRegisterViewConfig.Builder()
                    .setView(selfDefineOtherLoginView(param, opt_login.switchBtnText, appColor))
                    .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                    .setCustomInterface(new CustomInterface() {
                        @Override
                        public void onClick(Context context) {
                            LogUtil.log("AnotherLogin", "其他登录方式初始化完成");
                            emit("oneClickLoginEvent", new EventClick("another", null, null, null));

                            if (mAuthHelper != null) {
                                mAuthHelper.quitLoginPage();
                            }
                        }
                    }).build());
        }

        // Android 8.0 使用 BEHIND，其余版本跟随传感器竖屏
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        // All offsets are in dp and built from buttonGap, so the stack of number, slogan, button
        // and privacy text scales with screen height. The dialog is centered rather than at the
        // bottom, with 0.8 alpha, and the checkbox starts in opt_login.privacyState.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne(opt_login.privacyOneText, opt_login.privacyOneUrl) // 一条协议名称和URL
                .setAppPrivacyTwo(opt_login.privacyTwoText, opt_login.privacyTwoUrl) // 二条协议名称和URL
                .setAppPrivacyColor(Color.GRAY, appColor) //隐私协议文字颜色 基础文字颜色和协议文字颜色
                .setPrivacyConectTexts(getPrivacyConectTexts(param))
                .setPrivacyState(opt_login.privacyState) // 设置隐私默认勾选状态
                .setPrivacyTextSize(11) // 隐私栏文字大小
                .setLogBtnToastHidden(true) //关闭默认的Toast提示
                .setNavHidden(true) // 隐藏导航栏
                .setSwitchAccHidden(true) // 隐藏"切换其他号码"控件
                .setNavReturnHidden(true) // 隐藏导航栏返回按键
                .setNavColor(Color.TRANSPARENT) // 导航栏颜色 设置为透明色
                .setWebNavColor(appColor) // 协议网页导航栏背景颜色
                .setLogoHidden(true) // 隐藏logo
                .setNumFieldOffsetY(buttonGap - 10) // 号码控件的相对于原y位置的偏移量
                .setNumberSizeDp(22) // 电话号码控件的字体大小
                .setNumberColor(Color.parseColor("#333333")) //电话号码控件字体颜色
                .setLogBtnWidth(dialogWidth - 40) //设置登录按钮宽度 单位dp
                .setLogBtnMarginLeftAndRight(20)// 一键登录按钮距离dialog左右
                .setLogBtnHeight(40) //一键登录按钮高度 单位dp
                .setLogBtnTextSizeDp(16) // 登录文字大小
                .setLogBtnBackgroundPath("plugin_login_landscape") //设置按钮选择器
                .setLogBtnOffsetY(buttonGap * 2) //设置登录按钮相对于原y位置的偏移量
                .setLogBtnText(opt_login.logBtnText) //设置一键登录按钮文字
                .setLogBtnTextColor(Color.WHITE) //设置登录按钮文字颜色
                .setSloganText(opt_login.sloganText != null ? opt_login.sloganText : "中国电信提供认证服务") //设置slogan
                .setSloganOffsetY(buttonGap + 35) // 设置slogan相对于原y位置的偏移量
                .setSloganTextSizeDp(11) // 设置slogan字体大小
                .setSloganTextColor(Color.parseColor("#999999")) // 设置slogan颜色
                .setPageBackgroundPath("plugin_page_white_bg") //设置授权页背景图
                .setAuthPageActIn("plugin_in_activity", "plugin_out_activity")
                .setAuthPageActOut("plugin_in_activity", "plugin_out_activity")
                .setVendorPrivacyPrefix("《") // 运营商协议名称前缀
                .setVendorPrivacySuffix("》") // 运营商协议名称后缀
                .setCheckedImgPath("plugin_checked") // 勾选框图片
                .setUncheckedImgPath("plugin_uncheck") // 未勾选的图片
                .setCheckBoxWidth(15) // 勾选框大小
                .setCheckBoxHeight(15)
                .setProtocolLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setPrivacyOffsetY((buttonGap * 3) + 35) // 初始化协议的Y轴偏移量
                .setPrivacyMargin(15) // 设置协议和屏幕左右产生的边距
                .setDialogWidth(dialogWidth) // 动态布局使用
                .setDialogHeight(dialogHeight) // 动态布局使用
                .setDialogBottom(false) // Dialog 不在底部显示
                .setDialogAlpha(0.8f) // 动态布局使用
                .setScreenOrientation(screenOrientation)
                .create());

    }


    /**
     * 横屏左侧面板样式
     */
    private void selfDefineLandscapeLeftBindCss(Activity param, Plugin_login.Opt_login opt) {
        // Landscape layout with a panel at the left edge, sized to the screen's short side. It
        // registers the XML header, the switch text and the privacy bubble before setting the UI
        // config.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();


        int appColor = getColor(param, opt.themeColor, R.color.plugin_modo_green);

        // On API 26 the page uses BEHIND; elsewhere it follows the sensor within landscape.
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

        WindowManager windowManager = (WindowManager) param.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // Measured in the current rotation. Example 2400x1080 px at density 3 gives 800x360 dp,
        // which the dialog values below assume.
        windowManager.getDefaultDisplay().getRealSize(point);
        // 标题下移量与背景图高度
        int titleOffsetY = dp2px(param, 25);
        int backgroundHeight = dp2px(param, 70);
        //横屏旋转后重新获取dialog的高宽
        int screenHeightDp = px2dp(param, point.y);
        int screenWidthDp = px2dp(param, point.x);

        // 横屏,dialog控件的高宽
        int dialogWidth = screenHeightDp - 2;
        int dialogHeight = screenHeightDp;
        // 横屏，dialog水平偏移量
        int dialogOffsetWidthX = (screenWidthDp - dialogWidth) / 2;
        // With screenHeightDp 360: dialogWidth 358, dialogHeight 360, dialogOffsetWidthX
        // (800-358)/2 = 221, buttonGap (360-50)/4 = 77. The offset is the side gap of a centered
        // 358 dp panel, and it is passed negated below.
        int buttonGap = (dialogHeight - 50) / 4;

        @SuppressLint("ResourceAsColor") AuthUIConfig.Builder builder = new AuthUIConfig.Builder();

        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.plugin_dialog_action_bar_landscape_left, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // Shows tv_desc only when describeText is non-empty and replaces the title
                        // only when titleText is non-empty. titlePosition "left" left-aligns the
                        // title, moves it 25 dp down and sets iv_bg to 70 dp tall; any other
                        // non-empty value centers it. Both ids must have FrameLayout.LayoutParams
                        // for the casts to hold.
                        if (!TextUtils.isEmpty(opt.describeText)) {
                            ((TextView) findViewById(R.id.tv_desc)).setText(opt.describeText);
                            findViewById(R.id.tv_desc).setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(opt.titleText)) {
                            ((TextView) findViewById(R.id.tv_title)).setText(opt.titleText);
                        }
                        if (!TextUtils.isEmpty(opt.titlePosition)) {
                            if ("left".equals(opt.titlePosition)) {
                                ((TextView) findViewById(R.id.tv_title)).setGravity(Gravity.LEFT);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.tv_title).getLayoutParams();
                                params.setMargins(params.leftMargin, params.topMargin + titleOffsetY, params.rightMargin, params.bottomMargin);
                                findViewById(R.id.tv_title).setLayoutParams(params);
                                ((TextView) findViewById(R.id.tv_title)).setGravity(Gravity.LEFT);
                                FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) findViewById(R.id.iv_bg).getLayoutParams();
                                backgroundParams.height = backgroundHeight;
                                findViewById(R.id.iv_bg).setLayoutParams(backgroundParams);
                            } else {
                                ((TextView) findViewById(R.id.tv_title)).setGravity(Gravity.CENTER);
                            }
                        }

                        // A missing "plugin_bottom_bind" drawable throws inside getDrawable and is
                        // absorbed, leaving the layout's own background.
                        try {
                            ApplicationInfo applicationInfo = param.getApplicationInfo();
                            int backgroundResId = param.getResources().getIdentifier("plugin_bottom_bind", "drawable", applicationInfo.packageName);
                            // 使用 getDrawable(int) 方法获取 Drawable 对象
                            Drawable background = param.getResources().getDrawable(backgroundResId);
                            ((ImageView)findViewById(R.id.iv_bg)).setImageDrawable(background);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }

                        // The back button closes the page without emitting any event.
                        findViewById(R.id.btn_back).setOnClickListener(v -> {
                            mAuthHelper.quitLoginPage();
                        });
                    }

                }).build());

        // Registered regardless of switchBtnText. With isDialogShow true, its top margin is
        // computed from the device height, in gray #666666.
        mAuthHelper.addAuthRegistViewConfig("another", new AuthRegisterViewConfig.Builder()
                .setView(selfDefineBottomCssAnotherLandscape(param, opt.switchBtnText, Color.parseColor("#666666"), true))
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                    }
                }).build());

        // Builds the landscape bubble, which also becomes mCheckPrivacyView for checkPrivacy.
        mAuthHelper.addAuthRegistViewConfig("privacy", new AuthRegisterViewConfig.Builder()
                .setView(selfDefineLeftCssPrivacyLandscape(param, opt.privacyCheckAlert, opt.privacyOneText, appColor))
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                    }
                }).build());

        // With buttonGap 77 and screenHeightDp 360, the number sits at 74 dp, the slogan at 109,
        // the button at 142 and the privacy text at 77 + 180 = 257. privacyBefore sets the text
        // before the agreement names, and the 0.4 alpha dims the page behind the panel.
        mAuthHelper.setAuthUIConfig(builder.setLogBtnText(opt.logBtnText).setLogBtnTextColor(getColorXml(param, R.color.plugin_one_login_text_color, Color.WHITE)).setWebNavColor(appColor) // 协议网页导航栏背景颜色
                .setStatusBarColor(appColor).setStatusBarHidden(true).setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).setWebNavColor(appColor).setWebViewStatusBarColor(appColor) // 协议网页状态栏颜色
                .setNavHidden(true).setSwitchAccHidden(true).setLogBtnToastHidden(true) // 禁用默认Toast提示
                .setLogBtnHeight(40).setLogoOffsetY(0).setLogoWidth(60).setLogoHeight(60).setNumFieldOffsetY(buttonGap - 3).setNumberSizeDp(24).setNumberFieldOffsetX(0).setNumberColor(param.getResources().getColor(R.color.plugin_modo_dark)).setSloganOffsetY(buttonGap + 32)
                .setSloganTextSizeDp(11).setLogBtnOffsetY(buttonGap + 65).setLogBtnMarginLeftAndRight(30).setLogBtnTextSizeDp(17).setLogBtnBackgroundPath("plugin_login_landscape")
                .setAppPrivacyOne(opt.privacyOneText, opt.privacyOneUrl).setAppPrivacyTwo(opt.privacyTwoText, opt.privacyTwoUrl).setAppPrivacyColor(getColorXml(param, R.color.plugin_modo_black, Color.GRAY), appColor).setPrivacyState(opt.privacyState).setPrivacyBefore(opt.privacyBefore).setPrivacyConectTexts(getPrivacyConectTexts(param)).setPrivacyOffsetY(buttonGap + screenHeightDp / 2)
                .setPageBackgroundPath("plugin_dialog_page_background").setAuthPageActIn("plugin_in_activity", "plugin_out_activity").setAuthPageActOut("plugin_in_activity", "plugin_out_activity").setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》").setCheckedImgPath("plugin_checked").setUncheckedImgPath("plugin_uncheck").
                setDialogHeight(dialogHeight) // 动态布局使用
                .setDialogWidth(dialogWidth) // 动态布局使用
                .setDialogOffsetX(-dialogOffsetWidthX)
                .setDialogBottom(false) // Dialog 不在底部显示
                .setDialogAlpha(0.4f) // 动态布局使用
                .setScreenOrientation(screenOrientation).create());
    }

    /**
     * 横屏居中布局
     */
    private void selfDefineLandscapeCenterCss(Activity param, Plugin_login.Opt_login opt) {
        // Centered landscape card with fixed sizes: 348x343 dp and fixed offsets of 49, 84, 118
        // and 168 dp. No privacy bubble is registered, so mCheckPrivacyView stays null after
        // login's reset and an unchecked attempt shows the Toast.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        int appColor = getColor(param, opt.themeColor, R.color.plugin_modo_green);

        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;


        int titleOffsetY = dp2px(param, 25);
        int backgroundHeight = dp2px(param, 70);


        @SuppressLint("ResourceAsColor") AuthUIConfig.Builder builder = new AuthUIConfig.Builder();

        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.plugin_dialog_action_bar_landscape_center, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // The customer-service label changes only when customerServiceText is
                        // non-empty; otherwise the layout's text stays.
                        if (opt.customerServiceText != null && !opt.customerServiceText.isEmpty()) {
                            ((TextView) findViewById(R.id.tv_customer_services)).setText(opt.customerServiceText);
                        }

                        findViewById(R.id.ll_customer_services).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Emits "openCustomerService" with no payload and leaves the auth
                                // page open.
                                emit("openCustomerService");
                            }
                        });

                    }
                }).build());

        // Added only when switchBtnText is non-empty. isDialogShow false gives a fixed 200 dp top
        // offset in green #79B907.
        if (!TextUtils.isEmpty(opt.switchBtnText)) {
            mAuthHelper.addAuthRegistViewConfig("another", new AuthRegisterViewConfig.Builder()
                    .setView(selfDefineBottomCssAnotherLandscape(param, opt.switchBtnText, Color.parseColor("#79B907"), false))
                    .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                    .setCustomInterface(new CustomInterface() {
                        @Override
                        public void onClick(Context context) {
                        }
                    }).build());
        }


        // Protocol text is left-aligned at 12 sp. The login button is 40 dp tall with 30 dp side
        // margins, and the checkbox images match the other layouts.
        mAuthHelper.setAuthUIConfig(builder.setLogBtnText(opt.logBtnText).setLogBtnTextColor(getColorXml(param, R.color.plugin_one_login_text_color, Color.WHITE)).setWebNavColor(appColor) // 协议网页导航栏背景颜色
                .setStatusBarColor(appColor).setStatusBarHidden(true).setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).setWebNavColor(appColor).setWebViewStatusBarColor(appColor) // 协议网页状态栏颜色
                .setNavHidden(true).setSwitchAccHidden(true).setLogBtnToastHidden(true) // 禁用默认Toast提示
                .setLogoOffsetY(0).setLogoWidth(60).setLogoHeight(60).setNumFieldOffsetY(49).setNumberSizeDp(24).setNumberFieldOffsetX(0).setNumberColor(param.getResources().getColor(R.color.plugin_modo_dark)).setSloganOffsetY(84)
                .setSloganTextSizeDp(12).setLogBtnOffsetY(118).setLogBtnMarginLeftAndRight(30).setLogBtnTextSizeDp(17).setLogBtnBackgroundPath("plugin_login_landscape")
                .setLogBtnHeight(40).setAppPrivacyOne(opt.privacyOneText, opt.privacyOneUrl).setAppPrivacyTwo(opt.privacyTwoText, opt.privacyTwoUrl).setAppPrivacyColor(getColorXml(param, R.color.plugin_modo_gray2, Color.GRAY), appColor).setPrivacyState(opt.privacyState).setPrivacyBefore(opt.privacyBefore).setPrivacyConectTexts(getPrivacyConectTexts(param)).setPrivacyOffsetY(168)
                .setProtocolLayoutGravity(Gravity.LEFT).setPrivacyTextSize(12).setPageBackgroundPath("plugin_dialog_page_background").setAuthPageActIn("plugin_in_activity", "plugin_out_activity").setAuthPageActOut("plugin_in_activity", "plugin_out_activity").setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》").setCheckedImgPath("plugin_checked").setUncheckedImgPath("plugin_uncheck").
                setDialogHeight(343) // 动态布局使用
                .setDialogWidth(348).setDialogBottom(false) // Dialog 不在底部显示
                .setDialogAlpha(0.4f) // 动态布局使用
                .setScreenOrientation(screenOrientation).create());
    }

    /**
     * Full-screen portrait page that reuses the landscape-left XML layout. The dialog spans the
     * whole screen in dp, and the slot positions come from a quarter of the height.
     */
    private void portraitFull(Activity param, Plugin_login.Opt_login opt) {
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        int appColor = getColor(param, opt.themeColor, R.color.plugin_modo_green);

        // 竖屏
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // 屏幕的宽高（dp）
        WindowManager windowManager = (WindowManager) param.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        int screenHeightDp = px2dp(param, point.y);
        int screenWidthDp = px2dp(param, point.x);

        // 标题下移量与背景图高度
        int titleOffsetY = dp2px(param, 25);
        int backgroundHeight = dp2px(param, 70);

        // Values come from the portrait display. At 360x800 dp, dialogHeight is 360,
        // dialogOffsetHeightX is (360-360)/2=0, and buttonGap is (800-50)/4=187.
        int dialogHeight = screenWidthDp;
        // 按钮间隙
        int dialogOffsetHeight = 50;
        int dialogOffsetHeightX = (screenWidthDp - dialogHeight) / 2;
        int buttonGap = (screenHeightDp - dialogOffsetHeight) / 4;

        AuthUIConfig.Builder builder = new AuthUIConfig.Builder();

        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.plugin_dialog_action_bar_landscape_left, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        if (!TextUtils.isEmpty(opt.describeText)) {
                            ((TextView) findViewById(R.id.tv_desc)).setText(opt.describeText);
                            findViewById(R.id.tv_desc).setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(opt.titleText)) {
                            ((TextView) findViewById(R.id.tv_title)).setText(opt.titleText);
                        }
                        if (!TextUtils.isEmpty(opt.titlePosition)) {
                            if ("left".equals(opt.titlePosition)) {
                                ((TextView) findViewById(R.id.tv_title)).setGravity(Gravity.LEFT);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.tv_title).getLayoutParams();
                                params.setMargins(params.leftMargin, params.topMargin + titleOffsetY, params.rightMargin, params.bottomMargin);
                                findViewById(R.id.tv_title).setLayoutParams(params);
                                ((TextView) findViewById(R.id.tv_title)).setGravity(Gravity.LEFT);
                                FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) findViewById(R.id.iv_bg).getLayoutParams();
                                backgroundParams.height = backgroundHeight;
                                findViewById(R.id.iv_bg).setLayoutParams(backgroundParams);
                            } else {
                                ((TextView) findViewById(R.id.tv_title)).setGravity(Gravity.CENTER);
                            }
                        }

                        // Reads the platform's "status_bar_height" dimen, which stays 0 when the
                        // id is not found. The page is configured with
                        // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, so content lays out under the status
                        // bar area; this top margin pushes rootView below it.
                        int statusBarHeight = 0;
                        int resourceId = param.getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            statusBarHeight = param.getResources().getDimensionPixelSize(resourceId); // 获取状态栏高度的像素单位
                        }
                        // R.id.rootView must sit in a FrameLayout for this cast to succeed.
                        FrameLayout.LayoutParams rootViewParams = (FrameLayout.LayoutParams) findViewById(R.id.rootView).getLayoutParams();
                        rootViewParams.setMargins(0, statusBarHeight, 0, 0);
                        findViewById(R.id.rootView).setLayoutParams(rootViewParams);


                        try {
                            ApplicationInfo applicationInfo = param.getApplicationInfo();
                            int backgroundResId = param.getResources().getIdentifier("plugin_bottom_bind", "drawable", applicationInfo.packageName);
                            // 使用 getDrawable(int) 方法获取 Drawable 对象
                            Drawable background = param.getResources().getDrawable(backgroundResId);
                            ((ImageView)findViewById(R.id.iv_bg)).setImageDrawable(background);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }

                        // As in the left panel, back only closes the page and emits nothing.
                        findViewById(R.id.btn_back).setOnClickListener(v -> {
                            mAuthHelper.quitLoginPage();
                        });
                    }
                }).build());

        // Same switch text as the left panel. Its top margin comes from the device height (see
        // selfDefineBottomCssAnotherLandscape).
        mAuthHelper.addAuthRegistViewConfig("another", new AuthRegisterViewConfig.Builder()
                .setView(selfDefineBottomCssAnotherLandscape(param, opt.switchBtnText, Color.parseColor("#666666"), true))
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                    }
                }).build());

        // Registers the landscape-style bubble, which becomes the view checkPrivacy reveals.
        mAuthHelper.addAuthRegistViewConfig("privacy", new AuthRegisterViewConfig.Builder()
                .setView(selfDefineLeftCssPrivacyLandscape(param, opt.privacyCheckAlert, opt.privacyOneText, appColor))
                .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                    }
                }).build());

        // With the 800 dp example height, buttonGap 187 puts the number at 184 dp, the slogan at
        // 219 and the button at 252. The privacy position uses setPrivacyOffsetY_B(70) instead of
        // a buttonGap-based offset.
        mAuthHelper.setAuthUIConfig(builder.setLogBtnText(opt.logBtnText).setLogBtnTextColor(getColorXml(param, R.color.plugin_one_login_text_color, Color.WHITE)).setWebNavColor(appColor) // 协议网页导航栏背景颜色
                .setStatusBarColor(appColor).setStatusBarHidden(true).setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).setWebNavColor(appColor).setWebViewStatusBarColor(appColor) // 协议网页状态栏颜色
                .setWebViewStatusBarColor(appColor) // 协议网页状态栏颜色
                .setNavHidden(true).setSwitchAccHidden(true).setLogBtnToastHidden(true) // 禁用默认Toast提示
                .setLogBtnHeight(40).setLogoOffsetY(0).setLogoWidth(60).setLogoHeight(60).setNumFieldOffsetY(buttonGap - 3).setNumberSizeDp(24).setNumberFieldOffsetX(0).setNumberColor(param.getResources().getColor(R.color.plugin_modo_dark)).setSloganOffsetY(buttonGap + 32).setSloganTextSizeDp(11)
                .setLogBtnOffsetY(buttonGap + 65).setLogBtnMarginLeftAndRight(30).setLogBtnTextSizeDp(17).setLogBtnBackgroundPath("plugin_login_landscape")
                .setAppPrivacyOne(opt.privacyOneText, opt.privacyOneUrl).setAppPrivacyTwo(opt.privacyTwoText, opt.privacyTwoUrl).setAppPrivacyColor(getColorXml(param, R.color.plugin_modo_black, Color.GRAY), appColor).setPrivacyState(opt.privacyState).setPrivacyBefore(opt.privacyBefore).setPrivacyConectTexts(getPrivacyConectTexts(param)).setPrivacyOffsetY_B(70)
                .setPageBackgroundPath("plugin_dialog_page_background").setAuthPageActIn("plugin_in_activity", "plugin_out_activity").setAuthPageActOut("plugin_in_activity", "plugin_out_activity").setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》").setCheckedImgPath("plugin_checked").setUncheckedImgPath("plugin_uncheck").
                setDialogHeight(screenHeightDp) // 动态布局使用
                .setDialogWidth(screenWidthDp)
                .setDialogOffsetX(-dialogOffsetHeightX)
                .setDialogBottom(false) // Dialog 不在底部显示
                .setDialogAlpha(0.4f) // 动态布局使用
                .setScreenOrientation(screenOrientation).create());
    }

    /**
     * Closes the auth page and logs; it emits no event. Exceptions from the SDK call are printed
     * and logged, and are not rethrown.
     */
    private void handleAnotherLoginClick(Activity activity) {
        LogUtil.log("AnotherLogin", "其他号码登录按钮被点击");
        try {
            // 退出授权页
            if (mAuthHelper != null) {
                mAuthHelper.quitLoginPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("AnotherLogin", "处理其他号码登录点击事件出错: " + e.getMessage());
        }
    }


    /**
     * Returns a centered text button in the theme color, 14 sp with 10 dp vertical padding. It is
     * placed at the parent's bottom with 20 dp margins above and below, and its tap goes to
     * handleAnotherLoginClick.
     */
    private View selfDefineOtherLoginView(Activity param, String loginText, int themeColor) {
        TextView otherLoginButton = new TextView(param);
        otherLoginButton.setText(loginText);

        otherLoginButton.setTextColor(themeColor);

        otherLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        otherLoginButton.setGravity(Gravity.CENTER);

        // 设置内边距
        int padding = dp2px(param, 10);
        otherLoginButton.setPadding(0, padding, 0, padding);

        // 添加点击事件
        otherLoginButton.setOnClickListener(v -> {
            LogUtil.log("AnotherLogin", "其他号码登录按钮被点击(文本视图)");
            handleAnotherLoginClick(param);
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = (dp2px(param, 20));
        layoutParams.topMargin = (dp2px(param, 20));
        otherLoginButton.setLayoutParams(layoutParams);

        return otherLoginButton;
    }

    /**
     * Wraps an ArrowTextView bubble in a vertical LinearLayout aligned to the parent's bottom, 103
     * dp up. The bubble starts hidden and replaces mCheckPrivacyView. The left margin is 23 dp
     * when privacyText is null or "" and 15 dp otherwise.
     */
    private View selfDefineBottomCssPrivacy(Activity param, String privacyCheckAlert, String privacyText, int themeColor) {
        int float5 = dp2px(param, 5);
        int padding = this.dp2px(param, 10);
        int largePadding = this.dp2px(param, 15);
        int leftMarginWithoutText = this.dp2px(param, 23);
        int bottomMargin = this.dp2px(param, 103);

        LinearLayout privacyLayout = new LinearLayout(param);
        privacyLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        FrameLayout privacyBubble = new FrameLayout(param);
        ArrowTextView mTextView = new ArrowTextView(param);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);// 设置文字大小为12sp
        mTextView.setText(privacyCheckAlert);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setPadding(padding, padding, padding, largePadding); //设置textview的内部间距
        // A tap on the bubble hides it until the next failed check shows it again.
        mTextView.setOnClickListener(v -> privacyBubble.setVisibility(View.INVISIBLE));

        // 将TextView添加到FrameLayout中
        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        privacyBubble.addView(mTextView, textLayoutParams);
        privacyLayout.addView(privacyBubble, layoutParams);

        // Each builder overwrites this field, so only the bubble from the latest layout can be
        // revealed.
        mCheckPrivacyView = privacyBubble;
        privacyBubble.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.setMargins(TextUtils.isEmpty(privacyText) ? leftMarginWithoutText: largePadding, 0, padding, bottomMargin);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        privacyLayout.setLayoutParams(relativeLayoutParams);
        return privacyLayout;
    }

    /**
     * Same bubble as the bottom version but placed for the left-panel and full-screen layouts: 58
     * dp left margin without privacy text, otherwise 15 dp, and 102 dp from the bottom.
     */
    private View selfDefineLeftCssPrivacyLandscape(Activity param, String privacyCheckAlert, String privacyText, int themeColor) {
        int padding = this.dp2px(param, 10);
        int largePadding = this.dp2px(param, 15);
        int leftMarginWithoutText = this.dp2px(param, 58);//无协议文本时的左边距
        int bottomMargin = this.dp2px(param, 102);//底部距离

        LinearLayout privacyLayout = new LinearLayout(param);
        privacyLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        FrameLayout privacyBubble = new FrameLayout(param);
        ArrowTextView mTextView = new ArrowTextView(param);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);// 设置文字大小为12sp
        mTextView.setText(privacyCheckAlert);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setPadding(padding, padding, padding, largePadding); //设置textview的内部间距
        mTextView.setOnClickListener(v -> privacyBubble.setVisibility(View.INVISIBLE));

        // 将TextView添加到FrameLayout中
        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        privacyBubble.addView(mTextView, textLayoutParams);
        privacyLayout.addView(privacyBubble, layoutParams);

        mCheckPrivacyView = privacyBubble;
        privacyBubble.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.setMargins(TextUtils.isEmpty(privacyText) ? leftMarginWithoutText: largePadding, 0, padding, bottomMargin);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        privacyLayout.setLayoutParams(relativeLayoutParams);
        return privacyLayout;
    }

    /**
     * Shortcut that always passes isDialogShow true.
     */
    private View selfDefineBottomCssAnother(Activity param, String textStr, int themeColor) {
        return selfDefineBottomCssAnotherLandscape(param, textStr, themeColor, true);
    }

    /**
     * Builds a 50 dp full-width row holding a centered 13 sp text. A tap closes the page and emits
     * "another". When isDialogShow is true, the top margin is a quarter of (height minus 50) plus
     * 125 dp. Example: an 800 dp device height gives 187 + 125 = 312 dp.
     */
    private View selfDefineBottomCssAnotherLandscape(Activity param, String textStr, int themeColor, boolean isDialogShow) {
        int padding = this.dp2px(param, 10);
        int topPadding = this.dp2px(param, 7);
        int rowHeight = this.dp2px(param, 50);


        RelativeLayout rootView = new RelativeLayout(param);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        if (isDialogShow) {
            // DeviceUtil.deviceHeight is converted from pixels to dp, so the formula works in dp
            // before dp2px turns it back into pixels.
            int screenHeightDp = px2dp(param, DeviceUtil.deviceHeight(param));
            layoutParams.topMargin = dp2px(param, (screenHeightDp - 50) / 4 + 50 + 50 + 25);
        } else {
            layoutParams.topMargin = dp2px(param, 200);
            // This pins the view to the parent's top, 200 dp down.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }

        TextView mTextView = new TextView(param);
        mTextView.setText(textStr);
        mTextView.setTextColor(themeColor);
        mTextView.setPadding(padding, topPadding, padding, padding); //设置textview的内部间距
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        mTextView.setOnClickListener(v -> {
            // The page is closed before emitting, the same order as the other "another" handlers.
            mAuthHelper.quitLoginPage();
            emit("oneClickLoginEvent", new EventClick("another", null, null, null));
            LogUtil.log("TAG", "another");

        });
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setLayoutParams(layoutParams);
        rootView.addView(mTextView);
        return rootView;
    }


    /**
     * Splits the plugin_one_click_privacyConectTexts string on "%" to get the joining words
     * between agreement names. "%" is not special in a regex, so it splits literally. Example
     * "a%b%c" gives three parts, and trailing empty parts are dropped by split. Returns null if
     * the resource lookup throws.
     */
    private String[] getPrivacyConectTexts(Activity param) {
        String[] conectTexts = null;
        try {
            String conectText = param.getResources().getString(R.string.plugin_one_click_privacyConectTexts);
            conectTexts = conectText.split("%");
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return conectTexts;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 38 dp at density 2.75
     * is 104.5, plus 0.5 gives 105. If resources are unavailable, the dp value is returned
     * unchanged.
     */
    private int dp2px(Context context, float dpValue) {
        try {
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * density + 0.5f);

        } catch (Exception e) {
            return (int) dpValue;
        }
    }

    /**
     * Inverse of dp2px with the same rounding. Example: 1080 px at density 2.75 is 392.7, plus 0.5
     * truncates to 393; at density 3 it gives 360.
     */
    private int px2dp(Context context, float pxValue) {
        try {
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (pxValue / density + 0.5f);

        } catch (Exception e) {
            return (int) pxValue;
        }
    }

    /**
     * 根据屏幕方向计算屏幕宽高（dp）
     */
    protected ScreenSize updateScreenSize(Activity param, int curOrientation) {
        // Starts from the device width and height in dp, then decides whether to swap them. A
        // landscape request forces the swap, a portrait request forces none, and any other value
        // falls back to the display's current rotation. Example: height 800, width 360 and
        // SENSOR_LANDSCAPE give screenHeightDp 360 and screenWidthDp 800.
        ScreenSize screenSize = new ScreenSize();
        int screenHeightDp = px2dp(param, DeviceUtil.deviceHeight(param));
        int screenWidthDp = px2dp(param, DeviceUtil.deviceWidth(param));
        WindowManager windowManager = param.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int orientation = display.getRotation();
        // BEHIND 时使用 Activity 当前请求的方向
        if (curOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            // BEHIND carries no direction of its own, so it is replaced by the activity's
            // requested orientation before the mapping below.
            curOrientation = param.getRequestedOrientation();
        }
        switch (curOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                orientation = Surface.ROTATION_90;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                // ROTATION_180 serves only as a marker that lands in the no-swap branch; it does
                // not describe the real rotation.
                orientation = Surface.ROTATION_180;
                break;
        }


        switch (orientation) {

            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                screenSize.screenWidthDp = screenWidthDp;
                screenSize.screenHeightDp = screenHeightDp;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                // 屏幕宽度和高度交换
                screenSize.screenHeightDp = screenWidthDp;
                screenSize.screenWidthDp = screenHeightDp;
                break;
            // A rotation outside the four Surface constants leaves both fields at 0.
            default:
                break;
        }
        return screenSize;
    }

    /**
     * Logs a fixed marker line through Logger and then starts the activity. A null intent returns
     * silently without logging an error.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }


    /**
     * Plain holder for a width and height in dp, filled by updateScreenSize; both stay 0 unless a
     * rotation branch assigns them.
     */
    private class ScreenSize {
        public int screenHeightDp;
        public int screenWidthDp;
    }

    /**
     * 登录事件数据
     */
    private class EventClick {

        /**
         * Values used in this class: "oneClick", "qq", "wx", "account" and "another".
         */
        public String type;// 登录方式
        /**
         * A TokenRet for a carrier success, a JSONObject for qq or wx success, otherwise null.
         */
        public Object data;// 微信QQ的第三方信息/手机登录
        /**
         * "" on success, the failure or exception message on errors, null for account and another.
         */
        public String err; // 错误信息
        /**
         * The SDK code on token failure, "-1" when handling threw, otherwise null.
         */
        public String errCode; // 错误码
        /**
         * Snapshot of the checkbox state when the event is built; later checkbox changes do not
         * alter an emitted event.
         */
        public boolean privacyState; // 隐私协议勾选状态

        /**
         * Copies mCheckPrivacy from the outer adapter at construction, which is why this is an
         * inner class and not a static one.
         */
        public EventClick(String type, Object data, String err, String errCode) {
            this.type = type;
            this.data = data;
            this.err = err;
            this.errCode = errCode;

            this.privacyState = mCheckPrivacy;
        }
    }

}
