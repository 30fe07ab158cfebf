/*
 * Shows predefined notes as a list of check buttons, one per note. A note is checked when its name
 * matches, ignoring case, the name of any of the given selected addons. The checked state is
 * worked out once in the constructor and stored in the note objects; onBindViewHolder only copies
 * it to the views. Text size comes from the font size stored in default shared preferences.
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
import com.ralvevio.pos.restaurant.listutils.model.SelectedAddon;
import com.ralvevio.pos.restaurant.listutils.model.TagNotes;
import com.ralvevio.pos.restaurant.listutils.viewholder.predefineviewholder;

import java.util.ArrayList;
import java.util.List;

public class PredefineAdapter extends RecyclerView.Adapter<predefineviewholder> {
    List<String> stringList;
    String instruction;
    predefineviewholder tagOptionViewHolder;
    List<TagNotes> predefineTagLists = new ArrayList<>();
    Context context;

    private SharedPreferences sharedPrefs;
    private float fontSize;

    /**
     * Every note is reset to unchecked first, so a flag left from an earlier use does not carry
     * over. The caller's list is changed in place and then kept. Example: with notes "No salt" and
     * "Extra cheese" and one addon "no SALT", only the first note is checked.
     */
    public PredefineAdapter(Context context, List<TagNotes> predelist, List<SelectedAddon> selectedAddons) {
        this.context = context;
        initSharedPreferences();
        for (int i = 0; i < predelist.size(); i++) {
            TagNotes note = predelist.get(i);
            note.setSelectedNote(false);
            for (SelectedAddon addon : selectedAddons) {
                if (addon.getName().equalsIgnoreCase(note.getName())) {
                    predelist.get(i).setSelectedNote(true);
                }
            }
        }
        this.predefineTagLists = predelist;
    }

    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        Resources resources = context.getResources();

        String key = resources.getString(R.string.app_font_size);
        String def = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(sharedPrefs.getString(key, def));
    }

    /**
     * Returns the holder made by the latest onCreateViewHolder call, or null if none has been made
     * yet.
     */
    public predefineviewholder getTagOptionViewHolder() {
        return tagOptionViewHolder;
    }

    @NonNull
    @Override
    public predefineviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customforpredefine, parent, false);
        tagOptionViewHolder = new predefineviewholder(view);

        return getTagOptionViewHolder();
    }

    @Override
    public void onBindViewHolder(@NonNull predefineviewholder holder, int position) {

        holder.chbtn.setTextSize(fontSize);

        // Sets both the checked state and the text on every bind, because recycled buttons keep
        // the state of their previous row.
        holder.chbtn.setChecked(predefineTagLists.get(position).isSelectedNote());

        holder.chbtn.setText(predefineTagLists.get(position).getName());


    }

    @Override
    public int getItemCount() {
        return predefineTagLists.size();
    }


}
