/*
 * Holds one RecyclerView row with two text views. Both views are looked up once when the holder is
 * created and exposed through getters for the adapter to fill.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class UtilityViewHolder extends RecyclerView.ViewHolder {

    private TextView tv_utility_details1;
    private TextView tv_utility_details2;

    /**
     * itemView is searched once for both ids here, so the adapter's bind step reuses the cached
     * views and does not call findViewById again.
     */
    public UtilityViewHolder(View itemView) {
        super(itemView);

        tv_utility_details1 = (TextView) itemView.findViewById(R.id.tv_utility_details1);
        tv_utility_details2 = (TextView) itemView.findViewById(R.id.tv_utility_details2);
    }

    public TextView getTv_utility_details1() {
        return tv_utility_details1;
    }

    public TextView getTv_utility_details2() {
        return tv_utility_details2;
    }
}
