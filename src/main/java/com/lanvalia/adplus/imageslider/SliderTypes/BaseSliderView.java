package com.lanvalia.adplus.imageslider.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * One slide of a SliderLayout: an image given as a URL or a drawable resource, loaded with
 * Picasso when the slide's view is built.
 */
public abstract class BaseSliderView {

    public enum ScaleType { Fit }

    protected Context mContext;
    private String mUrl;
    private int mRes;
    private ScaleType mScaleType;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView image(int res) {
        mRes = res;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public abstract View getView();

    protected void bindEventAndShow(ImageView target) {
        RequestCreator request = mRes != 0
                ? Picasso.with(mContext).load(mRes)
                : Picasso.with(mContext).load(mUrl);
        if (mScaleType == ScaleType.Fit) {
            request.fit();
        }
        request.into(target);
    }
}
