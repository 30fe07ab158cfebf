/*
 * Shows a list of Quantity values as cards, one per entry, with text at the preferred font size
 * minus 4. A selected quantity's card turns light grey and every other card gets a near-white
 * background. The adapter keeps the caller's list, so selection changes show only after that list
 * is updated and the adapter is notified.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.Quantity;
import com.ralvevio.pos.restaurant.listutils.viewholder.QuantityViewHolder;

import java.util.List;

public class QuantityAdapter extends RecyclerView.Adapter<QuantityViewHolder> {
    private float fontSize;
    private Context context;
    private List<Quantity> quantityList;
    private SharedPreferences sharedPrefs;

    public QuantityAdapter(Context context, List<Quantity> quantityList) {
        this.context = context;
        this.quantityList = quantityList;
        initSharedPreferences();
    }

    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources res = context.getResources();
        String keyFontSize = res.getString(R.string.app_font_size);
        String defValue = res.getString(R.string.default_font_size);
        // The preferred font size is stored as a string and parsed once here; a non-numeric stored
        // value throws NumberFormatException from the constructor.
        fontSize = Float.parseFloat(sharedPrefs.getString(keyFontSize, defValue));
    }

    @NonNull
    @Override
    public QuantityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quantity,parent,false);
        return new QuantityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuantityViewHolder holder, int position) {
        Quantity quantity = quantityList.get(position);
        holder.getTextViewQuantity().setTextSize(fontSize - 4);
        holder.getTextViewQuantity().setTextColor(Color.BLACK);
        holder.getTextViewQuantity().setText(String.valueOf(quantity.getQuantity()));
        // The default background is set on every bind before the selection check, so a recycled
        // card that was selected earlier does not stay grey.
        holder.getCardQuantity().setBackgroundColor(Color.parseColor("#FAFAFA"));
        if (quantity.isSelected())
        {
            holder.getCardQuantity().setBackgroundColor(Color.LTGRAY);
        }
    }

    @Override
    public int getItemCount() {
        return quantityList.size();
    }
}
