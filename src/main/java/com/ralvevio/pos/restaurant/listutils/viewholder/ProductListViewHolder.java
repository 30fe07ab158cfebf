/*
 * Holds a product list row's two circular images, one under imgproductitem and one under imgcolor,
 * and its name and abbreviated-name labels.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProductListViewHolder extends RecyclerView.ViewHolder {

    public CircleImageView imageView;
    public CircleImageView imageviewcolor;
    public TextView productname, textViewAbbrName;

    public ProductListViewHolder(View itemView) {
        super(itemView);

        // Both image lookups are assigned to CircleImageView fields, so the layout must define
        // both views with that class, or these assignments throw ClassCastException.
        imageView = itemView.findViewById(R.id.imgproductitem);
        imageviewcolor = itemView.findViewById(R.id.imgcolor);
        productname = itemView.findViewById(R.id.name);
        textViewAbbrName = itemView.findViewById(R.id.textViewAbbrName);
    }


}
