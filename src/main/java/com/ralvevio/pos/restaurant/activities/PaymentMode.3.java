package com.ralvevio.pos.restaurant.activities;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.listutils.adapter.PaymentGatwayAdapter;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.ModeList;
import com.ralvevio.pos.restaurant.listutils.model.PaymentGetwayList;
import com.ralvevio.pos.restaurant.listutils.model.SelectedGateway;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMode extends BaseActivity {
    TextView transactioncharge;
    String []images;
    final ArrayList<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();
    RecyclerView recyclerView;
    PaymentGatwayAdapter paymentGatwayAdapter;

    List<ModeList> modeLists = new ArrayList<>();

    List<SetPaymentData> setPaymentDataList = new ArrayList<>();

    private List<SelectedGateway> selectedGatewayList = new ArrayList<>();

    InvoiceSummery invoiceSummery;
    double afterdiscountvalue;
    String name;
    String amount;
    String percentage;

    private CustomFormat customFormat;

    private boolean intentAdvancePayment = false;

    DrawerLayout drawerLayout;

    private boolean editable = true;

    /**
     * Parses a JSON object whose values are gateway records; the keys themselves are ignored. A
     * missing or mistyped field throws JSONException, which stops the loop and skips the trailing
     * entry added after it, leaving only the gateways read so far.
     */
    private void Payment(String paymentStr) {
        GetUser();
        try {
            JSONObject jsonObject = new JSONObject(paymentStr);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject paymentjsonobject = jsonObject.getJSONObject(key);

                int id = paymentjsonobject.getInt("id");

                // Every gateway gets an entry here and in selectedGatewayList, including ones left
                // out of paymentGetwayLists below, so indexes in these lists do not line up with
                // adapter positions.
                SetPaymentData setPaymentData = new SetPaymentData();
                setPaymentData.setId(id);
                setPaymentDataList.add(setPaymentData);


                String gateway = paymentjsonobject.getString("gateway");
                int account = paymentjsonobject.getInt("account");
                int defaultt = paymentjsonobject.getInt("default");
                int lastdigit = paymentjsonobject.getInt("lastdigit");
                int receiptid = paymentjsonobject.getInt("receiptid");
                int checkroom = paymentjsonobject.getInt("roomno");
                int checkcomplementary = paymentjsonobject.getInt("complementary");
                int notes = paymentjsonobject.getInt("notes");
                int checkchange = paymentjsonobject.getInt("change");
                String image = paymentjsonobject.getString("image");
                double percentage = paymentjsonobject.getDouble("percentage");
                int client = paymentjsonobject.getInt("clientrequired");

                String onlinegateway = paymentjsonobject.getString("onlinegateway");

                SelectedGateway selectedGateway = new SelectedGateway();
                selectedGateway.setChange(checkchange);
                selectedGateway.setGatewayId(String.valueOf(id));
                selectedGateway.setCheckComplementary(checkcomplementary);
                selectedGateway.setCheckRoom(checkroom);
                selectedGateway.setSelected(false);
                selectedGatewayList.add(selectedGateway);

                final PaymentGetwayList paymentGetwayList = new PaymentGetwayList(id, gateway, account, defaultt, lastdigit,
                        receiptid, checkroom, checkcomplementary, notes, checkchange, 1, percentage, client,
                        image);

                if(onlinegateway != null && !onlinegateway.trim().equals("")){
                    paymentGetwayList.setOnlineGateway(onlinegateway);
                }

                // A clientrequired gateway is listed only when the invoice has a client. Any value
                // other than 0 or 1 keeps the gateway out of the list.
                if(client == 1){
                    if (invoiceSummery.isClient()){
                        paymentGetwayList.setClient(true);
                        paymentGetwayLists.add(paymentGetwayList);
                    }else {
                        paymentGetwayList.setClient(false);
                    }
                }else if (client == 0){
                    paymentGetwayList.setClient(false);
                    paymentGetwayLists.add(paymentGetwayList);
                }
            }
            // Placeholder entry kept at the end of the list; it is not selectable
            PaymentGetwayList paymentGetwayListNew = new PaymentGetwayList(1000, "",-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1, "");
            paymentGetwayLists.add(paymentGetwayListNew);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sized to include the trailing entry. Slots whose image is empty stay null.
        images=new String[paymentGetwayLists.size()];
        for (int i = 0; i < images.length; i++) {
            String url = "";
            if (!paymentGetwayLists.get(i).getImage().equals(url)) {
                images[i] = paymentGetwayLists.get(i).getImage();
                Log.d("ImageLink", paymentGetwayLists.get(i).getImage());
            }
        }

        InDownloadFile downloadFile = new InDownloadFile();
        downloadFile.execute(images);

        Collections.sort(paymentGetwayLists);

        paymentGatwayAdapter = new PaymentGatwayAdapter(paymentGetwayLists, this, diagonalInches);

        recyclerView.setAdapter(paymentGatwayAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                if (!editable) {
                    return;
                }

                // Clicks on the last row are ignored, as are clicks while editing is locked.
                if (position < paymentGetwayLists.size() && position != paymentGetwayLists.size() - 1) {
                    layoutvisible(position);
                    paymentGatwayAdapter.setSelected(position);
                    // The drawer is closed only on phone-sized screens: under 6.5 inches, not the
                    // configured model and not treated as a tablet.
                    if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                        Log.d("Nothing", "");
                    } else {
                        drawerLayout.closeDrawers();
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // Preselects the first gateway flagged as default. The early return means modeLists is
        // cleared only when no default exists.
        for (int i = 0; i < paymentGetwayLists.size(); i++) {
            if (paymentGetwayLists.get(i).getDefault1() == 1) {
                layoutvisible(i);
                paymentGatwayAdapter.setSelected(i);
                return;
            }
        }

        modeLists.clear();
    }

    /**
     * The id parameter is a position in paymentGetwayLists, not a gateway id.
     */
    private void CheackIsTransaction(final int id) {
        sendinvoice("accountid", String.valueOf(paymentGetwayLists.get(id).getAccount()), name, false);
        sendinvoice("gatewayid", String.valueOf(paymentGetwayLists.get(id).getId()), name, false);
        if (paymentGetwayLists.get(id).getIstransaction() == 1) {
            double percentage1 = paymentGetwayLists.get(id).getPercentage();
            // For example, 250.00 at 2.5 % gives 6.25, so the total is 256.25.
            double transactioncharge1 = afterdiscountvalue * (percentage1) / 100;
            try {
                // Rounds to two decimals. Locale.US keeps '.' as the separator so parseDouble
                // accepts it on any device locale. For example, 1.49985 becomes 1.50.
                transactioncharge1 = Double.parseDouble(String.format(Locale.US, "%.2f", transactioncharge1));
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
                transactioncharge1 = 0;
            }
            double totalnew = afterdiscountvalue + transactioncharge1;
            // For advance payments the label stays hidden, but its text and amount are still
            // updated.
            if (!intentAdvancePayment) {
                transactioncharge.setVisibility(View.VISIBLE);
            }
            String transactiontextamount = getString(R.string.lbl_transaction_charge) + customFormat.getNoWithDecimal(transactioncharge1) + " (" +
                    customFormat.getNoWithDecimal(percentage1) + " % )";
            String totatlamountaftertransaction = getString(R.string.lbl_total_charge) + customFormat.getNoWithDecimal(afterdiscountvalue) + " + " +
                    customFormat.getNoWithDecimal(transactioncharge1) + " = " + customFormat.getNoWithDecimal(totalnew);
            amount = customFormat.getNoWithDecimal(totalnew);
            transactioncharge.setText(transactiontextamount + "\n" + totatlamountaftertransaction);
            // Totals below 1 hide the label even though amount was already updated.
            if(totalnew < 1){
                transactioncharge.setVisibility(View.GONE);
            }
        } else if (paymentGetwayLists.get(id).getIstransaction() == 0) {
            transactioncharge.setVisibility(View.GONE);
            transactioncharge.setText(null);
        }
    }

    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        // Without a focused view there is no window token, so there is nothing to hide.
        if (focusedView == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                focusedView.getApplicationWindowToken(), 0);
    }
}
