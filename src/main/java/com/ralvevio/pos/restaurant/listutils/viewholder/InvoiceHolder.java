/*
 * Holds the number, total and warehouse text views of one invoice row. They are found once in the
 * constructor and read through getters during binding.
 */
package com.ralvevio.pos.restaurant.listutils.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;

public class InvoiceHolder extends RecyclerView.ViewHolder {

    private TextView tv_invoice_no,tv_invoice_total,tv_invoice_warehouse;

    /**
     * The holder is recycled, so an adapter must set every view on each bind, or the previous
     * row's values stay visible.
     */
    public InvoiceHolder(@NonNull View itemView) {
        super(itemView);
        tv_invoice_no = itemView.findViewById(R.id.tv_invoice_no);
        tv_invoice_total = itemView.findViewById(R.id.tv_invoice_total);
        tv_invoice_warehouse = itemView.findViewById(R.id.tv_invoice_warehouse);
    }

    public TextView getTv_invoice_no() {
        return tv_invoice_no;
    }

    public TextView getTv_invoice_total() {
        return tv_invoice_total;
    }

    public TextView getTv_invoice_warehouse() {
        return tv_invoice_warehouse;
    }
}
