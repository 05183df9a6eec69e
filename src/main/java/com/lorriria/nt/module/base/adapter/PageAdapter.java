/*
 * Builds the two pages of the plain-text policy screen from a map of paragraph lists keyed
 * "protocol" and "privacy". getItem chooses the list by position, and TextPageFragment keeps it in
 * its arguments. When its view is made, the fragment adds one dark-gray TextView per paragraph
 * inside a scrolling column. Position 0 gets the protocol list and every other position the
 * privacy list; a null map or missing key gives an empty page.
 */
package com.lorriria.nt.module.base.adapter;

import android.graphics.Color;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages of PolicyActivity: page 0 shows the "protocol" paragraphs and page 1 the "privacy" ones,
 * each as scrolling text, one paragraph per line block.
 */
public class PageAdapter extends FragmentPagerAdapter {
    /**
     * Page count as given by the caller; it is not checked against the map's two keys.
     */
    private final int mNumOfTabs;
    private final HashMap<String, ArrayList<String>> mMap;

    public PageAdapter(FragmentManager fm, int numOfTabs, HashMap<String, ArrayList<String>> map) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
        this.mMap = map;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        ArrayList<String> texts = mMap != null ? mMap.get(position == 0 ? "protocol" : "privacy") : null;
        // An empty list stands in for a missing one, so the fragment shows a blank page rather
        // than nothing to read.
        return TextPageFragment.newInstance(texts != null ? texts : new ArrayList<String>());
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    public static class TextPageFragment extends Fragment {
        private static final String ARG_TEXTS = "texts";

        public static TextPageFragment newInstance(ArrayList<String> texts) {
            TextPageFragment fragment = new TextPageFragment();
            Bundle args = new Bundle();
            // String lists fit in a Bundle directly, so no JSON step is needed here.
            args.putStringArrayList(ARG_TEXTS, texts);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ScrollView scrollView = new ScrollView(inflater.getContext());
            LinearLayout column = new LinearLayout(inflater.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(column);
            // Read back from the arguments; a null list adds no views and leaves the scroll view
            // empty.
            ArrayList<String> texts = getArguments() != null ? getArguments().getStringArrayList(ARG_TEXTS) : null;
            if (texts != null) {
                for (String text : texts) {
                    TextView tv = new TextView(inflater.getContext());
                    tv.setTextColor(Color.DKGRAY);
                    tv.setText(text);
                    column.addView(tv);
                }
            }
            return scrollView;
        }
    }
}
