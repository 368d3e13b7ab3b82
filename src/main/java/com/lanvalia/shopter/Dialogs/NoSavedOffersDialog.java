/*
 * Dialog fragment that inflates its own layout and drops the title bar. It sets the regular and
 * bold typefaces named by string resources on the message and the button, and closes itself when
 * that button is tapped.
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

/**
 * Dialog shown when the saved offers list is empty, with a close button.
 */
public class NoSavedOffersDialog extends DialogFragment {

    public void showDialog(FragmentManager manager) {
        // Wraps DialogFragment.show with a fixed empty tag, so callers need only pass the
        // FragmentManager.
        show(manager, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_no_saved_offers, container);
        // Called before the dialog's window is shown, so the title area never appears.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The typefaces are read from assets each time the view is created, using file names held
        // in string resources.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.helvetica_regular));
        Typeface tf2 = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.helvetica_bold));
        TextView message = (TextView) view.findViewById(R.id.no_saved_message);
        Button close = (Button) view.findViewById(R.id.close);
        message.setTypeface(tf);
        close.setTypeface(tf2);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return view;
    }

}
