/*
 * Binds a list of client orders to RecyclerView rows, each showing an order's id, date and total.
 * The constructor reads the app font size once from the default shared preferences. Every bind
 * applies that size minus 4 to all three text views, so a later preference change only shows up in
 * a newly built adapter. The list is held by reference, and its size is the item count.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.ClientOrders;
import com.ralvevio.pos.restaurant.listutils.viewholder.ClientOrdersViewHolder;

import java.util.List;

public class ClientOrdersAdapter extends RecyclerView.Adapter<ClientOrdersViewHolder> {
    private Context context;
    private List<ClientOrders> clientOrdersList;
    private float fontSize;
    private SharedPreferences sharedPrefs;

    public ClientOrdersAdapter(Context context, List<ClientOrders> clientOrdersList){
        this.context = context;
        this.clientOrdersList = clientOrdersList;
        initSharedPreferences();
    }

    // initialize shared preferences
    private void initSharedPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();
        String app_font_size_key = resources.getString(R.string.app_font_size);
        String default_font_size = resources.getString(R.string.default_font_size);
        fontSize = Float.parseFloat(sharedPrefs.getString(app_font_size_key, default_font_size));
    }

    @NonNull
    @Override
    public ClientOrdersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClientOrdersViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_client_orders, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClientOrdersViewHolder holder, int position) {
        ClientOrders clientOrders = clientOrdersList.get(position);
        holder.getTv_invoice_id().setText(clientOrders.getId());
        // Each field is drawn 4 units below the stored size; for example, a stored "18" gives text
        // size 14.
        holder.getTv_invoice_id().setTextSize(fontSize - 4);
        holder.getTv_invoice_date().setText(clientOrders.getDate());
        holder.getTv_invoice_date().setTextSize(fontSize - 4);
        holder.getTv_invoice_total().setText(clientOrders.getTotal());
        holder.getTv_invoice_total().setTextSize(fontSize - 4);
    }

    @Override
    public int getItemCount() {
        return clientOrdersList.size();
    }
}
