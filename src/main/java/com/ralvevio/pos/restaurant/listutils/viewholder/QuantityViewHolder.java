/*
 * Caches one quantity row's label and its enclosing card; both are found in the constructor and
 * read back through getters.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class QuantityViewHolder extends RecyclerView.ViewHolder {

    private TextView textViewQuantity;
    private CardView cardQuantity;

    public QuantityViewHolder(@NonNull View itemView) {
        super(itemView);
        // The getters return these same references for the life of the holder, including after
        // recycling, so per-row state must be reset on every bind.
        textViewQuantity = itemView.findViewById(R.id.textViewQuantity);
        cardQuantity = itemView.findViewById(R.id.cardQuantity);
    }

    public TextView getTextViewQuantity() {
        return textViewQuantity;
    }

    public CardView getCardQuantity() {
        return cardQuantity;
    }
}
