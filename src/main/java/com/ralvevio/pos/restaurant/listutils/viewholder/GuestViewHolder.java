/*
 * Caches the card, the label and a vertical-line view of one guest row. Unlike the added-guest
 * holder, it also exposes the line view, so an adapter can change that view for each position.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class GuestViewHolder extends RecyclerView.ViewHolder {

    private CardView cardGuest;
    private TextView textViewGuest;
    private View viewVerticalLine;


    public GuestViewHolder(@NonNull View itemView) {
        super(itemView);

        cardGuest = itemView.findViewById(R.id.cardGuest);
        textViewGuest = itemView.findViewById(R.id.textViewGuest);
        // This field is null if the inflated layout lacks this id, and getViewVerticalLine then
        // returns null.
        viewVerticalLine = itemView.findViewById(R.id.viewVerticalLine);

    }

    public CardView getCardGuest() {
        return cardGuest;
    }

    public TextView getTextViewGuest() {
        return textViewGuest;
    }

    public View getViewVerticalLine() {
        return viewVerticalLine;
    }
}
