/*
 * Feeds a RecyclerView of offers from a shared list and adds one extra trailing row. That row is a
 * loading spinner, or a no-data row once an offer row has been bound and the list is empty again.
 * Offer rows are sized by screen width. The first row is drawn tall with a full-opacity image, a
 * gradient and white text, and the rest are short and dimmed. Two reserved offer ids are drawn as
 * arrow separator rows. Images and logos load through Picasso from URL templates, and clicking a
 * row hands its offer to the owning OffersFragment and marks it viewed in the same list the
 * adapter reads.
 */
package com.lanvalia.shopter.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.picasso.Picasso;
import com.lanvalia.shopter.Fragments.OffersFragment;
import com.lanvalia.shopter.R;
import com.lanvalia.shopter.dto.Commerce;
import com.lanvalia.shopter.dto.Offer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class MyOfferRecyclerViewAdapter extends RecyclerView.Adapter<MyOfferRecyclerViewAdapter.ViewHolder> {

    private static final String LOG_TAG = MyOfferRecyclerViewAdapter.class.getSimpleName();

    /**
     * Held by reference as passed in, so the owner's changes show on the next bind, and row clicks
     * write the viewed flag back into this same list.
     */
    private List<Offer> mDataset;
    private Context mContext;
    private static final int TYPE_DATA = 0;
    private static final int TYPE_LOADER = 1;
    private static final int TYPE_NO_DATA = 2;
    private OffersFragment mOffersFragment;
    /**
     * Starts true and is cleared when the first regular offer row is bound; while it is true an
     * empty list shows the loader row rather than the no-data row.
     */
    private Boolean isFirstLoad;
    int lastPosition = -1;

    /**
     * tf is the regular face and tf2 the bold one; both are created once in the constructor and
     * reused on every bound offer row.
     */
    private Typeface tf;
    private Typeface tf2;

    CircularProgressView progressView;
    private boolean isHome;


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView offerTitle;
        public TextView offerDescription;
        public TextView offerValidity;
        public TextView offerDistance;
        public ImageView background;
        public FrameLayout offerContainer;
        public ImageView gradient;
        public TextView offerSeparatorText;
        public Boolean isFirstElement;
        public ImageView logo;
        /**
         * Badge shown on unseen home offers; it is hidden on click and on every bind that does not
         * qualify.
         */
        private TextView offerViewed;

        /** view itemView **/
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);

            /** assign **/
            this.offerTitle = (TextView) itemView.findViewById(R.id.offer_title);
            this.offerDescription = (TextView) itemView.findViewById(R.id.offer_description);
            this.offerValidity = (TextView) itemView.findViewById(R.id.offer_validity);
            this.offerDistance = (TextView) itemView.findViewById(R.id.offer_distance);
            this.background = (ImageView) itemView.findViewById(R.id.row_background);
            this.offerContainer = (FrameLayout) itemView.findViewById(R.id.container_offer);
            this.gradient = (ImageView) itemView.findViewById(R.id.row_gradient);
            this.offerSeparatorText = (TextView) itemView.findViewById(R.id.offer_text_separator);
            this.isFirstElement = false;
            this.logo = (ImageView) itemView.findViewById(R.id.logo);
            this.offerViewed = (TextView) itemView.findViewById(R.id.offer_viewed);

            /** listener **/
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is -1 for a holder being removed and equals the list size
                    // for the trailing loader row; both make get throw IndexOutOfBoundsException,
                    // so those clicks are only logged. Setting viewed to 1 keeps the badge hidden
                    // when the row is rebound.
                    try {
                        /** offer **/
                        mOffersFragment.selectOffer(mDataset.get(getAdapterPosition()));
                        offerViewed.setVisibility(View.INVISIBLE);
                        mDataset.get(getAdapterPosition()).setViewed(1);
                    } catch (IndexOutOfBoundsException e) {
                        Log.w(LOG_TAG, "Offer not found", e);
                    }
                }
            });

            /** view **/
            this.itemView = itemView;
        }

        /**
         * Called from onViewDetachedFromWindow so an animation left on the container stops once
         * the row leaves the window.
         */
        public void clearAnimation() {
            if (offerContainer != null) offerContainer.clearAnimation();
        }
    }

    /**
     * Fonts are read from asset paths named in string resources once here, instead of on every
     * bind.
     */
    public MyOfferRecyclerViewAdapter(Context context, List<Offer> myDataset,OffersFragment offersFragment, boolean isHome) {
        mDataset = myDataset;
        mContext = context;
        mOffersFragment = offersFragment;
        isFirstLoad = true;
        tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getResources().getString(R.string.helvetica_regular));
        tf2 = Typeface.createFromAsset(mContext.getAssets(), mContext.getResources().getString(R.string.helvetica_bold));

        this.isHome = isHome;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Every view type is wrapped in the same ViewHolder, but onBindViewHolder touches the
        // offer views only for data rows, so the loader and no-data layouts need not contain them.
        if (viewType == TYPE_DATA) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.offer_row, parent, false);
        } else if(viewType == TYPE_NO_DATA){
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.offer_no_data, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.offer_loading, parent, false);
            // Kept so that binding the loader row and getProgressView can reach the spinner; a
            // later loader holder (after a change animation or a cleared pool) takes it over.
            progressView = (CircularProgressView) v.findViewById(R.id.progress_view);
        }
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        LinearLayout.LayoutParams params;

        // No-data rows need no binding, loader rows only toggle the spinner, and every other row
        // is an offer or a separator.
        if (getItemViewType(position) != TYPE_NO_DATA) {

            if (getItemViewType(position) != TYPE_LOADER){

                DisplayMetrics dimen = mContext.getResources().getDisplayMetrics();

                // Heights are in pixels and bucketed by screen width: at least 1440 gives 950 or
                // 325, 1000 to 1439 gives 800 or 245, 600 to 999 gives 500 or 160, and under 600
                // gives 400 or 120. For example, a 1080-pixel-wide screen makes row 0 800 high and
                // the others 245.
                if(position == 0) {

                    if (dimen.widthPixels >= 1000 && dimen.widthPixels < 1440) {
                        /** layout params **/
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800);
                        params.height = 800;
                    } else if (dimen.widthPixels >= 1440) {
                        /** layout params **/
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 950);
                        params.height = 950;
                    } else if (dimen.widthPixels < 600) {
                        /** layout params **/
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400);
                        params.height = 400;
                    } else {
                        /** layout params **/
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500);
                        params.height = 500;
                    }

                    // Both branches set alpha, gradient and text colours, because a recycled
                    // holder may last have shown the other style.
                    holder.offerContainer.setLayoutParams(params);

                    /** alpha **/
                    holder.background.setAlpha(1f);
                    holder.gradient.setVisibility(View.VISIBLE);
                    holder.offerTitle.setTextColor(Color.WHITE);
                    holder.offerDescription.setTextColor(Color.WHITE);
                    holder.offerDistance.setTextColor(Color.WHITE);
                    holder.offerValidity.setTextColor(Color.WHITE);
                } else {

                    if (dimen.widthPixels >= 1000 && dimen.widthPixels < 1440) {
                        /** layout params **/
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 245);
                        params.height = 245;
                    } else if (dimen.widthPixels >= 1440) {
                        /** layout params **/
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 325);
                        params.height = 325;
                    } else if (dimen.widthPixels < 600) {
                        /** layout params **/
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
                        params.height = 120;
                    } else {
                        /** layout params **/
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160);
                        params.height = 160;
                    }

                    holder.offerContainer.setLayoutParams(params);

                    /** alpha **/
                    holder.background.setAlpha(0.25f);
                    holder.gradient.setVisibility(View.INVISIBLE);
                    holder.offerTitle.setTextColor(ContextCompat.getColor(mContext, R.color.blue_lanvalia));
                    holder.offerDescription.setTextColor(ContextCompat.getColor(mContext, R.color.blue_lanvalia));
                    holder.offerDistance.setTextColor(ContextCompat.getColor(mContext, R.color.blue_lanvalia));
                    holder.offerValidity.setTextColor(ContextCompat.getColor(mContext, R.color.blue_lanvalia));
                }

                // Offers with either reserved id are drawn as separators built from their
                // description; every other id is bound as a regular offer.
                if (mDataset.get(position).getIdOffer() != 31416L && mDataset.get(position).getIdOffer() != 31417L){

                    // Only the first image is used; its S3 URL is a template in which {1} becomes
                    // the width 320 and {2} becomes full. Offers without images get a placeholder
                    // drawable.
                    if (mDataset != null && mDataset.size() > 0 && mDataset.get(position).getImages().size() > 0) {
                        Picasso.with(mContext).load((mDataset.get(position).getImages().get(0).getS3URL().replace("{1}","320").replace("{2}","full"))).into(holder.background);
                    } else {
                        Picasso.with(mContext).load(R.drawable.ofertasinfondo).into(holder.background);
                    }

                    assert mDataset != null;
                    holder.offerTitle.setText(mDataset.get(position).getCommerce().getName());
                    holder.offerDescription.setText(mDataset.get(position).getTitle());

                    /** get commerce **/
                    Commerce commerce = mDataset.get(position).getCommerce();


                    // Physical offers (virtual 0) show the first store's distance; any other
                    // virtual value shows a fixed web-offer label instead.
                    if (mDataset.get(position).getVirtual() == 0) {
                        /** stores **/
                        if (commerce.getStores().size() > 0 ) {
                            try{

                                // Distances over 1000 are hidden; otherwise two decimals are
                                // shown, so 2.5 becomes "2.50 km".
                                if (commerce.getStores().get(0).getDistance() > 1000) {
                                    holder.offerDistance.setVisibility(View.INVISIBLE);
                                } else{
                                    NumberFormat formatter = new DecimalFormat("#0.00");
                                    holder.offerDistance.setText(formatter.format(commerce.getStores().get(0).getDistance()) + " km");
                                    holder.offerDistance.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                holder.offerDistance.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.offerDistance.setVisibility(View.INVISIBLE);
                        }
                    } else{
                        holder.offerDistance.setText("Oferta web");
                        holder.offerDistance.setVisibility(View.VISIBLE);
                    }

                    /** logo **/
                    try {
                        // The S3 logo template uses width 100. Any exception while building it,
                        // such as a null S3 logo URL, falls back to the plain logo URL.
                        Picasso.with(mContext).load(mDataset.get(position).getCommerce().getS3LogoURL().replace("{1}", "100").replace("{2}", "full")).fit().into(holder.logo);
                    } catch (Exception e) {
                        Picasso.with(mContext).load(mDataset.get(position).getCommerce().getLogoURL()).fit().into(holder.logo);
                    }

                    /** validity **/
                    holder.offerValidity.setText(mDataset.get(position).getPermanent() == 1
                            ? "Oferta permanente"
                            : "Expira el " + mDataset.get(position).getEndDate());


                    // Once a regular offer has been bound, an empty list later shows the no-data
                    // row; the validity line above reads "Oferta permanente" when permanent is 1,
                    // else the end date.
                    isFirstLoad = false;

                    /** fonts **/
                    holder.offerTitle.setTypeface(tf2);
                    holder.offerDescription.setTypeface(tf);
                    holder.offerValidity.setTypeface(tf);
                    holder.offerDistance.setTypeface(tf);

                    /** visibility **/
                    holder.offerSeparatorText.setVisibility(View.INVISIBLE);
                    // Separator rows hide these views and colour the background, so a reused
                    // holder needs them made visible and cleared again.
                    holder.logo.setVisibility(View.VISIBLE);
                    // The separator branch colours the background; clearing it to transparent
                    // keeps that colour off offer rows bound in a reused holder.
                    holder.background.setBackgroundColor(Color.TRANSPARENT);
                    holder.offerTitle.setVisibility(View.VISIBLE);
                    holder.offerDescription.setVisibility(View.VISIBLE);
                    holder.offerValidity.setVisibility(View.VISIBLE);
                    holder.background.setVisibility(View.VISIBLE);

                    // The badge needs a type of "home" in any letter case and viewed equal to 0; a
                    // null type counts as not home.
                    if (mDataset.get(position).getType() != null && mDataset.get(position).getType().equalsIgnoreCase("home") && mDataset.get(position).getViewed() == 0) {
                        holder.offerViewed.setVisibility(View.VISIBLE);
                    } else {
                        holder.offerViewed.setVisibility(View.INVISIBLE);
                    }

                } else {

                    // Separators hide the offer views, put an up or down arrow on the background
                    // and show the description in the separator text. offerDescription is set to
                    // GONE so it takes no space, while the others stay INVISIBLE.
                    if (mDataset.get(position).getIdOffer() == 31416L) {
                        holder.logo.setVisibility(View.INVISIBLE);
                        holder.offerTitle.setVisibility(View.INVISIBLE);
                        holder.offerDistance.setVisibility(View.INVISIBLE);
                        holder.gradient.setVisibility(View.INVISIBLE);
                        Picasso.with(mContext).load(R.drawable.flecha_arriba).into(holder.background);
                        holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.buttons_color));
                        holder.offerSeparatorText.setVisibility(View.VISIBLE);
                        holder.offerSeparatorText.setText(mDataset.get(position).getDescription());
                        holder.offerDescription.setVisibility(View.GONE);
                        holder.offerViewed.setVisibility(View.INVISIBLE);
                    } else if (mDataset.get(position).getIdOffer() == 31417L) {
                        holder.logo.setVisibility(View.INVISIBLE);
                        holder.offerTitle.setVisibility(View.INVISIBLE);
                        holder.offerDistance.setVisibility(View.INVISIBLE);
                        holder.gradient.setVisibility(View.INVISIBLE);
                        Picasso.with(mContext).load(R.drawable.flecha_abajo).into(holder.background);
                        holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.buttons_color));
                        holder.offerSeparatorText.setVisibility(View.VISIBLE);
                        holder.offerSeparatorText.setText(mDataset.get(position).getDescription());
                        holder.offerDescription.setVisibility(View.GONE);
                        holder.offerViewed.setVisibility(View.INVISIBLE);
                    }
                }
            } else {

                /** hide progress **/
                if (position > 0) {
                    // With an empty list the loader sits at position 0 and keeps spinning; after
                    // any offers it is hidden. progressView is the spinner of the most recently
                    // created loader holder, not necessarily this one.
                    progressView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        /** clear animation **/
        holder.clearAnimation();
    }

    /**
     * The extra row is the loader or the no-data row, so 5 offers give 6 rows and 0 offers give 1.
     */
    @Override
    public int getItemCount() {
        /** size data **/
        return mDataset.size() + 1;
    }

    /**
     * The empty check comes first, so once isFirstLoad is false an empty list gives no-data for
     * its single row. Otherwise only the position equal to the size is the loader: with 3 offers,
     * positions 0 to 2 are data and 3 is the loader.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_DATA;
        if (mDataset.size() == 0 && !isFirstLoad) {
            viewType = TYPE_NO_DATA;
        } else {
            if (position == mDataset.size()) {
                viewType = TYPE_LOADER;
            }
        }
        return viewType;
    }

    /**
     * Data rows use their position as id and the others get -1, so ids follow list order rather
     * than offer ids.
     */
    @Override
    public long getItemId(int position) {
        int viewType = getItemViewType(position);

        return (viewType == TYPE_DATA ? position : -1);
    }

    public void animate(RecyclerView.ViewHolder viewHolder) {
        // setAnimation attaches the bounce animation so it plays when the item view is next drawn,
        // rather than starting it at once.
        final Animation animAnticipateOvershoot = AnimationUtils.loadAnimation(mContext, R.anim.bounce_interpolator);
        viewHolder.itemView.setAnimation(animAnticipateOvershoot);
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // Only rows past the highest position animated so far slide in, so after rows 0 to 4 have
        // slid in, a rebind of row 3 while scrolling back does not replay it.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Returns the spinner of the last created loader holder, or null until a loader row has been
     * created.
     */
    public CircularProgressView getProgressView() {
        return progressView;
    }
}
