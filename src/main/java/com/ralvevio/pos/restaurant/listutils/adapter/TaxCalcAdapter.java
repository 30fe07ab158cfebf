/*
 * Shows each Tax as a RecyclerView row with its name and a formatted value. The constructor reads
 * the font size preference once, raising it on screens of 6.5 inches or more, and creates a
 * UserSessionManager. Every bind then applies that size and builds the value text from the
 * session's prefix and suffix.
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

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.listutils.model.Tax;
import com.ralvevio.pos.restaurant.listutils.viewholder.TaxCalcViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TaxCalcAdapter extends RecyclerView.Adapter<TaxCalcViewHolder> {
    /**
     * Most recently created holder; each onCreateViewHolder call replaces it.
     */
    TaxCalcViewHolder taxCalcViewHolder;
    Context context;
    private SharedPreferences sharedPrefs;
    /**
     * Displayed font
     */
    private float fontSize;
    List<Tax> taxList = new ArrayList<>();
    private UserSessionManager userSessionManager;
    private double diagonalInches;

    public TaxCalcAdapter(Context context, List<Tax> taxList,double diagonalInches) {
        this.context=context;
        this.taxList=taxList;
        this.diagonalInches=diagonalInches;
        // Must run after diagonalInches is assigned, since the size increase below depends on it.
        initSharedPreferences();
        userSessionManager=new UserSessionManager(context);
    }


    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources res = context.getResources();

        // The preference is stored as a string, so a value that is not a number makes parseFloat
        // throw here, inside the constructor.
        fontSize = Float.parseFloat(sharedPrefs.getString(
                res.getString(R.string.app_font_size),
                res.getString(R.string.default_font_size)));


        /** If screen is 6.5 inches or larger, increase the font size by four */
        if (diagonalInches >= 6.5){ // 6.5inch device or bigger
            // Example: a stored size of 14 on a 7-inch screen becomes 18.
            fontSize += 4;
        }

    }

    @Override
    public TaxCalcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.customtaxlayout,parent,false);
        taxCalcViewHolder=new TaxCalcViewHolder(view);
        return taxCalcViewHolder;
    }

    @Override
    public void onBindViewHolder(TaxCalcViewHolder holder, int position) {
        Tax item = taxList.get(position);

        holder.name.setTextSize(fontSize);
        holder.value.setTextSize(fontSize);

        holder.name.setText(item.getTaxname());


        StringBuilder textBuilder=new StringBuilder();

        // Value text is the prefix, then the value, then the space string and the suffix. Parts
        // that TextUtils.isEmpty treats as empty or null are skipped. Example: prefix "$", value
        // 2.5 and no suffix give "$2.5".
        if (!TextUtils.isEmpty(userSessionManager.getPrefix())){
            textBuilder.append(userSessionManager.getPrefix());
        }
        textBuilder.append(item.getValue());
        if (!TextUtils.isEmpty(userSessionManager.getSuffix())){
            textBuilder.append(context.getString(R.string.space)+userSessionManager.getSuffix());
        }



        holder.value.setText(textBuilder.toString());
    }

    @Override
    public int getItemCount() {
        return taxList.size();
    }
}
