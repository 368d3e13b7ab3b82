/*
 * Fragment that shows one slide whose layout comes from a resource id passed to newInstance in its
 * arguments Bundle, so the id is kept if the fragment is recreated.
 */
package com.lanvalia.shopter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SampleSlide extends Fragment {
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private int layoutResId;
    public SampleSlide() {
    }
    public static SampleSlide newInstance(int layourResId) {
        SampleSlide sampleSlide = new SampleSlide();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layourResId);
        sampleSlide.setArguments(args);
        return sampleSlide;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument, layoutResId stays 0.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;
        try {

            // If inflation throws, the stack trace is printed and null is returned, so the
            // fragment shows no view.
            v = inflater.inflate(layoutResId, container, false);

        } catch (Exception e) {

            v = null;
            e.printStackTrace();

        }

            return v;

    }
}
