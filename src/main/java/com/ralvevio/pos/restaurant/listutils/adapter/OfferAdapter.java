/*
 * Lists offers in a RecyclerView, each with a checkbox for selection and a quantity changed by
 * plus and minus buttons. Each bind attaches listeners that write straight into the Offer objects
 * of the list passed in. getOfferList returns that same list, so callers read the chosen offers
 * and quantities from it. Text size is the preferences font size minus 4, read once at
 * construction.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.Offer;
import com.ralvevio.pos.restaurant.listutils.viewholder.OfferViewHolder;

import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferViewHolder> {

    private Context context;
    private List<Offer> offerList;
    private int quantity = 1;
    private float fontSize;
    private SharedPreferences sharedPrefs;


    public OfferAdapter(Context context, List<Offer> offerList) {
        this.context = context;
        this.offerList = offerList;
        // get the font size parameter
        initSharedPreferences();
    }


    // initialize shared preferences

    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        String app_font_size_key = resources.getString(R.string.app_font_size);
        String default_font_size = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(sharedPrefs.getString(app_font_size_key, default_font_size));
    }

    @NonNull
    @Override
    public OfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_offer_item, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferViewHolder holder, int position) {
        holder.getChk_offer_name().setText(offerList.get(position).getOffer());
        holder.getChk_offer_name().setTextSize(fontSize - 4);
        // The new listener is attached before the setChecked call below. setChecked fires this
        // listener with the offer's own value, which just writes the same value back. Firing a
        // recycled row's previous listener instead would copy this offer's state into another
        // offer.
        holder.getChk_offer_name().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                offerList.get(position).setSelectedOffer(b);
            }
        });
        // a reused row shows this offer's own selection, not the last one's
        holder.getChk_offer_name().setChecked(offerList.get(position).isSelectedOffer());
        holder.getTv_quantity().setText(String.valueOf(offerList.get(position).getQuantity()));
        holder.getTv_quantity().setTextSize(fontSize - 4);
        // Increase has no upper bound; each tap adds 1 and refreshes the shown number from the
        // model.
        holder.getImg_btn_increase().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offerList.get(position).setQuantity(offerList.get(position).getQuantity() + 1);
                holder.getTv_quantity().setText(String.valueOf(offerList.get(position).getQuantity()));
            }
        });
        holder.getImg_btn_decrease().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button never takes the quantity below 1: at 2 a tap gives 1, and at 1 the
                // tap does nothing.
                if (offerList.get(position).getQuantity() > 1) {
                    offerList.get(position).setQuantity(offerList.get(position).getQuantity() - 1);
                    holder.getTv_quantity().setText(String.valueOf(offerList.get(position).getQuantity()));
                }
            }
        });
    }

    /**
     * Returns the live list, not a copy, so it carries the selections and quantities set through
     * the row listeners.
     */
    public List<Offer> getOfferList() {
        return offerList;
    }

    @Override
    public int getItemCount() {
        return offerList.size();
    }
}
