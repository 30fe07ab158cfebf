/*
 * Caches a category row's name label, its custom linear layout and its card, so an adapter can set
 * text and styling on bind.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class ProductCategoryViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout linearLayout;
    public TextView categoryname;
    public CardView cardView;

    public ProductCategoryViewHolder(View itemView) {
        super(itemView);

        categoryname = itemView.findViewById(R.id.txtcategory);
        linearLayout = itemView.findViewById(R.id.linearcustom);
        cardView = itemView.findViewById(R.id.customcardview);
    }


}
