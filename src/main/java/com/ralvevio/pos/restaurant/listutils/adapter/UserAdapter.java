/*
 * Shows the user name of each UserDetailList entry in a row inflated from customuserlist.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.UserDetailList;
import com.ralvevio.pos.restaurant.listutils.viewholder.UserViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {
    Context context;
    List<UserDetailList> userDetailLists=new ArrayList<>();
    /**
     * Only the most recently created holder is kept here.
     */
    UserViewHolder userViewHolder;
    public UserAdapter(Context context, List<UserDetailList> userDetailLists) {
        this.context=context;
        this.userDetailLists=userDetailLists;

    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.customuserlist,parent,false);
        userViewHolder=new UserViewHolder(view);
        return userViewHolder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Looks the entry up by the holder's adapter position instead of the position argument.
        // While binding, both point to the same row.
        holder.usertext.setText(userDetailLists.get(holder.getAdapterPosition()).getUsername());
    }

    @Override
    public int getItemCount() {
        return userDetailLists.size();
    }

}
