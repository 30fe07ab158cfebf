/*
 * Feeds a spinner of BookedRoom entries, showing each entry's value in text sized from the app's
 * font-size preference. The size is read once, in the constructor, so a later change of the
 * preference only shows in a new adapter. The closed spinner and its drop-down use different
 * layouts and text ids but share getCustomView, which inflates a fresh row on every call.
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
import com.ralvevio.pos.restaurant.listutils.model.BookedRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter listing booked rooms by guest name, sized like ComplymentryListAdapter.
 */
public class BookedRoomAdapter extends ArrayAdapter {
    /**
     * Replaced by the constructor's list, the same one handed to ArrayAdapter, so the count and
     * getCustomView see the same entries.
     */
    List<BookedRoom> bookedRooms = new ArrayList<>();
    Context context;
    private float fontSize;
    private SharedPreferences sharedPrefs;

    private double diagonalInches;

    public BookedRoomAdapter(Context context, int resource, int textViewResourceId, List<BookedRoom> bookedRooms, double diagonalInches) {
        super(context, resource, textViewResourceId, bookedRooms);
        this.context = context;
        this.bookedRooms = bookedRooms;
        this.diagonalInches = diagonalInches;
        // Must run after diagonalInches is set, since the small-screen reduction reads it.
        initSharedPreferences();
    }

    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        String app_font_size_key = resources.getString(R.string.app_font_size);
        String default_font_size = resources.getString(R.string.default_font_size);
        // The stored value is text; a value that is not a number makes parseFloat throw here,
        // inside the constructor.
        fontSize = Float.parseFloat(sharedPrefs.getString(app_font_size_key, default_font_size));
        // Screens under 6.5 inches get text 4 sp smaller, e.g. a stored 18 becomes 14.
        if (diagonalInches < 6.5) {
            fontSize -= 4;
        }
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, R.layout.customspinnerclass, R.id.txtnamespinner, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, R.layout.customspinnerforcomplymentry, R.id.txtderopdown, parent);
    }

    private View getCustomView(int position, int layout, int textId, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so each call builds a new row.
        View row = inflater.inflate(layout, parent, false);
        TextView main_text = row.findViewById(textId);
        main_text.setTextSize(fontSize);
        main_text.setText(bookedRooms.get(position).getValue());
        return row;
    }
}
