/*
 * Binds each Tagoptionlist of the given list to one customaddtag row, putting its name and its
 * price, formatted by CustomFormat.getNoWithDecimal, into the holder's two text views. The list is
 * kept by reference, so the caller's later changes show once this adapter is notified.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.listutils.model.Tagoptionlist;
import com.ralvevio.pos.restaurant.listutils.viewholder.AddTagViewHolder;

import java.util.List;

/**
 * Lists the addon options chosen on an order line, name and formatted price, under the line.
 */
public class AddTagAdapter extends RecyclerView.Adapter<AddTagViewHolder> {

    /**
     * The caller's own list, read live by getItemCount and onBindViewHolder.
     */
    private List<Tagoptionlist> tagoptionlists;
    private CustomFormat customFormat;

    public AddTagAdapter(Context context, List<Tagoptionlist> tagoptionlists) {
        this.tagoptionlists = tagoptionlists;
        // Built once from the constructor's context so every bind reuses one formatter.
        customFormat = new CustomFormat(context);
    }

    @NonNull
    @Override
    public AddTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // applies the row root's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customaddtag, parent, false);
        return new AddTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddTagViewHolder holder, int position) {
        Tagoptionlist tagoptionlist = tagoptionlists.get(position);
        holder.tagname.setText(tagoptionlist.getName());
        holder.tagprice.setText(customFormat.getNoWithDecimal(tagoptionlist.getPrice()));
    }

    @Override
    public int getItemCount() {
        return tagoptionlists.size();
    }
}
