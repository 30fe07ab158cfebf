/*
 * Shows a list of payment methods. Each row has the method's name, its paid amount when that
 * amount is nonzero, and a highlight if it is the selected item. The font size is read once from
 * default shared preferences in the constructor and is reduced by 4 on screens under 6.5 inches
 * diagonal. Selection is stored on the model items: setSelected clears every item's flag, sets
 * one, and redraws the whole list. onBindViewHolder reads that flag to pick the row colors.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.listutils.model.PaymentGetwayList;
import com.ralvevio.pos.restaurant.listutils.viewholder.PaymentGatwayViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PaymentGatwayAdapter extends RecyclerView.Adapter<PaymentGatwayViewHolder> {
    Context context;
    List<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();
    boolean flag = true;
    PaymentGatwayViewHolder paymentGatwayViewHolder;
    private CustomFormat customFormat;
    private double diagonalInches;
    private SharedPreferences sharedPrefs;
    private float fontSize;
    private boolean clickable;

    /**
     * The caller's list is kept as is, so the caller's later changes to it appear after a refresh.
     * The font size is fixed here, so a preference change needs a new adapter.
     */
    public PaymentGatwayAdapter(List<PaymentGetwayList> groupLists, Context context1, double diagonalInches) {

        this.paymentGetwayLists = groupLists;
        this.context = context1;
        this.customFormat = new CustomFormat(context1);
        this.diagonalInches = diagonalInches;
        initSharedPreferences();
    }

    /**
     * Resolves a theme attribute, following references, against the context's theme and returns
     * the raw data word. That word is the ARGB color when the attribute holds a color.
     */
    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attributeColor) {

        TypedValue value = new TypedValue();

        context.getTheme().resolveAttribute(attributeColor, value, true);

        return value.data;

    }

    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        Resources resources = context.getResources();

        String key = resources.getString(R.string.app_font_size);
        String def = resources.getString(R.string.default_font_size);
        // The preference is stored as a string, so a value that is not a number makes parseFloat
        // throw and construction fails. Example: a stored "18" gives 18, or 14 on a 5.5-inch
        // screen.
        fontSize = Float.parseFloat(sharedPrefs.getString(key, def));
        if (diagonalInches < 6.5) {
            fontSize -= 4;
        }
    }

    @NonNull
    @Override
    public PaymentGatwayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customforpaymentlist, parent, false);
        // Holds the most recently created holder; each call replaces it.
        paymentGatwayViewHolder = new PaymentGatwayViewHolder(view);

        return paymentGatwayViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final PaymentGatwayViewHolder holder, int position) {
        // Looks the item up by the holder's adapter position, not by the position argument.
        final PaymentGetwayList groupList = paymentGetwayLists.get(holder.getAdapterPosition());
        holder.txtgatway.setText(groupList.getGateway());

        holder.txtgatway.setTextSize(fontSize);

        // Stays 0.0 when the paid amount is empty or cannot be parsed, and a 0.0 amount hides the
        // amount field below.
        Double amount = 0.0;

        if (!TextUtils.isEmpty(groupList.getPaidAmount())) {
            try {
                // Accepts a comma as the decimal separator: "12,50" becomes "12.50" and parses to
                // 12.5. "1,234.50" becomes "1.234.50", which fails to parse and leaves the amount
                // at 0.
                String str = groupList.getPaidAmount().replace(",", ".");
                amount = Double.parseDouble(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The amount text is 4 sp smaller than the gateway name.
        holder.et_paid_amount.setTextSize(fontSize - 4);

        if (amount != 0.0) {
            holder.et_paid_amount.setVisibility(View.VISIBLE);
            holder.et_paid_amount.setText(customFormat.getNoWithDecimal(amount));
        } else {
            holder.et_paid_amount.setVisibility(View.GONE);
        }

        // Both branches set the background and the text color because recycled holders keep the
        // colors of their previous row.
        if (groupList.isSelected()) {
            int color = getThemeColor(context, R.attr.colorAccent);
            holder.itemView.setBackgroundColor(color);
            holder.txtgatway.setTextColor(Color.WHITE);
        } else {
            holder.txtgatway.setTextColor(Color.BLACK);
            holder.itemView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * An index outside the list throws after every item has already been cleared. The exception is
     * printed and notifyDataSetChanged is not reached.
     */
    public void setSelected(int selected) {

        try {
            for (int i = 0; i < paymentGetwayLists.size(); i++) {
                paymentGetwayLists.get(i).setSelected(false);
            }
            paymentGetwayLists.get(selected).setSelected(true);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return paymentGetwayLists.size();
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

}
