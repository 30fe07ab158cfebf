/*
 * Supplies the rows of a spinner of printer types. The closed spinner uses one layout and its
 * drop-down list uses another; both show the label of the item at the given position. Each call
 * inflates a new view rather than reusing convertView. The text is set 4 sp below the font size
 * stored in default shared preferences and aligned left.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;

import java.util.List;

public class PrinterTypeAdapter extends ArrayAdapter {

    Context context;
    private List<PrinterList> printerLists;
    private SharedPreferences preferences;
    private float fontSize;

    /**
     * The items go to ArrayAdapter as well as being kept here, so the item count comes from the
     * base class and the labels are read through this field. Both refer to the same list.
     */
    public PrinterTypeAdapter(Context context, int resource, int textViewResourceId, List<PrinterList> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.printerLists = objects;
        initSharedPreferences();
    }

    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Resources resources = context.getResources();

        String key = resources.getString(R.string.app_font_size);
        String def = resources.getString(R.string.default_font_size);
        // A stored value that is not a number makes parseFloat throw, and construction fails.
        fontSize = Float.parseFloat(preferences.getString(key, def));

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The closed spinner shows the selected item through the view returned here.
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {

        // Layout Inflater inflates each item to be displayed in Spinner Layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the parent but not attaching gives the layout its parameters from the
        // parent; the spinner adds the returned view itself.
        View layout = inflater.inflate(R.layout.customspinnerclass, parent, false);

        TextView textView = layout.findViewById(R.id.txtnamespinner);

        textView.setTextSize(fontSize - 4);

        textView.setText(printerLists.get(position).getLabel());

        textView.setGravity(Gravity.LEFT);
        return layout;
    }

    private View getCustomDropDownView(int position, View convertView, ViewGroup parent) {

        // Layout Inflater inflates each item to be displayed in Spinner Layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The drop-down rows use their own layout and TextView id, so the two can be styled
        // separately.
        View layout = inflater.inflate(R.layout.customspinnerforcomplymentry, parent, false);

        TextView textView = layout.findViewById(R.id.txtderopdown);

        textView.setTextSize(fontSize - 4);

        textView.setText(printerLists.get(position).getLabel());

        textView.setGravity(Gravity.LEFT);
        return layout;
    }

}
