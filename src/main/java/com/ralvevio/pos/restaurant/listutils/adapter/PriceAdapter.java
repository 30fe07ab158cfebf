/*
 * Shows a price list. Each row has a name and, when the item has a price, a label and the price
 * formatted with the session's currency prefix and suffix. The font size comes from default shared
 * preferences, and every text in the row is drawn 4 sp below it. Prices are parsed on each bind,
 * so an unparseable value only blanks that row's price text.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.listutils.model.PriceList;
import com.ralvevio.pos.restaurant.listutils.viewholder.PriceViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PriceAdapter extends RecyclerView.Adapter<PriceViewHolder> {
    List<PriceList> priceLists = new ArrayList<>();
    Context context;
    PriceViewHolder priceViewHolder;
    private CustomFormat customFormat;
    private SharedPreferences sharedPrefs;
    private float fontSize;
    private UserSessionManager userSessionManager;

    /**
     * Keeps the caller's list as is and reads the font size once, so a changed preference needs a
     * new adapter.
     */
    public PriceAdapter(Context context, List<PriceList> list) {
        this.context = context;
        this.priceLists = list;
        customFormat = new CustomFormat(context);
        userSessionManager = new UserSessionManager(context);
        initSharedPreferences();
    }

    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        Resources resources = context.getResources();

        String key = resources.getString(R.string.app_font_size);
        String def = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(sharedPrefs.getString(key, def));
    }

    @NonNull
    @Override
    public PriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custompricedata, parent, false);
        priceViewHolder = new PriceViewHolder(view);

        return priceViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final PriceViewHolder holder, final int position) {
        holder.pname.setTextSize(fontSize - 4);
        holder.destxt.setTextSize(fontSize - 4);
        holder.pprice.setTextSize(fontSize - 4);

        PriceList priceList = priceLists.get(holder.getAdapterPosition());
        holder.pname.setText(priceList.getName());
        // The price is hidden only when it is empty or exactly the text "0.00". Other spellings of
        // zero, such as "0" or "0,00", reach the formatter and are shown.
        if (TextUtils.isEmpty(priceList.getPrice()) || String.valueOf(priceList.getPrice()).equals("0.00")) {
            // The label and the price are hidden or shown together.
            holder.destxt.setVisibility(View.GONE);
            holder.pprice.setVisibility(View.GONE);
        } else {
            holder.destxt.setVisibility(View.VISIBLE);
            holder.pprice.setVisibility(View.VISIBLE);
            try {

                // The text is built as prefix, then the formatted number, then a space and the
                // suffix, adding each part only when it is present. Example: prefix "$", price
                // "4,5" and no suffix give "$" followed by the formatted value of 4.5.
                StringBuilder priceString = new StringBuilder();
                if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                    priceString.append(userSessionManager.getPrefix());
                }
                // The comma is replaced by a dot before parsing. A parse failure is caught, and
                // pprice's text is cleared.
                priceString.append(customFormat.getNoWithDecimal(Double.parseDouble(priceList.getPrice().replace(",", "."))));
                if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                    priceString.append(context.getString(R.string.space) + userSessionManager.getSuffix());
                }


                holder.pprice.setText(priceString.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the text stops a recycled view from showing the price of the row it
                // held before.
                holder.pprice.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return priceLists.size();
    }
}
