/*
 * Builds each row of a side menu from parallel title and image arrays, and inflates a fresh row
 * view for every position. Ordinary titles show their icon, plus a selection marker when the
 * position equals the stored selected index. Two titles are handled differently. "AppVersion"
 * shows the installed version name, and "Terms" shows a small underlined legal label plus a
 * button, each with its own click action. Because setSelectedItem only stores the index, rows show
 * a new selection only once the list asks for its views again.
 */
package com.lanvalia.shopter.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvalia.shopter.Dialogs.TerminosDialog;
import com.lanvalia.shopter.R;

public class LeftMenuAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] titles;
    /**
     * Indexed by the same position as titles, so it needs at least as many entries as titles has
     * rows.
     */
    private final Integer[] images;
    private TextView title;
    private Typeface tf;
    private Typeface tf2;
    /**
     * Starts at 0, so the first row is marked as selected until setSelectedItem is called.
     */
    private int selectedItem;

    public LeftMenuAdapter(Activity context, String[] titles, Integer[] images) {
        super(context, R.layout.left_menu_row, titles);
        this.context = context;
        this.titles = titles;
        this.images = images;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored, so changes made to
        // one row (text size, underline, listeners, visibility) never carry over into another
        // position.
        View rowView = inflater.inflate(R.layout.left_menu_row, null, true);

        TextView title = (TextView) rowView.findViewById(R.id.title);
        ImageView image = (ImageView) rowView.findViewById(R.id.image);

        Button btnConoces = (Button) rowView.findViewById(R.id.btn_conoces);
        // Hidden by default; only the Terms row makes this button visible.
        btnConoces.setVisibility(View.INVISIBLE);

        //set selected
        if(!titles[position].equalsIgnoreCase("AppVersion") && !titles[position].equalsIgnoreCase("Terms"))
        {
            // Any title other than the two special ones, compared without case, gets its icon and
            // indicator; for example, with selectedItem 2 only position 2 shows the indicator and
            // every other row hides it.
            title.setText(titles[position]);
            image.setImageResource(images[position]);
            View selectedIndicator = rowView.findViewById(R.id.selected_indicator);
            if (position == selectedItem) {
                selectedIndicator.setVisibility(View.VISIBLE);
            }
            else {
                selectedIndicator.setVisibility(View.INVISIBLE);
            }
        }
        else if(titles[position].equalsIgnoreCase("AppVersion")){

            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                // Shows the installed version name, for example "V. 2.3"; if the package lookup
                // fails, "V. ??" is shown and the image keeps its layout defaults.
                title.setText("V. " +info.versionName);

                image.requestLayout();
                // The sizes are raw pixels and are set before the image is assigned, so the
                // version row's image is drawn 300 wide and 50 high.
                image.getLayoutParams().height = 50;
                image.getLayoutParams().width = 300;
                image.setImageResource(images[position]);
                image.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

            } catch (PackageManager.NameNotFoundException e) {
                title.setText("V. ??");
            }
        }
        else if(titles[position].equalsIgnoreCase("Terms")){

            // Terms row: small underlined text with its icon hidden; the row keeps its space
            // because the image is INVISIBLE, not GONE.
            title.setTextSize(8);
            title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            title.setText("Términos y condiciones y Aviso de privacidad");
            image.setImageResource(android.R.color.transparent);
            image.setVisibility(View.INVISIBLE);

            btnConoces.setVisibility(View.VISIBLE);
            // The button opens a web form in whatever app handles ACTION_VIEW for that address.
            btnConoces.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://survey.example/to/form"));
                            context.startActivity(intent);
                        }
                    });
                }
            });
            // Tapping the label text opens the terms dialog instead of the web form.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TerminosDialog dialog = new TerminosDialog();
                            // Casts the activity to FragmentActivity, so any screen that shows a
                            // Terms row must be a FragmentActivity or the tap throws
                            // ClassCastException.
                            dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager());
                        }
                    });
                }
            });
            title.setTypeface(tf);
        }//endif

        return rowView;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        // Stores the index only; the list redraws rows with the new marker when it next requests
        // views.
        this.selectedItem = selectedItem;
    }

}
