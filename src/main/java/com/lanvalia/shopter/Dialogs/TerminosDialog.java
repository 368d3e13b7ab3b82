/*
 * Shows a full-layout dialog for the terms text. onCreateView inflates the terms layout, removes
 * the title bar, sets the text view's typeface to a font loaded from assets under the name held in
 * a string resource, and wires a button that dismisses the dialog.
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
import android.widget.Button;
import android.widget.TextView;

import com.lanvalia.shopter.R;

public class TerminosDialog extends DialogFragment {

    private TextView textView;
    private Button close;
    private Typeface tf;
    private Typeface tf2;

    /**
     * Shows the dialog with an empty tag. The dialog needs no data before it is shown.
     */
    public void showDialog(FragmentManager manager) {
        show(manager, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terminos_fragment, container);
        getDialog().setTitle(null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The asset path comes from a string resource, so the font file can change without any
        // code change. A missing asset makes createFromAsset throw.
        tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.helvetica_regular));
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.helvetica_bold));
        textView = (TextView)view.findViewById(R.id.textView);
        close = (Button) view.findViewById(R.id.close);

        textView.setTypeface(tf);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button dismisses the dialog's own Dialog.
                getDialog().dismiss();
            }
        });


        return view;
    }

}
