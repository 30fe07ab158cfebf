/*
 * Caches the invoice id, date and total text views of one client-order row. The views are looked
 * up once when the holder is created and are exposed through getters for an adapter to fill.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class ClientOrdersViewHolder extends RecyclerView.ViewHolder {

    private TextView tv_invoice_id, tv_invoice_date, tv_invoice_total;

    /**
     * Each lookup returns null if the inflated layout lacks that id, and the matching getter then
     * returns null.
     */
    public ClientOrdersViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_invoice_id = itemView.findViewById(R.id.tv_invoice_id);
        tv_invoice_date = itemView.findViewById(R.id.tv_invoice_date);
        tv_invoice_total = itemView.findViewById(R.id.tv_invoice_total);
    }

    public TextView getTv_invoice_id() {
        return tv_invoice_id;
    }

    public TextView getTv_invoice_date() {
        return tv_invoice_date;
    }

    public TextView getTv_invoice_total() {
        return tv_invoice_total;
    }
}
