/*
 * Caches the views of one offer row: a checkbox of the app's own checkbox class, a quantity label,
 * and increase and decrease image buttons. Each is returned by a getter, so an adapter can bind
 * values and attach click listeners.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.ExtraMy.checkbox;
import com.ralvevio.pos.restaurant.R;

public class OfferViewHolder extends RecyclerView.ViewHolder {

    private checkbox chk_offer_name;
    private TextView tv_quantity;
    private ImageButton img_btn_increase,img_btn_decrease;

    public OfferViewHolder(@NonNull View itemView) {
        super(itemView);

        // Each findViewById call is cast to the field's type, so a layout view of another class
        // under one of these ids throws ClassCastException here.
        chk_offer_name=itemView.findViewById(R.id.chk_offer_name);
        tv_quantity=itemView.findViewById(R.id.tv_quantity);
        img_btn_increase=itemView.findViewById(R.id.img_btn_increase);
        img_btn_decrease=itemView.findViewById(R.id.img_btn_decrease);
    }

    public checkbox getChk_offer_name() {
        return chk_offer_name;
    }

    public TextView getTv_quantity() {
        return tv_quantity;
    }

    public ImageButton getImg_btn_increase() {
        return img_btn_increase;
    }

    public ImageButton getImg_btn_decrease() {
        return img_btn_decrease;
    }
}
