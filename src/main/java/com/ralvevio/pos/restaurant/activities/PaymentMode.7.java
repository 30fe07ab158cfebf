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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMode extends BaseActivity {
    TextView totalmoney,
            remaining,
            paylist, lbl_remaining;

    InvoiceSummery invoiceSummery;
    /**
     * afterdiscountvalue is the amount to be paid; checktotal is the sum of all entered gateway
     * amounts.
     */
    double afterdiscountvalue, checktotal;
    boolean isComplemetary;
    private boolean isother = true;
    PaymentGatwayAdapter paymentGatwayAdapter;
    final ArrayList<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();

    /**
     * Gateway name mapped to its entered amount text, which may use a comma as the decimal
     * separator.
     */
    private Map<String, String> totalpayment = new HashMap<>();
    SharedPreferences preferences;
    UserSessionManager userSessionManager;
    private String ERROR_TIME_OUT, ERROR_NO_CONNECTION, ERROR_PARSE, ERROR_NETWORK, ERROR_SERVER, ERROR_AUTH_FAIL;
    private RequestQueue queue;
    private List<SelectedGateway> selectedGatewayList = new ArrayList<>();
    private AdvancePaidTables currentAdvancePaidTables = new AdvancePaidTables();

    boolean isRoomservice;
    private CustomFormat customFormat;

    PrintData printData;

    /**
     * Saves the client phone on the table, then continues into updateGatewayValue. A failed save
     * stops the payment flow.
     */
    private void updateClientPhone(final int pos) {
        showDialog();
        queue = getRequest();
        String url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", "phone");
        params.put("value", invoiceSummery.getClientPhone());
        params.put("update", "true");
        // The server expects the table id prefixed with "T"; a missing extra gives "T0".
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        Log.d("POS_" + "updatecell_phone", url + MyContext.getLinkParam(params.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog stays visible here because updateGatewayValue continues the same
                // payment flow.
                showDialog();
                if (!response.trim().equals(""))
                    Log.d("POS_" + "updatecell_phone", response);
                updateGatewayValue(pos);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // before NetworkError or its own message is never chosen. If no type matches,
                // getMessage() may be null.
                String message = (error instanceof TimeoutError) ? ERROR_TIME_OUT : (error instanceof NoConnectionError) ? ERROR_NO_CONNECTION : (error instanceof AuthFailureError) ? ERROR_AUTH_FAIL : (error instanceof ServerError) ? ERROR_SERVER : (error instanceof NetworkError) ? ERROR_NETWORK : (error instanceof ParseError) ? ERROR_PARSE : error.getMessage();
                toastmessage(message);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // A 60 s timeout with 0 retries and no backoff, so Volley never resends this POST on its
        // own after a slow reply.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, 0.0F));
        queue.add(strReq);
    }

    /**
     * Records the chosen gateway for printing. updatePrinterSet is used only when a printer
     * address is configured. A Bluetooth MAC still equal to the placeholder "Bluetooth" counts as
     * unset.
     */
    public void newGenerateInvoice(int pos) {

        printData.setPaymentGateWay(paymentGetwayLists.get(pos).getGateway());

        if (userSessionManager.getKeyPrinterPriority() == PrinterList.BT_PRINTER && userSessionManager.getKeyPrinterMacAddress() != null && !userSessionManager.getKeyPrinterMacAddress().trim().equals("") && !userSessionManager.getKeyPrinterMacAddress().trim().equals("Bluetooth")) {
            updatePrinterSet(pos);
        } else if ((userSessionManager.getKeyPrinterPriority() == PrinterList.GEN_PRINTER || userSessionManager.getKeyPrinterPriority() == PrinterList.EPSON_PRINTER) && userSessionManager.getKeyPrinterIpAddress() != null && !userSessionManager.getKeyPrinterIpAddress().trim().equals("")) {
            updatePrinterSet(pos);
        } else {
            genrateinvoice(pos);
        }


    }

    /**
     * Builds the gateway list for the "payments" call and checks it against the bill before
     * sending. Advance-payment entries go into the array first, then the current selections. An
     * amount that is blank or unparseable stays 0, so that gateway is skipped.
     */
    private void updateGatewayValue(final int pos) {
        try {
            JSONArray jsonArray = new JSONArray();
            if (currentAdvancePaidTables.getAdvancePaymentData() != null) {
                for (int i = 0; i < currentAdvancePaidTables.getAdvancePaymentData().size(); i++) {
                    SelectedGateway selectedGateway = (SelectedGateway) currentAdvancePaidTables.getAdvancePaymentData().get(i);
                    double value = 0.0;
                    if (selectedGateway.getAmount() != null && !selectedGateway.getAmount().trim().equals(""))
                        try {
                            // A comma is treated as the decimal separator, so "12,50" becomes
                            // 12.5.
                            value = Double.parseDouble(selectedGateway.getAmount().trim().replace(",", "."));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    if (selectedGateway.isSelected() && value > 0) {
                        // complementary and room gateways are only sent once a valid choice was made
                        if (selectedGateway.getCheckComplementary() == 1 || selectedGateway.getCheckRoom() == 1) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("gatewayid", selectedGateway.getGatewayId());
                            if (selectedGateway.getAmount() != null) {
                                jsonObject.put("amount", value);
                            }
                            if (selectedGateway.getLastdigit() != null) {
                                jsonObject.put("lastdigit", selectedGateway.getLastdigit());
                                // Only the advance-payment loop copies lastdigit, receiptid,
                                // roomno and complementary onto invoiceSummery. The
                                // current-selection loop below leaves it unchanged.
                                invoiceSummery.setLastdigit(selectedGateway.getLastdigit());
                            }
                            if (selectedGateway.getReceiptid() != null) {
                                jsonObject.put("receiptid", selectedGateway.getReceiptid());
                                invoiceSummery.setReceiptid(selectedGateway.getReceiptid());
                            }
                            if (selectedGateway.getRoomno() != null) {
                                jsonObject.put("roomno", selectedGateway.getRoomno());
                                invoiceSummery.setRoomno(selectedGateway.getRoomno());
                            }
                            if (selectedGateway.getComplementary() != null) {
                                jsonObject.put("complementary", selectedGateway.getComplementary());
                                invoiceSummery.setComplementary(selectedGateway.getComplementary());
                            }

                            // A flagged entry is added only once its choice is made: "-11" means
                            // no complementary choice and "-1" means no room. A gateway with both
                            // flags and both choices made is put into the array twice.
                            if (selectedGateway.getCheckComplementary() == 1 && selectedGateway.getComplementary() != null && !selectedGateway.getComplementary().equals("-11")) {
                                jsonArray.put(jsonObject);
                            }
                            if (selectedGateway.getCheckRoom() == 1 && selectedGateway.getRoomno() != null && !selectedGateway.getRoomno().equals("-1")) {
                                jsonArray.put(jsonObject);
                            }
                        } else {
                            // Unlike flagged gateways, plain gateways send the amount as the raw
                            // entered string, not the parsed number.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("gatewayid", selectedGateway.getGatewayId());
                            if (selectedGateway.getAmount() != null) {
                                jsonObject.put("amount", selectedGateway.getAmount());
                            }
                            if (selectedGateway.getLastdigit() != null) {
                                jsonObject.put("lastdigit", selectedGateway.getLastdigit());
                                invoiceSummery.setLastdigit(selectedGateway.getLastdigit());
                            }
                            if (selectedGateway.getReceiptid() != null) {
                                jsonObject.put("receiptid", selectedGateway.getReceiptid());
                                invoiceSummery.setReceiptid(selectedGateway.getReceiptid());
                            }
                            if (selectedGateway.getRoomno() != null) {
                                jsonObject.put("roomno", selectedGateway.getRoomno());
                                invoiceSummery.setRoomno(selectedGateway.getRoomno());
                            }
                            if (selectedGateway.getComplementary() != null) {
                                jsonObject.put("complementary", selectedGateway.getComplementary());
                                invoiceSummery.setComplementary(selectedGateway.getComplementary());
                            }

                            jsonArray.put(jsonObject);
                        }
                    }
                }
            }

            Log.d("RPOS_1", jsonArray.toString());
            for (int i = 0; i < selectedGatewayList.size(); i++) {
                SelectedGateway selectedGateway = selectedGatewayList.get(i);
                double value = 0.0;

                if (selectedGateway.getAmount() != null && !selectedGateway.getAmount().trim().equals("")) {
                    Log.d("RPOS_1", selectedGateway.getAmount().trim());
                    try {
                        value = Double.parseDouble(selectedGateway.getAmount().trim().replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (selectedGateway.isSelected() && value > 0) {
                    if (selectedGateway.getCheckComplementary() == 1 || selectedGateway.getCheckRoom() == 1) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("gatewayid", selectedGateway.getGatewayId());
                        if (selectedGateway.getAmount() != null) {
                            jsonObject.put("amount", value);
                        }
                        if (selectedGateway.getLastdigit() != null) {
                            jsonObject.put("lastdigit", selectedGateway.getLastdigit());
                        }
                        if (selectedGateway.getReceiptid() != null) {
                            jsonObject.put("receiptid", selectedGateway.getReceiptid());
                        }
                        if (selectedGateway.getRoomno() != null) {
                            jsonObject.put("roomno", selectedGateway.getRoomno());
                        }
                        if (selectedGateway.getComplementary() != null) {
                            jsonObject.put("complementary", selectedGateway.getComplementary());
                        }
                        if (selectedGateway.getCheckComplementary() == 1 && selectedGateway.getComplementary() != null && !selectedGateway.getComplementary().equals("-11")) {
                            jsonArray.put(jsonObject);
                        }
                        if (selectedGateway.getCheckRoom() == 1 && selectedGateway.getRoomno() != null && !selectedGateway.getRoomno().equals("-1")) {
                            jsonArray.put(jsonObject);
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("gatewayid", selectedGateway.getGatewayId());
                        if (selectedGateway.getAmount() != null) {
                            jsonObject.put("amount", selectedGateway.getAmount());
                        }
                        if (selectedGateway.getLastdigit() != null) {
                            jsonObject.put("lastdigit", selectedGateway.getLastdigit());
                        }
                        if (selectedGateway.getReceiptid() != null) {
                            jsonObject.put("receiptid", selectedGateway.getReceiptid());
                        }
                        if (selectedGateway.getRoomno() != null) {
                            jsonObject.put("roomno", selectedGateway.getRoomno());
                        }
                        if (selectedGateway.getComplementary() != null) {
                            jsonObject.put("complementary", selectedGateway.getComplementary());
                        }

                        jsonArray.put(jsonObject);
                    }
                }
            }
            Log.d("RPOS_2 ", jsonArray.toString());
            // Nothing usable was selected. A complementary or room gateway that is selected but
            // has no valid choice gets its own message. The generic "select gateway" message
            // appears only when no such flagged gateway is selected.
            if (jsonArray.length() == 0) {
                hideDialog();
                boolean isRoom = true;
                for (int i = 0; i < selectedGatewayList.size(); i++) {
                    SelectedGateway selectedGateway = selectedGatewayList.get(i);
                    if (selectedGateway.isSelected()) {
                        if (selectedGateway.getCheckComplementary() == 1) {
                            Toast.makeText(this, R.string.err_msg_please_select_complementary, Toast.LENGTH_SHORT).show();
                            isRoom = false;
                        }
                        if (selectedGateway.getCheckRoom() == 1) {
                            Toast.makeText(this, R.string.err_msg_please_select_room, Toast.LENGTH_SHORT).show();
                            isRoom = false;
                        }
                    }
                }
                if (isRoom)
                    Toast.makeText(this, R.string.err_msg_please_select_gateway, Toast.LENGTH_SHORT).show();
            } else {
                // When an advance payment is in use, a sum at or above the discounted total is
                // accepted. The exact-match rules below apply only without an advance.
                if (currentAdvancePaidTables.isUseAdvancePayment()) {
                    if (checktotal >= afterdiscountvalue) {
                        setPayment(jsonArray, pos);
                    } else {
                        hideDialog();
                        Toast.makeText(this, "Paid Amount must be greater than your total amount", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // With one gateway, overpaying is allowed only if that gateway has getChange()
                    // == 1, for example 120 paid on a 100 bill. Any other gateway must match the
                    // total exactly. The gateway id is matched against the first array entry, and
                    // non-numeric ids throw NumberFormatException, which the JSONException catch
                    // does not handle.
                    if (jsonArray.length() == 1) {
                        for (int i = 0; i < selectedGatewayList.size(); i++) {
                            SelectedGateway selectedGateway = selectedGatewayList.get(i);
                            if (Integer.parseInt(selectedGateway.getGatewayId()) == jsonArray.getJSONObject(0).getInt("gatewayid") && selectedGateway.getChange() == 1) {
                                if (checktotal < afterdiscountvalue) {
                                    hideDialog();
                                    Toast.makeText(this, R.string.err_msg_total_not_match, Toast.LENGTH_LONG).show();
                                } else {
                                    setPayment(jsonArray, pos);
                                }
                            } else if (Integer.parseInt(selectedGateway.getGatewayId()) == jsonArray.getJSONObject(0).getInt("gatewayid")) {
                                if (checktotal == afterdiscountvalue) {
                                    setPayment(jsonArray, pos);
                                } else {
                                    hideDialog();
                                    Toast.makeText(this, R.string.err_msg_total_not_match, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // With several gateways, no change is given: the summed amounts must equal
                        // the discounted total exactly.
                        if (checktotal == afterdiscountvalue) {
                            setPayment(jsonArray, pos);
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

    /**
     * Posts the gateway array as Base64 text. Base64.DEFAULT inserts line breaks in longer output
     * and ends with a newline.
     */
    private void setPayment(JSONArray jsonArray, final int position) throws JSONException {
        // Runs of two or more whitespace characters are collapsed to one space before encoding.
        String value1 = jsonArray.toString().replaceAll("\\s{2,}", " ");
        queue = getRequest();
        String url = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<>();
        params.put("action", "payments");
        params.put("gateways", Base64.encodeToString(value1.getBytes(), Base64.DEFAULT));
        params.put("token", userSessionManager.gettoken());
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        Log.d("POS_" + "payments", url + MyContext.getLinkParam(params.toString()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.trim().equals(""))
                    Log.d("POS_" + "payments", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "status" key throws and is caught below. On success, the KOT print
                    // goes first when it is enabled; otherwise invoice generation starts directly.
                    if (jsonObject.getString("status").equals("success")) {
                        if (userSessionManager.isRPosKotPrint()) {
                            printkot(position);
                        } else {
                            newGenerateInvoice(position);
                        }
                    } else if (jsonObject.has("msg")) {
                        Toast.makeText(PaymentMode.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message = (error instanceof TimeoutError) ? ERROR_TIME_OUT : (error instanceof NoConnectionError) ? ERROR_NO_CONNECTION : (error instanceof AuthFailureError) ? ERROR_AUTH_FAIL : (error instanceof ServerError) ? ERROR_SERVER : (error instanceof NetworkError) ? ERROR_NETWORK : (error instanceof ParseError) ? ERROR_PARSE : error.getMessage();
                toastmessage(message);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Same policy as the phone update: a payment POST is sent once and is never retried
        // automatically, so a timeout cannot produce a second server-side payment.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0, 0.0F));
        queue.add(strReq);
    }

    /**
     * Records one gateway's entered amount and recomputes checktotal as the sum over all gateways.
     * It then refreshes the paid list and the remaining/over amount.
     */
    private void settotalPaymentList(final String gatewayname, String payments, SelectedGateway selectedGateway) {
        // Room service, non-"other" and complementary payments allow one gateway only, so earlier
        // entries are dropped and only the latest remains.
        if (isRoomservice || !isother || isComplemetary) {
            totalpayment.clear();
        }
        checktotal = 0.0;

        // The map is keyed by gateway name, so a new amount for the same gateway replaces the old
        // one rather than adding to it.
        if (totalpayment.size() > 1) {
            for (int i = 0; i < totalpayment.size(); i++) {
                if (totalpayment.containsKey(gatewayname)) {
                    totalpayment.remove(gatewayname);
                }
                totalpayment.put(gatewayname, payments);
            }
        } else {
            totalpayment.put(gatewayname, payments);
        }

        // Large screens show the amount per gateway row instead of in the paylist text. In
        // single-gateway modes every row is zeroed first, so only the selected gateway shows an
        // amount.
        if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {

            for (PaymentGetwayList paymentGetwayList : paymentGetwayLists) {
                if ((isRoomservice || !isother) || isComplemetary)
                    paymentGetwayList.setPaidAmount(customFormat.getNoWithDecimal(getDouble("0")));

                if (paymentGetwayList.getId() == Integer.parseInt(selectedGateway.getGatewayId()))
                    paymentGetwayList.setPaidAmount(customFormat.getNoWithDecimal(getDouble(selectedGateway.getAmount())));

            }

        }
        paymentGatwayAdapter.notifyDataSetChanged();

        Iterator<Map.Entry<String, String>> iterator;

        // HashMap iteration order is unspecified, so the gateways in the summary may not appear in
        // the order they were entered.
        iterator = totalpayment.entrySet().iterator();

        String str = null;
        String str1 = "0";
        Log.d("RPOS", totalpayment.toString());
        String separater = "\n";
        while (iterator.hasNext()) {
            Map.Entry<String, String> pair = iterator.next();
            String key = pair.getKey();
            String value = pair.getValue();
            // Phones list one gateway per line; large screens join the entries with ", ".
            if ((diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()))
                separater = ", ";

            // Until the first positive amount builds str, checktotal is assigned rather than
            // added. Later entries add to it.
            if (str == null) {
                if (TextUtils.isEmpty(value))
                    checktotal = 0;
                else {
                    try {

                        double value1 = Double.parseDouble(value.replace(",", "."));
                        // Zero or negative amounts still count toward checktotal but are left out
                        // of the text.
                        if (value1 > 0) {
                            StringBuilder builder = new StringBuilder();
                            if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                                builder.append(userSessionManager.getPrefix());
                            }
                            builder.append(customFormat.getNoWithDecimal(getDouble(value.replace(",", "."))));
                            if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                                builder.append(getString(R.string.space) + userSessionManager.getSuffix());
                            }
                            str = key + ": " + builder.toString();
                        }
                        checktotal = Double.valueOf(value.replace(",", "."));

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                if (TextUtils.isEmpty(value))
                    checktotal = checktotal + 0;
                else {

                    try {
                        double value1 = Double.parseDouble(value.replace(",", "."));
                        if (value1 > 0) {
                            StringBuilder builder = new StringBuilder();
                            if (!TextUtils.isEmpty(userSessionManager.getPrefix())) {
                                builder.append(userSessionManager.getPrefix());
                            }
                            builder.append(customFormat.getNoWithDecimal(getDouble(value.replace(",", "."))));
                            if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                                builder.append(getString(R.string.space) + userSessionManager.getSuffix());
                            }
                            str = str + separater + key + ": " + builder.toString();
                        }

                        checktotal = checktotal + Double.valueOf(value.replace(",", "."));

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // If no gateway has a positive amount, "0" is shown.
        if (TextUtils.isEmpty(str))
            str = str1;

        if (!(diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()))
            paylist.setText(str);


        if (!TextUtils.isEmpty(totalmoney.getText().toString())) {

            try {
                double double1 = Double.parseDouble(totalmoney.getText().toString().replace(",", "."));
                // A negative result means the customer overpaid. For example, a 100 total with 120
                // paid gives -20, which is shown as 20 under the over-amount label.
                double Remamount = double1 - checktotal;
                boolean paynow = false;
                if (Remamount < 0.0) {
                    Double.toString(Remamount);
                    Remamount = Math.abs(Remamount);
                    paynow = true;
                }
                StringBuilder builder = new StringBuilder();

                String lbl;

                if (paynow) {

                    lbl = getString(R.string.lbl_over_amount);

                    // On screens of at least 6.5 inches, the label sits in its own view and turns
                    // red for an overpayment. Smaller screens put the label text inside the amount
                    // string instead.
                    if (diagonalInches >= 6.5) {
                        lbl = getString(R.string.lbl_over_amount);
                        lbl_remaining.setText(lbl);
                        lbl_remaining.setBackgroundColor(Color.parseColor("#b71c1c"));
                        remaining.setBackgroundColor(Color.parseColor("#b71c1c"));
                    }
                } else {
                    lbl = getString(R.string.lbl_remaining_amount);

                    if (diagonalInches >= 6.5) {
                        lbl_remaining.setText(lbl);
                        lbl_remaining.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                        remaining.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                    }

                }

                if (diagonalInches < 6.5)
                    builder.append(lbl);

                // The currency prefix and suffix come from the session and are skipped when empty.
                if (!TextUtils.isEmpty(userSessionManager.getPrefix()))
                    builder.append(userSessionManager.getPrefix());
                builder.append(customFormat.getNoWithDecimal(Remamount));
                if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                    builder.append(getString(R.string.space) + userSessionManager.getSuffix());
                }

                remaining.setText(builder.toString());


            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

}
