/*
 * Keeps the label and checkbox of one time row as public fields for an adapter to bind.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class TimeViewHolder extends RecyclerView.ViewHolder {

   public TextView textView;
   public AppCompatCheckBox appCompatCheckBox;

    public TimeViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.txtlspindispname2);
        // The holder is recycled, so an adapter must set the checked state on every bind, or the
        // previous row's state stays visible.
        appCompatCheckBox = itemView.findViewById(R.id.timerchk);
    }
}
