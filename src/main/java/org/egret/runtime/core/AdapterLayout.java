/*
 * Builds the root of the engine view: a NativeRootLayout holding the GL view, the video helper,
 * the custom text-input layout and the FPS board, and fits it to the system bars and display
 * cutouts. doAdapter runs once from the constructor and again, posted to the view's queue,
 * whenever onSizeChanged sees a new size. It picks the cutout handling by API level and device
 * brand, may pad this layout by the cutout height, and reports notch info to the InnerBridge in
 * every branch. Immersive flags are reapplied on construction, resume, window focus and mode
 * changes. onResume, onPause and stop forward to the GL view, and stop also tears down the
 * helpers.
 */
package org.egret.runtime.core;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.device.BrandInfo;
import org.egret.runtime.component.device.BrandInfo.Brands;
import org.egret.runtime.component.device.NotchTool;
import org.egret.runtime.component.device.ScreenInfo;
import org.egret.runtime.component.inputBox.CustomEdittextLayout;
import org.egret.runtime.component.utils.ContextUtils;
import org.egret.runtime.component.video.VideoHelper;

/**
 * 这里做适配处理
 */

public class AdapterLayout extends FrameLayout {

    private final NativeRootLayout _nativeRootLayout;
    private final VideoHelper _videoHelper;
    private final CustomEdittextLayout _customEdittextLayout;
    private final GLViewInterface _glViewInterface;
    private final InnerBridge _innerBridge;
    /**
     * Not final, because stop destroys the board and sets it to null, which fpsBoard() then
     * returns.
     */
    private FPSBoard _fpsBoard;

    CustomEdittextLayout customEdittextLayout() {
        return _customEdittextLayout;
    }

    NativeRootLayout getNativeRootLayout() {
        return _nativeRootLayout;
    }

    //storage the cutout height if it has a notch, if it returns -1, mean not notch
    private int _cutoutHeight = -1;

    /**
     * Last size seen by onSizeChanged; it is 0 until the first layout, so the constructor's
     * doAdapter call never pads.
     */
    private int _viewWidth = 0;
    private int _viewHeight = 0;

    /**
     * Cutout use needs both flags; setImmersiveMode changes only _immersiveMode and does not rerun
     * doAdapter.
     */
    private boolean _useCutout;
    private boolean _immersiveMode;

    AdapterLayout(Context context,boolean transparent, InnerBridge innerBridge, boolean p_fpsVisible, int p_fpsMode, String p_fpsTextType, boolean immersiveMode,boolean useCutout) {
        super(context);

        _innerBridge = innerBridge;
        _immersiveMode = immersiveMode;
        _useCutout = useCutout;
        // Lets the root layout ask for the bars to be hidden again, using this layout's current
        // immersive setting.
        _nativeRootLayout = new NativeRootLayout(context, new NativeRootLayout.OnHideSystemUIListener() {
            @Override
            public void onHide() {
                AdapterLayout.this.hideSystemUI(AdapterLayout.this.getContext());
            }
        });
        _videoHelper = new VideoHelper(_nativeRootLayout,innerBridge);
        _glViewInterface = new GLViewS(innerBridge, context,transparent);
        _nativeRootLayout.addGLView((View) _glViewInterface);
        // add custom EditText
        _customEdittextLayout = new CustomEdittextLayout(context, innerBridge);
        _nativeRootLayout.addView(_customEdittextLayout);
        _nativeRootLayout.setEditTextLayout(_customEdittextLayout);
        // The text layout is created and attached before it is registered for the renderer's touch
        // events.
        _glViewInterface.getGLViewRender().addTouchEventListener(_customEdittextLayout);
        _fpsBoard = new FPSBoard(context,_nativeRootLayout,p_fpsMode,p_fpsTextType, p_fpsVisible);
        ScreenInfo.physicalSize(context, innerBridge);
        // adapt notch screen
        doAdapter();

        _nativeRootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(_nativeRootLayout);
    }

    VideoHelper videoHelper() {
        return _videoHelper;
    }

    FPSBoard fpsBoard() {
        return _fpsBoard;
    }

    GLViewInterface glView() { return _glViewInterface; }

    void onResume() {
        // Immersive flags are reapplied on every resume before the GL view resumes.
        hideSystemUI(getContext());
        _glViewInterface.onResume();
    }

    void onPause() {
        _glViewInterface.onPause();
    }

    void stop() {
        // Rendering is stopped before the GL view is removed from the root layout.
        _glViewInterface.getGLViewRender().ui_stop();
        _videoHelper.destroy();
        _nativeRootLayout.removeGLView();
        // stop fps
        if (_fpsBoard != null) {
            _fpsBoard.destroy();
            _fpsBoard = null;
        }
        _customEdittextLayout.cleanup();
    }

