package com.ralvevio.pos.restaurant.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.adapter.BookedRoomAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.ComplymentryListAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.CurrancyAdapter;
import com.ralvevio.pos.restaurant.listutils.model.AdvancePaidTables;
import com.ralvevio.pos.restaurant.listutils.model.BookedRoom;
import com.ralvevio.pos.restaurant.listutils.model.Currancylist;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.SelectedGateway;
import com.ralvevio.pos.restaurant.listutils.model.UserDetailList;

import java.io.BufferedReader;
import java.io.FileInputStream;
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
 * The payment screen. The tax summary request triggers the sales details request, which then hands
 * the stored gateways to Payment. Each step starts only after the previous response has arrived.
 */
public class PaymentMode extends BaseActivity {

    TextView tv, tv_action_advance_payment;
    TextView change;
    double afterdiscountvalue;
    ComplymentryListAdapter complymentryListAdapter;
    CurrancyAdapter currancyAdapter;
    BookedRoomAdapter bookedRoomAdapter;
    RecyclerView recyclerViewforcurrancy;
    final List<UserDetailList> userDetailLists = new ArrayList<>();
    List<Currancylist> currancylists = new ArrayList<>();
    List<BookedRoom> bookedRoomList = new ArrayList<>();
    double total, discount, resultcurr = 0;
    boolean flagforkeyandcalc;
    UserSessionManager userSessionManager;
    DrawerLayout drawerLayout;
    SharedPreferences preferences;
    SelectedGateway finalSelectedGateway = new SelectedGateway();
    InvoiceSummery invoiceSummery;
    private CustomFormat customFormat;
    private String LABEL_TOTAL;
    private RequestQueue queue;
    private String ERROR_TIME_OUT;
    private String ERROR_NO_CONNECTION;
    private String ERROR_AUTH_FAIL;
    private String ERROR_SERVER;
    private String ERROR_NETWORK;
    private String ERROR_PARSE;
    private AdvancePaidTables currentAdvancePaidTables = new AdvancePaidTables();
    private double dAdvancedTotalPaidAmount = 0;
    private boolean editable = true;
    String percentage;
    String totalAmount;

    /**
     * One Volley queue is created lazily and shared by every request on this screen.
     */
    public RequestQueue getRequest() {
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        return queue;
    }

