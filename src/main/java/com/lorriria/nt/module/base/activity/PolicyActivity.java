/*
 * Shows a two-tab screen with the user agreement and the privacy policy, then reports the user's
 * agree or reject choice to a caller-supplied listener. Callers go through the static
 * startActivity, which checks that the layout exists, stores the listener in a static field and
 * launches the screen. onCreate looks up every view by resource name at runtime, then fetches JSON
 * from the agreement_url extra and parses it into Content. Once parsed, the tabs, pager, coloured
 * tips text and button labels are filled in on the UI thread. Agree, reject, close and back each
 * end the screen, but only agree and reject call the listener.
 */
package com.lorriria.nt.module.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.game.FlowHttp;
import com.lorriria.nt.module.base.adapter.PageAdapter;
import com.lorriria.util.BackNavigationCompat;
import com.lorriria.view.RootView;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class PolicyActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Log tag shared by every error and debug message in this class, including those written from
     * the network callback.
     */
    private static final String TAG = "PolicyActivity";
    // Resource IDs
    private int mTabLayoutResId;
    /**
     * Each view is paired with the int ID resolved by name in onCreate; onClick compares the
     * clicked view's ID against these ints, so they must be set before any click can arrive.
     */
    private TabLayout mTabLayout;
    private int mViewPagerResId;
    private ViewPager mViewPager;
    private int mTvPolicyTipsResId;
    private TextView mTvPolicyTips;
    private int mTvRejectResId;
    private TextView mTvReject;
    private int mBtnAgreeResId;
    private Button mBtnAgree;
    private int mEvaluationCloseBtnResId;   //关闭按钮资源ID
    private Button mEvaluationCloseBtn;     //关闭按钮

    // 同意/拒绝按钮回调
    private static OnBtnClickListener onBtnClickListener;

    /**
     * Checks the layout in the caller's package first, so a missing activity_policy layout only
     * logs an error and nothing is launched, and the listener is left unchanged.
     */
    public static void startActivity(Activity activity, Intent intent, OnBtnClickListener listener) {
        int layoutRes = activity.getResources().getIdentifier("activity_policy", "layout", activity.getPackageName());
        if (layoutRes == 0) {
            Log.e(TAG, "找不到资源文件activity_policy.xml，是否已经正确放置在母工程？");
            return;
        }
        // Stored before launching so that onClick in the new instance can already see it.
        onBtnClickListener = listener;
        safedk_Activity_startActivity(activity, intent);
    }

    /**
     * Assigned inside the network callback before the UI runnable is posted, and read by that
     * runnable.
     */
    private Content mPolicyBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resources are looked up by name in the app's package rather than through R, so the
        // layout and IDs must exist under exactly these names in the hosting app.
        int layoutRes = getResources().getIdentifier("activity_policy", "layout", getPackageName());
        if (layoutRes == 0) {
            Log.e(TAG, "找不到资源文件activity_policy.xml，是否已经正确放置在母工程？");
            finish();
            return;
        }

        setContentView(layoutRes);
        
        // Register back navigation
        // Back navigation only closes the screen and reports nothing to the listener.
        BackNavigationCompat.register(this, () -> {
            finish();
        });

        // Initialize resource IDs
        mTabLayoutResId = getResources().getIdentifier("tablayout", "id", getPackageName());
        if (mTabLayoutResId == 0) {
            Log.e(TAG, "找不到tablayout资源ID");
            showErrorAndFinish();
            return;
        }
        // The tab layout and view pager are required; a missing ID (0) or a missing view finishes
        // the screen before any listener is wired.
        mTabLayout = findViewById(mTabLayoutResId);
        if (mTabLayout == null) {
            Log.e(TAG, "找不到TabLayout视图");
            showErrorAndFinish();
            return;
        }

        mViewPagerResId = getResources().getIdentifier("viewpager", "id", getPackageName());
        if (mViewPagerResId == 0) {
            Log.e(TAG, "找不到viewpager资源ID");
            showErrorAndFinish();
            return;
        }
        mViewPager = findViewById(mViewPagerResId);
        if (mViewPager == null) {
            Log.e(TAG, "找不到ViewPager视图");
            showErrorAndFinish();
            return;
        }

        // The tips text is optional: when the ID is 0, mTvPolicyTips stays null and the later
        // setText is skipped.
        mTvPolicyTipsResId = getResources().getIdentifier("tv_policy_tips", "id", getPackageName());
        if (mTvPolicyTipsResId == 0) {
            Log.w(TAG, "找不到tv_policy_tips资源ID，使用默认处理");
            // 可选资源，不影响主要功能
        } else {
            mTvPolicyTips = findViewById(mTvPolicyTipsResId);
        }

        mTvRejectResId = getResources().getIdentifier("policy_cancel", "id", getPackageName());
        if (mTvRejectResId == 0) {
            Log.e(TAG, "找不到policy_cancel资源ID");
            showErrorAndFinish();
            return;
        }
        mTvReject = findViewById(mTvRejectResId);
        if (mTvReject == null) {
            Log.e(TAG, "找不到拒绝按钮视图");
            showErrorAndFinish();
            return;
        }
        // Reject and agree are required because onClick dispatches on their IDs; both route to
        // this activity's onClick.
        mTvReject.setOnClickListener(this);

        mBtnAgreeResId = getResources().getIdentifier("policy_confirm", "id", getPackageName());
        if (mBtnAgreeResId == 0) {
            Log.e(TAG, "找不到policy_confirm资源ID");
            showErrorAndFinish();
            return;
        }
        mBtnAgree = findViewById(mBtnAgreeResId);
        if (mBtnAgree == null) {
            Log.e(TAG, "找不到同意按钮视图");
            showErrorAndFinish();
            return;
        }
        mBtnAgree.setOnClickListener(this);
        
        //关闭按钮
        mEvaluationCloseBtnResId = getResources().getIdentifier("evaluation_close_btn", "id", getPackageName());
        // The close button is optional, so when its ID is 0 it gets no listener and the
        // show_agreebtn switch below has nothing to show or hide.
        if (mEvaluationCloseBtnResId != 0) {
            mEvaluationCloseBtn = findViewById(mEvaluationCloseBtnResId);
            if (mEvaluationCloseBtn != null) {
                mEvaluationCloseBtn.setOnClickListener(this);
            }
        }
        
        // 获取bottom_btn_ll布局并根据showAgreeBtn参数决定显示内容
        int bottomBtnLlResId = getResources().getIdentifier("bottom_btn_ll", "id", getPackageName());
        LinearLayout bottomBtnLl = null;
        if (bottomBtnLlResId != 0) {
            bottomBtnLl = findViewById(bottomBtnLlResId);
        }
        
        //关闭按钮 值为是否展示协议(0显示按钮 其他为隐藏按钮)
        int is_show_agreebtn = getIntent().getIntExtra("show_agreebtn", 1);
        // 根据showAgreeBtn的值决定显示内容
        if (is_show_agreebtn == 0) {
            // showAgreeBtn为0，显示关闭按钮，隐藏bottom_btn_ll内容
            if (bottomBtnLl != null) {
                bottomBtnLl.setVisibility(View.GONE);
            }
            if (mEvaluationCloseBtn != null) {
                mEvaluationCloseBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // showAgreeBtn为其他值，显示bottom_btn_ll内容，隐藏关闭按钮
            if (bottomBtnLl != null) {
                bottomBtnLl.setVisibility(View.VISIBLE);
            }
            if (mEvaluationCloseBtn != null) {
                mEvaluationCloseBtn.setVisibility(View.GONE);
            }
        }
        
        //加载远程协议内容
        String url = getIntent().getStringExtra("agreement_url");
        // With no URL the tabs and pager stay empty but the buttons still work; nothing is fetched
        // and nothing is shown as an error.
        if (url != null && !url.isEmpty()) {
            FlowHttp.okhttpRequest(url, new FlowHttp.RequestCallback() {
                @Override
                public void success(String bodyStr) {
                    Gson gson = new Gson();
                    // Gson maps the JSON keys protocol, privacy, name and text onto the Content
                    // fields by name, so renaming those fields breaks parsing.
                    mPolicyBean = gson.fromJson(bodyStr, Content.class);
                    Log.d(TAG, "success: " + mPolicyBean);

                    // Views may only be touched from the UI thread, so all view work is posted
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTabLayout == null || mViewPager == null) {
                                Log.e(TAG, "TabLayout或ViewPager未初始化，无法处理协议内容");
                                showErrorAndFinish();
                                return;
                            }

                            // Both arrays must be present; an empty array passes this check and
                            // just yields an empty text list for that tab.
                            if (mPolicyBean == null || mPolicyBean.protocol == null || mPolicyBean.privacy == null) {
                                Log.e(TAG, "协议数据无效");
                                showErrorAndFinish();
                                return;
                            }

                            //设置tab
                            mTabLayout.addTab(mTabLayout.newTab().setText("用户协议"));
                            mTabLayout.addTab(mTabLayout.newTab().setText("隐私政策"));

                            //使用ViewPager  切换协议
                            HashMap<String, ArrayList<String>> map = new HashMap<>();

                            ArrayList<String> protocolTextList = new ArrayList<>();
                            // Null entries and entries without text are skipped, so list positions
                            // may not match positions in the JSON array.
                            for (Content.Protocol protocol : mPolicyBean.protocol) {
                                if (protocol != null && protocol.text != null) {
                                    protocolTextList.add(protocol.text);
                                }
                            }
                            map.put("protocol", protocolTextList);

                            ArrayList<String> privacyTextList = new ArrayList<>();
                            for (Content.Protocol protocol : mPolicyBean.privacy) {
                                if (protocol != null && protocol.text != null) {
                                    privacyTextList.add(protocol.text);
                                }
                            }
                            map.put("privacy", privacyTextList);

                            // The keys protocol and privacy and the tab count of 2 from the two
                            // addTab calls above are what PageAdapter receives.
                            mViewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), mTabLayout.getTabCount(), map));
                            // Together with the tab listener below, this keeps the pager and tabs
                            // in sync in both directions.
                            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

                            // tab 切换
                            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    if (mViewPager != null) {
                                        mViewPager.setCurrentItem(tab.getPosition());
                                    }
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {
                                }
                            });

                            //协议tips
                            String tipsStr = "使用前请先阅读并同意|和";
                            // The backslash is needed because a bare | in a regex is alternation.
                            // The split gives two pieces, and a title is appended after each one.
                            String[] tipsArray = tipsStr.split("\\|");
                            StringBuffer tipsBf = new StringBuffer();
                            int protocolStartLocation = 0;
                            int protocolEndLocation = 0;
                            int privateStartLocation = 0;
                            int privateEndLocation = 0;
                            // Worked trace: piece 0 has 10 characters, so the first title spans 10
                            // to 14. Appending piece 1 brings the length to 15, so the second
                            // title spans 15 to 19 in a 19-character string.
                            for (int i = 0; i < tipsArray.length; i++) {
                                tipsBf.append(tipsArray[i]);
                                if (i == 0) {
                                    protocolStartLocation = tipsBf.length();
                                    tipsBf.append("用户协议");
                                    protocolEndLocation = tipsBf.length();
                                }
                                if (i == 1) {
                                    privateStartLocation = tipsBf.length();
                                    tipsBf.append("隐私政策");
                                    privateEndLocation = tipsBf.length();
                                }
                            }
                            SpannableString spannableString = new SpannableString(tipsBf.toString());
                            
                            // 获取颜色
                            int greenColor = getResources().getColor(R.color.plugin_modo_green);
                            
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the green colour from spreading to
                            // text inserted at either edge of the span.
                            spannableString.setSpan(new ForegroundColorSpan(greenColor),protocolStartLocation,protocolEndLocation,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(greenColor),privateStartLocation,privateEndLocation,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            if (mTvPolicyTips != null) {
                                mTvPolicyTips.setText(spannableString);
                            }

                            // 拒绝按钮
                            if (mTvReject != null) {
                                // Combining the flags with OR adds the underline while keeping the
                                // paint's existing flags.
                                mTvReject.getPaint().setFlags(mTvReject.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                mTvReject.setText(R.string.reject_btn_text);
                            }
                            
                            // 同意按钮
                            if (mBtnAgree != null) {
                                mBtnAgree.setText(R.string.agree_btn_text);
                            }

                        }
                    });
                }


                @Override
                public void fail(String errStr) {
                    Log.e(TAG, "获取协议内容失败: " + errStr);
                    runOnUiThread(() -> {
                        showErrorAndFinish();
                    });
                }
            });
        }

    }

    /**
     * 在UI线程关闭Activity
     */
    private void showErrorAndFinish() {
        // Only finishes the activity; nothing is shown to the user. Posting to the UI thread lets
        // both the network failure path and the UI path call it.
        runOnUiThread(() -> {
            finish();
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The IDs were compared as resolved in onCreate; the close button is only reachable when
        // its ID was non-zero and wired.
        if (viewId == mTvRejectResId) {
            if (onBtnClickListener != null) onBtnClickListener.onReject();
            finish();
        } else if (viewId == mBtnAgreeResId) {
            // 发射用户同意协议事件
            RootView.emitter.emit("user_agree_policy");
            if (onBtnClickListener != null) onBtnClickListener.onAgree();
            finish();
        } else if (viewId == mEvaluationCloseBtnResId) {
            // Close ends the screen without calling onAgree or onReject.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed here, so super never sees it and no listener is told.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs the call and then starts the activity; a null intent returns silently without launching
     * anything.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Implemented by callers of startActivity; at most one method fires per screen, and neither
     * fires for close or back.
     */
    public interface OnBtnClickListener {
        void onAgree();

        void onReject();
    }


    /**
     * Plain holder that Gson fills by field name. Only text is read in this class, and name is
     * parsed but unused here.
     */
    public static class Content {
        public Protocol[] protocol;
        public Protocol[] privacy;

        public static class Protocol {
            public String name;
            public String text;

        }
    }
}
