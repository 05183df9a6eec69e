/*
 * Shows a two-tab consent screen for a user agreement and a privacy policy, and reports whether
 * the user agreed or rejected. A caller invokes the static startActivity with a listener; onCreate
 * then looks up its layout and views by resource name, and loads the agreement JSON either from an
 * intent extra or by downloading it from a URL. processJsonContent turns the JSON into a
 * PolicyBean, adapting an older flat layout and retrying once on a repaired string if parsing
 * throws. processPolicy then fills the tabs, pager, lead-in text and button labels on the UI
 * thread. The click handler fires the static listener before finishing.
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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.game.FlowHttp;
import com.lorriria.nt.module.base.adapter.NewPageAdapter;
import com.lorriria.nt.module.base.bean.PolicyBean;
import com.lorriria.util.BackNavigationCompat;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewPolicyActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "NewPolicyActivity";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TextView  mTvPolicyTips;
    private Button    mBtnAgree;
    private TextView  mTvReject;
    private Button    mEvaluationCloseBtn;

    private PolicyBean mPolicyBean;

    /**
     * Static so that startActivity, which runs before any instance exists, can hand the listener
     * to the activity it launches. It stays set after the screen finishes and is replaced by the
     * next startActivity call.
     */
    private static OnBtnClickListener onBtnClickListener;

    /**
     * Ids resolved by name in onCreate; onClick compares clicked view ids against them. An id that
     * could not be resolved stays 0.
     */
    private int mTabLayoutResId;
    private int mViewPagerResId;
    private int mTvPolicyTipsResId;
    private int mTvRejectResId;
    private int mBtnAgreeResId;
    private int mEvaluationCloseBtnResId;

    /**
     * Exactly one of these fires, on the matching button click and just before finish. Leaving
     * through back or the close button fires neither.
     */
    public interface OnBtnClickListener {
        void onReject();
        void onAgree();
    }

        /**
         * Reads no extras itself. The caller's intent must target this activity and may carry
         * show_agreebtn, agreementContent or agreement_url, which onCreate reads.
         */
        public static void startActivity(Activity activity, Intent intent, OnBtnClickListener listener) {
        int layoutId = activity.getResources().getIdentifier("activity_policy", "layout", activity.getPackageName());

        // Checked before launching so that a host app without the layout gets a toast instead of a
        // screen that closes at once. In that case the listener is not stored.
        if (layoutId == 0) {
            Log.e(TAG, "找不到资源文件activity_policy.xml，是否已经正确放置在母工程？");
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, "无法展示协议弹窗，请检查资源是否正确", Toast.LENGTH_LONG).show();
            });
            return;
        }

        // Stored before the launch so it is in place by the time a click can happen.
        onBtnClickListener = listener;

        safedk_Activity_startActivity(activity, intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked again because the activity can also be started without going through
        // startActivity.
        int layoutId = getResources().getIdentifier("activity_policy", "layout", getPackageName());
        if (layoutId == 0) {
            Log.e(TAG, "找不到资源文件activity_policy.xml，是否已经正确放置在母工程？");
            finish();
            return;
        }
        setContentView(layoutId);

        // Back handling finishes without calling onReject, the same as onKeyDown below.
        BackNavigationCompat.register(this, () -> {
           finish();
        });

        // The tab layout, pager, reject view and agree button are required. If any id or view is
        // missing, showErrorAndFinish closes the screen before any content is loaded.
        mTabLayoutResId = getResources().getIdentifier("tablayout", "id", getPackageName());
        if (mTabLayoutResId == 0) {
            Log.e(TAG, "找不到tablayout资源ID");
            showErrorAndFinish();
            return;
        }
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

        // Optional: without it processLeadWords builds the text but has nowhere to show it.
        mTvPolicyTipsResId = getResources().getIdentifier("tv_policy_tips", "id", getPackageName());
        if (mTvPolicyTipsResId == 0) {
            Log.w(TAG, "找不到tv_policy_tips资源ID，使用默认处理");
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

        // Optional close button. Its click listener is attached only when both the id and the view
        // exist.
        mEvaluationCloseBtnResId = getResources().getIdentifier("evaluation_close_btn", "id", getPackageName());
        if (mEvaluationCloseBtnResId != 0) {
            mEvaluationCloseBtn = findViewById(mEvaluationCloseBtnResId);
            if (mEvaluationCloseBtn != null) {
                mEvaluationCloseBtn.setOnClickListener(this);
            }
        }

        int bottomBtnLlId = getResources().getIdentifier("bottom_btn_ll", "id", getPackageName());
        LinearLayout bottomBtnLl = null;
        if (bottomBtnLlId != 0) {
            bottomBtnLl = findViewById(bottomBtnLlId);
        }

        // Defaults to 1, which shows the agree/reject row and hides the close button. Only the
        // value 0 switches to the read-only mode with just the close button.
        int showAgreeBtn = getIntent().getIntExtra("show_agreebtn", 1);
        if (showAgreeBtn == 0) {
            if (bottomBtnLl != null) {
                bottomBtnLl.setVisibility(View.GONE);
            }
            if (mEvaluationCloseBtn != null) {
                mEvaluationCloseBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (bottomBtnLl != null) {
                bottomBtnLl.setVisibility(View.VISIBLE);
            }
            if (mEvaluationCloseBtn != null) {
                mEvaluationCloseBtn.setVisibility(View.GONE);
            }
        }

        // Inline content takes precedence: when agreementContent is non-empty, agreement_url is
        // ignored.
        String agreementContent = getIntent().getStringExtra("agreementContent");
        if (agreementContent != null && !agreementContent.isEmpty()) {
            Log.d(TAG, "使用直接传入的JSON内容");
            processJsonContent(agreementContent, "直接传入");
            return;
        }

        String url = getIntent().getStringExtra("agreement_url");
        if (url != null && !url.isEmpty()) {
            Log.d(TAG, "从URL获取JSON数据: " + url);
            // processJsonContent does its UI work through runOnUiThread, so the success path works
            // whichever thread this callback uses. The failure path also goes through
            // runOnUiThread before showing the toast and finishing.
            FlowHttp.okhttpRequest(url, new FlowHttp.RequestCallback() {
                @Override
                public void success(String resultStr) {
                    processJsonContent(resultStr, "URL获取");
                }

                @Override
                public void fail(String errMsg) {
                    Log.e(TAG, "获取协议内容失败: " + errMsg);
                    runOnUiThread(() -> {
                        Toast.makeText(NewPolicyActivity.this, "获取协议内容失败", Toast.LENGTH_SHORT).show();
                        finish();
                    });
                }
            });
        } else {
            // With neither source given the screen shows a toast and closes, without calling the
            // listener.
            Log.e(TAG, "未提供协议内容或URL");
            Toast.makeText(this, "未提供协议内容或URL", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * On success it leaves mPolicyBean non-null with a title and non-empty protocol and privacy
     * arrays, then calls processPolicy. Otherwise it ends in showErrorAndFinish. The source
     * argument is used only in log text.
     */
    private void processJsonContent(String jsonContent, String source) {
        Log.d(TAG, "处理" + source + "的JSON数据，开头: " +
                jsonContent.substring(0, Math.min(jsonContent.length(), 100)) + "...");

        try {
            // These are plain substring tests on the raw text, not JSON lookups. Only
            // containsProtocol affects the control flow; the other two are only logged.
            boolean containsProtocol = jsonContent.contains("\"protocol\"");
            boolean containsTextConfig = jsonContent.contains("textConfig");
            boolean containsColor = jsonContent.contains("color");

            // Old format: protocol/privacy at the top level instead of under "content"
            boolean isOldFormat = containsProtocol && !jsonContent.contains("\"content\"");

            Log.d(TAG, "JSON包含直接protocol: " + containsProtocol +
                    ", 包含textConfig: " + containsTextConfig +
                    ", 包含color: " + containsColor +
                    ", 是旧格式: " + isOldFormat);

            // Lenient mode lets Gson accept input that strict parsing would reject, such as
            // unquoted names.
            Gson gson = new GsonBuilder().setLenient().create();

            // Example: {"title":{..},"protocol":[..],"privacy":[..]} has "protocol" and no
            // "content", so it is rebuilt as
            // {"title":{..},"content":{"protocol":[..],"privacy":[..]}} before being parsed into
            // PolicyBean.
            if (isOldFormat) {
                Log.d(TAG, "检测到旧格式JSON，尝试适配处理");
                try {
                    JSONObject rootObj = new JSONObject(jsonContent);

                    JSONObject adaptedJson = new JSONObject();

                    // getJSONObject and getJSONArray throw if a value has a different type. That
                    // drops to the catch below, which parses the unadapted text directly.
                    if (rootObj.has("title")) {
                        adaptedJson.put("title", rootObj.getJSONObject("title"));
                    }

                    if (rootObj.has("leadwords")) {
                        adaptedJson.put("leadwords", rootObj.getJSONObject("leadwords"));
                    }

                    if (rootObj.has("btnContent")) {
                        adaptedJson.put("btnContent", rootObj.getJSONObject("btnContent"));
                    }

                    JSONObject contentObj = new JSONObject();
                    if (rootObj.has("protocol")) {
                        JSONArray protocolArray = rootObj.getJSONArray("protocol");
                        contentObj.put("protocol", protocolArray);
                        Log.d(TAG, "移动protocol字段到content下");
                    }
                    if (rootObj.has("privacy")) {
                        JSONArray privacyArray = rootObj.getJSONArray("privacy");
                        contentObj.put("privacy", privacyArray);
                        Log.d(TAG, "移动privacy字段到content下");
                    }
                    adaptedJson.put("content", contentObj);

                    String adaptedJsonString = adaptedJson.toString();
                    Log.d(TAG, "适配后的JSON开头: " +
                            adaptedJsonString.substring(0, Math.min(adaptedJsonString.length(), 100)) + "...");

                    mPolicyBean = gson.fromJson(adaptedJsonString, PolicyBean.class);
                    // Forces the same fallback when the adapted object has no usable content.
                    if (mPolicyBean == null || mPolicyBean.content == null) {
                        throw new Exception("适配后解析结果为空");
                    }
                    Log.d(TAG, "适配后解析成功");
                } catch (Exception e) {
                    Log.e(TAG, "适配JSON格式失败: " + e.getMessage() + "，尝试直接解析");
                    mPolicyBean = gson.fromJson(jsonContent, PolicyBean.class);
                }
            } else {
                mPolicyBean = gson.fromJson(jsonContent, PolicyBean.class);
            }

            // The blocks below make sure later code always finds a title, a content object and at
            // least one entry in each array. Missing parts get a default title or a single
            // placeholder entry whose text says the content could not be loaded.
            if (mPolicyBean != null) {
                Log.d(TAG, "解析JSON成功");

                if (mPolicyBean.title == null) {
                    mPolicyBean.title = new PolicyBean.Title();
                    mPolicyBean.title.protocol = "用户协议";
                    mPolicyBean.title.privacy = "隐私政策";
                    Log.d(TAG, "使用默认标题");
                }

                if (mPolicyBean.content == null) {
                    mPolicyBean.content = new PolicyBean.Content();
                    Log.d(TAG, "创建默认content对象");
                }

                // A non-empty array is kept as received; the loop only logs each entry's name and
                // colours.
                if (mPolicyBean.content.protocol == null || mPolicyBean.content.protocol.length == 0) {
                    Log.e(TAG, "protocol内容为空，使用默认内容");
                    PolicyBean.Protocol defaultContent = new PolicyBean.Protocol();
                    defaultContent.name = "p";
                    defaultContent.text = "无法加载协议内容，请稍后重试。";
                    mPolicyBean.content.protocol = new PolicyBean.Protocol[]{defaultContent};
                } else {
                    Log.d(TAG, "保留原protocol内容，数量: " + mPolicyBean.content.protocol.length);
                    for (int i = 0; i < mPolicyBean.content.protocol.length; i++) {
                        Log.d(TAG, "protocol[" + i + "] name: " + mPolicyBean.content.protocol[i].name);
                        if (mPolicyBean.content.protocol[i].textConfig != null) {
                            Log.d(TAG, "protocol[" + i + "] textConfig长度: " +
                                    mPolicyBean.content.protocol[i].textConfig.length);
                            for (int j = 0; j < mPolicyBean.content.protocol[i].textConfig.length; j++) {
                                String color = "null";
                                if (mPolicyBean.content.protocol[i].textConfig[j].attr != null &&
                                        mPolicyBean.content.protocol[i].textConfig[j].attr.color != null) {
                                    color = mPolicyBean.content.protocol[i].textConfig[j].attr.color;
                                }
                                Log.d(TAG, "protocol textConfig[" + j + "] text: " +
                                        mPolicyBean.content.protocol[i].textConfig[j].text +
                                        ", color: " + color);
                            }
                        }
                    }
                }

                if (mPolicyBean.content.privacy == null || mPolicyBean.content.privacy.length == 0) {
                    Log.e(TAG, "privacy内容为空，使用默认内容");
                    PolicyBean.Protocol defaultPrivacy = new PolicyBean.Protocol();
                    defaultPrivacy.name = "p";
                    defaultPrivacy.text = "无法加载隐私政策内容，请稍后重试。";
                    mPolicyBean.content.privacy = new PolicyBean.Protocol[]{defaultPrivacy};
                } else {
                    Log.d(TAG, "保留原privacy内容，数量: " + mPolicyBean.content.privacy.length);
                }

                logPolicyBeanDetails();

                processPolicy();
            } else {
                Log.e(TAG, "解析JSON结果为null");
                showErrorAndFinish();
            }
        } catch (Exception e) {
            Log.e(TAG, "解析JSON失败: " + e.getMessage(), e);

            try {
                // Any exception from the parsing or defaulting above lands here. Parsing is
                // retried once on a repaired string, and another failure only logs.
                String fixedJson = fixBrokenJson(jsonContent);
                Log.d(TAG, "尝试修复JSON并重新解析");

                Gson gson = new GsonBuilder().setLenient().create();
                mPolicyBean = gson.fromJson(fixedJson, PolicyBean.class);

                // Success here needs only a non-null content. The defaults from the main path are
                // not applied, so title and either array may be null; processPolicy,
                // processLeadWords and processButtonText all check for null.
                if (mPolicyBean != null && mPolicyBean.content != null) {
                    Log.d(TAG, "修复JSON后解析成功");
                    logPolicyBeanDetails();
                    processPolicy();
                    return;
                }
            } catch (Exception ex) {
                Log.e(TAG, "修复JSON后解析仍然失败: " + ex.getMessage());
            }

            // Reached when the repaired text still fails to parse or has no content.
            showErrorAndFinish();
        }
    }

    /**
     * Only finishes; the listener is not called. It posts to the UI thread so it works from
     * network callbacks too.
     */
    private void showErrorAndFinish() {
        runOnUiThread(() -> {
            finish();
        });
    }

    /**
     * Logging only; does not change the bean.
     */
    private void logPolicyBeanDetails() {
        if (mPolicyBean == null || mPolicyBean.content == null) {
            Log.d(TAG, "PolicyBean或content为null");
            return;
        }

        if (mPolicyBean.content.protocol != null) {
            Log.d(TAG, "protocol数组长度: " + mPolicyBean.content.protocol.length);
            for (int i = 0; i < mPolicyBean.content.protocol.length; i++) {
                PolicyBean.Protocol protocol = mPolicyBean.content.protocol[i];
                Log.d(TAG, "protocol[" + i + "] name: " + protocol.name);

                if (protocol.textConfig != null) {
                    for (int j = 0; j < protocol.textConfig.length; j++) {
                        String color = "null";
                        if (protocol.textConfig[j].attr != null &&
                                protocol.textConfig[j].attr.color != null) {
                            color = protocol.textConfig[j].attr.color;
                        }
                        Log.d(TAG, "protocol textConfig[" + j + "] color: " + color);
                    }
                }
            }
        }

        if (mPolicyBean.content.privacy != null) {
            Log.d(TAG, "privacy数组长度: " + mPolicyBean.content.privacy.length);
            for (int i = 0; i < mPolicyBean.content.privacy.length; i++) {
                PolicyBean.Protocol privacy = mPolicyBean.content.privacy[i];
                if (privacy.textConfig != null) {
                    Log.d(TAG, "privacy[" + i + "] textConfig长度: " + privacy.textConfig.length);
                    for (int j = 0; j < privacy.textConfig.length; j++) {
                        String color = "null";
                        if (privacy.textConfig[j].attr != null &&
                                privacy.textConfig[j].attr.color != null) {
                            color = privacy.textConfig[j].attr.color;
                        }
                        Log.d(TAG, "privacy textConfig[" + j + "] color: " + color);
                    }
                } else {
                    Log.d(TAG, "privacy[" + i + "] 没有textConfig");
                }
            }
        } else {
            Log.d(TAG, "privacy数组为null");
        }
    }

    // Repairs "[n].[m]" array syntax, missing outer braces and trailing commas
    private String fixBrokenJson(String jsonContent) {
        Log.d(TAG, "尝试修复严重损坏的JSON");

        try {
            // Turns an index pair written with a dot, such as "[0].[1]", into "[0][1]". The match
            // holds only digits and brackets, so it contains no characters that appendReplacement
            // treats specially.
            Pattern pattern = Pattern.compile("\\[\\d+\\]\\.\\[\\d+\\]");
            Matcher matcher = pattern.matcher(jsonContent);
            StringBuffer sb = new StringBuffer();

            while (matcher.find()) {
                String before = matcher.group();
                String after = before.replace("].[", "][");
                Log.d(TAG, "发现错误的数组格式: " + before);
                matcher.appendReplacement(sb, after);
            }
            matcher.appendTail(sb);
            jsonContent = sb.toString();

            // Adds a brace only at the missing end, based on the trimmed text; the added brace
            // goes onto the untrimmed string.
            if (!jsonContent.trim().startsWith("{")) {
                jsonContent = "{" + jsonContent;
            }
            if (!jsonContent.trim().endsWith("}")) {
                jsonContent = jsonContent + "}";
            }

            // Removes a comma only when it comes right before the bracket: "[1,2,]" becomes
            // "[1,2]", but "[1,2, ]" is left as it is.
            jsonContent = jsonContent.replace(",]", "]").replace(",}", "}");

            Log.d(TAG, "修复后的JSON开头: " +
                    jsonContent.substring(0, Math.min(jsonContent.length(), 100)) + "...");

            return jsonContent;
        } catch (Exception e) {
            Log.e(TAG, "修复损坏JSON失败: " + e.getMessage());
            // On any failure the text is returned as it was after the steps that had already
            // succeeded.
            return jsonContent;
        }
    }

    /**
     * Counts how often target occurs in str; returns 0 for an empty string.
     */
    private int countChar(String str, char target) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == target) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs on the UI thread because it can be reached from the download callback. It builds
     * exactly two tabs, protocol first and privacy second, and the pager adapter uses the tab
     * count.
     */
    private void processPolicy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the posted task can run after an early return left these
                // fields null.
                if (mTabLayout == null || mViewPager == null) {
                    Log.e(TAG, "TabLayout或ViewPager未初始化，无法处理协议内容");
                    showErrorAndFinish();
                    return;
                }

                String protocolTitle = "用户协议";
                String privacyTitle = "隐私政策";

                if (mPolicyBean.title != null) {
                    if (mPolicyBean.title.protocol != null) {
                        protocolTitle = mPolicyBean.title.protocol;
                    }
                    if (mPolicyBean.title.privacy != null) {
                        privacyTitle = mPolicyBean.title.privacy;
                    }
                }

                mTabLayout.addTab(mTabLayout.newTab().setText(protocolTitle));
                mTabLayout.addTab(mTabLayout.newTab().setText(privacyTitle));

                // The keys "protocol" and "privacy" pass the two entry lists to NewPageAdapter. A
                // null array becomes an empty list, not a missing key.
                Map<String, ArrayList<PolicyBean.Protocol>> map = new HashMap<>();

                ArrayList<PolicyBean.Protocol> list = new ArrayList<>();
                if (mPolicyBean.content != null && mPolicyBean.content.protocol != null) {
                    for (PolicyBean.Protocol protocal : mPolicyBean.content.protocol) {
                        list.add(protocal);
                    }
                }
                map.put("protocol", list);

                ArrayList<PolicyBean.Protocol> privacylist = new ArrayList<>();
                if (mPolicyBean.content != null && mPolicyBean.content.privacy != null) {
                    for (PolicyBean.Protocol protocal : mPolicyBean.content.privacy) {
                        privacylist.add(protocal);
                    }
                }
                map.put("privacy", privacylist);

                // The page change listener moves the tab indicator when the user swipes, and the
                // tab listener below moves the pager when a tab is tapped, keeping the two in step
                // both ways.
                mViewPager.setAdapter(new NewPageAdapter(getSupportFragmentManager(), mTabLayout.getTabCount(), map));
                mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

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

                // Both rely on mPolicyBean being non-null, which every caller of processPolicy
                // ensures.
                processLeadWords();
                processButtonText();
            }
        });
    }

    /**
     * Builds the hint line by placing the protocol word after the first "|"-separated segment and
     * the privacy word after the second. It colours both words with a link colour and shows the
     * result in the tips view if one exists.
     */
    private void processLeadWords() {
        String[] leadWordsSplit;
        String protocolWord = "用户协议";
        String privacyWord = "隐私政策";

        if (mPolicyBean.leadwords != null) {
            if (mPolicyBean.leadwords.text != null) {
                leadWordsSplit = mPolicyBean.leadwords.text.split("\\|");
            } else {
                leadWordsSplit = "使用前请先阅读并同意|和".split("\\|");
            }

            if (mPolicyBean.leadwords.protocol != null) {
                protocolWord = mPolicyBean.leadwords.protocol;
            }
            if (mPolicyBean.leadwords.privacy != null) {
                privacyWord = mPolicyBean.leadwords.privacy;
            }
        } else {
            leadWordsSplit = "使用前请先阅读并同意|和".split("\\|");
        }

        StringBuffer sb = new StringBuffer();
        int firstStart = 0, firstEnd = 0;
        int secondStart = 0, secondEnd = 0;
        // Trace with text "Read |and " and the words "Terms" and "Privacy": "Read " ends at 5, so
        // firstStart=5 and firstEnd=10. Then "and " ends at 14, so secondStart=14 and
        // secondEnd=21, giving "Read Termsand Privacy". Segments after the second are appended
        // without any word.
        for (int i = 0; i < leadWordsSplit.length; i++) {
            sb.append(leadWordsSplit[i]);

            if (i == 0) {
                firstStart = sb.length();
                sb.append(protocolWord);
                firstEnd = sb.length();
            }
            if (i == 1) {
                secondStart = sb.length();
                sb.append(privacyWord);
                secondEnd = sb.length();
            }
        }

        SpannableString leadWords = new SpannableString(sb.toString());

        // Prefers a host-app colour named plugin_modo_blue, looked up by name, and falls back to
        // the library's green when the name does not resolve.
        int linkColorId = R.color.plugin_modo_green;
        try {
            linkColorId = getResources().getIdentifier("plugin_modo_blue", "color", getPackageName());
            if (linkColorId == 0) {
                linkColorId = R.color.plugin_modo_green;
            }
        } catch (Exception e) {
            linkColorId = R.color.plugin_modo_green;
        }

        // Spans use the offsets recorded in the loop above. With only one segment, the privacy
        // word is never inserted and both second offsets stay 0.
        leadWords.setSpan(new ForegroundColorSpan(getResources().getColor(linkColorId)), firstStart, firstEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        leadWords.setSpan(new ForegroundColorSpan(getResources().getColor(linkColorId)), secondStart, secondEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (mTvPolicyTips != null) {
            mTvPolicyTips.setText(leadWords);
        }
    }

    /**
     * Labels come from the library's string resources unless btnContent gives non-empty
     * replacements; an empty string keeps the default.
     */
    private void processButtonText() {
        String btnAgree = getString(R.string.agree_btn_text);
        String btnReject = getString(R.string.reject_btn_text);

        if (mPolicyBean.btnContent != null) {
            if (mPolicyBean.btnContent.yes != null && !mPolicyBean.btnContent.yes.isEmpty()) {
                btnAgree = mPolicyBean.btnContent.yes;
            }
            if (mPolicyBean.btnContent.no != null && !mPolicyBean.btnContent.no.isEmpty()) {
                btnReject = mPolicyBean.btnContent.no;
            }
        }

        if (mTvReject != null) {
            // The underline flag is added to the existing paint flags, so other flags stay set.
            mTvReject.getPaint().setFlags(mTvReject.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mTvReject.setText(btnReject);
        }

        if (mBtnAgree != null) {
            mBtnAgree.setText(btnAgree);
        }
    }

    /**
     * Matches on the stored ids rather than the views. The reject and agree views always have
     * click listeners once onCreate gets past them, and the close id only matters when the button
     * was found.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == mTvRejectResId) {
            if (onBtnClickListener != null) {
                onBtnClickListener.onReject();
            }
            finish();
        } else if (id == mBtnAgreeResId) {
            if (onBtnClickListener != null) {
                onBtnClickListener.onAgree();
            }
            finish();
        } else if (id == mEvaluationCloseBtnResId) {
            finish();
        }
    }

    /**
     * Consumes back and finishes without calling onReject; other keys keep the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // SafeDK wrapper around Activity.startActivity; ignores a null intent
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        // The log line is written even when the intent is null and nothing is started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
