/*
 * Holds two text views of one currency row. They are found once at creation and exposed as public
 * fields for an adapter to write.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class CurrancyViewHolder extends RecyclerView.ViewHolder {

    public TextView txtcurrancy, txtcalculate;

    public CurrancyViewHolder(@NonNull View itemView) {
        super(itemView);

        // Both lookups search only within this row's view tree.
        txtcurrancy = itemView.findViewById(R.id.txtcurrancy);
        txtcalculate = itemView.findViewById(R.id.txtcalculate);
    }
}
