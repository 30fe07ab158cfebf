/*
 * Holds the single reason text view of a list row and exposes it through a getter.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class ReasonViewHolder extends RecyclerView.ViewHolder {

    private TextView tv_reason;

    public ReasonViewHolder(@NonNull View itemView) {
        super(itemView);
        // This field is null if the layout has no tv_reason view.
        tv_reason = itemView.findViewById(R.id.tv_reason);
    }

    public TextView getTv_reason() {
        return tv_reason;
    }
}
