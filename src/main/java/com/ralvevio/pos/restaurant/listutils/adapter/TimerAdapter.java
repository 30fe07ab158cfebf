/*
 * Lists TimerList times in rows where the check box appears, checked, only for entries whose flag
 * is set.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.TimerList;
import com.ralvevio.pos.restaurant.listutils.viewholder.TimeViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TimerAdapter  extends RecyclerView.Adapter<TimeViewHolder> {
    Context context;
    List<TimerList> timerLists=new ArrayList<>();

    /**
     * Last holder created; each onCreateViewHolder call replaces it.
     */
    TimeViewHolder timeViewHolder;
    public TimerAdapter(Context context, List<TimerList> timerLists) {
        this.context=context;
        this.timerLists=timerLists;
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.spinnerlayout3,parent,false);
        timeViewHolder=new TimeViewHolder(view);
        return timeViewHolder;
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, int position) {

        holder.textView.setText(timerLists.get(position).getTime());
        // Reset first because holders are recycled. Without this, a row reused from a flagged
        // entry would keep a visible checked box for an unflagged one.
        holder.appCompatCheckBox.setChecked(false);
        holder.appCompatCheckBox.setVisibility(View.GONE);
        if (timerLists.get(position).getFlag()) {
            holder.appCompatCheckBox.setChecked(true);
            holder.appCompatCheckBox.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return timerLists.size();
    }

}
