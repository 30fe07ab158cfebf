/*
 * Holds the name and value text views of one tax row.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class TaxCalcViewHolder extends RecyclerView.ViewHolder {

   public TextView name, value;

    public TaxCalcViewHolder(@NonNull View itemView) {
        super(itemView);

        // These are public fields that an adapter writes directly on each bind.
        name = itemView.findViewById(R.id.txttaxname);
        value = itemView.findViewById(R.id.txttaxprice);
    }
}
