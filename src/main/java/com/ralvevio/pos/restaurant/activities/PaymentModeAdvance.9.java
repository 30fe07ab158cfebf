package com.ralvevio.pos.restaurant.activities;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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
import com.ralvevio.pos.restaurant.ExtraMy.CustomEditText;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.config.AppConfig;
import com.ralvevio.pos.restaurant.display.DisplayMessage;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.library.MyContext;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;

import dmax.dialog.SpotsDialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentModeAdvance extends BaseActivity {
    /**
     * This counts silent updatecell requests still waiting for a response. It only goes down, in
     * the success path.
     */
    int loadround = 0;
    CustomEditText lastdigit, receiptid, roomno, notes1;
    UserSessionManager userSessionManager;
    SpotsDialog alertDialog;
    boolean browserview = false;
    String percentage, name, amount;
    double discount;
    private String QRImage;
    SharedPreferences preferences;
    InvoiceSummery invoiceSummery;
    DisplayMessage screen;
    TextView change;
    TextView txtmessage;
    private RequestQueue queue;

    private CustomFormat customFormat;
    private String ERROR_TIME_OUT;
    private String ERROR_NO_CONNECTION;
    private String ERROR_AUTH_FAIL;
    private String ERROR_SERVER;
    private String ERROR_NETWORK;
    private String ERROR_PARSE;
    private Timer timer;

    private void sendinvoice(final String field, final String value, final String note, final boolean silent) {

        queue = Volley.newRequestQueue(this);

        String url = preferences.getString(getString(R.string.pref_key_server), null);
        String api = AppConfig.getAPI(url, userSessionManager.isSSLEnable());

        final Map<String, String> params = new HashMap<>();
        params.put("action", "updatecell");
        params.put("token", userSessionManager.gettoken());
        params.put("field", field);
        params.put("value", value);
        params.put("update", "true");
        // The table id goes out as "T" plus the intent extra. A missing extra gives "T0".
        params.put("tabid", "T" + getIntent().getIntExtra("tabid", 0));

        if (!silent) {
            showDialog();
        }

        // the session token is masked in the log output
        Map<String, String> logParams = new HashMap<>(params);
        logParams.put("token", "***");
        Log.d("POS_updatecell_" + field, api + MyContext.getLinkParam(logParams.toString()));

        StringRequest postRequest = new StringRequest(Request.Method.POST, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (!response.trim().equals("")) {
                    Log.d("POS_updatecell_" + field, response);
                }

                // Each silent update counts loadround down, and the silent response that brings it
                // to zero starts sendpayment. A silent response that arrives while loadround is
                // already zero also calls sendpayment.
                if (silent && loadround > 0) {
                    loadround--;
                }

                if (!silent) {
                    hideDialog();
                }
                details(response);

                if (silent && loadround == 0) {
                    sendpayment();
                }

            }
        }, new Response.ErrorListener() {
            // An error response leaves loadround unchanged, so a failed silent update never
            // reaches sendpayment from here.
            @Override
            public void onErrorResponse(VolleyError error) {

                if (!silent) {
                    hideDialog();
                }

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
                    // Other VolleyError types fall back to the error's own message, which can be
                    // null.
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

        int mySocketTimeout = 60000;

        // The request gets one attempt of up to 60000 ms with no retries and no backoff, so Volley
        // never sends the same cell update twice.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(mySocketTimeout,
                0,
                0.0f));

        queue.add(postRequest);



    }

    private void details(String response) {

        try {
            // If the response is not JSON, the constructor throws before anything is set, and
            // invoiceSummery keeps its previous values.
            JSONObject jsonObject = new JSONObject(response);

            // Percentage and discount come from this activity's own values, whatever the response
            // holds. Only cash, change and the text fields are read from the response.
            percentage = customFormat.getNoWithDecimal(getDouble(percentage));
            if (jsonObject.has("percentage")) {
                invoiceSummery.setPercentage(percentage);
            } else {
                invoiceSummery.setPercentage(percentage);
            }

            String discountValue = customFormat.getNoWithDecimal(discount);
            if (jsonObject.has("discounts")) {
                invoiceSummery.setDiscount(String.valueOf( discountValue));
            } else {
                invoiceSummery.setDiscount(String.valueOf(discountValue));
            }

            if (jsonObject.has("cash")) {
                String cash = customFormat.getNoWithDecimal(getDouble(jsonObject.getString("cash")));
                invoiceSummery.setCash(cash);
            }

            if (jsonObject.has("change")) {
                String changeamont = customFormat.getNoWithDecimal(getDouble(jsonObject.getString("change")));
                invoiceSummery.setChange(changeamont);
            }

            if (jsonObject.has("complementary")) {
                invoiceSummery.setComplementary(jsonObject.getString("complementary"));
            }

            if (jsonObject.has("receiptid")) {
                invoiceSummery.setReceiptid(jsonObject.getString("receiptid"));
            }

            if (jsonObject.has("lastdigit")) {
                invoiceSummery.setLastdigit(jsonObject.getString("lastdigit"));
            }

            if (jsonObject.has("notes")) {
                invoiceSummery.setNotes(jsonObject.getString("notes"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * This builds the receipt from the server's invoice JSON. "total" is required: if it is
     * missing, getString throws JSONException to the caller. The other sections are each optional.
     */
    public PrintData isSetPrintData(JSONObject jsonObject) throws JSONException {

        PrintData printData = new PrintData();
        String printer_type = userSessionManager.getKeyPrinterIpAddress();
        String printer_model = userSessionManager.getKeyPrinterLabel();
        printData.setPrinterIP(printer_type);
        printData.setPrinterModel(printer_model);

        if (jsonObject.has("invoice") && jsonObject.get("invoice") instanceof JSONObject) {
            JSONObject invoice = jsonObject.getJSONObject("invoice");
            if (invoice.has("id")) {
                String invoiceid = invoice.getString("id").trim();
                // A blank id leaves the summary's previous invoice id in place, but the print data
                // below still gets the blank id.
                if (!invoiceid.equals("")) {
                    invoiceSummery.setInvoiceId(invoiceid);
                }
            }
            String date = null;
            String inputPattern = "yyyy-MM-dd";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            Date fdate;
            try {
                // A yyyy-MM-dd value is rewritten as dd/MM/yyyy. If parsing fails, the printed
                // date stays null.
                fdate = inputFormat.parse(invoice.getString("date").trim());
                date = new SimpleDateFormat("dd/MM/yyyy").format(fdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            printData.setInvoiceId(invoice.getString("id").trim());
            printData.setDate(date);
            printData.setTime(invoice.getString("time").trim());

            if (invoice.has("complementary") && invoice.getString("complementary") != null && !invoice.getString("complementary").trim().equals("")) {
                printData.setPrintGateway(true);
                printData.setPaymentGateWay(getString(R.string.lbl_complementary_by) + invoice.getString("complementary"));
            }


            // This check runs after the complementary one, so when both are present the
            // room-service label replaces the complementary label.
            if (invoice.has("room") && invoice.getString("room") != null && !invoice.getString("room").trim().equals("")) {
                printData.setPrintGateway(true);
                printData.setPaymentGateWay(getString(R.string.lbl_room_service) + invoice.getString("room"));
            }

            // Subtotal is always the first total row. After it come discount, then positive taxes,
            // then round-off, in the order the code below adds them.
            printData.setTotalDetails();
            printData.getTotalDetails().setLabel("subtotal");
            printData.getTotalDetails().setValue(invoice.getString("subtotal"));
            printData.getTotalDetailses().add(printData.getTotalDetails());

            printData.setCustomerName(invoice.getString("clientname").trim());
            printData.setTableName(invoice.getString("tablename"));
            printData.setStaffName(invoice.getString("staff"));

            if (invoice.has("discount") && invoice.getString("discount") != null && !invoice.getString("discount").equals("")) {
                // Discount is printed only when it is greater than zero.
                if (getDouble(invoice.getString("discount")) > 0) {
                    printData.setTotalDetails();
                    printData.getTotalDetails().setLabel(getString(R.string.print_discount));
                    printData.getTotalDetails().setValue(invoice.getString("discount"));
                    printData.getTotalDetailses().add(printData.getTotalDetails());
                }
            }


            if (invoice.has("token") && invoice.getString("token") != null && !invoice.getString("token").trim().equals("")) {

                if (invoice.get("token") instanceof JSONArray) {
                    JSONArray orders = invoice.getJSONArray("token");
                    // The non-blank tokens are joined with a "#" prefix. For example, ["12","15"]
                    // becomes "#12, #15" and ["7"] becomes "#7".
                    String list = null;
                    if (orders.length() > 0) {

                        for (int i = 0; i < orders.length(); i++) {
                            if (!orders.getString(i).trim().equals("")) {

                                if (orders.length() == 1) {
                                    if (list == null) {
                                        list = "#" + orders.getString(i);
                                    }
                                } else {
                                    if (i == orders.length() - 1) {
                                        list = list + ", #" + orders.getString(i);
                                    } else {
                                        if (list == null) {
                                            list = "#" + orders.getString(i);
                                        } else {
                                            list = list + ", #" + orders.getString(i);
                                        }
                                    }
                                }
                            }
                        }
                        if (list != null) {
                            printData.setTokenList(list);
                        }
                    }
                }
            }
        }


        if (jsonObject.has("company") && jsonObject.get("company") instanceof JSONObject) {
            JSONObject company = jsonObject.getJSONObject("company");
            printData.setCompany(company.getString("companyname"));
            printData.setAddress(company.getString("invoice_address"));
            printData.setTermAndCond(company.getString("invoicetoc"));
            if (company.has("invoicetitle")) {
                String invoiceLabel = company.getString("invoicetitle").trim();
                if (!invoiceLabel.equals("")) {
                    printData.setInvoiceLabel(invoiceLabel);
                }
            }
        }

        if (jsonObject.has("localprint")) {
            if (!jsonObject.isNull("localprint")) {
                printData.setLocalprint(jsonObject.getString("localprint"));
            }
        }

        // Each item's quantity is also summed into the total quantity. getInt truncates a
        // fractional "qnt", so "1.5" adds 1. If "items" is not an array, the total is "0".
        if (jsonObject.has("items")) {
            int quantity = 0;
            if (jsonObject.get("items") instanceof JSONArray) {
                JSONArray orders = jsonObject.getJSONArray("items");
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject obj = orders.getJSONObject(i);
                    printData.setItemDetails();
                    printData.getItemDetails().setItemName(obj.getString("note"));
                    printData.getItemDetails().setQuantity(obj.getString("qnt"));
                    printData.getItemDetails().setPrice(obj.getString("price"));
                    printData.getItemDetails().setHSN(obj.getString("hsn"));
                    printData.getItemDetailses().add(printData.getItemDetails());
                    quantity = quantity + obj.getInt("qnt");
                }
            }

            printData.setTotalQuantity(String.valueOf(quantity));
        }

        // Each charge key becomes its own printed label. Only charges greater than zero are
        // printed.
        if (jsonObject.has("charge") && jsonObject.get("charge") instanceof JSONObject) {
            JSONObject charge = jsonObject.getJSONObject("charge");
            Iterator<?> keys = charge.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (getDouble(charge.getString(key)) > 0) {
                    printData.setChargesData();
                    printData.getChargesData().setLabel(key);
                    printData.getChargesData().setValue(charge.getString(key));
                    printData.getAllCharges().add(printData.getChargesData());
                }
            }


        }

        // Every key/value pair of every payment object becomes one printed row, with no filtering
        // of zero amounts.
        if (jsonObject.has("payment") && jsonObject.get("payment") instanceof JSONArray) {
            if (jsonObject.getJSONArray("payment").length() > 0) {
                JSONArray arrreserve = jsonObject.getJSONArray("payment");
                for (int demo = 0; demo < arrreserve.length(); demo++) {
                    JSONObject arrproductjson = arrreserve.getJSONObject(demo);
                    Iterator<?> keys = arrproductjson.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        printData.setPayment();
                        printData.getPayment().setLabel(key);
                        printData.getPayment().setValue(arrproductjson.getString(key));
                        printData.getPaymentList().add(printData.getPayment());
                    }
                }
            }
        }

        if (jsonObject.has("printinvoice")) {
            printData.setPrintinvoiceURL(jsonObject.getString("printinvoice"));
        }

        if (jsonObject.has("tax") && jsonObject.get("tax") instanceof JSONObject) {

            JSONObject tax = jsonObject.getJSONObject("tax");
            Iterator<?> keys = tax.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Only positive tax amounts are printed, labelled by their key.
                if (getDouble(tax.getString(key)) > 0) {
                    printData.setTotalDetails();
                    printData.getTotalDetails().setLabel(key);
                    printData.getTotalDetails().setValue(tax.getString(key));
                    printData.getTotalDetailses().add(printData.getTotalDetails());
                }
            }

        }

        if (jsonObject.has("roundoff")) {
            // Round-off is printed whenever it is non-zero, so negative adjustments appear too.
            if (getDouble(jsonObject.getString("roundoff")) != 0) {
                printData.setTotalDetails();
                printData.getTotalDetails().setLabel(getString(R.string.print_round_off));
                printData.getTotalDetails().setValue(jsonObject.getString("roundoff"));
                printData.getTotalDetailses().add(printData.getTotalDetails());
            }
        }

        printData.setTotalPrice(jsonObject.getString("total"));

        return printData;
    }


    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent all) {
        super.onActivityResult(requestcode, resultcode, all);

        // A successful result for this request code is passed back to the caller, and this screen
        // closes with the pop animation.
        if (resultcode == RESULT_OK && requestcode == 1144) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        }
    }





    @Override
    protected void onResume() {
        super.onResume();
        // Focus is moved off the input fields onto the message text, so the keyboard does not open
        // on resume.
        lastdigit.clearFocus();
        receiptid.clearFocus();
        roomno.clearFocus();
        notes1.clearFocus();
        change.clearFocus();
        txtmessage.requestFocus();
        txtmessage.setFocusable(true);
        // When browserview is set, returning to this screen replaces the whole task with
        // RestaurantList instead of showing the payment form.
        if (browserview) {
            Intent upanel = new Intent(this, RestaurantList.class);
            upanel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(upanel);
            finish();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }


    @SuppressWarnings("deprecation")
    private void showDialog() {
        // The isFinishing check avoids showing a dialog on an activity that is being torn down.
        if (!alertDialog.isShowing() && !isFinishing()) {
            // The window is made non-focusable before it is shown, so showing it does not pull the
            // system bars back. Immersive flags are applied while it is non-focusable, and focus
            // is restored afterwards.
            alertDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            alertDialog.show();
            alertDialog
                    .getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            alertDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        }
    }

    private void hideDialog() {
        if (alertDialog.isShowing() && !isFinishing()) {

            alertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer may never have been created, hence the null check.
        if (timer != null) {
            timer.cancel();
        }
    }

    /*

       Download Images
     */
    @SuppressLint("StaticFieldLeak")
    public class InDownloadFile extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String[] sUrl) {

            // This is the app-private images directory. delete() removes it only if it is empty,
            // so mkdir may then report that it was not created.
            final File file = new File(getApplicationInfo().dataDir + File.separator + "images");

            if (file.isDirectory()) {
                file.delete();
            }

            try {
                if (file.mkdir()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null or empty names are skipped. Each image is fetched from the server's /images/
            // path and saved under external storage using the name as given.
            for (String s : sUrl) {

                if (s != null && !s.isEmpty()) {
                    try {

                        URL url =
                                new URL(AppConfig.getPath(preferences.getString(getString(R.string.pref_key_server), null), userSessionManager.isSSLEnable()) + "/images/" + s);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoOutput(true);
                        urlConnection.connect();

                        File sdcard = Environment.getExternalStorageDirectory();

                        File myFile = new File(sdcard, s);
                        if (myFile.createNewFile()) {
                            myFile.createNewFile();
                        }

                        FileOutputStream fileOutput = new FileOutputStream(myFile);
                        InputStream inputStream = urlConnection.getInputStream();

                        // getContentLength returns -1 when the server sends no length. In that
                        // case the size comparison below never matches.
                        int totalSize = urlConnection.getContentLength();
                        int downloadedSize = 0;

                        byte[] buffer = new byte[1024];
                        int bufferLength;

                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                            downloadedSize += bufferLength;

                        }
                        fileOutput.close();
                        if (downloadedSize == totalSize) {
                            myFile.getPath();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadQrCode extends AsyncTask<String, Void, Object> {

        private boolean isDeleted = false;
        private boolean isCreated = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String[] sUrl) {

            // This deletes the external images directory with its contents and recreates it. QR
            // images are decoded only if both steps succeed.
            final File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "images");

            if (file.isDirectory()) {
                boolean b = deleteFiles(file);
                if (b) {
                    isDeleted = true;
                }
            } else {
                isDeleted = true;
            }

            if (isDeleted) {
                try {
                    if (file.mkdir()) {
                        isCreated = true;
                    } else {
                        isCreated = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



            if (isCreated){
            for (String s : sUrl) {

                if (s != null && !s.isEmpty()) {
                    try {

                        // Each entry gets a millisecond-timestamp file name. With several entries,
                        // QRImage ends up naming the last one.
                        setQRImage(System.currentTimeMillis() + ".png");

                        File sdcard = Environment.getExternalStorageDirectory();

                        File myFile = new File(sdcard, getQRImage());
                        if (myFile.createNewFile()) {
                            myFile.createNewFile();
                        }

                        // Each entry is Base64 image data, decoded to a bitmap and written out as
                        // PNG at full quality.
                        byte[] decodedString = Base64.decode(s, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                        FileOutputStream fileOutput = new FileOutputStream(myFile);

                        decodedByte.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);
                        fileOutput.write(outStream.toByteArray());
                        fileOutput.close();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // This runs on the main thread after the files are written, so the customer display
            // shows the latest QRImage.
            displayQRInSmall();

        }

        // Deletes the contents of a directory recursively, then the file or directory itself
        public boolean deleteFiles(File file) {
            // Children are deleted first, because File.delete fails on a non-empty directory. Only
            // the result of the final delete is returned.
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                for (File child : children) {
                    deleteFiles(child);
                }
            }

            return file.delete();
        }
    }

    private void displayQRInSmall(){
        Log.d("POS_IMAGE_NAME",getQRImage());
        // The amount is shown with the currency label prefixed and formatted with decimals, along
        // with the QR file name.
        screen.ShowPayment(name, getString(R.string.currency)+customFormat.getNoWithDecimal(getDouble(amount)),getQRImage());
    }

    public String getQRImage() {
        return QRImage;
    }

    public void setQRImage(String QRImage) {
        this.QRImage = QRImage;
    }


}
