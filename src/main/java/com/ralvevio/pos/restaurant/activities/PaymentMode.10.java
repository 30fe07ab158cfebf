package com.ralvevio.pos.restaurant.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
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
import com.ralvevio.pos.restaurant.ExtraMy.CustomEditText;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.display.DisplayMessage;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.listutils.model.PrinterKOT;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;
import com.ralvevio.pos.restaurant.print.PrintGeneric;

import dmax.dialog.SpotsDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMode extends BaseActivity {

    private String ERROR_AUTH_FAIL;
    private String ERROR_NETWORK;
    private String ERROR_NO_CONNECTION;
    private String ERROR_PARSE;
    private String ERROR_SERVER;
    private String ERROR_TIME_OUT;

    String amount;
    String name;

    TextView change;

    CustomEditText notes1;
    CustomEditText receiptid;
    CustomEditText roomno;

    SharedPreferences preferences;

    CustomEditText et_mobile_no;

    DisplayMessage screen;

    private String printerSize;
    private String printerip;
    private String printerport;

    private Timer timer;

    private RequestQueue queue;

    boolean browserview = false;

    UserSessionManager userSessionManager;

    CustomEditText lastdigit;

    TextView txtmessage;

    SpotsDialog alertDialog;

    @Override
    protected void onResume() {
        super.onResume();

        lastdigit.clearFocus();
        receiptid.clearFocus();
        roomno.clearFocus();
        notes1.clearFocus();
        change.clearFocus();

        // Focus is moved to the message view so no input field holds focus, and therefore no
        // keyboard opens when the screen returns.
        txtmessage.requestFocus();

        txtmessage.setFocusable(true);

        // When the flag is set, this screen does not stay. RestaurantList becomes the only
        // activity in a new task and this one finishes.
        if (browserview) {
            Intent intent = new Intent(PaymentMode.this, RestaurantList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            finish();
        }

        // The keyboard stays hidden whenever the activity resumes, not only on first launch.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        // The screen finishes with the pop animation instead of the default transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    private void showDialog() {
        if (alertDialog.getWindow() != null) {
            if (alertDialog != null) {
                if (!alertDialog.isShowing() &&
                        !isFinishing()) {
                    // The dialog is shown while its window is not focusable, and focusability is
                    // restored right after. This keeps the dialog from taking focus at the moment
                    // it appears.
                    alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    alertDialog.show();
                    alertDialog.getWindow().getDecorView().setSystemUiVisibility(4098);
                    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        }
    }

    private void hideDialog() {
        // Dismissing is skipped while the activity is finishing, and when the dialog is not
        // showing.
        if (alertDialog != null &&
                alertDialog.isShowing() &&
                !isFinishing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any scheduled timer task from running after the activity is destroyed.
        // A null timer means none was started.
        if (timer != null)
            timer.cancel();
    }

    private void displayQRInSmall() {

        Log.d("POS_IMAGE_NAME",getQRImage());
        // The amount is shown with the currency string prefixed, e.g. currency "$" and amount
        // "12.50" give "$12.50".
        screen.ShowPayment(name,getString(R.string.currency)+amount,getQRImage());

    }

    public String getQRImage() {
        return QRImage;
    }

    public void setQRImage(String QRImage) {
        this.QRImage = QRImage;
    }

    private String QRImage;
    PrintData printData;
    private void searchClientByMembershipID(String mobile) {
        hideSoftKeyboard(PaymentMode.this);
        hidebar();
        showDialog();
        queue = getRequest();
        // The server preference may be missing, and AppConfig receives null in that case.
        String url = AppConfig.getAPI(preferences.getString(
                getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "getclientbymobile");
        parameters.put("token", userSessionManager.gettoken());
        parameters.put("mobile", mobile);
        parameters.put("searchby", "name");
        Log.d("POS_getclientbymobile", url + MyContext.getLinkParam(parameters.toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                hideDialog();
                if (!result.trim().equals("")) {
                    Log.d("POS_getclientbymobile", result);
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            String phone = "";
                            // The first non-empty number wins, in the order phone, phone2, phone3.
                            // If all are empty the field is cleared. Only the first result is
                            // used, and an empty result array leaves the field untouched.
                            if (jsonObject1.has("phone") && !TextUtils.isEmpty(jsonObject1.getString("phone")))
                                phone = jsonObject1.getString("phone");
                            else if (jsonObject1.has("phone2") && !TextUtils.isEmpty(jsonObject1.getString("phone2")))
                                phone = jsonObject1.getString("phone2");
                            else if (jsonObject1.has("phone3") && !TextUtils.isEmpty(jsonObject1.getString("phone3")))
                                phone = jsonObject1.getString("phone3");
                            et_mobile_no.setText(phone);
                        }
                    } else {
                        // This is shown only when the "result" key is absent, not when it is
                        // present but empty.
                        toastmessage("Client Not Exist");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    toastmessage(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                String message = null;
                // Order matters: Volley's NoConnectionError is a subclass of NetworkError, so it
                // has to be tested first or it would get the generic network message.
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
                return parameters;
            }
        };
        // 60000 ms timeout with 0 retries and 0 backoff, so the POST is sent exactly once. A slow
        // server produces a TimeoutError after 60 s, not a second submission.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                0));
        queue.add(strReq);
    }

    public void printkot(final int pos) {
        queue = getRequest();
        showDialog();
        String url = AppConfig.getAPI(preferences.getString(
                getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable());
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "printkot");
        // Utility-printer mode is flagged to the server and decides the handling of the response
        // below.
        if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.UTILITY_PRINTER)
            parameters.put("utility", "1");
        parameters.put("token", userSessionManager.gettoken());
        // The tab id is sent with a "T" prefix, e.g. extra 12 becomes "T12". A missing extra
        // becomes "T0".
        parameters.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));
        parameters.put("verifywithother", String.valueOf(true));
        Log.d("POS_printkot", url + MyContext.getLinkParam(parameters.toString()));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                hideDialog();
                if (!result.trim().equals("")) {
                    Log.d("POS_printkot", result);
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "status" or "msg" key throws JSONException, which is caught below
                    // with no toast shown.
                    if (jsonObject.get("status").equals("success")) {
                        if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.UTILITY_PRINTER)
                            postToPrinterUtility(jsonObject, pos);
                        else {
                            // The KOT print runs only when "kotmaster" is an array, and it reads
                            // the "printkots" object, not "kotmaster". The invoice step runs
                            // either way in this branch.
                            if (jsonObject.get("kotmaster") instanceof JSONArray)
                                newPrintKot(jsonObject.getJSONObject("printkots"));
                            newGenerateInvoice(pos);
                        }

                        if (jsonObject.has("msg"))
                            Toast.makeText(PaymentMode.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                    } else {
                        hideDialog();
                        Toast.makeText(PaymentMode.this, jsonObject.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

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
                // Unlike the client search, an empty or null message produces no toast here.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(PaymentMode.this, message, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return parameters;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                0));
        queue.add(strReq);
    }

    private void newPrintKot(JSONObject oKotMaster) {
        try {
            Iterator<String> iterator = oKotMaster.keys();
            List<PrintData> printDataList = new ArrayList<>();
            while (iterator.hasNext()) {
                List<PrinterKOT> printerKOTList = new ArrayList<>();
                JSONObject object = oKotMaster.getJSONObject(iterator.next());
                PrintData printData = new PrintData();
                if (object.has("takeaway") && object.getString("takeaway").equals("1")) {
                    if (userSessionManager.getPickUp().equalsIgnoreCase("1")) {
                        printData.setTableName("Drop Off");
                    } else {
                        printData.setTableName("Takeaway");
                    }
                }

                // When both takeaway and homedelivery are "1", this label wins because it is set
                // last. The pick-up session flag switches both label pairs.
                if (object.has("homedelivery") && object.getString("homedelivery").equals("1")) {
                    if (userSessionManager.getPickUp().equalsIgnoreCase("1")) {
                        printData.setTableName("Pick UP");
                    } else {
                        printData.setTableName("Home Delivery");
                    }
                }

                if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.GEN_PRINTER) {
                    if (object.has("ip")) {
                        // The IP falls back to the session KOT printer when the key is absent,
                        // null or blank. The port falls back to 9100 and the size to "0" in the
                        // same cases.
                        if (!object.isNull("ip")
                                && !object.getString("ip").trim().equals(""))
                            printerip = object.getString("ip");
                        else
                            printerip = userSessionManager
                                    .getKeyKotPrinterIpAddress();
                    } else
                        printerip = userSessionManager.getKeyKotPrinterIpAddress();

                    if (object.has("port")) {
                        if (!object.isNull("port")
                                && !object.getString("port").trim().equals(""))
                            printerport = object.getString("port");
                        else
                            printerport = String.valueOf(9100);
                    } else
                        printerport = String.valueOf(9100);

                    if (object.has("size")) {
                        if (!object.isNull("size")
                                && !object.getString("size").trim().equals(""))
                            printerSize = object.getString("size");
                        else
                            printerSize = "0";
                    } else
                        printerSize = "0";

                    // Additional KOT printers configured for this kitchen section
                    if (object.has("printers") && object.get("printers") instanceof JSONObject) {
                        JSONObject obj = object.getJSONObject("printers");
                        // The printer list is fresh for every KOT, so extra printers never carry
                        // over between kitchens. An entry with an empty ip or port is still added
                        // and is filtered out at print time.
                        printerKOTList.clear();
                        Iterator<String> printerKOTListIterator = obj.keys();
                        while (printerKOTListIterator.hasNext()) {
                            JSONObject obj1 = obj.getJSONObject(printerKOTListIterator.next());
                            PrinterKOT printerKOT = new PrinterKOT();
                            if (obj1.has("ip") && !TextUtils.isEmpty(obj1.getString("ip")))
                                printerKOT.setId(obj1.getString("ip"));
                            if (obj1.has("port") && !TextUtils.isEmpty(obj1.getString("port")))
                                printerKOT.setPort(obj1.getString("port"));
                            if (obj1.has("size") && !TextUtils.isEmpty(obj1.getString("size")))
                                printerKOT.setSize(obj1.getString("size"));
                            printerKOTList.add(printerKOT);
                        }
                    }
                }

                // Every header field is optional. An absent key leaves the PrintData default in
                // place.
                if (object.has("kotid"))
                    printData.setKotId(object.getString("kotid"));
                if (object.has("date"))
                    printData.setDate(object.getString("date"));

                if (object.has("time"))
                    printData.setTime(object.getString("time"));

                if (object.has("kotitem")) {
                    JSONObject kotitem = object.getJSONObject("kotitem");
                    Iterator<String> kotIterator = kotitem.keys();
                    while (kotIterator.hasNext()) {
                        JSONObject iterator1 = kotitem.getJSONObject(
                                kotIterator.next());
                        String kotDetails = null;
                        // A details entry is started before this item's fields are filled, and
                        // that entry is appended to getDetailsList at the end of the item.
                        printData.setKotDetails();
                        // Each item must carry "group" and "tags" keys. A JSONException here ends
                        // processing of all remaining KOTs, because it is caught outside the outer
                        // loop.
                        printData.getKotDetails().setGroupName(iterator1.getString("group"));

                        // Example: qnt "2", item "Tea", type "Large" gives "2 X Tea Large". An
                        // empty type adds nothing.
                        if (iterator1.has("qnt"))
                            kotDetails = iterator1.getString("qnt") + " X ";
                        if (iterator1.has("item"))
                            kotDetails = kotDetails + iterator1.getString("item");
                        if (iterator1.has("type") && !iterator1.getString("type").equals(""))
                            kotDetails = kotDetails + " " + iterator1.getString("type");
                        if (iterator1.has("status")) {
                            printData.getKotDetails().setStatus(iterator1.getString("status"));
                        }

                        printData.getKotDetails().setItemWithQntAndType(kotDetails);
                        String tags = null;
                        // Each tag becomes its own indented line, e.g. ["Sugar","Ice"] gives "  +
                        // Sugar\n  + Ice\n". An empty array leaves tags unset.
                        if (iterator1.get("tags") instanceof JSONArray && iterator1.getJSONArray("tags").length() > 0) {
                            JSONArray tagsjsonArray = iterator1.getJSONArray("tags");
                            for (int i = 0; i < tagsjsonArray.length(); i++) {
                                if (tags == null)
                                    tags = "  + " + tagsjsonArray.getString(i) + "\n";
                                else {
                                    if (i == tagsjsonArray.length() - 1)
                                        tags = tags + "  + " + tagsjsonArray.getString(i) + "\n";
                                    else
                                        tags = tags + "  + " + tagsjsonArray.getString(i) + "\n";
                                }
                            }
                            printData.getKotDetails().setTags(tags);
                        }

                        if (iterator1.has("instruction")
                                && !iterator1.getString("instruction").trim().equals("")
                                && iterator1.getString("instruction") != null) {
                            // The instruction is set off by a blank line and a "*" marker,
                            // separate from the tags.
                            printData.getKotDetails().setInstruction("\n  * " + iterator1.getString("instruction") + "\n");
                        }

                        printData.getDetailsList().add(printData.getKotDetails());
                    }
                }

                if (object.has("client") && object.get("client") instanceof JSONObject) {
                    JSONObject client = object.getJSONObject("client");
                    // The address is built line by line: a newline is added only when at least one
                    // field of that group was present. Example: first "A", last "B", phone "123",
                    // city "X" gives "A B 123\nX" after the final trim.
                    boolean first_name = false, last_name = false, address = false, address2 = false, city = false, pin = false, mob_no = false,
                            state = false, country = false, gstIn = false;
                    String msg = "";
                    if (client.has("first_name") && !client.getString("first_name").trim().equals("")) {
                        first_name = true;
                        msg += client.getString("first_name").trim() + " ";
                    }
                    if (client.has("last_name") && !client.getString("last_name").trim().equals("")) {
                        last_name = true;
                        msg += client.getString("last_name").trim() + " ";
                    }

                    if (client.has("phone") && !client.getString("phone").trim().equals("")) {
                        mob_no = true;
                        msg += client.getString("phone").trim();
                    }
                    if (first_name || last_name || mob_no) msg += "\n";
                    first_name = last_name = mob_no = false;

                    if (client.has("address") && !client.getString("address").trim().equals("")) {
                        address = true;
                        msg += client.getString("address").trim() + " ";
                    }

                    if (client.has("address2") && !client.getString("address2").trim().equals("")) {
                        address2 = true;
                        msg += client.getString("address2").trim();
                    }
                    if ((address || address2)) msg += "\n";
                    address = address2 = false;

                    if (client.has("city") && !client.getString("city").trim().equals("")) {
                        city = true;
                        msg += client.getString("city").trim() + " ";
                    }

                    if (client.has("pin") && !client.getString("pin").trim().equals("")) {
                        pin = true;
                        msg += client.getString("pin").trim();
                    }
                    if (city || pin) msg += "\n";
                    city = pin = false;

                    if (client.has("state") && !client.getString("state").trim().equals("")) {
                        state = true;
                        msg += client.getString("state").trim() + " ";
                    }
                    if (client.has("country") && !client.getString("country").trim().equals("")) {
                        country = true;
                        msg += client.getString("country").trim();
                    }
                    if (state || country) msg += "\n";

                    state = country = false;

                    // The GSTIN gets its own labelled line at the end.
                    if (client.has("gstin")
                            && !client.getString("gstin").trim().equals("")) {
                        msg += getString(R.string.lbl_gst_in)
                                + client.getString("gstin").trim();
                        gstIn = true;
                    }
                    if (gstIn) msg += "\n";
                    gstIn = false;
                    printData.setKotClientDetails(msg.trim());
                }

                if (object.has("clientdetails")
                        && object.getString("clientdetails").trim().equals("1"))
                    printData.setPrintClientDetails(true);

                if (object.has("datetime")
                        && object.getString("datetime").trim().equals("1"))
                    printData.setPrintDateTime(false);

                if (object.has("tableinfo")
                        && object.getString("tableinfo").trim().equals("1"))
                    printData.setPrintTableInfo(false);

                if (object.has("title") && !object.getString("title").trim().equals("")) {
                    printData.setKotTitle(object.getString("title").trim());
                }

                if (object.has("table")) {
                    printData.setTableId(object.getString("table"));
                }

                printDataList.add(printData);
                // The list grows by one entry per KOT and is handed over again on every pass, so
                // after the loop this.printData holds every KOT of the response. The Bluetooth
                // print below relies on that full list.
                this.printData.setKotBluetoothPrint(printDataList);
                if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.GEN_PRINTER) {
                    // printerip, printerport and printerSize are fields overwritten for each KOT,
                    // so the network print has to happen inside the same pass that set them. Each
                    // KOT gets its own printer list, and a 1 s pause separates one kitchen's print
                    // from the next.
                    generateKotPrint(printData, printerKOTList);
                    Thread.sleep(1000);
                }
            }
            if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.BT_PRINTER) {
                // Bluetooth prints once, after all KOTs have been collected, not once per KOT.
                generateKotPrint(this.printData, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The dialog is hidden even when parsing fails part way or the sleep is interrupted.
            hideDialog();
        }
    }

    private void generateKotPrint(PrintData printData, List<PrinterKOT> printerKOTList) {
        // Bluetooth needs a MAC that is non-null, non-empty and not the literal "Bluetooth".
        if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.BT_PRINTER && (userSessionManager
                .getKeyKotPrinterMacAddress() != null && !userSessionManager
                .getKeyKotPrinterMacAddress().equals("")) && !userSessionManager
                .getKeyKotPrinterMacAddress().trim().equals("Bluetooth")) {
            bluetoothPrint(printData);
        } else if (userSessionManager.getKeyKotPrinterPriority() == PrinterList.GEN_PRINTER && userSessionManager.getKeyKotPrinterIpAddress() != null &&
                !userSessionManager.getKeyKotPrinterIpAddress().equals("")) {
            // printerport must be numeric, or parseInt throws here.
            PrintGeneric.kotPtint(this, printerip,
                    Integer.parseInt(printerport), printData, printerSize);
            if (printerKOTList != null && printerKOTList.size() > 0) {
                String id;
                String port;
                String size;
                for (PrinterKOT kot : printerKOTList) {
                    id = kot.getId();
                    port = kot.getPort();
                    // Extra printers print only when both ip and port are non-empty. The size
                    // defaults to "0", and there is a 500 ms pause after each one.
                    size = (kot.getSize() != null && !TextUtils.isEmpty(kot.getSize())) ? kot.getSize() : "0";
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(port)) {
                        try {
                            PrintGeneric.kotPtint(this, id,
                                    Integer.parseInt(port), printData, size);
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

    }

}
