/*
 * Keeps the name, price and description text views of one price row as public fields.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class PriceViewHolder extends RecyclerView.ViewHolder {

    public TextView pname,pprice,destxt;
    public PriceViewHolder(@NonNull View itemView) {
        super(itemView);
        // The views are found once per holder, and each rebind reuses them.
        pname=itemView.findViewById(R.id.ptxtname);
        pprice=itemView.findViewById(R.id.ptxtprice);
        destxt=itemView.findViewById(R.id.destxt);
    }
}
