package com.ralvevio.pos.restaurant.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Menu;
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

public class PaymentModeAdvance extends BaseActivity {

    private RequestQueue queue;

    private String CURRENCY;
    private String LABEL_TOTAL;
    private String ERROR_AUTH_FAIL;
    private String ERROR_NETWORK;
    private String ERROR_NO_CONNECTION;
    private String ERROR_PARSE;
    private String ERROR_SERVER;
    private String ERROR_TIME_OUT;

    InvoiceSummery invoiceSummery;
    UserSessionManager userSessionManager;

    ComplymentryListAdapter complymentryListAdapter;
    final List<UserDetailList> userDetailLists = new ArrayList<UserDetailList>();

    SharedPreferences preferences;
    RecyclerView recyclerViewforcurrancy;
    CurrancyAdapter currancyAdapter;

    List<Currancylist> currancylists = new ArrayList<Currancylist>();

    TextView change;

    /**
     * Set once denomination input has started, so the first tap clears old counts only once.
     */
    boolean flagforkeyandcalc;

    double afterdiscountvalue;

    private CustomFormat customFormat;
    TextView tv;

    String percentage;

    List<BookedRoom> bookedRoomList = new ArrayList<BookedRoom>();
    BookedRoomAdapter bookedRoomAdapter;

    /**
     * Running total of the denomination values tapped since the last clear.
     */
    double resultcurr = 0;
    DrawerLayout drawerLayout;
    SelectedGateway finalSelectedGateway = new SelectedGateway();

    private void fetchBookedRoom() {
        // The placeholder with id "-1" is added before the request so it always comes first. Each
        // call appends again, so calling this twice duplicates entries.
        bookedRoomList.add(new BookedRoom("-1", "Select "));

        // A new queue is created on every call and replaces the one in the field.
        queue = Volley.newRequestQueue(this);
        final String serverpath = preferences.getString(getString(R.string.pref_key_server), null);
        String URL = AppConfig.getAPI(serverpath, userSessionManager.isSSLEnable());

        final Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("action", "bookedroom");
        jsonParams.put("token", userSessionManager.gettoken());

        Log.d("POS_bookedroom", URL + MyContext.getLinkParam(jsonParams.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty or blank response is not logged but is still parsed below, where it
                // raises JSONException.
                if (!response.trim().equals("")) {
                    Log.d("POS_bookedroom", response);
                }

                try {
                    // Each key of the response becomes a room id and its string value the label.
                    JSONObject jObj = new JSONObject(response);
                    Iterator<String> iter = jObj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = jObj.getString(key);
                        bookedRoomList.add(new BookedRoom(key, value));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();

                } finally {
                    // This runs in finally, so the adapter is built even when parsing fails. The
                    // spinner then holds at least the "Select " entry.
                    bookedRoomAdapter = new BookedRoomAdapter(getApplicationContext(), R.layout.customspinnerforcomplymentry, R.layout.customspinnerclass, bookedRoomList, diagonalInches);
                    bookedRoomAdapter.setDropDownViewResource(R.layout.customspinnerclass);
                }
            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message = null;
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // before NetworkError, or a missing connection would show the generic network
                // message.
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
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return jsonParams;
            }

        };

        int socketTimeout = 60000;// 60 seconds
        // Timeout is 60 s with zero retries and no backoff, so the POST is never resent
        // automatically.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0f);

        strReq.setRetryPolicy(policy);

        queue.add(strReq);
    }

