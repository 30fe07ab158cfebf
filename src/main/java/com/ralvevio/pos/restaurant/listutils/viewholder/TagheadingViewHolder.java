/*
 * Caches a tag heading's label, its container and its selection view, and sizes the container at
 * construction from the screen size and diagonal that the caller passes in. Getters return the
 * cached views for binding.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class TagheadingViewHolder extends RecyclerView.ViewHolder {

    private TextView text_view_tag_heading;
    private LinearLayout linear_tag_heading;
    private View view_selected;

    public TagheadingViewHolder(View view, int mScreenSize, double mDiagonalInch) {
        super(view);
        text_view_tag_heading = view.findViewById(R.id.text_view_tag_heading);
        linear_tag_heading = view.findViewById(R.id.linear_tag_heading);
        // The heading stretches to full width only when mScreenSize is below 6 and the diagonal is
        // above 6.5 inches. Otherwise it wraps its content and gets a minimum width.
        if (mScreenSize < 6 && mDiagonalInch > 6.5) {
            linear_tag_heading.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        } else {
            int DENSITY_DEFAULT = DisplayMetrics.DENSITY_DEFAULT;
            // Multiplying density by 160 gives the screen dpi, truncated to an int; for example,
            // density 1.5 gives 240.
            int density = (int) (view.getContext().getResources().getDisplayMetrics().density * 160.0f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // This converts 120 dp to pixels. Multiplying before dividing avoids early integer
            // truncation: at density 2.0, 120 × 320 / 160 = 240 px.
            linear_tag_heading.setMinimumWidth(120 * density / DENSITY_DEFAULT);
            linear_tag_heading.setLayoutParams(params);
        }
        view_selected = view.findViewById(R.id.view_selected);
    }

    public View getView_selected() {
        return view_selected;
    }

    public TextView getText_view_tag_heading() {
        return text_view_tag_heading;
    }

    public LinearLayout getLinear_tag_heading() {
        return linear_tag_heading;
    }
}
