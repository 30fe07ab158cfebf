/*
 * Holds a square product tile's plain image view, its circular image under imgcolor, and its name
 * and abbreviated-name labels.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProductListSquareViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public CircleImageView imageviewcolor;
    public TextView productname, textViewAbbrName;

    /**
     * The ids match those of the list holder, but imgproductitem is typed ImageView here. A square
     * layout may therefore use a plain image view, while the list layout needs a CircleImageView.
     */
    public ProductListSquareViewHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.imgproductitem);
        imageviewcolor = itemView.findViewById(R.id.imgcolor);
        productname = itemView.findViewById(R.id.name);
        textViewAbbrName = itemView.findViewById(R.id.textViewAbbrName);
    }


}
