/*
 * Holds the single checkbox of a tag option row, which uses the app's own checkbox class.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.ExtraMy.checkbox;
import com.ralvevio.pos.restaurant.R;

public class TagOptionViewHolder extends RecyclerView.ViewHolder {

    public checkbox chtag;

    public TagOptionViewHolder(@NonNull View itemView) {
        super(itemView);

        // This assignment throws ClassCastException if the chkbtn view is of a different class.
        chtag=itemView.findViewById(R.id.chkbtn);
    }
}
