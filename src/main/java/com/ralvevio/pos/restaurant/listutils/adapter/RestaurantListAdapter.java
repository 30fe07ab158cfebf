/*
 * Fills a spinner with restaurant names, taking each label from getName of the entry at that
 * position. The collapsed spinner and its open drop-down use two different layouts. Each call
 * inflates a new view rather than recycling convertView. The constructor parses the font-size
 * preference the same way as the other adapters in this package.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.ResturantNameList;

import java.util.ArrayList;
import java.util.List;

public class RestaurantListAdapter extends ArrayAdapter {

	Context context;
	/**
	 * The constructor replaces this with the caller's list, so the initial ArrayList is discarded.
	 * The same list is handed to ArrayAdapter, which counts its rows.
	 */
	List<ResturantNameList> resturantNameLists = new ArrayList<ResturantNameList>();

	private SharedPreferences sharedPrefs;
	private float fontSize;

	private void initSharedPreferences()
	{
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Resources resources = context.getResources();

		String defaultStringValue = resources.getString(R.string.default_font_size);
		String prefKey = resources.getString(R.string.app_font_size);

		// The preference string must parse as a float, or construction throws
		// NumberFormatException.
		fontSize = Float.parseFloat(sharedPrefs.getString(prefKey, defaultStringValue));
	}


	public RestaurantListAdapter(Context context, int layoutResourceId, int textViewResourceId, List<ResturantNameList> resources) {
		// The layout and text view ids go to ArrayAdapter, but both view overrides below inflate
		// their own layouts instead.
		super(context, layoutResourceId, textViewResourceId, resources);
		this.context = context;
		this.resturantNameLists = resources;

		initSharedPreferences();
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		return getCustomView(position, cnvtView, prnt);
	}

	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) {
		return getCustomDropDownView(pos, cnvtView, prnt);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View mySpinner = inflater.inflate(R.layout.customspinnerclass, parent,
				false);

		TextView main_text = (TextView) mySpinner
				.findViewById(R.id.txtnamespinner);
		// position indexes the same list that ArrayAdapter counts, so it stays within range for
		// the rows the spinner asks for.
		main_text.setText(resturantNameLists.get(position).getName());

		return mySpinner;
	}

	public View getCustomDropDownView(int position, View convertView,
			ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.spinner_item, parent,
				false);

		TextView names = (TextView) layout.findViewById(R.id.txtderopdown);
		// The label text comes from the same getName as the open list, so both views always show
		// the same name for a position.
		names.setText(resturantNameLists.get(position).getName());

		return layout;
	}

}
