/*
 * Builds the two policy pages from a map of section lists keyed "protocol" and "privacy". getItem
 * picks the list by position. SectionPageFragment carries that list as a Gson JSON string in its
 * arguments. When its view is made, the fragment parses the list back and adds one dark-gray
 * TextView per section, styled by toText. Any position other than 0 gets the privacy list, and a
 * missing map or key gives an empty page.
 */
package com.lorriria.nt.module.base.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.Gson;
import com.lorriria.nt.module.base.bean.PolicyBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * Pages of NewPolicyActivity: page 0 shows the "protocol" sections and page 1 the "privacy" ones.
 * A section is its text, or, when it has textConfig runs, those runs one after another, each in
 * its colour ("#RRGGBB") when given. Sections named "h" (heading) are bold.
 */
public class NewPageAdapter extends FragmentPagerAdapter {
    /**
     * Page count is taken as given and not checked against the map; with three tabs, positions 1
     * and 2 would both show privacy.
     */
    private final int mNumOfTabs;
    private final Map<String, ArrayList<PolicyBean.Protocol>> mMap;

    public NewPageAdapter(FragmentManager fm, int numOfTabs, Map<String, ArrayList<PolicyBean.Protocol>> map) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
        this.mMap = map;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        ArrayList<PolicyBean.Protocol> sections = mMap != null ? mMap.get(position == 0 ? "protocol" : "privacy") : null;
        // An empty list stands in for a missing one, because newInstance calls toArray on it and
        // needs a non-null list.
        return SectionPageFragment.newInstance(sections != null ? sections : new ArrayList<PolicyBean.Protocol>());
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    /** The text of one section, with the colours of its runs. */
    public static CharSequence toText(PolicyBean.Protocol section) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Runs win over the plain text. A null or empty textConfig array falls back to text, and
        // if both are missing the result is empty.
        if (section.textConfig != null && section.textConfig.length > 0) {
            for (PolicyBean.TextConfig run : section.textConfig) {
                // A null run or a run without text adds nothing and gets no span.
                if (run == null || run.text == null) {
                    continue;
                }
                // The start is taken before appending so the span covers exactly this run. With
                // runs "Read " and "terms", the second span covers 5 to 10.
                int start = sb.length();
                sb.append(run.text);
                if (run.attr != null && !TextUtils.isEmpty(run.attr.color)) {
                    try {
                        // parseColor throws IllegalArgumentException for text it cannot read as a
                        // colour; the catch leaves that run uncoloured.
                        sb.setSpan(new ForegroundColorSpan(Color.parseColor(run.attr.color)), start, sb.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (IllegalArgumentException ignored) {
                        // not a colour: the run keeps the default colour
                    }
                }
            }
        } else if (section.text != null) {
            sb.append(section.text);
        }
        // The bold span covers the whole text and is laid over the colour spans. For an empty text
        // it covers 0 to 0 and shows nothing.
        if ("h".equals(section.name)) {
            sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    public static class SectionPageFragment extends Fragment {
        private static final String ARG_SECTIONS = "sections";

        public static SectionPageFragment newInstance(ArrayList<PolicyBean.Protocol> sections) {
            SectionPageFragment fragment = new SectionPageFragment();
            Bundle args = new Bundle();
            // Protocol implements neither Parcelable nor Serializable, so the list travels through
            // the Bundle as a JSON array string.
            args.putString(ARG_SECTIONS, new Gson().toJson(sections.toArray(new PolicyBean.Protocol[0])));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ScrollView scrollView = new ScrollView(inflater.getContext());
            LinearLayout column = new LinearLayout(inflater.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(column);
            String json = getArguments() != null ? getArguments().getString(ARG_SECTIONS) : null;
            // Gson gives an array of new Protocol objects, so the fragment shows copies of the
            // sections passed to newInstance.
            PolicyBean.Protocol[] sections = json != null ? new Gson().fromJson(json, PolicyBean.Protocol[].class) : null;
            if (sections != null) {
                for (PolicyBean.Protocol section : sections) {
                    // A null element in the JSON array becomes a null entry and is skipped.
                    if (section == null) {
                        continue;
                    }
                    TextView tv = new TextView(inflater.getContext());
                    tv.setTextColor(Color.DKGRAY);
                    tv.setText(toText(section));
                    column.addView(tv);
                }
            }
            return scrollView;
        }
    }
}
