/*
 * Supplies spinner rows that show the gateway name of each PaymentGetwayList entry. getView
 * returns the customspinnerforcomplymentry row and getDropDownView returns the customspinnerclass
 * row, so the closed spinner and its open list use different layouts. Both size their text with a
 * font size read once in the constructor from the default shared preferences, with no screen-size
 * adjustment.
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
import com.ralvevio.pos.restaurant.listutils.model.PaymentGetwayList;

import java.util.ArrayList;
import java.util.List;

public class DayEndSellingAdapter extends ArrayAdapter {
    List<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();
    Context context;
    private float fontSize;
    private SharedPreferences sharedPrefs;

    public DayEndSellingAdapter(Context context, int resource, int textViewResourceId, List<PaymentGetwayList> paymentGetwayLists) {
        super(context, resource, textViewResourceId, paymentGetwayLists);
        this.context=context;
        this.paymentGetwayLists = paymentGetwayLists;
        initSharedPreferences();
    }

    // initialize shared preferences
    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        String app_font_size_key = resources.getString(R.string.app_font_size);
        String default_font_size = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(sharedPrefs.getString(app_font_size_key, default_font_size));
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
     * Builds the opened-list row: the customspinnerclass layout with the gateway name at the
     * stored font size.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row=inflater.inflate(R.layout.customspinnerclass, parent, false);
        TextView main_text = row.findViewById(R.id.txtnamespinner);
        main_text.setTextSize(fontSize);
        main_text.setText(paymentGetwayLists.get(position).getGateway());
        return row;
    }


    /**
     * Builds a fresh row on each call and ignores convertView. It throws IndexOutOfBoundsException
     * if position is outside the list.
     */
    public View getCustomDropDownView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row=inflater.inflate(R.layout.customspinnerforcomplymentry, parent, false);
        TextView main_text = row.findViewById(R.id.txtderopdown);
        main_text.setTextSize(fontSize);
        main_text.setText(paymentGetwayLists.get(position).getGateway());
        return row;
    }


}
