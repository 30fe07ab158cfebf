/*
 * Holds the name and price text views of one tag row, so an adapter can bind them without looking
 * the views up again.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class AddTagViewHolder extends RecyclerView.ViewHolder {

    /**
     * These are public fields, and each is null if the inflated row layout has no view with the
     * matching id.
     */
    public TextView tagname, tagprice;

    public AddTagViewHolder(@NonNull View itemView) {
        super(itemView);
        tagname = itemView.findViewById(R.id.txttagname);
        tagprice = itemView.findViewById(R.id.txttagprice);
    }
}
