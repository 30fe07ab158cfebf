/*
 * Renders each PrinterUtility as up to two text lines and hides any line that ends up empty. The
 * first line is the application name with an optional version tag. The second joins the device
 * name and platform, then puts the IP on its own line.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.PrinterUtility;
import com.ralvevio.pos.restaurant.listutils.viewholder.UtilityViewHolder;

import java.util.List;

public class UtilityAdapter extends RecyclerView.Adapter<UtilityViewHolder> {

    private Context context;
    /**
     * Read on every bind and by getItemCount, so it must not be null.
     */
    private List<PrinterUtility> printerUtilityList;

    public UtilityAdapter(Context context,List<PrinterUtility> printerUtilityList){
        this.context = context;
        this.printerUtilityList = printerUtilityList;
    }


    @NonNull
    @Override
    public UtilityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_utility_item,parent,false);
        return new UtilityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UtilityViewHolder holder, int position) {
        PrinterUtility printerUtility = printerUtilityList.get(position);
        // Example: application "Print" and version "X" give "Print ( VX ) ". A version alone gives
        // " ( VX ) ".
        StringBuilder details1 = new StringBuilder();

        if (!TextUtils.isEmpty(printerUtility.getApplication())){
            details1.append(printerUtility.getApplication());
        }

        if (!TextUtils.isEmpty(printerUtility.getVersion())){
            details1.append(" ( V");
            details1.append(printerUtility.getVersion());
            details1.append(" ) ");
        }
        // GONE is used instead of blank text so an empty line takes no space. Visibility is set
        // both ways on each bind because a recycled holder keeps its previous state.
        if (!TextUtils.isEmpty(details1.toString())){
            holder.getTv_utility_details1().setText(details1.toString());
            holder.getTv_utility_details1().setVisibility(View.VISIBLE);
        }else {
            holder.getTv_utility_details1().setVisibility(View.GONE);
        }
        StringBuilder details2 = new StringBuilder();

        if (!TextUtils.isEmpty(printerUtility.getDevicename())){
            details2.append(printerUtility.getDevicename());
        }
        if (!TextUtils.isEmpty(printerUtility.getPlatform())){
            details2.append(" ( ");
            details2.append(printerUtility.getPlatform());
            details2.append(" )");
        }
        // The line break is added only when name or platform text exists. An IP with nothing
        // before it therefore starts the text, with no blank first line.
        if (!TextUtils.isEmpty(details2.toString())){
            details2.append("\n");
        }
        if (!TextUtils.isEmpty(printerUtility.getIp())){
            details2.append(printerUtility.getIp());
        }

        // Logs the assembled second line under the tag DATA on every bind.
        Log.d("DATA",details2.toString());

        if (!TextUtils.isEmpty(details2.toString())){
            holder.getTv_utility_details2().setText(details2.toString());
            holder.getTv_utility_details2().setVisibility(View.VISIBLE);
        }else {
            holder.getTv_utility_details2().setVisibility(View.GONE);
        }



    }

    @Override
    public int getItemCount() {
        return printerUtilityList.size();
    }
}
