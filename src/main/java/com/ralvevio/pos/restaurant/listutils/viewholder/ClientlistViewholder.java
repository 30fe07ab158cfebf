/*
 * Keeps the single text view of a client list row, so an adapter can set its text on each bind.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class ClientlistViewholder extends RecyclerView.ViewHolder {
    public TextView textView;

    public ClientlistViewholder(@NonNull View itemView) {
        super(itemView);
        // This field is null if the row layout has no view with this id.
        textView = itemView.findViewById(R.id.clientlistid);
    }
}
