/*
 * Caches the note text and its surrounding linear layout for one selected add-on row, so an
 * adapter can fill in the text and adjust the container.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class SelectedAddonViewHolder extends RecyclerView.ViewHolder {

    private TextView text_view_note;
    private LinearLayout linear_selected_note;

    public SelectedAddonViewHolder(@NonNull View itemView) {
        super(itemView);
        // Both views are looked up in this row's own view tree, not in the whole activity.
        text_view_note = itemView.findViewById(R.id.text_view_note);
        linear_selected_note = itemView.findViewById(R.id.linear_selected_note);
    }

    public TextView getText_view_note() {
        return text_view_note;
    }

    public LinearLayout getLinear_selected_note() {
        return linear_selected_note;
    }
}
