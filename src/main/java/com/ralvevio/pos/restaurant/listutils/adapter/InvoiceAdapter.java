/*
 * Lists invoices in a RecyclerView, each row showing the warehouse, the invoice number prefixed
 * with "#", and the total. The font size is read once from the default shared preferences in the
 * constructor, and every text view is set 4 below it at bind time. Each bind also writes the
 * invoice's toString to the debug log under the tag POR_INVOICEDATA.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceList;
import com.ralvevio.pos.restaurant.listutils.viewholder.InvoiceHolder;

import java.util.List;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceHolder> {

    private Context context;
    private List<InvoiceList> invoices;
    private SharedPreferences preferences;
    private float fontSize;

    public InvoiceAdapter(Context context, List<InvoiceList> invoices){
        this.context = context;
        this.invoices = invoices;
        initSharedPreferences();
    }


    // initialize shared preferences
    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        String app_font_size_key = resources.getString(R.string.app_font_size);
        String default_font_size = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(preferences.getString(app_font_size_key, default_font_size));

    }

    @NonNull
    @Override
    public InvoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InvoiceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_invoice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull InvoiceHolder holder, int position) {
        InvoiceList invoice = invoices.get(position);

        Log.d("POR_INVOICEDATA", invoice.toString());

        holder.getTv_invoice_warehouse().setText(invoice.getWareHouse());
        holder.getTv_invoice_warehouse().setTextSize(fontSize - 4);
        // An invoice with id 42 shows as "#42"; string concatenation turns the id into text
        // whatever its type.
        holder.getTv_invoice_no().setText("#" + invoice.getId());
        holder.getTv_invoice_no().setTextSize(fontSize - 4);
        holder.getTv_invoice_total().setText(invoice.getTotal());
        holder.getTv_invoice_total().setTextSize(fontSize - 4);
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }
}
