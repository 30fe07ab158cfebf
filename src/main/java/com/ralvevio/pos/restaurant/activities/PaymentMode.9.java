package com.ralvevio.pos.restaurant.activities;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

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
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMode extends BaseActivity {

    private RequestQueue queue;
    SharedPreferences preferences;
    private CustomFormat customFormat;
     int loadround=0;
    String percentage;
    double discount;
    InvoiceSummery invoiceSummery;
    UserSessionManager userSessionManager;
    private String ERROR_AUTH_FAIL, ERROR_NETWORK, ERROR_PARSE, ERROR_NO_CONNECTION, ERROR_SERVER, ERROR_TIME_OUT;
    public PrintData isSetPrintData(JSONObject jObj, String couponText) throws JSONException {
        PrintData printData = new PrintData();
        String kiotPrinterIP=userSessionManager.getKeyPrinterIpAddress();
        String kiotPrinterLabel=userSessionManager.getKeyPrinterLabel();
        printData.setPrinterIP(kiotPrinterIP);
        printData.setPrinterModel(kiotPrinterLabel);
        if (jObj.has("invoice")) {
            if (jObj.get("invoice") instanceof JSONObject) {
                JSONObject jInvoice = jObj.getJSONObject("invoice");
                if (jInvoice.has("id")) {
                    String invoiceId = jInvoice.getString("id").trim();
                    if (!invoiceId.equals(""))
                        invoiceSummery.setInvoiceId(invoiceId);
                }
                String outputPattern = "yyyy-MM-dd";
                SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
                String outputDate = null;
                try {
                    Date date = outputFormat.parse(jInvoice.getString("date").trim());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    outputDate = dateFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (jInvoice.has("uniqueid") && !TextUtils.isEmpty(jInvoice.getString("uniqueid").trim())) {
                    printData.setInvoiceId(jInvoice.getString("uniqueid"));
                    invoiceSummery.setInvoiceId(printData.getInvoiceId());
                } else {
                    printData.setInvoiceId(jInvoice.getString("id").trim());
                    invoiceSummery.setInvoiceId(printData.getInvoiceId());
                }
                printData.setDate(outputDate);
                printData.setTime(jInvoice.getString("time").trim());
                if (jInvoice.has("complementary") && jInvoice.getString("complementary") != null && !jInvoice.getString("complementary").trim().equals("")) {
                    printData.setPrintGateway(true);
                    printData.setPaymentGateWay(getString(R.string.lbl_complementary_by) + jInvoice.getString("complementary"));
                }
                if (jInvoice.has("room") && jInvoice.getString("room") != null && !jInvoice.getString("room").trim().equals("")) {
                    printData.setPrintGateway(true);
                    printData.setPaymentGateWay(getString(R.string.lbl_room_service) + jInvoice.getString("room"));
                }
                printData.setTotalDetails();
                printData.getTotalDetails().setLabel("subtotal");
                printData.getTotalDetails().setValue(customFormat.getNoWithDecimal(getDouble(jInvoice.getString("subtotal"))));
                printData.getTotalDetailses().add(printData.getTotalDetails());
                printData.setCustomerName(jInvoice.getString("clientname").trim());
                if (jInvoice.has("ordertype") && !TextUtils.isEmpty(jInvoice.getString("ordertype"))) {
                    String orderType = jInvoice.getString("ordertype");
                    if (orderType.equalsIgnoreCase("takeaway")) {
                        if (userSessionManager.getPickUp().equalsIgnoreCase("1")) {
                            printData.setTableName("Drop Off");
                        } else {
                            printData.setTableName("Takeaway");
                        }
                    }
                    if (orderType.equalsIgnoreCase("homedelivery")) {
                        if (userSessionManager.getPickUp().equalsIgnoreCase("1")) {
                            printData.setTableName("Pick UP");
                        } else
                            printData.setTableName("Home Delivery");
                    }
                } else {
                    printData.setTableName(jInvoice.getString("tablename"));
                }
                printData.setStaffName(jInvoice.getString("staff"));
                if (jInvoice.has("discount") && jInvoice.getString("discount") != null && !jInvoice.getString("discount").equals("") && (getDouble(jInvoice.getString("discount")) > 0)) {
                    printData.setTotalDetails();
                    printData.getTotalDetails().setLabel(getString(R.string.print_discount));
                    printData.getTotalDetails().setValue(customFormat.getNoWithDecimal(getDouble(jInvoice.getString("discount"))));
                    printData.getTotalDetailses().add(printData.getTotalDetails());
                }
                if (jInvoice.has("token") && jInvoice.getString("token") != null && !jInvoice.getString("token").trim().equals("")) {
                    if (jInvoice.get("token") instanceof JSONArray) {
                        String tocenResult = null;
                        JSONArray list = jInvoice.getJSONArray("token");
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                if (!list.getString(i).trim().equals("")) {
                                    if (list.length() == 1) {
                                        if (tocenResult == null) {
                                            tocenResult = "#" + list.getString(i);
                                        }
                                    } else if (i == list.length() - 1) {
                                        tocenResult = tocenResult + ", #" + list.getString(i);
                                    } else if (tocenResult == null) {
                                        tocenResult = "#" + list.getString(i);
                                    } else {
                                        tocenResult = tocenResult + ", #" + list.getString(i);
                                    }
                                }
                            }
                            if (tocenResult != null) {
                                printData.setTokenList(tocenResult);
                            }
                        }
                    }
                }
            }
        }
        if (jObj.has("company")) {
            if (jObj.get("company") instanceof JSONObject) {
                JSONObject jCompany = jObj.getJSONObject("company");
                if (jCompany.has("companyname")) {
                    printData.setCompany(jCompany.getString("companyname"));
                }
                printData.setAddress(jCompany.getString("invoice_address"));
                printData.setTermAndCond(jCompany.getString("invoicetoc"));
                if (jCompany.has("invoicetitle")) {
                    String invoiceTitle = jCompany.getString("invoicetitle").trim();
                    if (!invoiceTitle.equals(""))
                        printData.setInvoiceLabel(invoiceTitle);
                }
                if (jCompany.has("country")) {
                    String country = jCompany.getString("country").trim();
                    printData.setCountry(country);
                }
                if (jCompany.has("logobinary") && !TextUtils.isEmpty(jCompany.getString("logobinary"))) {
                    printData.setCompanyLogo(jCompany.getString("logobinary"));
                }
                if (jCompany.has("printbarcode") && !TextUtils.isEmpty(jCompany.getString("printbarcode")) && (jCompany.getString("printbarcode").equalsIgnoreCase("1"))) {
                    printData.setPrintBarCode(true);
                }
            }
        }
        if (jObj.has("localprint") && !jObj.isNull("localprint")) {
            String localprint = jObj.getString("localprint");
            printData.setLocalprint(localprint);
        }
        if (jObj.has("items")) {
            int totalquantity = 0;
            if (jObj.get("items") instanceof JSONArray) {
                JSONArray itemsArray = jObj.getJSONArray("items");
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject item = itemsArray.getJSONObject(i);
                    printData.setItemDetails();
                    printData.getItemDetails().setItemName(item.getString("note"));
                    printData.getItemDetails().setQuantity(item.getString("qnt"));
                    printData.getItemDetails().setPrice(customFormat.getNoWithDecimal(getDouble(item.getString("price"))));
                    printData.getItemDetails().setHSN(item.getString("hsn"));

                    if (item.has("otherlanguage") && !TextUtils.isEmpty(item.getString("otherlanguage"))) {
                        printData.getItemDetails().setOtherLanguage(item.getString("otherlanguage"));
                    }

                    printData.getItemDetailses().add(printData.getItemDetails());
                    totalquantity = totalquantity + item.getInt("qnt");
                }
            }
            printData.setTotalQuantity(String.valueOf(totalquantity));
        }
        if (jObj.has("charge")) {
            if (jObj.get("charge") instanceof JSONObject) {
                JSONObject jCharge = jObj.getJSONObject("charge");
                Iterator< ?> keys = jCharge.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    double value = getDouble(jCharge.getString(key));
                    if (value > 0) {
                        printData.setChargesData();
                        printData.getChargesData().setLabel(key);
                        printData.getChargesData().setValue(customFormat.getNoWithDecimal(getDouble(jCharge.getString(key))));
                        printData.getAllCharges().add(printData.getChargesData());
                    }
                }
            }
        }
        if (jObj.has("payment")) {
            if (jObj.get("payment") instanceof JSONArray) {
                JSONArray payment = jObj.getJSONArray("payment");
                if (payment.length() > 0) {
                    for (int i = 0; i < payment.length(); i++) {
                        JSONObject jPayment = payment.getJSONObject(i);
                        Iterator< ?> keys = jPayment.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            printData.setPayment();
                            printData.getPayment().setLabel(key);
                            printData.getPayment().setValue(customFormat.getNoWithDecimal(getDouble(jPayment.getString(key).replace(",", ""))));
                            printData.getPaymentList().add(printData.getPayment());
                        }
                    }
                }
            }
        }
        if (jObj.has("printinvoice")) {
            printData.setPrintinvoiceURL(jObj.getString("printinvoice"));
        }
        if (jObj.has("tax")) {
            if (jObj.get("tax") instanceof JSONObject) {
                JSONObject jTax = jObj.getJSONObject("tax");
                Iterator< ?> keys = jTax.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    double value = getDouble(jTax.getString(key));
                    if (value > 0) {
                        printData.setTotalDetails();
                        printData.getTotalDetails().setLabel(key);
                        printData.getTotalDetails().setValue(customFormat.getNoWithDecimal(getDouble(jTax.getString(key))));
                        printData.getTotalDetailses().add(printData.getTotalDetails());
                    }
                }
            }
        }
        if (jObj.has("roundoff") && getDouble(jObj.getString("roundoff")) != 0) {
            printData.setTotalDetails();
            printData.getTotalDetails().setLabel(getString(R.string.print_round_off));
            printData.getTotalDetails().setValue(customFormat.getNoWithDecimal(getDouble(jObj.getString("roundoff"))));
            printData.getTotalDetailses().add(printData.getTotalDetails());
        }
        printData.setTotalPrice(customFormat.getNoWithDecimal(getDouble(jObj.getString("total"))));
        if (jObj.has("totalother") && !TextUtils.isEmpty(jObj.getString("totalother"))) {
            printData.setTotalPriceOther(jObj.getString("totalother"));
        }
        printData.setCouponText(couponText);
        return printData;
    }
    // The printer utility is reached by address, so its certificate is checked against the configured utility host name.
    private HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean returnValue = false;
                if (HttpsURLConnection.getDefaultHostnameVerifier().verify(getString(R.string.utilityhostname), session)) {
                    returnValue = true;
                }
                return returnValue;
            }

        };
    }
    private void postToPrinterUtility(JSONObject dataToSend, final  int position) {
        try {
            showLoader();
            JSONObject jb = new JSONObject();
            jb.put("data", dataToSend);
            Log.d("SEND DATA", jb.toString());
            final String requestBody = "data=" + URLEncoder.encode(jb.toString(), "utf-8");
            RequestQueue queue;
            String link = getString(R.string.utility_url).replaceAll(getString(R.string.utilityreplacestring),userSessionManager.getKeyPrinterUtilityIpAddress());
            HurlStack hurlStack = new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                    try {
                        httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return httpsURLConnection;
                }
            };
            Log.d("debug", link);
            if (link.contains(":8080")) {
                queue = Volley.newRequestQueue(this);
            } else {
                link = link.replace("http", "https");
                queue = Volley.newRequestQueue(this, hurlStack);
            }
            StringRequest row = new StringRequest(Request.Method.POST, link, new Response.Listener< String >() {
                @Override
                public void onResponse(String response) {
                    Log.e("VOLLEY", response);
                    newGenerateInvoice(position);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status")) {
                                String message = "ERROR";
                                if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                                    message = jsonObject.getString("msg");
                                }
                                toastmessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hideLoader();
                        hidebar();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    newGenerateInvoice(position);
                    hideLoader();
                    hidebar();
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
                    }//show error message
                    toastmessage(message);
                }
            }) {

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return null;
                    }
                }
            };
            int socketTimeout = 60000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0f);
            row.setRetryPolicy(policy);
            queue.add(row);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    private void sendinvoice(final String field, final String value, final String percentage, final boolean bulkupdate) {
        queue = getRequest();
        String link = AppConfig.getAPI(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", field);
        params.put("value", value);
        params.put("update", "true");
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        if (!bulkupdate) {
            showDialog();
        }
        Log.d("POS_updatecell_" + field, link + MyContext.getLinkParam(params.toString()));
        StringRequest row = new StringRequest(Request.Method.POST, link, new Response.Listener< String >() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_" + field, response);
                }
                if (bulkupdate) {
                    if (loadround > 0) {
                        loadround--;
                    }
                }
                if (!bulkupdate) {
                    hideDialog();
                }
                details(response);
                if (bulkupdate) {
                    if (loadround == 0)
                        sendpayment();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!bulkupdate) {
                    hideDialog();
                }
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
                }//show error message
                toastmessage(message);
            }
        }) {
            @Override
            protected Map< String, String > getParams() throws AuthFailureError {
                return params;
            }
        };
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0f);
        row.setRetryPolicy(policy);
        queue.add(row);
    }
    private void details(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            double perc;
            perc = getDouble(percentage);
            if (jsonObject.has("percentage")) {
                invoiceSummery.setPercentage(customFormat.getNoWithDecimal(perc));
            } else {
                invoiceSummery.setPercentage(customFormat.getNoWithDecimal(perc));
            }
            if (jsonObject.has("discounts")) {
                invoiceSummery.setDiscount(customFormat.getNoWithDecimal(discount));
            } else {
                invoiceSummery.setDiscount(customFormat.getNoWithDecimal(discount));
            }
            if (jsonObject.has("cash")) {
                double cash = getDouble(jsonObject.getString("cash"));
                invoiceSummery.setCash(customFormat.getNoWithDecimal(cash));
            }
            if (jsonObject.has("change")) {
                double change = getDouble(jsonObject.getString("change"));
                invoiceSummery.setChange(customFormat.getNoWithDecimal(change));
            }
            if (jsonObject.has("complementary")) {
                String complementary = jsonObject.getString("complementary");
                invoiceSummery.setComplementary(complementary);
            }
            if (jsonObject.has("receiptid")) {
                String complementary = jsonObject.getString("receiptid");
                invoiceSummery.setReceiptid(complementary);
            }
            if (jsonObject.has("lastdigit")) {
                String lastdigit = jsonObject.getString("lastdigit");
                invoiceSummery.setLastdigit(lastdigit);
            }
            if (jsonObject.has("notes")) {
                String notes = jsonObject.getString("notes");
                invoiceSummery.setNotes(notes);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1144) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        }
        if (requestCode == 49374) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null && resultCode == RESULT_OK) {
                String contents = scanResult.getContents();
                searchClientByMembershipID(contents);
            } else {//failure condition
                Toast.makeText(this, "No Scan Data recived", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
