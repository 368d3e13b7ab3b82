/*
 * Lets the user report an offer by picking a reason from a spinner and writing a comment, then
 * sends both to the server. showDialog stores the offer before showing the dialog. The report
 * button runs validaForm, and only if that passes, reportOffer. reportOffer posts the request
 * asynchronously through Retrofit with the session token and offer id. The callbacks show a result
 * message only while the fragment is still attached, and close the dialog only on success.
 */
package com.lanvalia.shopter.Dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvalia.shopter.Network.RetrofitInvoker;
import com.lanvalia.shopter.Network.requests.OfferReportRequest;
import com.lanvalia.shopter.R;
import com.lanvalia.shopter.Utils;
import com.lanvalia.shopter.dto.Offer;
import com.lanvalia.shopter.utils.Connection;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportDialog extends DialogFragment
{

    private TextView titleReportOffer;
    private TextView lblReason;
    private TextView lblComment;

    private Spinner ddlReasonReport;
    private EditText txtComment;

    private Button btnReport;
    private Button close;

    Typeface tf;
    Typeface tf2;

    /**
     * Set by showDialog and read by reportOffer for the offer id, so it has to be set before the
     * report button can be pressed.
     */
    private Offer currentOffer;


    public ReportDialog()
    {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
    }

    public void showDialog(FragmentManager fr, Offer currentOffer)
    {
        this.currentOffer = currentOffer;
        this.show(fr, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_report, container);

        getDialog().setTitle(null);
        // The default dialog title is cleared and the title feature removed, so only the layout's
        // own title_report_offer text heads the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        titleReportOffer = (TextView) rootView.findViewById(R.id.title_report_offer);
        lblReason = (TextView) rootView.findViewById(R.id.lblReason);
        ddlReasonReport = (Spinner) rootView.findViewById(R.id.report_reason);

        lblComment = (TextView) rootView.findViewById(R.id.report_comment);
        txtComment = (EditText) rootView.findViewById(R.id.txt_comment);

        btnReport = (Button) rootView.findViewById(R.id.btn_report_offer);

        close = (Button) rootView.findViewById(R.id.close);

        tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.helvetica_regular));
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.helvetica_bold));

        titleReportOffer.setTypeface(tf);
        lblReason.setTypeface(tf2);
        lblComment.setTypeface(tf2);
        txtComment.setTypeface(tf);
        btnReport.setTypeface(tf);

        // The spinner entries come from the report_reasons string array, shown with the platform's
        // stock spinner layouts.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getContext(),
                R.array.report_reasons, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ddlReasonReport.setAdapter(adapter);


        btnReport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (validaForm())
                {
                    // With an ArrayAdapter, the selected item id is the item's position, so the
                    // reason is sent as its index in the array as text; the third entry, for
                    // example, is sent as "2".
                    reportOffer(String.valueOf(ddlReasonReport.getSelectedItemId()), txtComment.getText().toString());
                }

            }
        });

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
            }
        });
        return rootView;
    }

    /**
     * Returns true only when a reason other than the placeholder is chosen and the comment is
     * non-empty, and shows one message for the first check that fails. A comment of spaces only
     * counts as non-empty.
     */
    private boolean validaForm()
    {
        boolean ok = false;

        // The placeholder is recognised by its exact text, so this literal has to match the entry
        // in report_reasons.
        if (ddlReasonReport.getSelectedItem().equals("Motivo *"))
        {
            Dialogs.showMessageDialog(getActivity(), getResources().getString(R.string.lanvalia), "Debes seleccionar un paquete");
        }
        else if (txtComment.getText().toString().isEmpty())
        {
            Dialogs.showMessageDialog(getActivity(), getResources().getString(R.string.lanvalia), "El comentario no puede estar vacío");
        }

        else
        {
            ok = true;
        }

        return ok;
    }

    private void reportOffer(String idReportReason, String comment)
    {
        OfferReportRequest offerReportRequest = new OfferReportRequest();

        offerReportRequest.setIdReportReason(idReportReason);
        offerReportRequest.setNote(comment);

        // The token comes from the Utils singleton, and the offer id goes into the call alongside
        // the reason and note body.
        Call<ResponseBody> reportResponseCall = RetrofitInvoker.lanvaliaApi.reportOffer( Utils.getInstance().getToken(), currentOffer.getIdOffer(),offerReportRequest);
        reportResponseCall.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if (response.isSuccessful())
                {
                    // isSuccessful covers all 2xx codes, but only 200, 202 and 204 show the
                    // success message and close the dialog; any other 2xx code, such as 201, does
                    // nothing.
                    switch (response.code())
                    {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_ACCEPTED:
                        case HttpURLConnection.HTTP_NO_CONTENT:
                            // The response can arrive after the dialog is detached, in which case
                            // getActivity() is null and no message is shown.
                            if (getActivity() != null)
                            {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Dialogs.showMessageDialog(getActivity(), getString(R.string.lanvalia), "Oferta reportada correctamente");

                                        getDialog().dismiss();
                                    }
                                });
                            }
                            break;
                    }
                }
                else
                {
                    switch (response.code())
                    {

                    }
                    // Every non-2xx code shows the same retry message, and the dialog stays open
                    // so the user can send the report again.
                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Dialogs.showMessageDialog(getActivity(), getString(R.string.lanvalia), "No se puedo reportar la oferta, intenta más tarde");
                            }
                        });
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // On a transport failure, Connection.ValidateConnection is called first, then the
                // generic error message is shown if the fragment is still attached.
                Connection.ValidateConnection();

                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Dialogs.showMessageDialog(getActivity(), "Lanvalia", "Error reportando oferta");
                        }
                    });
                }
            }
        });
    }
}
