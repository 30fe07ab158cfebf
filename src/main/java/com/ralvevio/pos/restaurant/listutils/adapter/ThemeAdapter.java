/*
 * Binds ThemeList entries to rows inflated from the themelist layout, each showing a title and two
 * images.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.ThemeList;
import com.ralvevio.pos.restaurant.listutils.viewholder.ThemeHolder;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeHolder> {
    List<ThemeList> themeLists;
    public ThemeAdapter(List<ThemeList> themeLists) {
        this.themeLists=themeLists;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.themelist,parent,false);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        ThemeList themeList=themeLists.get(position);
        holder.name.setText(themeList.getTitle());
        // getColorInt and getColorInt1 are passed to setImageResource, so they must be drawable
        // resource ids rather than raw color values.
        holder.circleImageView.setImageResource(themeList.getColorInt());
        holder.circleImageView1.setImageResource(themeList.getColorInt1());
    }

    @Override
    public int getItemCount() {
        return themeLists.size();
    }




}
