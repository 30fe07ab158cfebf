/*
 * Caches the single checkboxforpredefine view of a RecyclerView row, found once by R.id.chkbtn in
 * the constructor, as a public field for the adapter to bind.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.ExtraMy.checkboxforpredefine;
import com.ralvevio.pos.restaurant.R;

public class predefineviewholder extends RecyclerView.ViewHolder {

    public checkboxforpredefine chbtn;

    public predefineviewholder(View view) {
        super(view);

        chbtn  = (checkboxforpredefine) view.findViewById(R.id.chkbtn);
    }


}
