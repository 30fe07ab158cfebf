/*
 * Caches a card and its text view for one guest row, so an adapter can style the card and set the
 * label on each bind through the getters.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class GuestAddedViewHolder extends RecyclerView.ViewHolder {

    private CardView cardGuest;
    private TextView textViewGuest;


    /**
     * The lookups run once per holder, and a recycled holder reuses these references for new rows.
     */
    public GuestAddedViewHolder(@NonNull View itemView) {
        super(itemView);
        cardGuest = itemView.findViewById(R.id.cardGuest);
        textViewGuest = itemView.findViewById(R.id.textViewGuest);
    }

    public CardView getCardGuest() {
        return cardGuest;
    }

    public TextView getTextViewGuest() {
        return textViewGuest;
    }
}
