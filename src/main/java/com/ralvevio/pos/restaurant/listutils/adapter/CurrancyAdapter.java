/*
 * Shows currency rows in a RecyclerView, each with the currency value and its count written as "x"
 * plus the number. The font size is read once from the default shared preferences in the
 * constructor and scaled at bind time by the screen diagonal passed in. A clickable flag is held
 * with two setters and a getter, and within this class it is read only through isClickable.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.Currancylist;
import com.ralvevio.pos.restaurant.listutils.viewholder.CurrancyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CurrancyAdapter extends RecyclerView.Adapter<CurrancyViewHolder> {
    List<Currancylist> currancylists = new ArrayList<>();
    Context context;
    private float fontSize;
    private SharedPreferences sharedPrefs;
    /**
     * Holds the holder most recently made by onCreateViewHolder; it is overwritten on each
     * creation, so it refers to one row only.
     */
    CurrancyViewHolder currancyViewHolder;
    private boolean clickable;
    private double diagonalInches;

    public CurrancyAdapter(Context context, List<Currancylist> currancylists, double diagonalInches) {
        this.context = context;
        this.currancylists = currancylists;
        this.diagonalInches = diagonalInches;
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
    public CurrancyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customcallist, parent, false);
        currancyViewHolder = new CurrancyViewHolder(view);
        return currancyViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CurrancyViewHolder holder, int position) {
        holder.txtcurrancy.setText(String.valueOf(currancylists.get(position).getCurrency()));
        // For example, a total of 3 is displayed as "x3".
        holder.txtcalculate.setText("x"+String.valueOf(currancylists.get(position).getTotalcurrval()));

        // Large screens (6.5 inches or more) raise the currency text by 4 and keep the count at
        // the base size; smaller screens use the base size and 4 less. With a stored "18" that
        // gives 22 and 18, versus 18 and 14.
        if (diagonalInches >= 6.5) {
            holder.txtcurrancy.setTextSize(fontSize + 4);
            holder.txtcalculate.setTextSize(fontSize);
        } else {
            holder.txtcurrancy.setTextSize(fontSize);
            holder.txtcalculate.setTextSize(fontSize - 4);
        }
    }

    @Override
    public int getItemCount() {
        return currancylists.size();
    }

   public void setclickable(boolean value){
       clickable=value;
   }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
