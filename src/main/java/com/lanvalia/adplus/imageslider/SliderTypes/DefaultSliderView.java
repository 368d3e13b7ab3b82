/*
 * Builds a new ImageView on each getView call and hands it to bindEventAndShow, which starts the
 * Picasso load of the slide's image.
 */
package com.lanvalia.adplus.imageslider.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A slide that shows only its image.
 */
public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView imageView = new ImageView(mContext);
        bindEventAndShow(imageView);
        return imageView;
    }
}
