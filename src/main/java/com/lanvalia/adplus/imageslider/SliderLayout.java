/*
 * Keeps a list of slides and shows them through a ViewPager whose adapter reads that list
 * directly, so each change to the list is followed by notifyDataSetChanged. Auto-advance is a
 * Runnable that reposts itself on a Handler. Attaching to a window starts it, detaching or
 * stopAutoCycle cancels it, and mAutoCycle decides whether an attach starts it.
 */
package com.lanvalia.adplus.imageslider;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvalia.adplus.imageslider.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image slider: its slides sit in a ViewPager that the user can swipe, and while the slider is on
 * screen it moves to the next slide every few seconds until stopAutoCycle() is called.
 */
public class SliderLayout extends FrameLayout {

    /**
     * Pause between automatic moves, in milliseconds, used for the first post and for every
     * repost.
     */
    private static final long CYCLE_DELAY = 4000;

    private final List<BaseSliderView> mSliders = new ArrayList<>();
    private final ViewPager mPager;
    private final Handler mHandler = new Handler();
    /**
     * Only stopAutoCycle clears this flag and nothing here sets it back, so once cycling is
     * stopped a later reattach does not restart it.
     */
    private boolean mAutoCycle = true;

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mSliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after removeAllSliders, so none keeps its place.
            return POSITION_NONE;
        }
    };

    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (mSliders.size() > 1) {
                // Wraps from the last slide to the first: with 3 slides at index 2, (2 + 1) % 3 =
                // 0. With 0 or 1 slides nothing moves, but the loop keeps reposting.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mSliders.size(), true);
            }
            mHandler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setAdapter(mAdapter);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
    }

    public void removeAllSliders() {
        mSliders.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void stopAutoCycle() {
        mAutoCycle = false;
        mHandler.removeCallbacks(mCycle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoCycle) {
            // Removing first keeps a repeated attach from running two loops at once.
            mHandler.removeCallbacks(mCycle);
            mHandler.postDelayed(mCycle, CYCLE_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending move so the loop does not keep posting while the slider is off
        // screen.
        mHandler.removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }
}
