/*
 * Pages a fixed array of layout ids through a FragmentPagerAdapter, one fragment per id. A single
 * button is kept in step with the pager: the page listener relabels it, and the click handler
 * either advances or leaves. The array length alone sets the page count and the index of the last
 * page.
 */
package com.lanvalia.shopter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Tutorial: one page per slide layout; the button moves on and, on the last page, returns to the
 * main screen marked as coming from the tutorial.
 */
public class IntroActivity extends AppCompatActivity {

    /**
     * The order here is the page order; adding a layout id adds a page with no other change.
     */
    private static final int[] SLIDES = {R.layout.intro_slide_1, R.layout.intro_slide_2, R.layout.intro_slide_3};

    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        pager = (ViewPager) findViewById(R.id.intro_pager);
        nextButton = (Button) findViewById(R.id.intro_next);
        nextButton.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.helvetica_bold)));

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SampleSlide.newInstance(SLIDES[position]);
            }

            @Override
            public int getCount() {
                return SLIDES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With 3 slides the label turns to intro_done only at position 2, and swiping back
                // relabels it intro_next.
                nextButton.setText(position == SLIDES.length - 1 ? R.string.intro_done : R.string.intro_next);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() < SLIDES.length - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                    intent.putExtra("activity", "tutorial");
                    startActivity(intent);
                    // Finishing removes the tutorial from the back stack, so Back from the main
                    // screen does not return here.
                    finish();
                }
            }
        });
    }
}
