/*
 * Looks up the views of one table card and, during construction, resizes that card on some
 * devices. It reads the screen diagonal and the tablet flag from the hosting activity and the font
 * type from a session manager made for each holder. When these match, it sets a fixed card height
 * before looking up the remaining views. Most views are public fields that the adapter fills on
 * each bind.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.base.DimensionActivity;

public class TableInfoViewHolder extends RecyclerView.ViewHolder{

    DimensionActivity appCompatActivity;

    public TextView tablename, amount, timetotal, itemtotal,msg,textViewOrderTiming,textViewDineInOrder,tv_display_name;
    public RelativeLayout relativeLayout;
    public LinearLayout linearLayoutforstatus, linearLayoutgoramount;
    public CardView cardView;
    public View viewClick;
    public ImageView imgprint,img_homedelivery,img_takeaways;
    private UserSessionManager userSessionManager;

    public TableInfoViewHolder(View itemView) {
        super(itemView);

        // The item view's context is cast to DimensionActivity, so construction throws
        // ClassCastException if the holder is used under any other context.
        appCompatActivity =((DimensionActivity)itemView.getContext());
        tablename = itemView.findViewById(R.id.tableno);
        amount = itemView.findViewById(R.id.totalprice);
        timetotal = itemView.findViewById(R.id.txttime);
        itemtotal = itemView.findViewById(R.id.itemcount);
        msg=  itemView.findViewById(R.id.msg);
        textViewOrderTiming = itemView.findViewById(R.id.textViewOrderTiming);
        textViewDineInOrder = itemView.findViewById(R.id.textViewDineInOrder);
        // This view starts hidden, so it stays gone unless a bind shows it. A recycled holder
        // keeps whatever visibility the last bind set.
        textViewDineInOrder.setVisibility(View.GONE);
        relativeLayout = itemView.findViewById(R.id.reservelayout);
        linearLayoutforstatus = itemView.findViewById(R.id.itemstatus);
        linearLayoutgoramount = itemView.findViewById(R.id.linearamounttime);
        cardView=itemView.findViewById(R.id.cardtable1);

        // A new session manager is created for every holder.
        userSessionManager = new UserSessionManager(itemView.getContext());
        // Taller table cards for font type 1 on large screens and tablets
        if (userSessionManager.getAppFontType() == 1) {
            // The card is resized only for font type 1, and only when the diagonal is at least 6.5
            // inches, the device model equals the selected_model string, or the activity reports
            // tablet mode.
            if (appCompatActivity.diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(itemView.getContext().getString(R.string.selected_model)) || appCompatActivity.isAsTablet()) {
                // cardView must already be found above this point, or this call throws
                // NullPointerException.
                ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                if ((itemView.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    // These heights are in raw pixels. For example, an xlarge screen gets 220 and
                    // any other screen gets 145. Tablet mode then overrides either value with 200,
                    // so a tablet with an xlarge screen ends at 200.
                    layoutParams.height = 220;
                } else {
                    layoutParams.height = 145;
                }
                if (appCompatActivity.isAsTablet()) {
                    layoutParams.height = 200;
                }
                cardView.setLayoutParams(layoutParams);
            }
        }
        viewClick = itemView.findViewById(R.id.viewClick);
        imgprint = itemView.findViewById(R.id.imgprint);
        img_homedelivery = itemView.findViewById(R.id.img_homedelivery);
        img_takeaways = itemView.findViewById(R.id.img_takeaways);
        tv_display_name =itemView.findViewById(R.id.tv_display_name);


    }
}
