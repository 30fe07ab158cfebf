/*
 * Holds the single user text view of a list row.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class UserViewHolder extends RecyclerView.ViewHolder {

    public TextView usertext;

    public UserViewHolder(@NonNull View itemView) {
        super(itemView);
        // This field is null if the row layout has no view with the usertxt id.
        usertext=itemView.findViewById(R.id.usertxt);
    }
}
