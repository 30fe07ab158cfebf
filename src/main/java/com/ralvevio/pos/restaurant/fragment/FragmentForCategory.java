/*
 * Shows a list of product categories in a vertical staggered grid. The caller hands over the list
 * with setObjectList before the view is created, and onCreateView passes it to a new
 * ProductCategoryAdapter. getView is overridden to return the inflated view kept in a field, so
 * categorydata can find the RecyclerView while onCreateView is still running.
 */
package com.ralvevio.pos.restaurant.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.base.BaseFragment;
import com.ralvevio.pos.restaurant.listutils.adapter.ProductCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentForCategory extends BaseFragment {
    View view;
    UserSessionManager userSessionManager;
    SharedPreferences preferences;
    ProductCategoryAdapter productCategoryAdapter;
    int groupid;

    List<Object> objectList = new ArrayList<>();

    public void setObjectList(List<Object> objectList) {
        this.objectList = objectList;
    }

    /**
     * The framework's own getView is not yet set while onCreateView runs, so this returns the
     * field that onCreateView fills before it calls categorydata.
     */
    @Nullable
    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSessionManager = new UserSessionManager(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        // Reads an int extra from the host activity's intent, falling back to 0 when it is absent.
        groupid = intent.getIntExtra("groupname", 0);

        view = inflater.inflate(R.layout.fragment_fragment_for_category, container, false);
        categorydata(objectList);
        return view;
    }

    private void categorydata(List<Object> objects) {
        RecyclerView recyclerView = getView().findViewById(R.id.recyclerforcategory);
        // diagonalInches and isAsTablet are inherited from BaseFragment. Large screens, the model
        // named in selected_model, and tablets get 4 columns; everything else gets 2. The second
        // constructor argument 1 is the vertical orientation.
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model))) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, 1));
        } else if (isAsTablet()) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, 1));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        }
        productCategoryAdapter = new ProductCategoryAdapter(getActivity(), objects,true);
        recyclerView.setAdapter(productCategoryAdapter);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Needs categorydata to have run first, because the adapter is created there. It marks the
     * first category, position 0, as selected.
     */
    public void getSelect() {
        productCategoryAdapter.setSelected(0);
    }
}
