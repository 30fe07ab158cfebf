/*
 * Draws the table floor for the RestaurantList screen, one tile per TableInfoList entry. Each tile
 * shows the table's filled or empty state, running amount, waiting count, service icons and a
 * blinking dine-in alert. The constructor needs a context that is a RestaurantList, because taps
 * on a tile or its home-delivery icon call its NextPageData with the row position. Because holders
 * are recycled, onBindViewHolder first resets the background, text colour and optional labels,
 * then reapplies each one from the entry's fields. The shiftTable flag, set from outside, blocks
 * those taps while it is true.
 */
package com.ralvevio.pos.restaurant.listutils.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.RestaurantList;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.listutils.model.TableInfoList;
import com.ralvevio.pos.restaurant.listutils.viewholder.TableInfoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TableInfoAdapter extends RecyclerView.Adapter<TableInfoViewHolder>{
	
	Context context;
	private UserSessionManager userSessionManager;
	private CustomFormat customFormat;
	List<TableInfoList> tableInfoLists = new ArrayList<TableInfoList>();
	/**
	 * This is the hosting activity, obtained by casting the context, so building the adapter from
	 * any other context throws ClassCastException.
	 */
	private RestaurantList restaurantList;

	private SharedPreferences preferences;
	private float fontSize;

	/**
	 * A single animation is created once in the constructor and started on every dine-in label
	 * that needs it, so all blinking labels share one animation object.
	 */
	private Animation animationBlink;
	/**
	 * While true, both tile click listeners ignore taps; it is toggled through setShiftTable.
	 */
	private boolean shiftTable = false;

	public void setAnimationBlink()
	{
		// Alpha runs from 0 to 1 over 250 ms and then reverses without end, so a full fade in and
		// out takes 500 ms, about twice a second.
		animationBlink = new AlphaAnimation(0.0f, 1.0f);

		animationBlink.setRepeatMode(Animation.REVERSE);
		animationBlink.setRepeatCount(Animation.INFINITE);
		animationBlink.setInterpolator(new AccelerateDecelerateInterpolator());
		animationBlink.setDuration(250);
	}

	public Animation getAnimationBlink()
	{
		return animationBlink;
	}
	
	private void initSharedPreferences()
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Resources resources = context.getResources();

		String defaultStringValue = resources.getString(R.string.default_font_size);
		String prefKey = resources.getString(R.string.app_font_size);

		// A non-numeric stored size makes parseFloat throw here, before the animation is set up.
		fontSize = Float.parseFloat(preferences.getString(prefKey, defaultStringValue));
	}
	
	public TableInfoAdapter(Context context, List<TableInfoList> tableInfoLists)
	{
		this.tableInfoLists.clear();
		this.context = context;
		// The caller's list is kept by reference. setTableInfoLists swaps it and notifies, while
		// refreshadapter only notifies after the caller has edited it in place.
		this.tableInfoLists = tableInfoLists;
		customFormat = new CustomFormat(context);
		userSessionManager = new UserSessionManager(context);
		restaurantList = (RestaurantList) context;
		initSharedPreferences();
		setAnimationBlink();
	}

	@Override
	public TableInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final View view = inflater.inflate(R.layout.customtablelayout, parent, false);
		return new TableInfoViewHolder(view);
	}

	@Override
	public void onBindViewHolder(TableInfoViewHolder tableInfoViewHolder, final int position) {

		// setBackground exists only from API 16. Resetting here clears the partner background and
		// white text that a recycled holder may still carry from another row.
		if(Build.VERSION.SDK_INT >= 16)
		{
			tableInfoViewHolder.tablename.setBackground(null);
			tableInfoViewHolder.tablename.setTextColor(Color.BLACK);
		}

		// The dine-in label starts hidden and is shown again at the end only when the entry's
		// dine-in value is "1".
		tableInfoViewHolder.textViewDineInOrder.setVisibility(View.GONE);
		tableInfoViewHolder.textViewDineInOrder.setTextSize(fontSize - 4);
        tableInfoViewHolder.tablename.setTextSize(fontSize - 4);
		// Sizes are relative to the preference: with "18" stored, amount and item total get 18;
		// table name, dine-in and order timing get 14; time, display name and message get 10.
		tableInfoViewHolder.amount.setTextSize(fontSize);
		tableInfoViewHolder.timetotal.setTextSize(fontSize - 8);
		tableInfoViewHolder.itemtotal.setTextSize(fontSize);
		tableInfoViewHolder.tv_display_name.setTextSize(fontSize - 8);
		tableInfoViewHolder.msg.setTextSize(fontSize - 8);
		TableInfoList tableInfoList = tableInfoLists.get(tableInfoViewHolder.getAdapterPosition());
		tableInfoViewHolder.textViewOrderTiming.setTextSize(fontSize - 4);
		tableInfoViewHolder.tablename.setText(tableInfoList.getName());
		tableInfoViewHolder.textViewOrderTiming.setVisibility(View.GONE);
		// Order timing is hidden first and shown only for a non-empty value, so null and "" both
		// leave it hidden.
		if (!TextUtils.isEmpty(tableInfoList.getOrderTiming())) {
			tableInfoViewHolder.textViewOrderTiming.setVisibility(View.VISIBLE);
			tableInfoViewHolder.textViewOrderTiming.setText(tableInfoList.getOrderTiming());
		}

		// Any value other than "0" replaces the table name with the lbl_zomato label followed by
		// that value. On API 16 and up it also gets a white-on-drawable style. getZomato must not
		// return null, or equals throws.
		if(!tableInfoList.getZomato().equals("0")) {
				tableInfoViewHolder.tablename.setText(context.getString(R.string.lbl_zomato) + tableInfoList.getZomato());
				if(Build.VERSION.SDK_INT >= 16)
				{
					tableInfoViewHolder.tablename.setBackground(context.getResources().getDrawable(R.drawable.file_zomato_back));
					tableInfoViewHolder.tablename.setTextColor(Color.WHITE);
				}
		}

		// Flag 1 shows the filled tile with time, amount and waiting count. Flag 0 shows the empty
		// tile with the amount area INVISIBLE, so it keeps its space. Any other flag leaves these
		// views as the recycled holder had them.
		if (tableInfoList.getFlag() == 1) {
			tableInfoViewHolder.timetotal.setText(tableInfoList.getTime());
			StringBuilder totalString = new StringBuilder();
			if(!TextUtils.isEmpty(userSessionManager.getPrefix()))
				totalString.append(Html.fromHtml(userSessionManager.getPrefix()));
			// The amount reads as the HTML-decoded prefix, then the formatted number, then the
			// space string and suffix. Each affix is added only when non-empty, so prefix "$" with
			// no suffix gives "$" plus the formatted amount.
			totalString.append(customFormat.getNoWithDecimal(tableInfoList.getAmount()));
			if(!TextUtils.isEmpty(userSessionManager.getSuffix()))
				totalString.append(context.getString(R.string.space) + userSessionManager.getSuffix());

			tableInfoViewHolder.amount.setText(totalString.toString());
			tableInfoViewHolder.itemtotal.setText(String.valueOf(tableInfoList.getWaiting()));
			tableInfoViewHolder.relativeLayout.setBackgroundResource(R.drawable.filltable);
			tableInfoViewHolder.linearLayoutgoramount.setVisibility(View.VISIBLE);

			// The status row is shown only when at least one item is waiting.
			if (tableInfoList.getWaiting() != 0) {
				tableInfoViewHolder.linearLayoutforstatus.setVisibility(View.VISIBLE);
			} else {
				tableInfoViewHolder.linearLayoutforstatus.setVisibility(View.GONE);
			}
		}

		else if (tableInfoList.getFlag() == 0) {
			tableInfoViewHolder.linearLayoutgoramount.setVisibility(View.INVISIBLE);
			tableInfoViewHolder.linearLayoutforstatus.setVisibility(View.GONE);
			tableInfoViewHolder.relativeLayout.setBackgroundResource(R.drawable.emptytable);
		}
		// This check comes after the flag branch, so the new_table background overrides both the
		// filled and the empty background.
		if (tableInfoList.getNewOrder().equals("1")) {
			tableInfoViewHolder.relativeLayout.setBackgroundResource(R.drawable.new_table);
		}

		// The takeaway, home-delivery and print icons each react only to 0 or 1; any other value
		// keeps the previous visibility.
		if (tableInfoList.getTakeaway()==1) {
			tableInfoViewHolder.img_takeaways.setVisibility(View.VISIBLE);
		}
		else if (tableInfoList.getTakeaway()==0) {
			tableInfoViewHolder.img_takeaways.setVisibility(View.GONE);
		}
		if (tableInfoList.getHomeDelivery()==1) {
			tableInfoViewHolder.img_homedelivery.setVisibility(View.VISIBLE);
		}
		else if (tableInfoList.getHomeDelivery()==0) {
			tableInfoViewHolder.img_homedelivery.setVisibility(View.GONE);
		}



		if (tableInfoList.getPrint()==1) {
			tableInfoViewHolder.imgprint.setImageResource(R.drawable.printicon);
			tableInfoViewHolder.imgprint.setVisibility(View.VISIBLE);
		}
		else if (tableInfoList.getPrint()==0) {
			tableInfoViewHolder.imgprint.setImageResource(0);
			tableInfoViewHolder.imgprint.setVisibility(View.GONE);
		}


		// Only null hides the display name; an empty string still shows an empty label, unlike the
		// isEmpty check used for order timing.
		if (tableInfoList.getDisplayName() != null) {


			tableInfoViewHolder.tv_display_name.setText(tableInfoList.getDisplayName());
			tableInfoViewHolder.tv_display_name.setVisibility(View.VISIBLE);
		} else {
			tableInfoViewHolder.tv_display_name.setVisibility(View.GONE);
		}

		// The listener captures the position argument from bind time. The home-delivery icon
		// passes true as NextPageData's second argument, and the tile below passes false.
		tableInfoViewHolder.img_homedelivery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isShiftTable())
					restaurantList.NextPageData(position, true);
			}
		}
		);
		tableInfoViewHolder.viewClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isShiftTable())
					restaurantList.NextPageData(position, false);
			}
		}
		);

		/**
		 * Set Dine in Order text and Blinking
		 */
		if(tableInfoList.getDineInOrder().equalsIgnoreCase("1"))
		{
			tableInfoViewHolder.textViewDineInOrder.setVisibility(View.VISIBLE);
			tableInfoViewHolder.textViewDineInOrder.startAnimation(getAnimationBlink());
		}
	}

	/**
	 * Replaces the list and redraws every tile, so getItemCount follows the new list's size.
	 */
	public void setTableInfoLists(List<TableInfoList> tableInfoLists){
		this.tableInfoLists = tableInfoLists;

		notifyDataSetChanged();
	}
	
	public void refreshadapter(){
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return tableInfoLists.size();	
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside the current list.
	 */
	public TableInfoList getSelectedItem(int position)
	{
		return tableInfoLists.get(position);
	}

	public boolean isShiftTable() {
		return shiftTable;
	}

	public void setShiftTable(boolean shiftTable) {
		this.shiftTable = shiftTable;
	}
}
