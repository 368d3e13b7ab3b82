/*
 * Shows a store's details (address, phone, opening hours, and contact and map shortcuts) in a
 * dialog built from the Store handed to showDialog. showDialog stores the Store in a field before
 * calling show, and onCreateView later reads that field to fill the texts and decide which icons
 * are enabled. Click listeners start the dialer, an email chooser, a browser or
 * SucursalMapActivity with data taken from the same Store. getSchedules and formatSchedule turn
 * the store's schedule list into the multi-line hours text.
 */
package com.lanvalia.shopter.Dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvalia.shopter.R;
import com.lanvalia.shopter.SucursalMapActivity;
import com.lanvalia.shopter.dto.Schedule;
import com.lanvalia.shopter.dto.Store;

public class SucursalDetailsDialog extends DialogFragment {

    private Button mMostrarMapaButton;
    private TextView mTelefono;
    private TextView mDomicilio;
    private TextView mHorario;
    /**
     * Set only by showDialog; when it is null, onCreateView skips all store-dependent setup and
     * wires only the close button.
     */
    private Store mStore;
    private ImageView mPhone;
    private ImageView mMail;
    private ImageView mWeb;
    private ImageView mLocation;
    private TextView mDomicilioEtiqueta;
    private TextView mTelefonoEtiqueta;
    private TextView mHorarioEtiqueta;
    private Button close;

    /**
     * mStore must be assigned before show, because show leads to onCreateView, which reads it. The
     * tag passed to show is empty.
     */
    public void showDialog(FragmentManager manager, Store store) {
        mStore=store;
        show(manager, "");
    }

    /**
     * Builds one line per schedule, in list order, as "<days> de: <open> a: <close> \n". For
     * example, weekdays "LM" give "L,Ma de: " followed by the open and close values. An empty list
     * yields an empty string.
     */
    public String getSchedules() {
        String schedules="";
        for (Schedule schedule : mStore.getSchedules()) {
            schedules += formatSchedule(schedule.getWeekdays())+" de: "+schedule.getOpenAt()+" a: "+schedule.getClosedAt()+" \n";
        }
        return schedules;
    }

