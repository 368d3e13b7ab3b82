/*
 * Displays one offer read from Utils.getInstance() when the fragment is built. The offer is shown
 * as an image slider, commerce logo and name, conditions, validity, distance, a column of store
 * buttons, five tappable rating stars and two report buttons. onCreateView inflates and wires the
 * views, then colors the stars from the rating kept in a local database. onResume then fills the
 * text, slides, stars and store buttons from the offer object itself. Taps call the remote API
 * through Retrofit to load the full store list, take the offer or send a star rating. The same
 * offer object and the local rating row are shared by every handler.
 */
package com.lanvalia.shopter.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvalia.adplus.imageslider.SliderLayout;
import com.lanvalia.adplus.imageslider.SliderTypes.BaseSliderView;
import com.lanvalia.adplus.imageslider.SliderTypes.DefaultSliderView;
import com.lanvalia.shopter.Database.OfferRateDbHelper;
import com.lanvalia.shopter.Dialogs.Dialogs;
import com.lanvalia.shopter.Dialogs.OfferTakenDialog;
import com.lanvalia.shopter.Dialogs.ReportDialog;
import com.lanvalia.shopter.Dialogs.SucursalDetailsDialog;
import com.lanvalia.shopter.Network.RetrofitInvoker;
import com.lanvalia.shopter.Network.requests.OfferFavoritesRequest;
import com.lanvalia.shopter.Network.requests.OfferRatingRequest;
import com.lanvalia.shopter.Network.requests.OfferTakenRequest;
import com.lanvalia.shopter.Network.requests.StoreRequest;
import com.lanvalia.shopter.Network.responses.OfferTakenResponse;
import com.lanvalia.shopter.R;
import com.lanvalia.shopter.Utils;
import com.lanvalia.shopter.dto.ImageLibrary;
import com.lanvalia.shopter.dto.Offer;
import com.lanvalia.shopter.dto.Store;
import com.lanvalia.shopter.utils.Connection;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the details of an offer (pictures, name,
 * description)
 * <p>
 */
public class OfertaDetailsFragment extends Fragment {

    /**
     * Inclusive bounds for getCode, which returns a number from MIN to MAX, so the code always has
     * five digits.
     */
    public static final int MAX = 99999;
    public static final int MIN = 10000;
    private static final String LOG_TAG = OfertaDetailsFragment.class.getSimpleName();
    private static final double MAX_DISTANCE = 0.25;

    private SliderLayout mDemoSlider;
    /**
     * Opened in onCreate and closed in onStop. Ratings are read from it by offer id in
     * onCreateView and written to it by updateRating.
     */
    private OfferRateDbHelper db;
    private Button btnVermas;
    private Button mTomarOfertaButton;
    private ImageView mStar1;
    private ImageView mStar2;
    private ImageView mStar3;
    private ImageView mStar4;
    private ImageView mStar5;
    private ImageView mImageLogo;
    private TextView mOfertaTitleText;
    private TextView mOfertaTemporalidad;
    private TextView mDistanciaTexto;
    private TextView oferdisponible;
    private TextView mDetalles;
    private TextView mCondiciones;
    /**
     * Shown only when the offer's customer-required flag is nonzero, as set in onResume.
     */
    private TextView mShowTelevisaId;
    private TextView mOfferTitle;
    /**
     * Read once in the constructor and used by every handler. Star taps also write the new score
     * into its rating object.
     */
    private Offer mOffer;
    private Context mContext;
    /**
     * Regular face for body text; tf2 is the bold face for titles, labels and the report button.
     * Both are loaded in initialize.
     */
    private Typeface tf;
    private Typeface tf2;
    /**
     * Local rating row for this offer, or null when none was found. updateRating uses it to choose
     * between update and insert, then replaces it with the request it just saved.
     */
    private OfferRatingRequest savedOffer;
    private TextView lblCondiciones;
    private TextView lblDetalles;
    private Button txtToReport;
    private Button btnReport;

    public OfertaDetailsFragment() {
        // The offer comes from the shared Utils instance rather than from fragment arguments. It
        // must therefore be set there before this fragment is created, including when the system
        // recreates the fragment through this no-argument constructor.
        this.mOffer = Utils.getInstance().getCurrentOffer();
    }

