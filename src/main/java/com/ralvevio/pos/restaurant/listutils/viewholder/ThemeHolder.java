/*
 * Holds a theme row's title and the two circular image views found under the primarycolor and
 * accentcolor ids.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ThemeHolder extends RecyclerView.ViewHolder {
   public TextView name;
   public CircleImageView circleImageView,circleImageView1;
    public ThemeHolder(View itemView) {
        super(itemView);
        name=itemView.findViewById(R.id.nametitle);
        // Both views must be CircleImageView instances in the layout, or these assignments throw
        // ClassCastException.
        circleImageView=itemView.findViewById(R.id.primarycolor);
        circleImageView1=itemView.findViewById(R.id.accentcolor);
    }
}
