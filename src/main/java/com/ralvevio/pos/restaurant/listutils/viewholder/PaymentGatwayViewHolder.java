/*
 * Holds a payment gateway row's label, its paid-amount text view and its card as public fields for
 * the adapter.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class PaymentGatwayViewHolder extends RecyclerView.ViewHolder {

    public TextView txtgatway,et_paid_amount;
    public CardView cardView;

    public PaymentGatwayViewHolder(@NonNull View itemView) {
        super(itemView);

        txtgatway=itemView.findViewById(R.id.gatwaytext);
        cardView = itemView.findViewById(R.id.cardgatway);
        // et_paid_amount is typed TextView, so an EditText in the layout is also accepted here,
        // because it extends TextView.
        et_paid_amount = itemView.findViewById(R.id.et_paid_amount);
    }
}
