package com.ralvevio.pos.restaurant.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.database.table.TableItemCount;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.adapter.RestaurantListAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.TableInfoAdapter;
import com.ralvevio.pos.restaurant.listutils.model.ResturantNameList;
import com.ralvevio.pos.restaurant.listutils.model.SortByName;
import com.ralvevio.pos.restaurant.listutils.model.TableInfoList;
import com.ralvevio.pos.restaurant.setting.SettingPage;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table screen after login. Shows the tables of the chosen restaurant from restaurant.txt (the
 * "getrestaurant" reply: index 0 tables by id, index 1 restaurants by id). The copy LoginPage saved
 * is used once; every later resume asks the server again.
 */
public class RestaurantList extends BaseActivity {

    RecyclerView recyclerView;
    Spinner spinnerRestaurant;
    UserSessionManager userSessionManager;
    TableInfoAdapter tableInfoAdapter;
    List<TableInfoList> allTables = new ArrayList<>();
    List<ResturantNameList> resturantNameLists = new ArrayList<>();
    int selectedRid, selectedGroup;
    boolean isStockOrder = false;
    Handler refreshHandler = new Handler();

    // While the screen shows, the tables are asked for again every pref_key_timer seconds.
    Runnable refreshTables = new Runnable() {
        @Override
        public void run() {
            fetchRestaurant();
            refreshHandler.postDelayed(this, refreshMillis());
        }
    };

    private long refreshMillis() {
        return Integer.parseInt(preferences.getString(getString(R.string.pref_key_timer), "60")) * 1000L;
    }

    private String ERROR_NOT_ASSIGNED;

    private boolean isLargeLayout() {
        return diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_list);

