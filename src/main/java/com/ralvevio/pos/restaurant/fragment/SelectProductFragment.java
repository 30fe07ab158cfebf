/*
 * Shows the products for the current filter in a RecyclerView. The caller supplies the list, a tab
 * index and a filter name with setData before the view is built, and can call filterdata again
 * later with new data. The host activity must implement AddFilterTitle, because onCreate casts it,
 * so other hosts fail with ClassCastException. filterdata reports the filter name back to the
 * activity, picks a flow layout or a grid from user preferences, and attaches a new
 * ProductListAdapter.
 */
package com.ralvevio.pos.restaurant.fragment;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.base.BaseFragment;
import com.ralvevio.pos.restaurant.listutils.adapter.ProductListAdapter;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SelectProductFragment extends BaseFragment {
    View view;
    UserSessionManager userSessionManager;
    SharedPreferences preferences;
    ProductListAdapter productListAdapter;
    AddFilterTitle addFilterTitle;
     String name;
    int i;
    List<Object> mixlist = new ArrayList<>();

    /**
     * Only stores the values. They are used when onCreateView calls filterdata with them.
     */
    public void setData(List<Object> mixdata, int i,String name) {
        mixlist.clear();
        mixlist = mixdata;
        this.i = i;
        this.name = name ;

    }

    /**
     * Returns the view held in the field, so filterdata can look up the RecyclerView during
     * onCreateView, before the framework records the view.
     */
    @Nullable
    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userSessionManager = new UserSessionManager(getActivity());
        addFilterTitle = (AddFilterTitle) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_product, container, false);
        filterdata(mixlist,name);
        Log.d("CHECK", "STEP1");
        return getView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    RecyclerView recyclerView;
     public void filterdata(List<Object> filterData, String filtername){
        // The activity is told the filter name together with the index i from setData. A null name
        // skips this step.
        if(filtername!=null){
            Log.d("POS_FILTER",filtername);
            Log.d("POS_FILTER",filterData.toString());
            addFilterTitle.FilterText(filtername,i);
        }

        recyclerView = getView().findViewById(R.id.recyclerproductlistitem);
        // With images hidden, items flow like tags instead of sitting in fixed columns, and 8 px
        // of bottom padding is added.
        if (preferences.getBoolean(getResources().getString(R.string.pref_key_hide_image), false)) {
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            flowLayoutManager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(flowLayoutManager);
            recyclerView.setPadding(0, 0, 0, 8);

        } else {
            int columns;
            // Large or tablet screens get one extra column only while the hide-price preference is
            // on; it defaults to true. For example, product display on with a tablet gives 5
            // columns; with product display off it gives 4, and small screens get 4 or 3.
            if (userSessionManager.isProductDisplay()) {
                if (preferences.getBoolean(getString(R.string.pref_key_hide_price), true) && (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)))) {
                    columns = 5;
                } else if (isAsTablet() && preferences.getBoolean(getString(R.string.pref_key_hide_price), true)) {
                    columns = 5;
                } else {
                    columns = 4;
                }
            } else {
                if (preferences.getBoolean(getString(R.string.pref_key_hide_price), true) && (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)))) {
                    columns = 4;
                } else if (isAsTablet() && preferences.getBoolean(getString(R.string.pref_key_hide_price), true)) {
                    columns = 4;
                } else {
                    columns = 3;
                }
            }
            boolean categoryToposition = preferences.getBoolean(getString(R.string.pref_key_display_category), false);
            // The category column takes one column away from the product grid
            if (categoryToposition) {
                columns = columns - 1;
            }
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        }

        // A null list leaves whatever adapter is already attached, so only the layout manager
        // changes.
        if(filterData != null){
            productListAdapter = new ProductListAdapter(getActivity(), filterData);
            recyclerView.setAdapter(productListAdapter);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }




    /**
     * Uses integer division by 180 px. For example, a 900 px wide view gives 5 and a 359 px view
     * gives 1; before layout, a width of 0 gives 0.
     */
    public int calculateNoOfColumns(View view) {
        int scalingFactor = 180;
        int columnCount = view.getWidth() / scalingFactor;
        return columnCount;
    }

    /**
     * Must be implemented by the host activity, because onCreate casts the activity to this type.
     */
    public interface  AddFilterTitle{
        void FilterText(String name,int TempId);
    }
}