    /**
     * Maps each one-letter day code to its abbreviation, joined by commas. "M" becomes "Ma" and
     * "I" becomes "Mi", which keeps the two apart, so "LMIJV" gives "L,Ma,Mi,J,V". Any other
     * character adds nothing but still gets a separator.
     */
    public String formatSchedule(String schedule) {
        String weekdays = "";
        for (int i=0; i<schedule.length(); i++) {
            char c = schedule.charAt(i);
            switch (c) {
                case 'L':
                    weekdays += "L";
                    break;
                case 'M':
                    weekdays += "Ma";
                    break;
                case 'I':
                    weekdays += "Mi";
                    break;
                case 'J':
                    weekdays += "J";
                    break;
                case 'V':
                    weekdays += "V";
                    break;
                case 'S':
                    weekdays += "S";
                    break;
                case 'D':
                    weekdays += "D";
                    break;
            }
            // The comma is added after every character except the last one, so there is no
            // trailing separator.
            weekdays += (i==schedule.length()-1 ? "" : ",");
        }
        return weekdays;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sucursal_details_fragment, container);
        // The title is cleared and the title feature is requested so that the dialog shows only
        // the inflated layout.
        getDialog().setTitle(null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        mTelefono = (TextView) view.findViewById(R.id.telefono_text);
        mDomicilio = (TextView) view.findViewById(R.id.domicilio_text);
        mHorario = (TextView) view.findViewById(R.id.horarios_apertura_text);

        mMostrarMapaButton = (Button) view.findViewById(R.id.mostrar_mapa_button);

        mPhone = (ImageView)view.findViewById(R.id.telephone);
        mMail = (ImageView)view.findViewById(R.id.mail);
        mWeb = (ImageView)view.findViewById(R.id.world);
        mLocation = (ImageView)view.findViewById(R.id.location);

        mDomicilioEtiqueta = (TextView)view.findViewById(R.id.domicilio_etiqueta);
        mTelefonoEtiqueta = (TextView)view.findViewById(R.id.telefono_etiqueta);
        mHorarioEtiqueta = (TextView)view.findViewById(R.id.horarios_etiqueta);

        close = (Button) view.findViewById(R.id.close);


        if(mStore!=null) {
            // If reading the virtual-commerce flag throws, the flag is reset to 0, so the check
            // below takes the physical-store branch.
            try {
                if(mStore.getVirtualCommerce()==0){
                    Log.d("getVirtual","Success");}
            } catch (Exception e) {
                mStore.setVirtualCommerce(0);
            }
            // Zero means a physical store, which gets an address line. Null parts become empty
            // strings, so missing fields leave extra spaces instead of the text "null".
            if(mStore.getVirtualCommerce()==0) {
                mDomicilio.setText(String.format("%s %s %s %s CP %s",
                        mStore.getAddressL1() == null ? "" : mStore.getAddressL1(),
                        mStore.getAddressL2() == null ? "" : mStore.getAddressL2(),
                        mStore.getCity() == null ? "" : mStore.getCity(),
                        mStore.getState() == null ? "" : mStore.getState().getName() == null ? "" : mStore.getState().getName(),
                        mStore.getZipCode() == null ? "" : mStore.getZipCode()));
            }else{
                // For a non-zero flag, the address and hours labels and values are hidden with
                // INVISIBLE, which keeps their layout space.
                mDomicilioEtiqueta.setVisibility(View.INVISIBLE);
                mDomicilio.setVisibility(View.INVISIBLE);
                mHorarioEtiqueta.setVisibility(View.INVISIBLE);
                mHorario.setVisibility(View.INVISIBLE);
            }


            // Each contact icon is active only when its field is non-null and non-empty; otherwise
            // it is disabled and dimmed to 25% opacity.
            if (mStore.getPhoneNumber()!=null&&!mStore.getPhoneNumber().isEmpty()) {
                mPhone.setEnabled(true);
                mPhone.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mStore.getPhoneNumber()));
                        startActivity(callIntent);
                    }
                });
            } else {
                mPhone.setEnabled(false);
                mPhone.setAlpha(0.25f);
            }


            if (mStore.getEmail()!=null&&!mStore.getEmail().isEmpty()) {
                mMail.setEnabled(true);
                mMail.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final String email = mStore.getEmail();
                        if (email != null) {
                            // The mailto URI carries only the address; the subject and body extras
                            // prefill the message, and the chooser lets the user pick an email
                            // app.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", email, null));
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Asunto");
                            intent.putExtra(Intent.EXTRA_TEXT, "Cuerpo");
                            startActivity(Intent.createChooser(intent, "Enviar correo..."));
                        }
                    }
                });
            } else {
                mMail.setEnabled(false);
                mMail.setAlpha(0.25f);
            }

            if (mStore.getWebsite()!=null&&!mStore.getWebsite().isEmpty()) {
                mWeb.setEnabled(true);
                mWeb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String url = mStore.getWebsite();
                        if (url != null) {
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    }
                });
            } else {
                mWeb.setEnabled(false);
                mWeb.setAlpha(0.25f);
            }

            // A null or zero latitude counts as no location. In that case the icon is disabled,
            // and the map button gets no listener.
            if (mStore.getLatitude()!=null&&mStore.getLatitude()!=0) {
                mLocation.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openLocation();
                    }
                });
                mMostrarMapaButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openLocation();
                    }
                });
            } else {
                mLocation.setEnabled(false);
                mLocation.setAlpha(0.25f);
            }

 
            // This runs for both store kinds. The phone text is set even when the number is null
            // or empty.
            mTelefono.setText(mStore.getPhoneNumber());
            mHorario.setText(getSchedules());
        }
        // The close button is wired even when mStore is null.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        return view;
    }

    /**
     * Sends latitude, longitude and name as extras to SucursalMapActivity; any exception while
     * building or starting the intent is only printed.
     */
    private void openLocation() {
        try
        {
            Intent intent = new Intent(getContext(), SucursalMapActivity.class);
            intent.putExtra("latitude", mStore.getLatitude());
            intent.putExtra("longitude", mStore.getLongitude());
            intent.putExtra("title", mStore.getName());
            startActivity(intent);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
