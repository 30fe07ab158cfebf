/*
 * Lists the chosen add-ons in a RecyclerView. Each add-on is shown as a note label with its own
 * colour string as the background and its text sized from the font-size preference. The
 * constructor stores the caller's list and reads the preference once. onBindViewHolder then sets
 * each row's label, background colour, container visibility and text size.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.SelectedAddon;
import com.ralvevio.pos.restaurant.listutils.viewholder.SelectedAddonViewHolder;

import java.util.List;

public class SelectedAddonAdapter extends RecyclerView.Adapter<SelectedAddonViewHolder>
{
    private float fontSize;
    SharedPreferences preferences;

    private Context context;
    /**
     * Kept by reference: getItemCount and binding read it live, so additions or removals need a
     * notify call from the owner.
     */
    private List<SelectedAddon> selectedAddonList;

    public SelectedAddonAdapter(Context context, List<SelectedAddon> selectedAddonList)
    {
        this.context = context;
        this.selectedAddonList = selectedAddonList;

        initSharedPreferences();
    }

    private void initSharedPreferences()
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();

        String defaultStringValue = resources.getString(R.string.default_font_size);
        String prefKey = resources.getString(R.string.app_font_size);

        // parseFloat throws on a non-numeric stored value, so the constructor fails rather than
        // falling back to the default.
        fontSize = Float.parseFloat(preferences.getString(prefKey, defaultStringValue));
    }

    @NonNull
    @Override
    public SelectedAddonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View addonItem = inflater.inflate(R.layout.view_selected_prenote_item, parent, false);

        return new SelectedAddonViewHolder(addonItem);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedAddonViewHolder addonViewHolder, int i)
    {
        SelectedAddon SP = selectedAddonList.get(i);
        Log.d("CHECK", SP.toString());
        addonViewHolder.getText_view_note().setText(SP.getName());
        // Color.parseColor throws IllegalArgumentException for an unrecognised colour string, so
        // every add-on's colour must be a valid colour value.
        addonViewHolder.getText_view_note().setBackgroundColor(Color.parseColor(SP.getColor()));

        // Both branches set visibility, so a recycled holder never keeps the previous row's state.
        // GONE also removes the container's layout space.
        if (SP.isVisible())
        {
            addonViewHolder.getLinear_selected_note().setVisibility(View.VISIBLE);
        } else {
            addonViewHolder.getLinear_selected_note().setVisibility(View.GONE);
        }

        // The label is four units under the preference, so a stored "18" yields 14.
        addonViewHolder.getText_view_note().setTextSize(fontSize - 4);
    }

    @Override
    public int getItemCount()
    {
        return selectedAddonList.size();
    }
}