        userSessionManager = new UserSessionManager(this);
        ERROR_NOT_ASSIGNED = getString(R.string.err_restaurant_not_assigned);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.ui_tables);
            // Restarts from the order and payment screens carry no extras.
            String username = getIntent().getStringExtra("username");
            actionBar.setSubtitle(username != null ? username : userSessionManager.getUserName());
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclertable);
        recyclerView.setLayoutManager(new GridLayoutManager(this, isLargeLayout() ? 6 : 3));
        tableInfoAdapter = new TableInfoAdapter(this, new ArrayList<TableInfoList>());
        recyclerView.setAdapter(tableInfoAdapter);

        spinnerRestaurant = (Spinner) findViewById(R.id.spinnerrestaurant);
        spinnerRestaurant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectRestaurant(resturantNameLists.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fresh right after login; any other time (back from an order, restart after payment)
        // the tables are asked for again.
        if (userSessionManager.getResLoadFirstTime()) {
            userSessionManager.setResLoadFirstTime(false);
            setData(readRestaurantFile());
        } else {
            fetchRestaurant();
        }
        refreshHandler.postDelayed(refreshTables, refreshMillis());
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshHandler.removeCallbacks(refreshTables);
    }

    private String readRestaurantFile() {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openFileInput("restaurant.txt")));
            String lineOfText;
            while ((lineOfText = bufferedReader.readLine()) != null) {
                builder.append(lineOfText);
                builder.append('\n');
            }
            bufferedReader.close();
        } catch (IOException ie) {
            Log.d("POS_Error", String.valueOf(ie.getMessage()));
        }
        return builder.toString();
    }

    private void setData(String response) {
        try {
            JSONArray jArray = new JSONArray(response.trim());
            JSONObject tables = jArray.getJSONObject(0);
            JSONObject restaurants = jArray.getJSONObject(1);

            List<TableInfoList> tableList = new ArrayList<>();
            Iterator<String> iterator = tables.keys();
            while (iterator.hasNext()) {
                JSONObject t = tables.getJSONObject(iterator.next());
                TableInfoList table = new TableInfoList(t.getInt("id"), t.getInt("rid"), t.getString("name"), t.getString("status"),
                        t.getString("starttime"), t.getDouble("amount"), t.getInt("waiting"), t.getInt("pax"),
                        t.getInt("servicetaxgroup"), t.getString("time"), t.getInt("print"), t.getInt("flag"));
                table.setItemCount(t.getInt("itemCount"));
                table.setZomato(t.getString("zomato"));
                table.setTakeaway(t.getInt("takeaway"));
                table.setHomeDelivery(t.getInt("homeDelivery"));
                table.setNewOrder(t.getString("newOrder"));
                table.setOrderTiming(t.getString("orderTiming"));
                table.setDineInOrder(t.getString("dineInOrder"));
                if (t.has("displayName")) {
                    table.setDisplayName(t.getString("displayName"));
                }
                tableList.add(table);
            }
            Collections.sort(tableList, new SortByName());

            List<ResturantNameList> restaurantList = new ArrayList<>();
            iterator = restaurants.keys();
            while (iterator.hasNext()) {
                JSONObject r = restaurants.getJSONObject(iterator.next());
                restaurantList.add(new ResturantNameList(r.getInt("id"), r.getString("name"), r.getInt("tables"), r.getInt("productgroup"),
                        r.getInt("kotatpos"), r.getInt("printer"), r.getInt("orderDay"), r.getString("pickup")));
            }
            Collections.sort(restaurantList);

            // The provider's copy of the item counts mirrors the tables just read.
            getContentResolver().delete(TableItemCount.URI, null, null);
            for (TableInfoList table : tableList) {
                getContentResolver().insert(TableItemCount.URI, TableItemCount.insertItem(table.getId(), table.getName(), table.getItemCount()));
            }

            allTables = tableList;
            resturantNameLists = restaurantList;
            showRestaurants();
        } catch (JSONException e) {
            e.printStackTrace();
            toastmessage(ERROR_NOT_ASSIGNED);
        }
    }

    /**
     * The chooser shows only when the shop has several restaurants; the last choice is kept
     * across refreshes.
     */
    private void showRestaurants() {
        spinnerRestaurant.setAdapter(new RestaurantListAdapter(this, R.layout.customspinnerclass, R.id.txtnamespinner, resturantNameLists));
        spinnerRestaurant.setVisibility(resturantNameLists.size() > 1 ? View.VISIBLE : View.GONE);
        if (resturantNameLists.isEmpty()) {
            tableInfoAdapter.setTableInfoLists(new ArrayList<TableInfoList>());
            return;
        }
        int position = 0;
        for (int i = 0; i < resturantNameLists.size(); i++) {
            if (resturantNameLists.get(i).getId() == selectedRid) {
                position = i;
            }
        }
        spinnerRestaurant.setSelection(position);
        selectRestaurant(resturantNameLists.get(position));
    }

    private void selectRestaurant(ResturantNameList restaurant) {
        selectedRid = restaurant.getId();
        selectedGroup = restaurant.getProductgroup();
        userSessionManager.setPickUp(restaurant.getPickup());
        userSessionManager.setHotelName(restaurant.getName());
        List<TableInfoList> tableInfoLists = new ArrayList<>();
        for (TableInfoList table : allTables) {
            if (table.getRid() == selectedRid) {
                tableInfoLists.add(table);
            }
        }
        tableInfoAdapter.setTableInfoLists(tableInfoLists);
    }

    private void fetchRestaurant() {
        showLoader();
        RequestQueue queue = getRequestQueue();
        String URL = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getrestaurant");
        params.put("token", userSessionManager.gettoken());
        params.put("adminid", userSessionManager.getUserId());
        Log.d("POS_getrestaurant_param", URL + MyContext.getLinkParam(Invoice.paramsForLog(params)));

        StringRequest req = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoader();
                if (response.trim().equals("")) {
                    return;
                }
                Log.d("POS_getrestaurant", response);
                // A refused call answers {"status":"error","msg":...} instead of the array.
                if (response.trim().startsWith("{")) {
                    try {
                        toastmessage(new JSONObject(response).getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    FileOutputStream fos = openFileOutput("restaurant.txt", Context.MODE_PRIVATE);
                    fos.write(response.getBytes());
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoader();
                String message;
                if (error instanceof TimeoutError) {
                    message = ERROR_TIME_OUT;
                } else if (error instanceof NoConnectionError) {
                    message = ERROR_NO_CONNECTION;
                } else if (error instanceof AuthFailureError) {
                    message = ERROR_AUTH_FAIL;
                } else if (error instanceof ServerError) {
                    message = ERROR_SERVER;
                } else if (error instanceof NetworkError) {
                    message = ERROR_NETWORK;
                } else if (error instanceof ParseError) {
                    message = ERROR_PARSE;
                } else {
                    message = error.getMessage();
                }
                toastmessage(message);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        queue.add(req);
    }

    /**
     * Opens the order screen of the tapped tile; the home-delivery icon goes straight on to the
     * client step. Take-away and delivery tiles are named as the order screens expect.
     */
    public void NextPageData(int position, boolean fromHomeDeliveryIcon) {
        TableInfoList table = tableInfoAdapter.getSelectedItem(position);
        userSessionManager.setSelectedTable(table.getId());

        boolean pickUp = userSessionManager.getPickUp().equals("1");
        String name = table.getName();
        if (table.getTakeaway() == 1) {
            name = getString(pickUp ? R.string.drop_off : R.string.lbl_take_away);
        }
        if (table.getHomeDelivery() == 1) {
            name = getString(pickUp ? R.string.lbl_pick_up : R.string.lbl_home_delivery);
        }

        Intent intent = new Intent(this, TerminalProduct.class);
        intent.putExtra("id", table.getId());
        intent.putExtra("name", name);
        intent.putExtra("status", table.getStatus());
        intent.putExtra("zomato", table.getZomato());
        intent.putExtra("isStockOrder", isStockOrder);
        intent.putExtra("directClient", fromHomeDeliveryIcon);
        intent.putExtra("groupname", selectedGroup);
        isStockOrder = false;
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.restaurantlistmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_stock_order).setVisible(userSessionManager.getKeyIsStock());
        menu.findItem(R.id.action_stock_order).setChecked(isStockOrder);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_stock_order:
                // The next table tapped opens as a stock order.
                isStockOrder = !isStockOrder;
                item.setChecked(isStockOrder);
                if (isStockOrder) {
                    toastmessage(getString(R.string.msg_select_table_stock));
                }
                return true;
            case R.id.action_waiting_list:
                Intent waiting = new Intent(this, WaitingListActivity.class);
                waiting.putExtra("rid", String.valueOf(selectedRid));
                startActivity(waiting);
                return true;
            case R.id.action_day_end:
                startActivity(new Intent(this, DayEndSelling.class));
                return true;
            case R.id.action_reprint_invoice:
                startActivity(new Intent(this, ReprintInvoiceActivity.class));
                return true;
            case R.id.action_switch_user:
                startActivity(new Intent(this, UserList.class));
                finish();
                return true;
            case R.id.setting:
                // SettingPage opens a new table screen when it closes.
                Intent setting = new Intent(this, SettingPage.class);
                setting.putExtra(SettingPage.INTENT_KEY_IS_BEFORE_LOGIN, false);
                startActivity(setting);
                overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
