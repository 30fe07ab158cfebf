/*
 * Shows a list of plain strings in a RecyclerView, with one inflated reason row per string, sized
 * from the app's font-size preference. The constructor reads that preference only once, so a later
 * change to the setting shows up only in a new adapter.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.viewholder.ReasonViewHolder;

import java.util.List;

public class ReasonAdapater extends RecyclerView.Adapter<ReasonViewHolder>
{

    /**
     * Kept by reference, not copied: getItemCount and onBindViewHolder read it live, so callers
     * must notify the adapter after they change it.
     */
    private List<String> stringList;
    private Context context;

    private SharedPreferences sharedPrefs;
    private float fontSize;

    private void initSharedPreferences()
    {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();

        String defaultStringValue = resources.getString(R.string.default_font_size);
        String prefKey = resources.getString(R.string.app_font_size);

        // The preference is stored as a string and parsed here, so a stored value that is not a
        // number makes parseFloat throw and the constructor fail.
        fontSize = Float.parseFloat(sharedPrefs.getString(prefKey, defaultStringValue));
    }

    public ReasonAdapater(Context context, List<String> allItem)
    {
        this.context = context;
        this.stringList = allItem;
        initSharedPreferences();
    }

    @Override
    public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View viewstring = inflater.inflate(R.layout.layout_reason_item, parent, false);
        ReasonViewHolder viewHolder = new ReasonViewHolder(viewstring);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ReasonViewHolder holder, int position) {
        String text = stringList.get(position);

        // Rows use four units less than the preference, so a stored "18" gives a text size of 14.
        holder.getTv_reason().setTextSize(fontSize - 4);
        holder.getTv_reason().setText(text);
    }

    @Override
    public int getItemCount() {return stringList.size();}

}
