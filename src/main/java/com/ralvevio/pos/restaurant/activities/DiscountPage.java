package com.ralvevio.pos.restaurant.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import com.ralvevio.pos.restaurant.ExtraMy.CustomEditText;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client and discount step of a bill, opened by ProductItemFragment for request 1111. The client
 * is looked up with getclientbymobile (or registered through Register), the discount is written
 * with updatecell, and Next goes on to PaymentMode (1133). RESULT_OK goes back once it is paid.
 */
public class DiscountPage extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_REGISTER = 1155;
    UserSessionManager userSessionManager;
    InvoiceSummery invoiceSummery;
    private CustomFormat customFormat;
    private CustomEditText editTextClient, editTextDiscount;
    private TextView textViewClient, textViewTotal;
    private RadioButton radioAmount;
    private boolean searchByPhone;
    private float fontSize;
    private String LABEL_TOTAL, CURRENCY, CLIENT_NOT_FOUND, ADD_NEW, LABEL_REGISTER, LABEL_CANCEL, ENTER_PHONE, ENTER_CLIENT, ENTER_DISCOUNT;

    private void getTextFromRes() {
        LABEL_TOTAL = getString(R.string.lbl_total_col);
        CURRENCY = getString(R.string.currency);
        CLIENT_NOT_FOUND = getString(R.string.msg_no_client_found);
        ADD_NEW = getString(R.string.lbl_add_new);
        LABEL_REGISTER = getString(R.string.lbl_register);
        LABEL_CANCEL = getString(R.string.lbl_cancel);
        ENTER_PHONE = getString(R.string.err_msg_phone_no);
        ENTER_CLIENT = getString(R.string.err_msg_enter_client);
        ENTER_DISCOUNT = getString(R.string.lbl_msg_enter_discount);
    }

    private void initSharedPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Resources resources = getResources();
        fontSize = Float.parseFloat(preferences.getString(resources.getString(R.string.app_font_size), resources.getString(R.string.default_font_size)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_page);
        initSharedPreferences();
        getTextFromRes();
        userSessionManager = new UserSessionManager(this);
        customFormat = new CustomFormat(this);
        getSupportActionBar().setTitle(R.string.lbl_discount);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("name") + " | T" + getIntent().getIntExtra("tabid", 0));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        invoiceSummery = (InvoiceSummery) getIntent().getSerializableExtra("invoicesummery");
        invoiceSummery.setClientid(getIntent().getStringExtra("clientid"));
        invoiceSummery.setClientPhone(getIntent().getStringExtra("clientphone"));
        invoiceSummery.setClientName(getIntent().getStringExtra("clientname"));

        textViewClient = (TextView) findViewById(R.id.textViewClient);
        textViewClient.setTextSize(fontSize);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        textViewTotal.setTextSize(fontSize + 20);
        searchByPhone = userSessionManager.getKeySearchClientBy().equalsIgnoreCase("phone");
        editTextClient = (CustomEditText) findViewById(R.id.editTextClient);
        editTextClient.setTextSize(fontSize - 4);
        editTextClient.setHint(searchByPhone ? R.string.ui_phone : R.string.client_name);
        if (searchByPhone) {
            editTextClient.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        editTextDiscount = (CustomEditText) findViewById(R.id.editTextDiscount);
        editTextDiscount.setTextSize(fontSize - 4);
        radioAmount = (RadioButton) findViewById(R.id.radioAmount);
        radioAmount.setChecked(userSessionManager.isFixedDiscount());
        ((RadioButton) findViewById(R.id.radioPercentage)).setChecked(!userSessionManager.isFixedDiscount());
        int[] buttons = {R.id.buttonSearchClient, R.id.buttonApplyDiscount, R.id.buttonNext};
        for (int id : buttons) {
            Button button = (Button) findViewById(id);
            button.setTextSize(fontSize - 4);
            button.setOnClickListener(this);
        }
        showBill();
        // Without a name the client was never looked up: load the one the order carries.
        if (TextUtils.isEmpty(invoiceSummery.getClientName())) {
            searchClient(invoiceSummery.getClientPhone(), false);
        }
    }

    private void showBill() {
        if (TextUtils.isEmpty(invoiceSummery.getClientName())) {
            textViewClient.setText(invoiceSummery.getClientPhone());
        } else {
            textViewClient.setText(invoiceSummery.getClientName() + getString(R.string.hyphen) + invoiceSummery.getClientPhone());
        }
        textViewTotal.setText(LABEL_TOTAL + CURRENCY + customFormat.getNoWithDecimal(getDouble(invoiceSummery.getTotal())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSearchClient:
                String value = editTextClient.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    editTextClient.setError(searchByPhone ? ENTER_PHONE : ENTER_CLIENT);
                } else {
                    searchClient(value, true);
                }
                break;
            case R.id.buttonApplyDiscount:
                String discount = editTextDiscount.getText().toString().trim();
                if (TextUtils.isEmpty(discount)) {
                    editTextDiscount.setError(ENTER_DISCOUNT);
                } else {
                    // One kind of discount at a time: the other cell is cleared.
                    userSessionManager.setFixedDiscount(radioAmount.isChecked());
                    final String other = radioAmount.isChecked() ? "percentage" : "discounts";
                    updateCell(radioAmount.isChecked() ? "discounts" : "percentage", discount, new Runnable() {
                        @Override
                        public void run() {
                            updateCell(other, "0", null);
                        }
                    });
                }
                break;
            case R.id.buttonNext:
                if (userSessionManager.isPaymentMode()) {
                    Intent intent = new Intent(getApplicationContext(), PaymentMode.class);
                    intent.putExtra("name", getIntent().getStringExtra("name"));
                    intent.putExtra("tabid", getIntent().getIntExtra("tabid", 0));
                    intent.putExtra("invoicesummery", invoiceSummery);
                    startActivityForResult(intent, 1133);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    Intent i = new Intent(this, RestaurantList.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                    startActivity(i);
                    overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
                }
                break;
        }
    }

    /**
     * A search by the user (chosen) follows the session's search_client_by; several matches are
     * offered in a list, none offers Register.
     */
    private void searchClient(final String value, final boolean chosen) {
        showLoader();
        RequestQueue requestQueue = getRequestQueue();
        String API = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getclientbymobile");
        params.put("token", userSessionManager.gettoken());
        params.put("mobile", value);
        if (chosen && !searchByPhone) {
            params.put("searchby", "name");
        }
        Log.d("POS_getclientbymobile", API + MyContext.getLinkParam(Invoice.paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoader();
                if (!response.trim().equals("")) {
                    Log.d("POS_getclientbymobile", response);
                }
                try {
                    final JSONArray result = new JSONObject(response).getJSONArray("result");
                    if (result.length() == 1) {
                        selectClient(result.getJSONObject(0), chosen);
                    } else if (result.length() > 1) {
                        String[] names = new String[result.length()];
                        for (int i = 0; i < result.length(); i++) {
                            names[i] = result.getJSONObject(i).getString("first_name") + getString(R.string.hyphen) + result.getJSONObject(i).getString("phone");
                        }
                        new AlertDialog.Builder(DiscountPage.this).setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    selectClient(result.getJSONObject(which), chosen);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                    } else {
                        new AlertDialog.Builder(DiscountPage.this).setTitle(ADD_NEW).setMessage(CLIENT_NOT_FOUND)
                                .setPositiveButton(LABEL_REGISTER, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(DiscountPage.this, Register.class);
                                        if (searchByPhone) {
                                            intent.putExtra("phone", value);
                                        }
                                        startActivityForResult(intent, REQUEST_REGISTER);
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                    }
                                }).setNegativeButton(LABEL_CANCEL, null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastmessage(ERROR_PARSE);
                }
            }
        }, errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    /**
     * Puts the client on the order as ProductItemFragment does (phone, name, its discount %). A
     * client picked here also unlocks the gateways that need one.
     */
    private void selectClient(JSONObject client, boolean chosen) throws JSONException {
        invoiceSummery.setClientid(client.getString("id"));
        invoiceSummery.setClientPhone(client.getString("phone"));
        invoiceSummery.setClientName(client.getString("first_name"));
        if (chosen) {
            invoiceSummery.setClient(true);
        }
        userSessionManager.setClientId(client.getString("id"));
        final String percentage = client.getString("discount");
        updateCell("phone", invoiceSummery.getClientPhone(), new Runnable() {
            @Override
            public void run() {
                updateCell("clientname", invoiceSummery.getClientName(), new Runnable() {
                    @Override
                    public void run() {
                        updateCell("percentage", percentage, null);
                    }
                });
            }
        });
    }

    /**
     * Writes one cell of the table's order; then runs next, or reloads the tax summary when next
     * is null. An error reply shows its message and stops.
     */
    private void updateCell(String field, String value, final Runnable next) {
        showLoader();
        RequestQueue requestQueue = getRequestQueue();
        String API = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", field);
        params.put("value", value);
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        Log.d("POS_updatecell_" + field, API + MyContext.getLinkParam(Invoice.paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("error")) {
                        hideLoader();
                        toastmessage(jsonObject.getString("msg"));
                    } else if (next != null) {
                        next.run();
                    } else {
                        getTaxSummary();
                    }
                } catch (JSONException e) {
                    hideLoader();
                    e.printStackTrace();
                }
            }
        }, errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    private void getTaxSummary() {
        showLoader();
        RequestQueue requestQueue = getRequestQueue();
        String API = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "gettaxsummary");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        params.put("token", userSessionManager.gettoken());
        Log.d("POS_gettaxsummery", API + MyContext.getLinkParam(Invoice.paramsForLog(params)));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoader();
                if (!response.trim().equals("")) {
                    Log.d("POS_gettaxsummery", response);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.trim());
                    invoiceSummery.setTotal(String.valueOf(jsonObject.getDouble("total")));
                    if (jsonObject.has("discounts")) {
                        invoiceSummery.setDiscount(jsonObject.getString("discounts"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showBill();
            }
        }, errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        requestQueue.add(stringRequest);
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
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
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1133 is PaymentMode: a paid bill closes this screen and the order screen behind it.
        if (resultCode == RESULT_OK && requestCode == 1133) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        }
        // Register answers with the new client's phone or name, whichever clients are searched by.
        if (resultCode == RESULT_OK && requestCode == REQUEST_REGISTER) {
            editTextClient.setText(data.getStringExtra("value"));
            searchClient(data.getStringExtra("value"), true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }
}
