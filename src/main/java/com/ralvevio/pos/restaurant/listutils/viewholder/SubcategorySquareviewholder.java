/*
 * Keeps the one category name label of a square subcategory tile.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class SubcategorySquareviewholder extends RecyclerView.ViewHolder {

    public TextView categoryname;

    public SubcategorySquareviewholder(@NonNull View itemView) {
        super(itemView);
        // This uses the same txtcategory id as the other category holders, so each of those
        // layouts must define it.
        categoryname = itemView.findViewById(R.id.txtcategory);
    }
}
