/*
 * Shows a fixed array of salutation strings in a spinner, with text sized from the font-size
 * preference that the constructor reads once. getView and getDropDownView each delegate to a
 * helper. That helper inflates a new layout on every call and sets the text from the array at the
 * given position. Both helpers use four units below the stored size.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvevio.pos.restaurant.R;

public class SalutationAdapter extends ArrayAdapter {

    Context context;
    /**
     * This is the same array passed to ArrayAdapter, so the count it reports matches the indices
     * read below.
     */
    String[] salutationList;

    private SharedPreferences preferences;
    private float fontSize;

    private void initSharedPreferences()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();

        String defaultStringValue = resources.getString(R.string.default_font_size);
        String prefKey = resources.getString(R.string.app_font_size);

        // A stored value that is not numeric makes parseFloat throw inside the constructor.
        fontSize = Float.parseFloat(preferences.getString(prefKey, defaultStringValue));
    }

    public SalutationAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull String[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.salutationList = objects;
        
        initSharedPreferences();
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomDropDownView(pos, cnvtView, prnt);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(R.layout.layout_salutation_dropdown, parent, false);

        TextView tv_Salutation = mySpinner.findViewById(R.id.textViewSalutation);
        // With a stored size of "20" the salutation is drawn at 16. The selected view below uses
        // the same reduction.
        tv_Salutation.setTextSize(fontSize - 4);
        tv_Salutation.setText(salutationList[position]);

        return mySpinner;
    }

    public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_salutation_selected, parent, false);

        TextView tv_Salutation = layout.findViewById(R.id.textViewSalutationSelected);
        tv_Salutation.setTextSize(fontSize - 4);
        // The array is indexed directly, so position must lie within the array ArrayAdapter was
        // given.
        tv_Salutation.setText(salutationList[position]);

        return layout;
    }
}
