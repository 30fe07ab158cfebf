/*
 * Holds only the name text view of a product row that is drawn without an image.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class NoImageProductViewHolder extends RecyclerView.ViewHolder {

    private TextView tv_item_name;

    public NoImageProductViewHolder(@NonNull View itemView) {
        super(itemView);
        // The view is looked up once, and getTv_item_name returns this same reference every time.
        tv_item_name = itemView.findViewById(R.id.tv_item_name);
    }

    public TextView getTv_item_name() {
        return tv_item_name;
    }
}