    public static OfertaDetailsFragment newInstance() {
        // Takes no arguments; all data arrives through the constructor's read of the current
        // offer.
        OfertaDetailsFragment fragment = new OfertaDetailsFragment();
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity serves as context for the database helper here and for the fonts and star
        // animation in onCreateView, which runs after onCreate.
        mContext = getActivity();
        db = new OfferRateDbHelper(mContext);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.offer_detail, container, false);
        initialize(view);

        // One Animation instance is started on all five stars, so they share its timing.
        Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.rotate_animation);
        mStar1.startAnimation(anim);
        mStar2.startAnimation(anim);
        mStar3.startAnimation(anim);
        mStar4.startAnimation(anim);
        mStar5.startAnimation(anim);

        // Listeners are attached before the stars are colored. The coloring below only swaps
        // images and fires no click, so it sends no rating.
        setListeners();

        // This colors the stars from the locally saved rating
        try {
            // Any exception in the lookup or the coloring is caught and only logged, leaving the
            // stars as the layout drew them.
            savedOffer = db.getRating(mOffer.getIdOffer());
            if (savedOffer != null) {
                int rating = 0;
                // A row with a null score counts as 0, which the switch ignores. Only scores 1 to
                // 5 color stars, so a stored 3 fills the first three.
                if (savedOffer.getScore() != null) {
                    rating = savedOffer.getScore();
                }
                switch (rating) {
                    case 1:
                        setOneStar();
                        break;
                    case 2:
                        setTwoStars();
                        break;
                    case 3:
                        setThreeStars();
                        break;
                    case 4:
                        setFourStars();
                        break;
                    case 5:
                        setFiveStars();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Fallo la carga de la calificacion");
        }

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        db.close();
    }

    private void initialize(View view) {
        btnVermas = (Button) view.findViewById(R.id.var_mas);
        mTomarOfertaButton = (Button) view.findViewById(R.id.tomar_oferta_button);

        mStar1 = (ImageView) view.findViewById(R.id.star1);
        mStar2 = (ImageView) view.findViewById(R.id.star2);
        mStar3 = (ImageView) view.findViewById(R.id.star3);
        mStar4 = (ImageView) view.findViewById(R.id.star4);
        mStar5 = (ImageView) view.findViewById(R.id.star5);

        mImageLogo = (ImageView) view.findViewById(R.id.image_logo);
        mOfertaTitleText = (TextView) view.findViewById(R.id.oferta_title_text);
        mOfertaTemporalidad = (TextView) view.findViewById(R.id.oferta_temporalidad);
        mDistanciaTexto = (TextView) view.findViewById(R.id.distancia_texto);
        mDetalles = (TextView) view.findViewById(R.id.detalles_text);
        mCondiciones = (TextView) view.findViewById(R.id.condiciones_texto);
        mShowTelevisaId = (TextView) view.findViewById(R.id.showIdTelevisa);
        mOfferTitle = (TextView) view.findViewById(R.id.offer_title_details);
        mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);
        oferdisponible = (TextView) view.findViewById(R.id.oferdisponible);
        lblCondiciones = (TextView) view.findViewById(R.id.lbl_condiciones);
        lblDetalles = (TextView) view.findViewById(R.id.lbl_detalles);
        txtToReport = (Button) view.findViewById(R.id.text_to_report);
        btnReport = (Button) view.findViewById(R.id.btn_report);

        // The asset paths of both fonts come from string resources rather than literals.
        tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getResources().getString(R.string.helvetica_regular));
        tf2 = Typeface.createFromAsset(mContext.getAssets(), mContext.getResources().getString(R.string.helvetica_bold));

        mOfertaTitleText.setTypeface(tf2);
        mOfertaTemporalidad.setTypeface(tf);
        mDistanciaTexto.setTypeface(tf);
        mDetalles.setTypeface(tf);
        mCondiciones.setTypeface(tf);
        mShowTelevisaId.setTypeface(tf2);
        mOfferTitle.setTypeface(tf);
        oferdisponible.setTypeface(tf2);
        lblCondiciones.setTypeface(tf2);
        lblDetalles.setTypeface(tf2);
        txtToReport.setTypeface(tf);
        btnReport.setTypeface(tf2);
    }

    private void setListeners() {
        btnVermas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The location may be null. Reading it then throws, and the request falls back to
                // latitude and longitude 0.
                Location location = Utils.getInstance().getLocation();
                StoreRequest mRequest = new StoreRequest();

                try {
                    mRequest.setLatitude(location.getLatitude());
                    mRequest.setLongitude(location.getLongitude());
                } catch (Exception e) {
                    mRequest.setLongitude(0d);
                    mRequest.setLatitude(0d);
                }

                // Asks the server for the offer's stores relative to the given position, passing
                // the session token and the offer id.
                Call<List<Store>> storeList = RetrofitInvoker.lanvaliaApi.getStore(Utils.getInstance().getToken(), mOffer.getIdOffer(), mRequest);
                storeList.enqueue(new Callback<List<Store>>() {
                    @Override
                    public void onResponse(Call<List<Store>> call, Response<List<Store>> response) {
                        Log.d("onResponse", "onResponse");


                        // The pattern #0.00 keeps at least one integer digit and exactly two
                        // decimals, so 0.5 shows as 0.50 and 12 as 12.00.
                        NumberFormat formatter = new DecimalFormat("#0.00");

                        final List<Store> stores = response.body();
                        // An error answer has no stores; the buttons stay as they are.
                        if (stores == null) {
                            return;
                        }

                        final LinearLayout linearLayouy = (LinearLayout) getView()
                                .findViewById(R.id.lista_sucursales);

                        // The full list replaces the buttons onResume built, so none shows twice.
                        linearLayouy.removeAllViews();
                        for (final Store store : stores) {
                            // Each store gets a full-width button styled like those built in
                            // onResume. Its text is the commerce name and store name, with the
                            // distance on a second line.
                            final Button button = new Button(getActivity());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.FILL_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_HORIZONTAL;
                            params.setMargins(40, 2, 40, 15);
                            button.setTextSize(10);
                            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            button.setPadding(13, 3, 10, 3);
                            button.setLayoutParams(params);
                            button.setBackgroundResource(R.drawable.boton_sucursales);

                                try
                                {
                                    // A distance that cannot be formatted, such as a null one,
                                    // makes format throw, and the text then ends in ?? Km instead.
                                    button.setText( mOffer.getCommerce().getName() + " "+store.getName()+"\n"+formatter.format(store.getDistance()) +" Km");
                                }
                                catch (Exception  e)
                                {
                                    button.setText( mOffer.getCommerce().getName() + " "+store.getName()+"\n"+"?? Km");
                                }

                            button.setAllCaps(false);
                            button.setTextColor(Color.parseColor("#FFFFFFFF"));

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each listener captures its own store, so a tap opens the
                                    // detail dialog for that store.
                                    new SucursalDetailsDialog().showDialog(getFragmentManager(),store);
                                }
                            });

                            // Once the fragment has no activity, onResponse returns here: later
                            // stores get no button and btnVermas keeps its visibility.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    linearLayouy.addView(button);
                                }
                            });
                        }
                        // Hidden once the full list is shown. onResume shows it again when the
                        // offer has three or more stores.
                        btnVermas.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onFailure(Call<List<Store>> call, Throwable t) {
                        // A network failure only runs the shared connection check and logs; the
                        // buttons stay as they were.
                        Connection.ValidateConnection();
                        Log.d("onFailure", "onFailure");
                    }
                });

                Log.d("btnVermas", mRequest.toString());
            }
        });


        mTomarOfertaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read before the branch. A null location makes either take request fall back to
                // coordinates 0.
                final Location location = Utils.getInstance().getLocation();

                getCode();
                String distanceString = mDistanciaTexto.getText().toString();
                // onResume puts the oferta_web text in the distance label exactly when the offer
                // is virtual, so this test picks the web flow. Any other label text means a
                // physical offer that gets a take code.
                if(distanceString.equals(getString(R.string.oferta_web))){
                    OfferTakenRequest request = new OfferTakenRequest();
                    try {
                        request.setLatitude(location.getLatitude());
                        request.setLongitude(location.getLongitude());
                    } catch (NullPointerException ne){
                        request.setLatitude(0d);
                        request.setLongitude(0d);
                    }
                    // The take is stamped with the device's current time.
                    request.setDate(new Date());

                    Call<OfferTakenResponse> offerTakeCall = RetrofitInvoker.lanvaliaApi.takeOffer(
                            Utils.getInstance().getToken(),
                            mOffer.getIdOffer(),
                            request);
                    offerTakeCall.enqueue(new Callback<OfferTakenResponse>() {
                        @Override
                        public void onResponse(Call<OfferTakenResponse> call,
                                               Response<OfferTakenResponse> response) {
                            // Only 200, 202 and 204 open the page; other 2xx codes and all error
                            // codes do nothing in this flow. The body is never read here, so an
                            // empty 204 opens the page too.
                            if (response.isSuccessful()) {
                                switch (response.code()){
                                    case HttpURLConnection.HTTP_OK:
                                    case HttpURLConnection.HTTP_ACCEPTED:
                                    case HttpURLConnection.HTTP_NO_CONTENT:
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String url = mOffer.getWebsiteURL();
                                                    if (url != null) {
                                                        if (!url.startsWith("http://") && !url.startsWith("https://")){
                                                            url = "http://" + url;
                                                        }
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setData(Uri.parse(url));
                                                        startActivity(i);
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<OfferTakenResponse> call, Throwable t) {
                            Connection.ValidateConnection();
                        }
                    });
                } else {
                    OfferTakenRequest request = new OfferTakenRequest();
                    try {
                        request.setLatitude(location.getLatitude());
                        request.setLongitude(location.getLongitude());
                    } catch (NullPointerException ne){
                        request.setLatitude(0d);
                        request.setLongitude(0d);
                    }
                    request.setDate(new Date());

                    Call<OfferTakenResponse> offerTakeCall = RetrofitInvoker.lanvaliaApi.takeOffer(
                            Utils.getInstance().getToken(),
                            mOffer.getIdOffer(),
                            request);
                    offerTakeCall.enqueue(new Callback<OfferTakenResponse>() {
                        @Override
                        public void onResponse(Call<OfferTakenResponse> call,
                                               Response<OfferTakenResponse> response) {
                            // Successful codes other than 200, 202 and 204, such as 201, fall to
                            // default and show nothing.
                            if (response.isSuccessful()) {
                                switch (response.code()){
                                    case HttpURLConnection.HTTP_OK:
                                    case HttpURLConnection.HTTP_ACCEPTED:
                                    case HttpURLConnection.HTTP_NO_CONTENT:
                                        final OfferTakenResponse takenResponse = response.body();
                                        // A 204 carries no code, so there is nothing to show.
                                        if (getActivity() != null && takenResponse != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                    // The logo template gets {1} replaced by 100 and {2}
                                                    // by full. If that throws, for instance on a null
                                                    // template, the dialog is built again with the plain
                                                    // logo URL.
                                                    new OfferTakenDialog()
                                                        .showDialog(getFragmentManager(),
                                                                takenResponse.getTakeCode(),
                                                                takenResponse.getTakeCodeType().getIdTakeCodeType(),
                                                       mOffer.getCommerce().getS3LogoURL().replace("{1}", "100").replace("{2}", "full"));
                                                    }catch(Exception e){
                                                        new OfferTakenDialog()
                                                                .showDialog(getFragmentManager(),
                                                                        takenResponse.getTakeCode(),
                                                                        takenResponse.getTakeCodeType().getIdTakeCodeType(),
                                                                        mOffer.getCommerce().getLogoURL());
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // 409 Conflict means the offer was already taken and gets its own
                                // message. Any other error code shows the generic take error.
                                switch (response.code()){
                                    case HttpURLConnection.HTTP_CONFLICT:
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Dialogs.showMessageDialog(getActivity(),
                                                            getString(R.string.lanvalia),
                                                            getString(R.string.offer_already_taken));
                                                }
                                            });
                                        }
                                        break;
                                    default:
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Dialogs.showMessageDialog(getActivity(),
                                                            getString(R.string.lanvalia),
                                                            getString(R.string.taken_offer_error));
                                                }
                                            });
                                        }
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<OfferTakenResponse> call, Throwable t) {
                            // Unlike the web flow, a failed call here also tells the user through
                            // a dialog, after the log and the connection check.
                            Log.e(LOG_TAG, "Error on offer take", t);
                            Connection.ValidateConnection();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Dialogs.showMessageDialog(getActivity(),
                                                getString(R.string.lanvalia),
                                                getString(R.string.taken_offer_error));
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });


        // Each star first paints its count of yellow stars, then saves that score locally and on
        // the server. Tapping star 4 shows four yellow stars and stores 4.
        mStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setOneStar();

                updateRating(mOffer.getIdOffer(), 1);

            }
        });

        mStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setTwoStars();

                updateRating(mOffer.getIdOffer(), 2);

            }
        });

        mStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setThreeStars();

                updateRating(mOffer.getIdOffer(), 3);

            }
        });

        mStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setFourStars();

                updateRating(mOffer.getIdOffer(), 4);

            }
        });

        mStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setFiveStars();

                updateRating(mOffer.getIdOffer(), 5);

            }
        });

        txtToReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReportDialog().showDialog(getFragmentManager(), mOffer);
            }
        });
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReportDialog().showDialog(getFragmentManager(), mOffer);
            }
        });
    }


    // These methods color the rating stars

    private void setFiveStars() {
        // Five stars need no reset because all five are overwritten. The smaller counts first
        // whiten every star so a lower score clears stars left over from a higher one.
        mStar1.setImageResource(R.drawable.yellow_star);
        mStar2.setImageResource(R.drawable.yellow_star);
        mStar3.setImageResource(R.drawable.yellow_star);
        mStar4.setImageResource(R.drawable.yellow_star);
        mStar5.setImageResource(R.drawable.yellow_star);

    }

    private void setFourStars() {
        resetColorStars();
        mStar1.setImageResource(R.drawable.yellow_star);
        mStar2.setImageResource(R.drawable.yellow_star);
        mStar3.setImageResource(R.drawable.yellow_star);
        mStar4.setImageResource(R.drawable.yellow_star);
    }

    private void setThreeStars() {

        resetColorStars();
        mStar1.setImageResource(R.drawable.yellow_star);
        mStar2.setImageResource(R.drawable.yellow_star);
        mStar3.setImageResource(R.drawable.yellow_star);
    }

    private void setTwoStars() {
        // Going from five stars to two, the reset turns all five white, then stars 1 and 2 turn
        // yellow again.
        resetColorStars();
        mStar1.setImageResource(R.drawable.yellow_star);
        mStar2.setImageResource(R.drawable.yellow_star);
    }

    private void setOneStar() {
        resetColorStars();
        mStar1.setImageResource(R.drawable.yellow_star);
    }

    private void resetColorStars() {
        // Also serves as the zero-star state that onResume uses for a rating of 0.
        mStar1.setImageResource(R.drawable.white_star);
        mStar2.setImageResource(R.drawable.white_star);
        mStar3.setImageResource(R.drawable.white_star);
        mStar4.setImageResource(R.drawable.white_star);
        mStar5.setImageResource(R.drawable.white_star);
    }

    private void updateRating(long id, int score) {
        // The same request object is saved locally and sent to the server. It carries the offer
        // id, a score from 1 to 5 from the star listeners, the current time and the position.
        OfferRatingRequest ratingRequest = new OfferRatingRequest();
        ratingRequest.setIdOffer(id);
        ratingRequest.setScore(score);
        ratingRequest.setDate(new Date());
        try {
            // A null location throws here, and both coordinates fall back to 0.
            ratingRequest.setLatitude(Utils.getInstance().getLocation().getLatitude());
            ratingRequest.setLongitude(Utils.getInstance().getLocation().getLongitude());
        } catch (NullPointerException ne){
            ratingRequest.setLatitude(0d);
            ratingRequest.setLongitude(0d);
        }
        // Updates the row when one was loaded in onCreateView or added by an earlier tap, and
        // inserts one otherwise. The shown offer keeps the score for when it is opened again.
        if (savedOffer != null) {
            db.updateRating(ratingRequest);
        } else {
            db.addRating(ratingRequest);
        }
        // Keeping the saved request makes a later tap in this view update the row instead of
        // inserting a second one.
        savedOffer = ratingRequest;
        // Writing the score into the offer lets onResume, which reads the offer's rating, show it
        // again. An offer without a rating object keeps the score only in the local row.
        if (mOffer.getRating() != null) {
            mOffer.getRating().setRating(score);
        }
        // update rating
        Call<ResponseBody> rateResponseCall =
                RetrofitInvoker.lanvaliaApi.rateOffer(
                        Utils.getInstance().getToken(), ratingRequest.getIdOffer(), ratingRequest);
        // The server's answer is ignored; only a network failure runs the connection check. The
        // local row and the stars keep the new score either way.
        rateResponseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Connection.ValidateConnection();
            }
        });
    }

    public String getCode() {

		// nextInt(MAX - MIN + 1) yields 0 to 89999, and adding MIN shifts this to 10000 to 99999,
		// both ends included.
		int code = new Random().nextInt(MAX - MIN + 1) + MIN;
        return String.valueOf(code);

    }

    @Override
    public void onResume() {

        // runOnUiThread runs the block at once when called on the main thread, where onResume
        // runs. The views are therefore filled before the store buttons below are built.
        if (getActivity() != null ) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An offer without an image list gets no slides at all, while an empty list
                    // gets one placeholder slide.
                    if (mOffer != null && mOffer.getImages() != null) {
                        List<ImageLibrary> images = mOffer.getImages();
                        // Each resume builds the slides anew, so earlier ones are dropped first.
                        mDemoSlider.removeAllSliders();
                        if (images.size() > 0) {
                            try {
                                for (ImageLibrary img : images) {
                                    DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                                    textSliderView.image(img.getImageURL()).setScaleType(BaseSliderView.ScaleType.Fit);
                                    mDemoSlider.addSlider(textSliderView);
                                }
                                // With a single image, auto cycling is stopped so the slider does
                                // not keep flipping to the same picture.
                                if (images.size() == 1) {
                                    mDemoSlider.stopAutoCycle();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                            textSliderView.image(R.drawable.ofertasinfondo).setScaleType(BaseSliderView.ScaleType.Fit);
                            mDemoSlider.addSlider(textSliderView);
                        }
                    }

                    // One outer try guards all the text setters. A null commerce or flag stops the
                    // rest of them and leaves those views as the layout had them.
                    try {
                        try {
                            // Same logo rule as the take dialog: the template with {1} as 100 and
                            // {2} as full, or the plain logo URL if that throws.
                            Picasso.with(getActivity()).load(mOffer.getCommerce().getS3LogoURL().replace("{1}", "100").replace("{2}", "full")).into(mImageLogo);
                        } catch (Exception ex) {
                            Picasso.with(getActivity()).load(mOffer.getCommerce().getLogoURL()).into(mImageLogo);
                        }
                        mOfertaTitleText.setText(mOffer.getCommerce().getName());
                        mCondiciones.setText(mOffer.getConditions());
                        mDetalles.setText(mOffer.getDescription());
                        mOfferTitle.setText(mOffer.getTitle());
                        // Flags are compared as ints. A customer-required value of 0 hides the
                        // label, and a permanent value of 1 shows the permanent text; any other
                        // value shows the end date.
                        mShowTelevisaId.setVisibility(mOffer.getCustomerRequired().intValue() == 0 ? View.INVISIBLE : View.VISIBLE);
                        mOfertaTemporalidad.setText(mOffer.getPermanent().intValue() == 1 ? "Oferta permanente" : "Expira el " + mOffer.getEndDate());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    int rating;

                    // Here the stars come from the offer rather than the local row read in
                    // onCreateView. A rating of 0 or a missing rating clears all stars, and values
                    // outside 0 to 5 leave them unchanged.
                    if (mOffer != null && mOffer.getRating() != null) {
                        rating = mOffer.getRating().getRating();
                    } else {
                        rating = 0;
                    }

                    //Set the a rating default
                    switch (rating) {
                        case 0:
                            //This is the default (NO STAR IS ENABLED
                            resetColorStars();
                            break;
                        case 1:
                            setOneStar();
                            break;
                        case 2:
                            setTwoStars();
                            break;
                        case 3:
                            setThreeStars();
                            break;
                        case 4:
                            setFourStars();
                            break;
                        case 5:
                            setFiveStars();
                            break;
                        default:
                            break;
                    }

                    // The offer's own store list drives both the distance label and the store
                    // buttons built after this block.
                    List<Store> stores = mOffer.getCommerce().getStores();

                    // A virtual value of 0 means a physical offer, labeled with the first store's
                    // distance: stores at 0.5 and 2 km show 0.50 km, and an empty list or null
                    // distance shows ?? km. Other values show the oferta_web text that the take
                    // button tests, and the button reads VER OFERTA.
                    if (mOffer.getVirtual() == 0) {

                        try {
                            NumberFormat formatter = new DecimalFormat("#0.00");
                            mDistanciaTexto.setText(formatter.format(stores.get(0).getDistance()) + " km");
                        } catch (Exception e) {
                            mDistanciaTexto.setText("?? km");
                        }
                    } else {
                        mDistanciaTexto.setText(R.string.oferta_web);
                    }

                    mTomarOfertaButton.setText((mOffer.getVirtual() == 0) ? "TOMAR OFERTA" : "VER OFERTA");
                }
            });

            NumberFormat formatter = new DecimalFormat("#0.00");
            final List<Store> stores = mOffer.getCommerce().getStores();

            final LinearLayout linearLayouy = (LinearLayout) getView().findViewById(R.id.lista_sucursales);
            // Buttons from an earlier resume, or from a full list loaded through btnVermas, are
            // removed first so no store appears twice.
            linearLayouy.removeAllViews();
            for (final Store store : stores) {
                final Button button = new Button(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.setMargins(40, 2, 40, 15);
                button.setTextSize(10);
                button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                button.setPadding(13, 3, 10, 3);
                button.setLayoutParams(params);
                button.setBackgroundResource(R.drawable.boton_sucursales);
                button.setBackgroundColor(ContextCompat.getColor(mContext, R.color.buttons_color));
                try {
                    button.setText(mOffer.getCommerce().getName() + " " + store.getName() + "\n" + formatter.format(store.getDistance()) + " Km");
                } catch (Exception e) {
                    button.setText(mOffer.getCommerce().getName() + " " + store.getName() + "\n" + "?? Km");
                }
                button.setAllCaps(false);
                button.setTextColor(Color.parseColor("#FFFFFFFF"));

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SucursalDetailsDialog().showDialog(getFragmentManager(), store);
                    }
                });

                // Buttons are posted through runOnUiThread; with no activity the method returns at
                // once.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            linearLayouy.addView(button);
                        }
                    });
                } else {
                    return;
                }
            }

            // Fewer than three stores hide btnVermas. With three or more it stays available to
            // fetch the list from the server, which then replaces these buttons.
            if (stores.size() < 3) {
                btnVermas.setVisibility(View.INVISIBLE);
            } else {
                btnVermas.setVisibility(View.VISIBLE);
            }
            super.onResume();
        }
    }


    private void offerAsFavorite(long id, int option) {
        // Sends the favorite option for the given offer with the current time and position. Unlike
        // updateRating, the location is read with no fallback, so it needs a non-null location.
        OfferFavoritesRequest mRequest = new OfferFavoritesRequest();
        mRequest.setDate(new Date());
        mRequest.setFavorite(option);
        mRequest.setLongitude(Utils.getInstance().getLocation().getLongitude());
        mRequest.setLatitude(Utils.getInstance().getLocation().getLatitude());

        Call<ResponseBody> favoriteOfferCall = RetrofitInvoker.lanvaliaApi.favoriteOffer(Utils.getInstance().getToken(), id, mRequest);
        favoriteOfferCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A successful answer has no effect; only a network failure acts, running the
                // connection check.
                if (response.isSuccessful()) {
                    response.code();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Connection.ValidateConnection();
            }
        });
    }
}