    private void fetchCurrency() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            FileInputStream fis = openFileInput("currency.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(readLine).append('\n');
            }
            bufferedReader.close();
        } catch (IOException e) {
            Log.d("POS_Error", e.getMessage());
        }

        try {
            // If currency.txt could not be read, the builder is empty and this throws
            // JSONException, which ends in a toast.
            JSONArray array = new JSONArray(stringBuilder.toString());

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Each entry needs integer "id" and "currency" fields. A bad entry stops the loop,
                // but entries already added stay in the list.
                currancylists.add(new Currancylist(obj.getInt("id"),
                        obj.getInt("currency")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            hideDialog();
            toastmessage(e.getMessage());
        }
    }

    private void ListOfGateway() {

        queue = Volley.newRequestQueue(this);
        final String serverpath = preferences.getString(getString(R.string.pref_key_server), null);
        String URL = AppConfig.getAPI(serverpath, userSessionManager.isSSLEnable());

        final Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("action", "getsalesdetails");
        jsonParams.put("token", userSessionManager.gettoken());
        // The tab id is sent with a "T" prefix. A missing extra gives "T0".
        jsonParams.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));

        Log.d("POS_getsalesdetails", URL + MyContext.getLinkParam(jsonParams.toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_getsalesdetails", response);
                }

                try {
                    JSONObject jObj = new JSONObject(response.trim());

                    // A response without "percentage" is treated as 0.
                    if(jObj.has("percentage")){
                        percentage = jObj.getString("percentage");
                    }else{
                        percentage = "0";
                    }

                    try {
                        // The total may use a comma as the decimal mark, so "12,50" becomes 12.5.
                        // A value such as "1,234.50" turns into "1.234.50" and fails to parse;
                        // afterdiscountvalue then keeps its previous value, 0 on first use.
                        afterdiscountvalue = Double.parseDouble(invoiceSummery.getTotal().replace(",", "."));
                    } catch (NumberFormatException es) {
                        es.printStackTrace();
                    }

                    tv.setText(LABEL_TOTAL + CURRENCY + customFormat.getNoWithDecimal(afterdiscountvalue));
                    // Gateway is reached only after the response parses as a JSON object. On a
                    // JSONException the dialog is hidden and a toast is shown instead.
                    Gateway();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    toastmessage(e.getMessage());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message = null;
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
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return jsonParams;
            }

        };

        int socketTimeout = 60000;// 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0f);

        strReq.setRetryPolicy(policy);

        queue.add(strReq);
    }

    private void Gateway() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            FileInputStream fis = openFileInput("paymentgateway.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(readLine).append('\n');
            }
            bufferedReader.close();
        } catch (IOException e) {
            Log.d("POS_Error", e.getMessage());
        }

        // Payment receives the raw file text. This is an empty string when paymentgateway.txt
        // could not be read.
        Payment(stringBuilder.toString());
    }

    public void calclist() {
        currancyAdapter = new CurrancyAdapter(PaymentModeAdvance.this, currancylists, diagonalInches);
        recyclerViewforcurrancy.setAdapter(currancyAdapter);
        recyclerViewforcurrancy.addOnItemTouchListener(new RecyclerTouchListener(PaymentModeAdvance.this, recyclerViewforcurrancy, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // Denomination taps are ignored while the selected gateway is an advance amount.
                if(!finalSelectedGateway.isAdvanceAmount()) {
                    // Only the first tap after the flag is cleared wipes the earlier counts and
                    // the change text. Later taps add to the running total.
                    if (!flagforkeyandcalc) {
                        flagforkeyandcalc = true;
                        calcclear(true);
                    }

                    int qty = currancylists.get(position).getTotalcurrval();
                    int currval = currancylists.get(position).getCurrency();
                    // A count of 0 becomes 1; any other count goes up by one.
                    if (qty != 0) {
                        qty = qty + 1;
                        currancylists.get(position).setTotalcurrval(qty);
                        recyclerViewforcurrancy.getAdapter().notifyDataSetChanged();
                    } else {
                        qty = 1;
                        currancylists.get(position).setTotalcurrval(qty);
                        recyclerViewforcurrancy.getAdapter().notifyDataSetChanged();
                    }
                    // The result is the sum of tapped face values. Taps on 100, 50 and 50 give
                    // 200, with the 50 entry showing a count of 2.
                    resultcurr = resultcurr + currval;
                    change.setText(customFormat.getNoWithDecimal(resultcurr));
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Resets every denomination count and the running total. input decides whether the change text
     * is cleared as well.
     */
    public void calcclear(boolean input) {
        for (int i = 0; i < currancylists.size(); i++) {
            currancylists.get(i).setTotalcurrval(0);
        }
        resultcurr = 0;
        recyclerViewforcurrancy.getAdapter().notifyDataSetChanged();
        if (input) {
            change.setText("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // This condition must match the one in onOptionsItemSelected. Wide screens show the total
        // as an action view. Other screens inflate the menu whose item toggles the end drawer.
        if ((diagonalInches >= 6.5) || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            tv.setText(LABEL_TOTAL + CURRENCY + customFormat.getNoWithDecimal(getDouble(invoiceSummery.getTotal())));
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(20);
            String string = LABEL_TOTAL+CURRENCY + customFormat.getNoWithDecimal(getDouble(invoiceSummery.getTotal()));
            menu.add(string).setActionView(tv).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            getMenuInflater().inflate(R.menu.menuforpayment, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen but still falls through to the drawer check and to super.
        if (android.R.id.home == item.getItemId()) {
            finish();
            overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        }
        if ((diagonalInches >= 6.5) || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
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
       StringBuilder stringBuilder = new StringBuilder();
        try {
            FileInputStream fis = openFileInput("users.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(readLine).append('\n');
            }
            bufferedReader.close();
        } catch (IOException e) {
            Log.d("POS_Error", e.getMessage());
        }

      // The placeholder uses id -11. It is added even when the file read fails, so the spinner is
      // never empty.
      userDetailLists.add(new UserDetailList(-11, getString(R.string.lbl_select_user)));

        try {
            JSONObject jsonObject = new JSONObject(stringBuilder.toString().trim());
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Each value must be an object with an integer "id" and a "username". The first
                // bad entry ends the loop, and earlier users are kept.
                JSONObject value = jsonObject.getJSONObject(key);
                int id = value.getInt("id");
                String username = String.valueOf(value.getString("username"));
                userDetailLists.add(new UserDetailList(id, username));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
          // This runs in finally, so the user list is sorted and the adapter exists even when
          // users.txt is missing or malformed. The placeholder is sorted with the users, so its
          // position follows UserDetailList ordering.
          Collections.sort(userDetailLists);
          complymentryListAdapter = new ComplymentryListAdapter(getApplicationContext(), R.layout.customspinnerforcomplymentry, R.layout.customspinnerclass, userDetailLists, diagonalInches);
          complymentryListAdapter.setDropDownViewResource(R.layout.customspinnerclass);
        }
    }

}
