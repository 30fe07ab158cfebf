package com.ralvevio.pos.restaurant.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.volley.toolbox.Volley;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.adapter.PaymentGatwayAdapter;
import com.ralvevio.pos.restaurant.listutils.model.AdvancePaidTables;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.PaymentGetwayList;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;
import com.ralvevio.pos.restaurant.listutils.model.SelectedGateway;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentModeAdvance extends BaseActivity {

    TextView totalmoney, remaining, lbl_remaining, paylist;
    InvoiceSummery invoiceSummery;
    SharedPreferences preferences;
    private RequestQueue queue;
    PrintData printData;
    private CustomFormat customFormat;

    private String ERROR_SERVER;
    private String ERROR_AUTH_FAIL;
    private String ERROR_NETWORK;
    private String ERROR_NO_CONNECTION;
    private String ERROR_PARSE;
    private String ERROR_TIME_OUT;

    PaymentGatwayAdapter paymentGatwayAdapter;
    final ArrayList<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();
    boolean last = false;

    UserSessionManager userSessionManager;

    /**
     * checktotal is the sum of the entered gateway amounts; afterdiscountvalue is what it is
     * checked against before payment.
     */
    double afterdiscountvalue, checktotal;
    /**
     * Keyed by gateway name; values are amount strings as typed, comma decimals included.
     */
    private Map<String, String> totalpayment = new HashMap<>();
    /**
     * When false, only one gateway amount is kept at a time, as in room-service and complementary
     * modes.
     */
    private boolean isother = true;

    boolean isComplemetary, isRoomservice;

    private List<SelectedGateway> selectedGatewayList = new ArrayList<>();

    private AdvancePaidTables currentAdvancePaidTables = new AdvancePaidTables();

    /**
     * First step of a chain: client name, then phone, then gateway validation, then setPayment and
     * invoice generation. Each step starts only from the previous one's success callback, whatever
     * the body says. Any network error hides the dialog, shows a toast, and ends the chain.
     */
    private void updateClientName(final int pos) {
        showDialog();
        queue = Volley.newRequestQueue(this);
        // Unlike the other requests, this one also stores the API address in AppConfig.Main_Link.
        AppConfig.Main_Link = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        String url = AppConfig.Main_Link;
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "clientname");
        params.put("value", invoiceSummery.getClientName());
        params.put("update", "true");
        // The server takes the table id with a "T" prefix, and a missing extra sends "T0".
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));

        // The session token is left out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_updatecell_clientname", url + MyContext.getLinkParam(logParams.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                showDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_clientname", response);
                }
                updateClientPhone(pos);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message;
                if (error instanceof TimeoutError)
                    message = ERROR_TIME_OUT;
                else if (error instanceof NoConnectionError)
                    message = ERROR_NO_CONNECTION;
                else if (error instanceof AuthFailureError)
                    message = ERROR_AUTH_FAIL;
                else if (error instanceof ServerError)
                    message = ERROR_SERVER;
                else if (error instanceof NetworkError)
                    message = ERROR_NETWORK;
                else if (error instanceof ParseError)
                    message = ERROR_PARSE;
                else
                    message = error.getMessage();


                toastmessage(message);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        // A 60 s timeout with zero retries means Volley sends each POST once. A timed-out request
        // may still have reached the server.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

        // Adding request to request queue
        queue.add(strReq);

    }

    /**
     * Second step of the chain; its success moves on to updateGatewayValue.
     */
    private void updateClientPhone(final int pos) {
        showDialog();
        queue = Volley.newRequestQueue(this);
        String url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "phone");
        params.put("value", invoiceSummery.getClientPhone());
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));


        // The session token is left out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Log.d("POS_updatecell_phone", url + MyContext.getLinkParam(logParams.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                showDialog();
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_phone", response);
                }
                updateGatewayValue(pos);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message;
                if (error instanceof TimeoutError)
                    message = ERROR_TIME_OUT;
                else if (error instanceof NoConnectionError)
                    message = ERROR_NO_CONNECTION;
                else if (error instanceof AuthFailureError)
                    message = ERROR_AUTH_FAIL;
                else if (error instanceof ServerError)
                    message = ERROR_SERVER;
                else if (error instanceof NetworkError)
                    message = ERROR_NETWORK;
                else if (error instanceof ParseError)
                    message = ERROR_PARSE;
                else
                    message = error.getMessage();


                toastmessage(message);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

        // Adding request to request queue
        queue.add(strReq);

    }

    /**
     * The gateway name is stored on printData before either print path runs. updatePrinterSet is
     * chosen only for a Bluetooth printer with a real MAC (not blank, not the text "Bluetooth"),
     * or a generic or Epson printer with a non-blank IP.
     */
    public void newGenerateInvoice(final int position) {
        printData.setPaymentGateWay(paymentGetwayLists.get(position).getGateway());
        if ((userSessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER
                && userSessionManager.getKeyPrinterMacAddress() != null
                && !userSessionManager.getKeyPrinterMacAddress().trim().equals("")
                && !userSessionManager.getKeyPrinterMacAddress().trim().equals("Bluetooth"))
                || ((userSessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER
                || userSessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER)
                && userSessionManager.getKeyPrinterIpAddress() != null
                && !userSessionManager.getKeyPrinterIpAddress().trim().equals(""))) {
            updatePrinterSet(position);
        } else {
            genrateinvoice(position);
        }
    }



    /**
     * Builds the payload from gateways that are selected and have an amount above zero. Comma
     * decimals are accepted ("12,50" reads as 12.5). An unparseable amount counts as 0, so its
     * gateway is skipped.
     */
    private void updateGatewayValue(final int position) {
        try {

            JSONArray jsonArray = new JSONArray();
            double amount;
            for (int i = 0; i < selectedGatewayList.size(); i++) {
                SelectedGateway selectedGateway = selectedGatewayList.get(i);
                if (selectedGateway.getAmount() != null && !selectedGateway.getAmount().trim().equals("")) {
                    amount = 0.0;
                    try {
                        amount = Double.parseDouble(selectedGateway.getAmount().trim().replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    amount = 0.0;
                }
                if (selectedGateway.isSelected() && amount > 0) {
                    // Gateways flagged complementary or room are sent only once a choice is made.
                    // A complementary value of "-11" or a room number of "-1" keeps the entry out.
                    // If that leaves the array empty, the prompts below ask for the selection.
                    if (selectedGateway.getCheckComplementary() == 1 || selectedGateway.getCheckRoom() == 1) {
                        // This branch sends amount as the parsed number; the plain branch below
                        // sends the amount string as typed.
                        JSONObject object = new JSONObject();
                        object.put("gatewayid", selectedGateway.getGatewayId());
                        if (selectedGateway.getAmount() != null)
                            object.put("amount", amount);
                        if (selectedGateway.getLastdigit() != null)
                            object.put("lastdigit", selectedGateway.getLastdigit());
                        if (selectedGateway.getReceiptid() != null)
                            object.put("receiptid", selectedGateway.getReceiptid());
                        if (selectedGateway.getRoomno() != null)
                            object.put("roomno", selectedGateway.getRoomno());
                        if (selectedGateway.getComplementary() != null)
                            object.put("complementary", selectedGateway.getComplementary());

                        if (selectedGateway.getCheckComplementary() == 1) {
                            if (selectedGateway.getComplementary() != null && !selectedGateway.getComplementary().equals("-11")) {
                                jsonArray.put(object);
                            }
                        }
                        if (selectedGateway.getCheckRoom() == 1) {
                            if (selectedGateway.getRoomno() != null && !selectedGateway.getRoomno().equals("-1")) {
                                jsonArray.put(object);
                            }
                        }
                    } else {
                        JSONObject object = new JSONObject();
                        object.put("gatewayid", selectedGateway.getGatewayId());
                        if (selectedGateway.getAmount() != null)
                            object.put("amount", selectedGateway.getAmount());
                        if (selectedGateway.getLastdigit() != null)
                            object.put("lastdigit", selectedGateway.getLastdigit());
                        if (selectedGateway.getReceiptid() != null)
                            object.put("receiptid", selectedGateway.getReceiptid());
                        if (selectedGateway.getRoomno() != null)
                            object.put("roomno", selectedGateway.getRoomno());
                        if (selectedGateway.getComplementary() != null)
                            object.put("complementary", selectedGateway.getComplementary());

                        jsonArray.put(object);
                    }
                }
            }
            Log.d("RPOS", jsonArray.toString());
            // Nothing to send. Each selected complementary or room gateway shows its own prompt,
            // and the generic "select gateway" message appears only when none of them did.
            if (jsonArray.length() == 0) {
                hideDialog();
                boolean tempValue = true;
                for (int i = 0; i < selectedGatewayList.size(); i++) {
                    SelectedGateway selectedGateway = selectedGatewayList.get(i);
                    if (selectedGateway.isSelected()) {
                        if (selectedGateway.getCheckComplementary() == 1) {
                            Toast.makeText(this, R.string.err_msg_please_select_complementary, Toast.LENGTH_SHORT).show();
                            tempValue = false;
                        }
                        if (selectedGateway.getCheckRoom() == 1) {
                            Toast.makeText(this, R.string.err_msg_please_select_room, Toast.LENGTH_SHORT).show();
                            tempValue = false;
                        }
                    }
                }
                if (tempValue)
                    Toast.makeText(this, R.string.err_msg_please_select_gateway, Toast.LENGTH_SHORT).show();
            } else {
                // Three acceptance rules. With an advance payment, the entered total may be equal
                // to or more than afterdiscountvalue. With a single gateway, any amount passes if
                // that gateway allows change (getChange() == 1) and must match exactly otherwise.
                // With several gateways, the sum must equal afterdiscountvalue exactly.
                if (currentAdvancePaidTables.isUseAdvancePayment()) {
                    if (checktotal >= afterdiscountvalue) {
                        setPayment(jsonArray, position);
                    } else {
                        hideDialog();
                        Toast.makeText(PaymentModeAdvance.this, "Paid Amount must be greater than your total amount", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (jsonArray.length() == 1) {
                        for (int i = 0; i < selectedGatewayList.size(); i++) {
                            SelectedGateway selectedGateway = selectedGatewayList.get(i);
                            // getGatewayId must be an integer string. Integer.parseInt throws
                            // NumberFormatException otherwise, and this method only catches
                            // JSONException.
                            if (Integer.parseInt(selectedGateway.getGatewayId()) == jsonArray.getJSONObject(0).getInt("gatewayid")) {
                                if (selectedGateway.getChange() == 1) {
                                    setPayment(jsonArray, position);
                                } else {
                                    if (checktotal == afterdiscountvalue) {
                                        setPayment(jsonArray, position);
                                    } else {
                                        hideDialog();
                                        Toast.makeText(this, R.string.err_msg_total_not_match, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }

                    } else {
                        if (checktotal == afterdiscountvalue) {
                            setPayment(jsonArray, position);
                        } else {
                            hideDialog();
                            Toast.makeText(this, R.string.err_msg_total_not_match, Toast.LENGTH_LONG).show();
                        }
                    }

                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPayment(JSONArray jsonArray, final int pos) throws JSONException {
        // JSONArray.toString adds no whitespace of its own, so this only shortens runs of spaces
        // inside values such as lastdigit ("A   B" goes as "A B"). Base64.DEFAULT wraps its output
        // with line breaks, and the server receives it that way.
        final String payment = jsonArray.toString().replaceAll("\\s{2,}", " ");
        queue = Volley.newRequestQueue(this);
        String url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> param = new HashMap<>();
        param.put("action", "payments");
        param.put("gateways", Base64.encodeToString(payment.getBytes(), Base64.DEFAULT));
        param.put("token", userSessionManager.gettoken());
        param.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));

        // The session token is left out of the log
        Map<String, String> logParams = new HashMap<>(param);
        logParams.remove("token");
        Log.d("POS_payments", url + MyContext.getLinkParam(logParams.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_payments", response);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only status "success" continues to the invoice. Any other status shows "msg"
                    // when present, and a reply without "status" ends in the JSONException
                    // handler.
                    if (jsonObject.getString("status").equals("success")) {

                        newGenerateInvoice(pos);

                    } else if (jsonObject.has("msg")) {
                        Toast.makeText(PaymentModeAdvance.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message;
                if (error instanceof TimeoutError)
                    message = ERROR_TIME_OUT;
                else if (error instanceof NoConnectionError)
                    message = ERROR_NO_CONNECTION;
                else if (error instanceof AuthFailureError)
                    message = ERROR_AUTH_FAIL;
                else if (error instanceof ServerError)
                    message = ERROR_SERVER;
                else if (error instanceof NetworkError)
                    message = ERROR_NETWORK;
                else if (error instanceof ParseError)
                    message = ERROR_PARSE;
                else
                    message = error.getMessage();


                toastmessage(message);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return param;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

        // Adding request to request queue
        queue.add(strReq);
    }

    /**
     * Posts one gateway's amount under the key given in word. The reply leads to invoice
     * generation only while the field last is true.
     */
    public void setGateway(final String word, final String payamount, final String gatewayid, final int pos) {
        queue = Volley.newRequestQueue(this);
        String url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> param = new HashMap<>();
        param.put("action", "gateway");
        param.put("gatewayid", gatewayid);
        param.put("token", userSessionManager.gettoken());
        param.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        param.put(word, payamount);
        // The session token is left out of the log
        Map<String, String> logParams = new HashMap<>(param);
        logParams.remove("token");
        Log.d("POS_gateway", url + MyContext.getLinkParam(logParams.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_gateway", response);
                }
                if (last)
                    newGenerateInvoice(pos);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message;
                if (error instanceof TimeoutError)
                    message = ERROR_TIME_OUT;
                else if (error instanceof NoConnectionError)
                    message = ERROR_NO_CONNECTION;
                else if (error instanceof AuthFailureError)
                    message = ERROR_AUTH_FAIL;
                else if (error instanceof ServerError)
                    message = ERROR_SERVER;
                else if (error instanceof NetworkError)
                    message = ERROR_NETWORK;
                else if (error instanceof ParseError)
                    message = ERROR_PARSE;
                else
                    message = error.getMessage();


                toastmessage(message);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return param;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

        // Adding request to request queue
        queue.add(strReq);
    }

    /**
     * Records the amount per gateway name, then recomputes checktotal and refreshes the list and
     * the remaining label. In room-service or complementary mode, or when isother is false, the
     * map is cleared first so only this gateway counts.
     */
    private void settotalPaymentList(String getwaystring, String amount, SelectedGateway selectedGateway) {

        if (isRoomservice || !isother || isComplemetary) {
            totalpayment.clear();
        }

        checktotal = 0.0;
        // Either branch leaves exactly one entry for getwaystring, holding amount.
        if (totalpayment.size() > 1) {
            for (int i = 0; i < totalpayment.size(); i++) {

                if (totalpayment.containsKey(getwaystring)) {
                    totalpayment.remove(getwaystring);
                }
                totalpayment.put(getwaystring, amount);
            }

        } else {

            totalpayment.put(getwaystring, amount);
        }

        String converter = null;
        // Wide layout: a diagonal of 6.5 inches or more, the model named in selected_model, or
        // isAsTablet. There, paid amounts are shown per row through the adapter. The narrow layout
        // shows them as text in paylist.
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
            for (PaymentGetwayList paymentGetwayList : paymentGetwayLists) {

                // In single-gateway modes every other row is reset to zero, so only the chosen
                // gateway shows a paid amount.
                if (isRoomservice || !isother || isComplemetary) {
                    paymentGetwayList.setPaidAmount(customFormat.getNoWithDecimal(0.0));
                }

                if (paymentGetwayList.getId() == Integer.parseInt(selectedGateway.getGatewayId())) {
                    paymentGetwayList.setPaidAmount(customFormat.getNoWithDecimal(getDouble(selectedGateway.getAmount())));
                }

            }
        }
        paymentGatwayAdapter.notifyDataSetChanged();
        Log.d("RPOS", totalpayment.toString());
        // checktotal is the sum of every entry. Empty or unparseable values add nothing, and
        // values of zero or less still count toward it but are left out of the text. Example:
        // {"Cash":"10,5","Card":"4"} gives checktotal 14.5. HashMap order is unspecified, so the
        // listing need not follow entry order.
        for (Map.Entry<String, String> entry : totalpayment.entrySet()) {

            String getwaylist = entry.getKey();
            String value = entry.getValue();
            String div;
            // Separator is a comma on wide screens, a newline on narrow ones.
            if ((diagonalInches >= 6.5) || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                div = ", ";
            } else {
                div = "\n";
            }

            if (converter == null) {
                if (TextUtils.isEmpty(value)) {
                    checktotal = 0.0;
                } else {
                    try {
                        if (Double.parseDouble(value.replace(",", ".")) > 0) {
                            converter = getwaylist + ": " + customFormat.getNoWithDecimal(getDouble(value.replace(",", ".")));
                        }

                        checktotal = Double.valueOf(value.replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (TextUtils.isEmpty(value)) {
                    checktotal += 0.0;
                } else {
                    try {
                        if (Double.parseDouble(value.replace(",", ".")) > 0)
                            converter += div + getwaylist + ": " + customFormat.getNoWithDecimal(getDouble(value.replace(",", ".")));

                        checktotal += Double.valueOf(value.replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }


        }


        // When no entry is positive, a formatted zero is shown instead of an empty text.
        if (TextUtils.isEmpty(converter)) {
            converter = customFormat.getNoWithDecimal(0.0);
        }
        if ((diagonalInches < 6.5) && !Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) && !isAsTablet()) {
            paylist.setText(converter);
        }
        if (!TextUtils.isEmpty(totalmoney.getText().toString())) {
            try {
                // A negative difference means overpayment. The label switches to the over-amount
                // text and the magnitude is shown, so a total of 100 with 120 paid displays 20 as
                // over.
                double value = Double.parseDouble(totalmoney.getText().toString().replace(",", ".")) - checktotal;
                String remainingamount;
                if (value < 0) {
                    String.valueOf(value);
                    value = Math.abs(value);
                    remainingamount = getString(R.string.lbl_over_amount);
                    // The colour and label changes here key on the diagonal alone, not on the
                    // model or tablet checks used above.
                    if ((diagonalInches >= 6.5)) {
                        remainingamount = getString(R.string.lbl_over_amount);
                        lbl_remaining.setText(remainingamount);

                        lbl_remaining.setBackgroundColor(Color.parseColor("#b71c1c"));
                        remaining.setBackgroundColor(Color.parseColor("#b71c1c"));
                    }

                } else {

                    remainingamount = getString(R.string.lbl_remaining_amount);
                    if ((diagonalInches >= 6.5)) {
                        lbl_remaining.setText(remainingamount);
                        lbl_remaining.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                        remaining.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                    }
                }
                StringBuilder remainingLabel = new StringBuilder();

                // On narrow screens the label text is placed in the same TextView before the
                // amount, because lbl_remaining is not updated there.
                if (diagonalInches < 6.5) {
                    remainingLabel.append(remainingamount);
                }

                if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                    remainingLabel.append(userSessionManager.getPrefix());
                }
                remainingLabel.append(customFormat.getNoWithDecimal(value));
                if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                    remainingLabel.append(getString(R.string.space) + userSessionManager.getSuffix());
                }

                remaining.setText(remainingLabel.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


}