    private void doAdapter() {
        Context context = getContext();
        hideSystemUI(context);

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        Brands brand = BrandInfo.getBrand();

        // The cutout area is used only when both requested and immersive; otherwise the code below
        // may pad the layout away from the notch instead.
        boolean hasCutout = _useCutout && _immersiveMode;

        // On P and later, Huawei falls back to the no-cutout path when NotchTool reports its
        // cutout as not enabled.
        if (hasCutout && currentApiVersion >= Build.VERSION_CODES.P && brand == Brands.huawei &&
                !NotchTool.isCutoutEnabledOnHuawei(context)) {
            hasCutout = false;
        }

        // Vendor checks apply only on O and O_MR1, before the platform cutout API of P. The height
        // is fetched once, since _cutoutHeight stops being negative after it is set.
        if (!hasCutout && _cutoutHeight < 0) {
            if (currentApiVersion == Build.VERSION_CODES.O || currentApiVersion == Build.VERSION_CODES.O_MR1) {

                if (brand == Brands.oppo) {
                    if (NotchTool.isCutoutOnOppo(context)) {
                        _cutoutHeight = NotchTool.getCutoutHeightOnOppoVivo(context);
                    }
                } else if (brand == Brands.vivo) {
                    if (NotchTool.isCutoutOnVivo(context)) {
                        _cutoutHeight = NotchTool.getCutoutHeightOnOppoVivo(context);
                    }
                } else if (brand == Brands.smartisan) {
                    if (NotchTool.isCutoutOnSmartisan(context)) {
                        _cutoutHeight = NotchTool.getCutoutHeightOnSmartisan();
                    }
                }

            } else if (currentApiVersion >= Build.VERSION_CODES.P) {
                if (NotchTool.isCutoutOnAndroidP(context)) {
                    NotchTool.avoidCutoutOnAndroidP(context);
                }
            }
        }

        // Padding needs a measured size. In portrait, a view height of 2340 equal to a
        // physicalHeight of 2340, with a cutout of 80, gives top padding 80. A shorter view height
        // gives 0.
        if (_cutoutHeight > 0 && _viewHeight > 0) {
            ScreenInfo media = ScreenInfo.physicalSize(context, _innerBridge);
            int padding_width = 0;
            int padding_height = 0;
            if (ScreenInfo.currentOrientationPortrait(context)) {
                if (_viewHeight == media.physicalHeight) {
                    padding_height = _cutoutHeight;
                }
            } else {
                // In landscape, the view width is compared with physicalHeight, and a match gives
                // left padding instead; Smartisan devices get none.
                if (_viewWidth == media.physicalHeight && !BrandInfo.isSmartisan()) {
                    padding_width = _cutoutHeight;
                }
            }
            // Right and bottom stay 0, and when neither match holds, both values are 0, clearing
            // any earlier padding.
            this.setPadding(padding_width, padding_height, 0, 0);
        }

        if (hasCutout) {
            // On O and O_MR1 only Xiaomi and Huawei get vendor calls, and each needs the device to
            // have a cutout and report it enabled; on P and later the platform call covers every
            // brand.
            if (currentApiVersion == Build.VERSION_CODES.O || currentApiVersion == Build.VERSION_CODES.O_MR1) {

                if (brand == Brands.xiaomi) {
                    if (NotchTool.isCutoutOnXiaomi()) {
                        if (NotchTool.isCutoutEnabledOnXiaomi(context)) {
                            NotchTool.useCutoutOnXiaomi(context);
                        }
                    }
                } else if (brand == Brands.huawei) {
                    if (NotchTool.isCutoutOnHuawei(context)) {
                        if (NotchTool.isCutoutEnabledOnHuawei(context)) {
                            NotchTool.useCutoutOnHuawei(context);
                        }
                    }
                }

            } else if (currentApiVersion >= Build.VERSION_CODES.P) {
                    NotchTool.useCutoutOnAndroidP(context);
            }

            if (brand == Brands.smartisan && !ScreenInfo.currentOrientationPortrait(context)) {
                // 锤子横屏时必须返回false
                _innerBridge.setNotchInfo(false, 0, 0);
            } else if (NotchTool.isCutout(context)){
                // The two values of the cutout size go straight to the bridge as its width and
                // height arguments.
                int[] rect = NotchTool.getCutoutSize(context);
                _innerBridge.setNotchInfo(true, rect[0], rect[1]);
            } else {
                _innerBridge.setNotchInfo(false, 0, 0);
            }

        } else {
            _innerBridge.setNotchInfo(false, 0, 0);
        }
    }

    /**
     * Only a real change reapplies the flags, and forceUpdate lets leaving immersive mode clear
     * them; the plain form would leave them in place.
     */
    void setImmersiveMode(boolean b) {
        if (_immersiveMode != b) {
            _immersiveMode = b;
            hideSystemUI(getContext(), true);
        }
    }

    private void hideSystemUI(Context context) {
        hideSystemUI(context, false);
    }

    /**
     * With immersive mode off and no force, the current system UI flags are left untouched, so
     * focus and resume never reset flags set elsewhere.
     */
    private void hideSystemUI(Context context, boolean forceUpdate) {
        View v = ContextUtils.getActivity(context).getWindow().getDecorView();
        if (_immersiveMode) {
            // Sticky immersive lets a swipe show the bars for a while before they hide again, and
            // the layout flags keep content sized as if the bars were absent.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (forceUpdate) {
            v.setSystemUiVisibility(0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Flags are reapplied each time the window regains focus.
        if (hasFocus) {
            hideSystemUI(getContext());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A repeated size is ignored entirely, including the super call, so doAdapter runs only
        // once per distinct size.
        if (w != _viewWidth || h != _viewHeight) {
            _viewWidth = w;
            _viewHeight = h;

            // Posted instead of run inline, so the padding and system UI changes happen after the
            // current layout pass.
            this.post(new Runnable() {
                @Override
                public void run() {
                    doAdapter();
                }
            });
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
