/*
 * Shows tag headings as coloured tabs in a RecyclerView, each with a name, a background from its
 * colour code and a black marker when selected. The constructor reads the font-size preference
 * once. Each view holder is built from the current list size and the screen size held here.
 * setScreenSize should therefore be called before the RecyclerView creates its first holders;
 * otherwise 0.0 is passed.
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
import com.ralvevio.pos.restaurant.listutils.model.TagHeading;
import com.ralvevio.pos.restaurant.listutils.viewholder.TagheadingViewHolder;

import java.util.List;

public class TagHeadingAdapter extends RecyclerView.Adapter<TagheadingViewHolder> {

    public Context context;
    private List<TagHeading> tagHeadingList;
    private SharedPreferences sharedPrefs;
    private float fontSize;

    private void initSharedPreferences()
    {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();

        String defaultStringValue = resources.getString(R.string.default_font_size);
        String prefKey = resources.getString(R.string.app_font_size);

        // parseFloat throws on a non-numeric preference, so a bad stored value stops the
        // constructor.
        fontSize = Float.parseFloat(sharedPrefs.getString(prefKey, defaultStringValue));
    }

    /**
     * This stays 0.0 until setScreenSize is called and is read only when a new holder is created.
     */
    private double screenSize;

    public TagHeadingAdapter(Context context, List<TagHeading> tagHeadingList)
    {
        this.context = context;
        this.tagHeadingList = tagHeadingList;
        initSharedPreferences();
    }

    @NonNull
    @Override
    public TagheadingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View tagHeading = inflater.inflate(R.layout.view_tag_heading, parent, false);

        // The list size is read at creation time, so holders created before the list grows or
        // shrinks were given the older count.
        return new TagheadingViewHolder(tagHeading, tagHeadingList.size(), getScreenSize());
    }

    @Override
    public void onBindViewHolder(@NonNull TagheadingViewHolder THA, int i)
    {
        TagHeading TH = tagHeadingList.get(i);

        THA.getText_view_tag_heading().setText(TH.getHeadingTagName());
        // Headings use the full preference size with no reduction, unlike most lists in this
        // package.
        THA.getText_view_tag_heading().setTextSize(fontSize);

        // parseColor throws IllegalArgumentException if a heading's colour code is not a
        // recognised colour string.
        THA.getLinear_tag_heading().setBackgroundColor(Color.parseColor(TH.getColorCode()));
        THA.getText_view_tag_heading().setTextColor(Color.BLACK);
        // The marker is reset to transparent before the selection check, so a recycled holder
        // never keeps a previous row's black marker.
        THA.getView_selected().setBackgroundColor(Color.TRANSPARENT);

        if(TH.isSelected())
        {
            THA.getView_selected().setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount()
    {
        return tagHeadingList.size();
    }

    public void setScreenSize(double screenSize) {
        this.screenSize = screenSize;
    }

    public double getScreenSize() {
        return screenSize;
    }
}
