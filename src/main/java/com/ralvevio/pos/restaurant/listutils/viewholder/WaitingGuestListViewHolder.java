/*
 * Holds the views of one waiting-guest row for a RecyclerView adapter. Three text views and two
 * image buttons are looked up once in the constructor and exposed as public fields, so the adapter
 * can set text and attach click listeners without repeated findViewById calls.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class WaitingGuestListViewHolder extends RecyclerView.ViewHolder{

    public TextView txtid,txtguestname,txtpax;
public ImageButton btnsendsmsicon,btndeleteicon;
public WaitingGuestListViewHolder(View itemView) {
        super(itemView);
        txtid = (TextView) itemView.findViewById(R.id.txtid);
        txtguestname = (TextView)itemView.findViewById(R.id.txtguestname);
        txtpax  = (TextView) itemView.findViewById(R.id.txtpax);
        btnsendsmsicon = (ImageButton)itemView.findViewById(R.id.btnsendsmsicon);
        btndeleteicon = (ImageButton)itemView.findViewById(R.id.btndeleteicon);
                }
        }
