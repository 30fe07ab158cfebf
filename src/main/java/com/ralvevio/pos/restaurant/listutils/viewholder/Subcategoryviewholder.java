/*
 * Holds a subcategory tile's name label, its image and its card as public fields.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class Subcategoryviewholder extends RecyclerView.ViewHolder {

    public ImageView linearLayout;
    public TextView categoryname;
    public CardView cardView;

    public Subcategoryviewholder(View itemView) {
        super(itemView);

        categoryname = itemView.findViewById(R.id.txtcategory);
        // The field named linearLayout is typed ImageView and receives the imgproductitem view.
        linearLayout = itemView.findViewById(R.id.imgproductitem);
        cardView = itemView.findViewById(R.id.customcardview);
    }


}