    //service call for tax summery
    private void getTaxSummery() {
        queue = getRequest();
        final String requestUrl = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "gettaxsummary");
        // The table id is sent with a "T" prefix. A missing extra becomes "T0".
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token", userSessionManager.gettoken());

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response.trim());
                            total = object.getDouble("total");
                            invoiceSummery.setTotal(String.valueOf(total));
                            if (object.has("discount")) {
                                try {
                                    // If the discount is not numeric, it is left at its previous
                                    // value.
                                    discount = getDouble(object.getString("discount"));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This sits outside the try, so the sales-details call still runs when the
                        // tax summary is malformed or lacks "total". In that case invoiceSummery
                        // keeps whatever total it held before.
                        ListOfGateway();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();

                        String errorMessage;
                        if (error instanceof TimeoutError)
                            errorMessage = ERROR_TIME_OUT;
                        else if (error instanceof NoConnectionError)
                            errorMessage = ERROR_NO_CONNECTION;
                        else if (error instanceof AuthFailureError)
                            errorMessage = ERROR_AUTH_FAIL;
                        else if (error instanceof ServerError)
                            errorMessage = ERROR_SERVER;
                        else if (error instanceof NetworkError)
                            errorMessage = ERROR_NETWORK;
                        else if (error instanceof ParseError)
                            errorMessage = ERROR_PARSE;
                        else
                            errorMessage = error.getMessage();

                        toastmessage(errorMessage);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        int socketTimeout = 60000;//60 seconds
        // One attempt with a 60 second timeout and no retries, so a slow POST is never sent twice.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    //service call for booked rooms
    private void fetchBookedRoom() {
        // The placeholder is added before the fetch so it is always entry 0. The list is never
        // cleared, so every call adds another placeholder.
        bookedRoomList.add(new BookedRoom("-1", "Select "));
        queue = getRequest();
        final String requestUrl = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "bookedroom");
        params.put("token", userSessionManager.gettoken());
        Log.d("POS_bookedroom", requestUrl + MyContext.getLinkParam(params.toString()));

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.trim().equals("")) {
                            Log.d("POS_bookedroom", response);
                        }
                        String guestName, guestId;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject allList = jsonObject;

                            // Each key is a guest id and its value is the guest name. Entries are
                            // added in the JSON object's iteration order.
                            Iterator<?> keys = allList.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String value = allList.getString(key);
                                guestId = key;
                                guestName = value;
                                //add object
                                bookedRoomList.add(new BookedRoom(guestId, guestName));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideDialog();
                        } finally {
                            // The adapter is built even when parsing fails, so it always holds at
                            // least the placeholder.
                            bookedRoomAdapter = new BookedRoomAdapter(
                                    getApplicationContext(),
                                    R.layout.customspinnerforcomplymentry,
                                    R.layout.customspinnerclass,
                                    bookedRoomList,
                                    diagonalInches
                            );
                            bookedRoomAdapter.setDropDownViewResource(R.layout.customspinnerclass);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();

                        String errorMessage;
                        if (error instanceof TimeoutError)
                            errorMessage = ERROR_TIME_OUT;
                        else if (error instanceof NoConnectionError)
                            errorMessage = ERROR_NO_CONNECTION;
                        else if (error instanceof AuthFailureError)
                            errorMessage = ERROR_AUTH_FAIL;
                        else if (error instanceof ServerError)
                            errorMessage = ERROR_SERVER;
                        else if (error instanceof NetworkError)
                            errorMessage = ERROR_NETWORK;
                        else if (error instanceof ParseError)
                            errorMessage = ERROR_PARSE;
                        else
                            errorMessage = error.getMessage();

                        toastmessage(errorMessage);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    //reads the stored currency list
    private void fetchCurrency() {
        StringBuilder builder = new StringBuilder();
        try {
            // On a missing or unreadable file, the builder stays empty. The JSONArray parse then
            // fails and its message is shown.
            FileInputStream inputStream = openFileInput("currency.txt");
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            String lineOfText;
            while ((lineOfText = bufferedReader.readLine()) != null) {
                builder.append(lineOfText);
                builder.append('\n');
            }
            bufferedReader.close();
        } catch (IOException ie) {
            Log.d("POS_Error", ie.getMessage());
        }
        try {
            JSONArray jsonArray = new JSONArray(builder.toString());
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                int id = jsonObject.getInt("id");
                // Denominations are read as int, so only whole-number values fit Currancylist.
                String cName = jsonObject.getInt("currency") + "";
                Currancylist cl = new Currancylist(id, Integer.parseInt(cName));
                // If a later entry is bad, the entries parsed before it stay in the list.
                currancylists.add(cl);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            hideDialog();
            toastmessage(e.getMessage());
        }

    }

    //All gateway
    private void ListOfGateway() {
        queue = getRequest();
        final String requestUrl = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getsalesdetails");
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        Log.d("POS_getsalesdetails", requestUrl + MyContext.getLinkParam(params.toString()));

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.trim().equals("")) {
                            Log.d("POS_getsalesdetails", response);
                        }
                        try {
                            JSONObject object = new JSONObject(response.trim());
                            // A missing percentage is treated as "0".
                            if (object.has("percentage")) {
                                percentage = object.getString("percentage");
                            } else {
                                percentage = "0";
                            }
                            //calculation will be based on the final value after discount of tax summery
                            try {
                                // The total was stored as a string, so it is parsed back here. If
                                // parsing fails, afterdiscountvalue keeps its previous value,
                                // which is 0 on the first run.
                                afterdiscountvalue = Double.parseDouble(invoiceSummery.getTotal().replace(",", "."));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            totalAmount = customFormat.getNoWithDecimal(afterdiscountvalue);
                            // If the advance already covers the total, editable turns false and
                            // the currency keys stop adding. The comparison uses the formatted
                            // total, so it follows the rounding of getNoWithDecimal. Commas are
                            // swapped for dots before parsing, so an advance stored as "500,00"
                            // against a total of "480.00" compares 500.0 >= 480.0.
                            if (!TextUtils.isEmpty(currentAdvancePaidTables.getAdvanceTotalPaidAmount())) {
                                double paidAmount = Double.parseDouble(currentAdvancePaidTables.getAdvanceTotalPaidAmount().replace(",", "."));
                                double total = Double.parseDouble(totalAmount.replace(",", "."));
                                if (paidAmount >= total) {
                                    editable = false;
                                }
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                                stringBuilder.append(userSessionManager.getPrefix());
                            }
                            // The header shows the full total after discount. The advance is
                            // subtracted only afterwards.
                            stringBuilder.append(customFormat.getNoWithDecimal(afterdiscountvalue));
                            if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                                stringBuilder.append(getString(R.string.space) + userSessionManager.getSuffix());
                            }
                            tv.setText(LABEL_TOTAL + stringBuilder.toString());

                            // From here on afterdiscountvalue holds the balance still due after
                            // the advance, e.g. 480.00 - 100.00 = 380.00. It must stay after the
                            // setText above so that the header shows the gross total, not the
                            // balance.
                            afterdiscountvalue = afterdiscountvalue - dAdvancedTotalPaidAmount;
                            // Gateway is reached only when the response parsed as JSON. Otherwise
                            // the error is toasted and the chain stops.
                            Gateway();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideDialog();
                            toastmessage(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();

                        String errorMessage;
                        if (error instanceof TimeoutError)
                            errorMessage = ERROR_TIME_OUT;
                        else if (error instanceof NoConnectionError)
                            errorMessage = ERROR_NO_CONNECTION;
                        else if (error instanceof AuthFailureError)
                            errorMessage = ERROR_AUTH_FAIL;
                        else if (error instanceof ServerError)
                            errorMessage = ERROR_SERVER;
                        else if (error instanceof NetworkError)
                            errorMessage = ERROR_NETWORK;
                        else if (error instanceof ParseError)
                            errorMessage = ERROR_PARSE;
                        else
                            errorMessage = error.getMessage();

                        toastmessage(errorMessage);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    //reads the stored gateways and passes them on to Payment
    private void Gateway() {
        // This ends the request chain, so the progress dialog is hidden here.
        hideDialog();
        StringBuilder builder = new StringBuilder();
        try {
            FileInputStream inputStream = openFileInput("paymentgateway.txt");
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            String lineOfText;
            while ((lineOfText = bufferedReader.readLine()) != null) {
                builder.append(lineOfText);
                builder.append('\n');
            }
            bufferedReader.close();

        } catch (IOException ie) {
            Log.d("POS_Error", ie.getMessage());
        }

        // When the file cannot be read, Payment receives an empty string.
        Payment(builder.toString());

    }

    public void calclist() {
        currancyAdapter = new CurrancyAdapter(PaymentMode.this, currancylists, diagonalInches);
        recyclerViewforcurrancy.setAdapter(currancyAdapter);

        //on CLick on currency
        recyclerViewforcurrancy.addOnItemTouchListener(new RecyclerTouchListener(PaymentMode.this, recyclerViewforcurrancy, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Taps are ignored once the advance covers the bill or while the selected gateway
                // is an advance amount. The first tap after keypad entry wipes the previous counts
                // and sum, so the two input methods never mix.
                if (editable && !finalSelectedGateway.isAdvanceAmount()) {
                    if (!flagforkeyandcalc) {
                        flagforkeyandcalc = true;
                        calcclear(true);
                    }
                    int val_of_curr = currancylists.get(position).getTotalcurrval();
                    int currency = currancylists.get(position).getCurrency();
                    // Both branches leave the count one higher, so a key at 0 goes to 1.
                    if (val_of_curr != 0) {
                        currancylists.get(position).setTotalcurrval(val_of_curr + 1);
                        recyclerViewforcurrancy.getAdapter().notifyDataSetChanged();
                    } else {
                        currancylists.get(position).setTotalcurrval(1);
                        recyclerViewforcurrancy.getAdapter().notifyDataSetChanged();
                    }
                    //Calculation of user input
                    resultcurr = resultcurr + Double.valueOf(currency);
                    change.setText(customFormat.getNoWithDecimal(resultcurr));
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    //FOR CLEAR CALCULATION YOU GIVE
    public void calcclear(boolean flag) {
        for (int i = 0; i < currancylists.size(); i++) {
            int n = 0;
            currancylists.get(i).setTotalcurrval(n);
        }
        resultcurr = 0;
        recyclerViewforcurrancy.getAdapter().notifyDataSetChanged();
        if (flag) {
            change.setText("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // On large layouts (6.5 inches or more, the configured model, or tablet mode), both totals
        // go into the action bar as custom views. Order 100 puts the advance total before the
        // total at 101.
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                stringBuilder.append(userSessionManager.getPrefix());
            }
            // This shows the stored total string unformatted. Once sales details arrive, the same
            // view is overwritten with the formatted value.
            stringBuilder.append(invoiceSummery.getTotal());
            if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                stringBuilder.append(getString(R.string.space) + userSessionManager.getSuffix());
            }
            tv.setText(LABEL_TOTAL + stringBuilder);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(20);
            MenuItem item = menu.add(0, 0, 101, "total");
            item.setActionView(tv);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            tv_action_advance_payment.setTextColor(Color.WHITE);
            tv_action_advance_payment.setTextSize(20);
            MenuItem item2 = menu.add(0, 0, 100, "advtotal");
            item2.setActionView(tv_action_advance_payment);
            item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        } else {
            // Smaller layouts get the inflated menu whose item toggles the payment drawer.
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menuforpayment, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow closes the screen with the reverse transition, then still falls through
        // to super.
        if (android.R.id.home == item.getItemId()) {
            finish();
            overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        }

        // Large layouts add no drawer toggle item, so there is nothing to handle here.
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            Log.d("Nothing", "");
        } else {
            if (item.getItemId() == R.id.paymentmodeid) {
                if (drawerLayout.isDrawerVisible(GravityCompat.END)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(GravityCompat.END);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void GetUser() {
        StringBuilder builder = new StringBuilder();
        try {
            FileInputStream inputStream = openFileInput("users.txt");
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            String lineOfText;
            while ((lineOfText = bufferedReader.readLine()) != null) {
                builder.append(lineOfText);
                // '\n' represents End of Line
                builder.append('\n');
            }
            bufferedReader.close();

        } catch (IOException ie) {
            Log.d("POS_Error", ie.getMessage());
        }
        // The select-user placeholder with id -11 is added before parsing, so it is present even
        // when users.txt is missing or invalid.
        userDetailLists.add(new UserDetailList(-11, getString(R.string.lbl_select_user)));
        try {
            JSONObject jsonObject = new JSONObject(builder.toString().trim());
            JSONObject allList = jsonObject;

            Iterator<?> keys = allList.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Each value is an object with "id" and "username". Its key is not used.
                JSONObject users = allList.getJSONObject(key);
                int id = users.getInt("id");
                String username = String.valueOf(users.getString("username"));
                UserDetailList userdetaillists = new UserDetailList(id, username);
                userDetailLists.add(userdetaillists);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Sorting follows UserDetailList's own ordering, and it runs whether or not parsing
            // succeeded, placeholder included.
            Collections.sort(userDetailLists);
            complymentryListAdapter = new ComplymentryListAdapter(
                    getApplicationContext(),
                    R.layout.customspinnerforcomplymentry,
                    R.layout.customspinnerclass,
                    userDetailLists,
                    diagonalInches
            );
            complymentryListAdapter.setDropDownViewResource(R.layout.customspinnerclass);
        }
    }
}
