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
import com.ralvevio.pos.restaurant.listutils.adapter.PaymentGatwayAdapter;
import com.ralvevio.pos.restaurant.listutils.model.AdvancePaidTables;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.ModeList;
import com.ralvevio.pos.restaurant.listutils.model.PaymentGetwayList;
import com.ralvevio.pos.restaurant.listutils.model.SelectedGateway;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentModeAdvance extends BaseActivity {

    final ArrayList<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();
    RecyclerView recyclerView;
    TextView transactioncharge;
    DrawerLayout drawerLayout;
    String[] images;
    UserSessionManager userSessionManager;
    PaymentGatwayAdapter paymentGatwayAdapter;


    List<ModeList> modeLists = new ArrayList<>();
    List<SetPaymentData> setPaymentDataList = new ArrayList<>();
    private List<SelectedGateway> selectedGatewayList = new ArrayList<>();

    private boolean intentAdvancePayment = false;
    private AdvancePaidTables currentAdvancePaidTables = new AdvancePaidTables();

    double afterdiscountvalue;
    String amount,name, percentage;


    InvoiceSummery invoiceSummery;



    private void Payment(String paymentjson) {
        GetUser();
        PaymentGetwayList paymentGetwayList;

        try {
            JSONObject object = new JSONObject(paymentjson);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                // Each value of the top-level object is one gateway and its key is not used. A
                // missing or mistyped field throws JSONException, which ends the whole loop:
                // gateways already added stay, and the placeholder below is not added.
                JSONObject jsonObject = object.getJSONObject(keys.next());
                int id = jsonObject.getInt("id");

                SetPaymentData setPaymentData = new SetPaymentData();

                setPaymentData.setId(id);
                // Every parsed id gets an entry here, including gateways that are left out of the
                // visible list below.
                setPaymentDataList.add(setPaymentData);


                String gateway = jsonObject.getString("gateway");
                int account = jsonObject.getInt("account");
                int def = jsonObject.getInt("default");
                int lastdegit = jsonObject.getInt("lastdigit");
                int recepiptid = jsonObject.getInt("receiptid");
                int roomno = jsonObject.getInt("roomno");
                int complementary = jsonObject.getInt("complementary");
                int notes = jsonObject.getInt("notes");
                int change = jsonObject.getInt("change");
                String image = jsonObject.getString("image");
                double gatewayPercentage = jsonObject.getDouble("percentage");
                int client = jsonObject.getInt("clientrequired");
                String onlinegateway = jsonObject.getString("onlinegateway");

                SelectedGateway selectedGateway=new SelectedGateway();

                selectedGateway.setChange(change);
                selectedGateway.setGatewayId(String.valueOf(id));
                selectedGateway.setCheckComplementary(complementary);
                selectedGateway.setCheckRoom(roomno);
                selectedGateway.setSelected(false);

                selectedGatewayList.add(selectedGateway);

                paymentGetwayList = new PaymentGetwayList(id, gateway, account, def, lastdegit, recepiptid, roomno, complementary, notes, change, 1, gatewayPercentage, client, image);

                if (onlinegateway != null && !onlinegateway.trim().equals("")) {
                    paymentGetwayList.setOnlineGateway(onlinegateway);
                }

                // Only clientrequired values 0 and 1 reach the visible list. A gateway with any
                // other value is still recorded in selectedGatewayList and setPaymentDataList.
                if (client == 1) {//if client required



                    if (invoiceSummery.isClient()) {//if client added

                        paymentGetwayList.setClient(true);
                        paymentGetwayLists.add(paymentGetwayList);
                    } else {//if client not added, the gateway is left out of the list
                        paymentGetwayList.setClient(false);
                    }

                } else if(client==0){


                    paymentGetwayList.setClient(false);
                    paymentGetwayLists.add(paymentGetwayList);

                }

            }

            // Placeholder entry kept as the last item of the list
            PaymentGetwayList getwayListTemp = new PaymentGetwayList(1000, "", -1, -1, -1, -1, -1, -1, -1, -1, -1, -1.0, -1, "");
            paymentGetwayLists.add(getwayListTemp);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The array is indexed like the list before sorting. Entries with an empty image stay
        // null, and that includes the placeholder.
        images = new String[paymentGetwayLists.size()];

        for (int i = 0; i < images.length; i++) {
            if (!paymentGetwayLists.get(i).getImage().equals("")) {
                images[i] = paymentGetwayLists.get(i).getImage();

                Log.d("ImageLink", paymentGetwayLists.get(i).getImage());

            }
        }
        new InDownloadFile().execute(images);


        // JSONObject key order is not guaranteed, so the order the adapter shows comes from this
        // sort.
        Collections.sort(paymentGetwayLists);
        paymentGatwayAdapter = new PaymentGatwayAdapter(paymentGetwayLists, PaymentModeAdvance.this, diagonalInches);
        recyclerView.setAdapter(paymentGatwayAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(PaymentModeAdvance.this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Taps on the last position are ignored. This matches the placeholder only while
                // the sort leaves it last.
                if (position != (paymentGetwayLists.size() - 1)) {
                    layoutvisible(position);
                    paymentGatwayAdapter.setSelected(position);
                    // The drawer closes only on small phones. Large screens, the configured model
                    // and tablets keep it open.
                    if (diagonalInches >= 6.5) {
                        Log.d("Nothing", "");
                    } else if (Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model))) {
                        Log.d("Nothing", "");
                    } else if (isAsTablet()) {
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


        //If advance paid add data
        if (userSessionManager.isCanAdvancePayment() && currentAdvancePaidTables.getAdvancePaymentData() != null) {

            // This replaces the gateway list built while parsing with the stored advance data.
            selectedGatewayList = currentAdvancePaidTables.getAdvancePaymentData();

            for (SelectedGateway selectedGateway : selectedGatewayList) {

                if (selectedGateway.isSelected())
                    for (int i = 0; i < paymentGetwayLists.size(); i++) {
                        PaymentGetwayList pgl = paymentGetwayLists.get(i);
                        // A gateway id that is not numeric throws NumberFormatException here, and
                        // nothing catches it.
                        int gId = Integer.parseInt(selectedGateway.getGatewayId());
                        if (pgl.getId() == gId) {
                            settotalPaymentList(pgl.getGateway(), selectedGateway.getAmount(), selectedGateway);
                        }
                    }

                SetPaymentData setPaymentData = new SetPaymentData();

                int id = Integer.parseInt(selectedGateway.getGatewayId());
                setPaymentData.setId(id);
                setPaymentData.setLastdegit(selectedGateway.getLastdigit());
                setPaymentData.setRecepiptid(selectedGateway.getReceiptid());
                setPaymentData.setRoomno(selectedGateway.getRoomno());
                setPaymentData.setComplementary(selectedGateway.getComplementary());
                setPaymentData.setChange(selectedGateway.getAmount());
                // These entries are added after the ones from parsing, so the same id can appear
                // twice.
                setPaymentDataList.add(setPaymentData);

            }
        }

        // Only the first gateway with default 1 is selected. The return then skips
        // modeLists.clear(), which runs only when no gateway is the default.
        for (int i = 0; i < paymentGetwayLists.size(); i++) {
            if (paymentGetwayLists.get(i).getDefault1() == 1) {
                layoutvisible(i);
                paymentGatwayAdapter.setSelected(i);
                return;
            }
        }


        modeLists.clear();

    }

    private void CheackIsTransaction(int position) {

        // The account and gateway ids are sent on every selection, before any charge is worked
        // out.
        sendinvoice("accountid", String.valueOf(paymentGetwayLists.get(position).getAccount()), name, false);
        sendinvoice("gatewayid", String.valueOf(paymentGetwayLists.get(position).getId()), name, false);

        if (paymentGetwayLists.get(position).getIstransaction() == 1) {
            double transactionvalue, transactionpercentage;
            String strTotalTransactionCharge, strTotalAmount, textview;

            transactionpercentage = paymentGetwayLists.get(position).getPercentage();
            // For example, afterdiscountvalue 200 at 2.5 % gives 5.0, and the total becomes 205.0.
            transactionvalue = afterdiscountvalue * transactionpercentage / 100;

            try {
                // This rounds to two decimals. The comma is swapped for a dot because the default
                // locale may format decimals with a comma. If parsing fails, the charge is 0.
                transactionvalue = Double.parseDouble(String.format("%.2f", transactionvalue).replace(",", "."));
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
                transactionvalue = 0;
            }

            double totalWithTransactioncharge = (afterdiscountvalue + transactionvalue);

            // In advance-payment mode the text is still set but not shown.
            if (!intentAdvancePayment)
                transactioncharge.setVisibility(View.VISIBLE);


            strTotalTransactionCharge = getString(R.string.lbl_transaction_charge) + String.format("%.2f", transactionvalue) + " (" + transactionpercentage + " % )";
            strTotalAmount = getString(R.string.lbl_total_charge) + afterdiscountvalue + " + " + String.format("%.2f", transactionvalue) + " = " + totalWithTransactioncharge;

            // amount is only updated for transaction gateways. Otherwise it keeps its previous
            // value.
            amount = String.valueOf(totalWithTransactioncharge);
            textview = strTotalTransactionCharge + "\n\n" + strTotalAmount;

            transactioncharge.setText(String.valueOf(textview));
        } else if (paymentGetwayLists.get(position).getIstransaction() == 0) {

            transactioncharge.setVisibility(View.GONE);
            transactioncharge.setText(null);
        }
    }


    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A view must have focus, because getCurrentFocus() returns null otherwise and this line
        // then throws.
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
    }


}
