/*
 * Lists tag options as checkable items. Each item is labelled with its name and formatted price
 * and is checked when its isSelect value is 1. The constructor needs a DimensionActivity context,
 * because the activity's diagonalInches and isAsTablet decide how each label is laid out. Text
 * size comes from the preference read once at construction, and prices are formatted by a
 * CustomFormat built from the same context.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.DimensionActivity;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.listutils.model.Tagoptionlist;
import com.ralvevio.pos.restaurant.listutils.viewholder.TagOptionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TagOptionAdapter extends RecyclerView.Adapter<TagOptionViewHolder> {

    TagOptionViewHolder tagOptionViewHolder;

    List<Tagoptionlist> tagoptionlists = new ArrayList<Tagoptionlist>();
    Context context;

    private DimensionActivity appCompatActivity;
    private CustomFormat customFormat;

    private SharedPreferences sharedPrefs;
    private float fontSize;

    public TagOptionAdapter(Context context, List<Tagoptionlist> list) {
        this.context = context;
        // This runs before the list and activity are stored, because it needs only the context
        // assigned on the line above.
        initSharedPreferences();
        this.tagoptionlists  = list;
        // This throws ClassCastException unless the context is a DimensionActivity, whose fields
        // are read on every bind.
        appCompatActivity = (DimensionActivity) context;
        customFormat = new CustomFormat(context);
    }

    private void initSharedPreferences()
    {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();

        String defaultStringValue = resources.getString(R.string.default_font_size);
        String prefKey = resources.getString(R.string.app_font_size);

        // A non-numeric stored size makes parseFloat throw here and the adapter is never built.
        fontSize = Float.parseFloat(sharedPrefs.getString(prefKey, defaultStringValue));
    }

    @Override
    public TagOptionViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.customtagoption, parent, false);
            tagOptionViewHolder = new TagOptionViewHolder(view);
        return tagOptionViewHolder;
    }

    @Override
    public void onBindViewHolder(TagOptionViewHolder tagOptionViewHolder, int position) {
        // The entry is read at the holder's adapter position rather than the position argument,
        // and the list is kept by reference from the constructor.
        Tagoptionlist tagoptionlist = tagoptionlists.get(tagOptionViewHolder.getAdapterPosition());
        // The option text uses the full preference size, so a stored "18" stays 18.
        tagOptionViewHolder.chtag.setTextSize(fontSize);
        StringBuilder sb = new StringBuilder();
        sb.append(tagoptionlist.getName());
        // Larger layouts put the price on its own line. If diagonalInches is 6.5 or more, the
        // model matches selected_model, or tablet mode is on, the label reads "Name" newline
        // price; otherwise it reads "Name - price".
        if (appCompatActivity.diagonalInches >= 6.5
                || Build.MODEL.equalsIgnoreCase(context
                .getString(R.string.selected_model)) || appCompatActivity.isAsTablet())
            sb.append("\n");
        else
            sb.append(" - ");
        sb.append(customFormat.getNoWithDecimal(tagoptionlist.getPrice()));
        tagOptionViewHolder.chtag.setText(sb.toString());

        // Any isSelect value other than 1 unchecks the item, so a recycled holder never keeps an
        // earlier row's check.
        if(tagoptionlist.getIsSelect() == 1)
            tagOptionViewHolder.chtag.setChecked(true);
        else
            tagOptionViewHolder.chtag.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return tagoptionlists.size();
    }

}
