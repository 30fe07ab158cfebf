/*
 * Supplies spinner rows that show the username of each UserDetailList entry. Android calls getView
 * for the closed spinner and getDropDownView for the opened list. Here getView returns the
 * customspinnerforcomplymentry row and getDropDownView returns the customspinnerclass row. Both
 * size their text with one font size fixed at construction, taken from the default shared
 * preferences and cut by 4 when the screen diagonal passed in is under 6.5 inches.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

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
import androidx.annotation.Nullable;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.UserDetailList;

import java.util.ArrayList;
import java.util.List;

public class ComplymentryListAdapter extends ArrayAdapter {
    List<UserDetailList> userDetailLists = new ArrayList<>();
    Context context;
    private float fontSize;
    private SharedPreferences sharedPrefs;

    private double diagonalInches;

    public ComplymentryListAdapter(Context context, int resource, int textViewResourceId, List<UserDetailList> userDetailLists,double diagonalInches) {
        super(context, resource, textViewResourceId, userDetailLists);
        this.context=context;
        this.userDetailLists = userDetailLists;
        this.diagonalInches = diagonalInches;
        initSharedPreferences();
    }

    // initialize shared preferences
    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        String app_font_size_key = resources.getString(R.string.app_font_size);
        String default_font_size = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(sharedPrefs.getString(app_font_size_key, default_font_size));

        // Screens under 6.5 inches get smaller text: a stored "18" becomes 14, while a diagonal of
        // 6.5 or more keeps 18. diagonalInches must be set before this runs, which is why the
        // constructor assigns it before calling this method.
        if (diagonalInches < 6.5) {
            fontSize -= 4;
        }

    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        return getCustomDropDownView(i, convertView, parent);
    }

    /**
     * Inflates a new row on each call without using convertView. It reads the name by position
     * from the same list handed to the superclass, so a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.customspinnerclass, parent, false);
        TextView main_text = row.findViewById(R.id.txtnamespinner);
        main_text.setTextSize(fontSize);
        main_text.setText(userDetailLists.get(position).getUsername());
        return row;
    }


    public View getCustomDropDownView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row=inflater.inflate(R.layout.customspinnerforcomplymentry, parent, false);
        TextView main_text = row.findViewById(R.id.txtderopdown);
        main_text.setTextSize(fontSize);
        main_text.setText(userDetailLists.get(position).getUsername());
        return row;
    }


}
