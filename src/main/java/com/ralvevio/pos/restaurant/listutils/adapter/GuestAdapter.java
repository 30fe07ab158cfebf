/*
 * Shows guests as cards labelled with their numeric id in a RecyclerView. The isFromMain flag
 * passed to the constructor is stored as addGuest. When it is true, two display rules are switched
 * off: grey highlighting of selected guests and showing guest id 0 as "ALL". Text size is the
 * preferences font size minus 4, read once at construction.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.Guest;
import com.ralvevio.pos.restaurant.listutils.viewholder.GuestViewHolder;

import java.util.List;

public class GuestAdapter extends RecyclerView.Adapter<GuestViewHolder> {

    private Context context;
    private List<Guest> guestList;
    private boolean addGuest = false;
    private float fontSize;
    private SharedPreferences sharedPrefs;

    public GuestAdapter(Context context, List<Guest> guestList, boolean isFromMain) {
        this.context = context;
        this.guestList = guestList;
        this.addGuest = isFromMain;
        // get the font size parameter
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

    @NonNull
    @Override
    public GuestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_guest, parent, false);
        return new GuestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GuestViewHolder holder, int position) {
        Guest guest = guestList.get(position);
        holder.getTextViewGuest().setTextSize(fontSize - 4);
        // The card is reset to white on every bind because rows are recycled. Without this, a card
        // once greyed for a selected guest would stay grey for the next, unselected guest bound to
        // it.
        holder.getCardGuest().setCardBackgroundColor(Color.WHITE);
        if (!addGuest && guest.isSelected()) {
            holder.getCardGuest().setCardBackgroundColor(0xFFE0E0E0);
        }
        holder.getTextViewGuest().setTextColor(Color.BLACK);
        holder.getTextViewGuest().setText(String.valueOf(guest.getId()));
        // The text is first set to the id, then overwritten with "ALL" for id 0 when addGuest is
        // false. With addGuest true, id 0 shows as "0".
        if (!addGuest && guest.getId() == 0) {
            holder.getTextViewGuest().setText("ALL");
        }
    }

    @Override
    public int getItemCount() {
        return guestList.size();
    }
}
