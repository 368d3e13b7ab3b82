package com.lanvalia.shopter.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvalia.shopter.R;
import com.lanvalia.shopter.dto.Category;

import java.util.List;

public class RightMenuAdapter extends ArrayAdapter<Category> {
    private final Activity context;
    /**
     * An int field defaults to 0, so the first row is marked until setSelectedItem is called.
     */
    private int selectedItem;
    List<Category> categories;

    public RightMenuAdapter(Activity context, List<Category> categories){
        super(context, R.layout.left_menu_row, categories);
        this.categories = categories;
        this.context = context;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent){
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call, so nothing from an earlier row carries over.
        View rowView = inflater.inflate(R.layout.right_menu_row, null, true);

        /**
         * Title and icons
        **/
        TextView titleText = (TextView) rowView.findViewById(R.id.title);
        Category category = categories.get(position);
        // The name is compared with a leading space, case-insensitively. A null icon unicode
        // leaves the image view as the layout defines it.
        if (category.getIconUnicode() != null && !category.getName().equalsIgnoreCase(" Ver todo")) {
            ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
            Picasso.with(context).load(category.getIconURL()).into(imageView);
        } else if (category.getIconUnicode() != null && category.getName().equalsIgnoreCase(" Ver todo")){
            ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
            imageView.setImageResource(R.drawable.img_categories);
        }
        titleText.setText(category.getName());

        /**
         * Little line indicator
         * */
        View selectedIndicator = rowView.findViewById(R.id.selected_indicator);
        if (position == selectedItem) selectedIndicator.setVisibility(View.VISIBLE);
        else selectedIndicator.setVisibility(View.INVISIBLE);


        return rowView;
    }

    /**
     * Only rows drawn after this call see the new marker; the method does not notify the list
     * itself.
     */
    public void setSelectedItem(int position){
        this.selectedItem = position;
    }
}
