/*
 * Shows a popup with two server figures: the number of commerces, and the total offer sum rounded
 * down to whole units. onCreateView builds and styles the views and wires the close button. It
 * then calls fillInformation, which requests statistics for a fixed from/to range. The response
 * writes both numbers into their buttons, and the dialog closes itself when the count is below 500
 * or the response cannot be read. A network failure is only logged, so the popup stays open with
 * the layout's own texts.
 */
package com.lanvalia.shopter.Dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanvalia.shopter.Network.RetrofitInvoker;
import com.lanvalia.shopter.Network.requests.StatisticsRequest;
import com.lanvalia.shopter.R;
import com.lanvalia.shopter.Utils;
import com.lanvalia.shopter.dto.StatisticsResponse;
import com.lanvalia.shopter.utils.Connection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatisticsDialog extends DialogFragment
{

    private TextView titleStatistics;
    private TextView weAreStatistics;

    private Button brandNumber;
    private TextView brandStatistics;
    private TextView withStatistics;

    private Button moneyStatistics;
    private TextView discountsStatistics;

    private TextView forYouStatistics;

    private Button close;
    private Typeface tf;
    private Typeface tf2;


    public StatisticsDialog() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
    }

    public void showDialog(FragmentManager fr) {
        // The empty string is used as the fragment tag.
        this.show(fr, "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_popup, container);

        getDialog().setTitle(null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.helvetica_regular));
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.helvetica_bold));

        titleStatistics = (TextView) rootView.findViewById(R.id.title_statistics);
        weAreStatistics = (TextView) rootView.findViewById(R.id.we_are_statistics);

        brandNumber = (Button) rootView.findViewById(R.id.brand_number);
        brandStatistics = (TextView) rootView.findViewById(R.id.brand_statistics);
        withStatistics = (TextView) rootView.findViewById(R.id.with_statistics);

        moneyStatistics = (Button) rootView.findViewById(R.id.money_statistics);
        discountsStatistics = (TextView) rootView.findViewById(R.id.discounts_statistics);

        forYouStatistics = (TextView) rootView.findViewById(R.id.for_you_statistics);

        close = (Button) rootView.findViewById(R.id.close);


        titleStatistics.setTypeface(tf2);
        weAreStatistics.setTypeface(tf);

        brandNumber.setTypeface(tf2);
        brandStatistics.setTypeface(tf);
        withStatistics.setTypeface(tf);

        moneyStatistics.setTypeface(tf2);
        discountsStatistics.setTypeface(tf);

        forYouStatistics.setTypeface(tf);


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Called last, so brandNumber and moneyStatistics are already found before the response
        // tries to write to them.
        fillInformation();

        return rootView;
    }

    public void fillInformation()
    {
        StatisticsRequest statisticsRequest = new StatisticsRequest();
        // The from and to strings are constants, so every call asks for the same range regardless
        // of the current day.
        statisticsRequest.setFrom("2016-07-24");
        statisticsRequest.setTo("2016-07-30");

        Call<StatisticsResponse> call = RetrofitInvoker.lanvaliaApi.getStatistics( Utils.getInstance().getToken(),statisticsRequest);
        call.enqueue(new Callback<StatisticsResponse>() {
            @Override
            public void onResponse(Call<StatisticsResponse> call, Response<StatisticsResponse> response) {
                try {

                    // split takes a regex, so the dot is escaped. A sum printed as "1234.56"
                    // splits into "1234" and "56", and only "$1234" is shown; a sum with no dot
                    // keeps its whole text in element 0.
                    String[] vectorMoneyStatistics = response.body().getOfferSum().getSum().toString().split("\\.");
                    brandNumber.setText(response.body().getCommerceCount().getCount());

                    moneyStatistics.setText("$" + vectorMoneyStatistics[0]);

                    // The count string is parsed as an int, so "499" closes the popup and "500"
                    // keeps it. Text that does not parse throws NumberFormatException, which is
                    // handled by the catch below.
                    if(Integer.parseInt(response.body().getCommerceCount().getCount()) < 500)
                    {
                        getDialog().dismiss();
                    }

                } catch (Exception e) {

                    // No figures came (an error answer or an unreadable count), so there is
                    // nothing true to show.
                    dismiss();

                }
            }

            @Override
            public void onFailure(Call<StatisticsResponse> call, Throwable t) {
                // After the connection check, the failure is only logged, and the popup stays
                // open.
                Connection.ValidateConnection();
                Log.d("Statistics", "Fallo");
            }
        });
    }
}
