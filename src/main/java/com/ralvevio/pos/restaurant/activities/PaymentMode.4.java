package com.ralvevio.pos.restaurant.activities;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.ralvevio.pos.restaurant.ExtraMy.CustomEditText;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.base.BaseActivity;
import com.ralvevio.pos.restaurant.display.DisplayMessage;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.listutils.adapter.BookedRoomAdapter;
import com.ralvevio.pos.restaurant.listutils.adapter.ComplymentryListAdapter;
import com.ralvevio.pos.restaurant.listutils.model.BookedRoom;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.PaymentGetwayList;
import com.ralvevio.pos.restaurant.listutils.model.SelectedGateway;
import com.ralvevio.pos.restaurant.listutils.model.UserDetailList;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.List;

public class PaymentMode extends BaseActivity {

    private String LABEL_TOTAL;
    String amount;
    String name;
    String selectedGatwayname;
    String selectedGatewayId;
    RecyclerView recyclerViewforcurrancy;
    CustomEditText roomno;
    CustomEditText receiptid;
    CustomEditText notes1;
    CustomEditText lastdigit;
    CustomEditText et_totp;
    CustomEditText et_mobile_no;
    TextView change;
    Button btngenrateinvoice, btn_scan_ptm_qr, btn_send_sms;
    LinearLayout linear_button_generate_invoice;
    boolean flagforkeyandcalc;
    CardView cardviewtotal, cardviewtxtchange;
    TextView totalvalue;
    InvoiceSummery invoiceSummery;
    ComplymentryListAdapter complymentryListAdapter;
    TextView totalmoney;
    boolean isRoomservice, isComplemetary;
    TextInputLayout txtreceiptid, txtroomno, txtnotes, til_totp, til_mobile_no, txtlastdigit;
    TextView tv_resend_otp;
    CardView cardviewspineer;
    double remainingAmount;
    Spinner complymentryspineer;
    TextView txtconstotal, txtchange, txtconschange, txtmessage;
    BookedRoomAdapter bookedRoomAdapter;
    DisplayMessage screen;
    CardView cardchange;
    private boolean isother = true;
    private boolean isPayTmTOtp = false;
    private List<SelectedGateway> selectedGatewayList = new ArrayList<>();
    private CustomFormat customFormat;
    private CardView card_room;
    private Spinner spinner_room;
    private ImageButton imgbtn_search_membership;
    private LinearLayout ll_online_payment;
    private LinearLayout ll_online_payment1;
    private boolean intentAdvancePayment = false;

    final ArrayList<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();
    final List<UserDetailList> userDetailLists = new ArrayList<>();
    double checktotal;
    double afterdiscountvalue;
    int loadround = 0;

    List<BookedRoom> bookedRoomList = new ArrayList<>();

    List<SetPaymentData> setPaymentDataList = new ArrayList<>();
    SetPaymentData currentSetData = null;
    SelectedGateway finalSelectedGateway = new SelectedGateway();

    private void layoutvisible( final int count) {
        // Undoes any locking a previous gateway left behind, such as the disable-all path below.
        isPayTmTOtp = false;
        receiptid.setEnabled(true);
        change.setEnabled(true);
        et_mobile_no.setEnabled(true);
        til_totp.setEnabled(true);
        btn_send_sms.setEnabled(true);

        //  *** Selected Gatway Details Logic Start ***  //

        PaymentGetwayList selected = new PaymentGetwayList();
        selected = paymentGetwayLists.get(count);

        // check selected selected or not
        for (SelectedGateway item : selectedGatewayList) {
            // Only the entry whose gateway id matches becomes finalSelectedGateway; if none
            // matches, finalSelectedGateway keeps whatever it held from an earlier call. Room and
            // complementary payments cannot be split with others. Choosing one of them clears
            // every other entry. Choosing any other gateway clears only the entries that are
            // themselves room or complementary.
            if(selected.getId() == Integer.parseInt(item.getGatewayId())) {
                item.setSelected(true);
                finalSelectedGateway = item;
            } else {
                if(selected.getRoomno() == 1 || selected.getComplementary() == 1) {
                    item.setAmount(null);
                    item.setLastdigit(null);
                    item.setReceiptid(null);
                    item.setRoomno(null);
                    item.setComplementary(null);
                    item.setSelected(false);
                } else{
                    if(item.getCheckComplementary() == 1 || item.getCheckRoom() == 1){
                        item.setAmount(null);
                        item.setLastdigit(null);
                        item.setReceiptid(null);
                        item.setRoomno(null);
                        item.setComplementary(null);
                        item.setSelected(false);
                    }
                }
            }
        }

        //  *** Selected Gatway Details Logic End  ***  //

        txtmessage.setVisibility(View.GONE);
        isRoomservice = false;
        isComplemetary = false;
        totalmoney.setVisibility(View.VISIBLE);
        change.setEnabled(true);
        change.clearFocus();
        // Later steps parse this text back with ',' turned into '.', and a failed parse counts as
        // 0.
        totalmoney.setText(customFormat.getNoWithDecimal(afterdiscountvalue));
        selectedGatewayId = String.valueOf(paymentGetwayLists.get(count).getId());
        selectedGatwayname = paymentGetwayLists.get(count).getGateway();
        currentSetData = new SetPaymentData();
        //setPaymentDataList
        for (SetPaymentData tmpData : setPaymentDataList) {
            // A room or complementary gateway wipes every stored per-gateway value and zeroes
            // checktotal, so the whole total goes to that one gateway. This runs only when
            // setPaymentDataList is non-empty.
            if (paymentGetwayLists.get(count).getRoomno() == 1 || paymentGetwayLists.get(count).getComplementary() == 1) {
                if (paymentGetwayLists.get(count).getRoomno() == 1) {
                    isRoomservice = true;
                }
                if (paymentGetwayLists.get(count).getComplementary() == 1) {
                    isComplemetary = true;
                }
                checktotal = 0;
                tmpData.setLastdegit(null);
                tmpData.setRecepiptid(null);
                tmpData.setNotes(null);
                tmpData.setChange(null);
                tmpData.setComplementary(null);
                tmpData.setRoomno(null);
            }
            // If no stored entry has this id, currentSetData stays the fresh object made above,
            // and it is not added to setPaymentDataList here.
            if (Integer.parseInt(selectedGatewayId) == tmpData.getId()) {
                currentSetData = tmpData;
            }
        }
        // A stored non-zero amount for this gateway takes precedence over the computed remainder,
        // and a negative stored amount shows as 0. Text is parsed with ',' turned into '.' so a
        // decimal comma is accepted.
        if (currentSetData.getChange() != null && !currentSetData.getChange().trim().equals("") &&
                Double.parseDouble(currentSetData.getChange().replace(",", ".")) != 0) {
            try {
                if (Double.parseDouble(currentSetData.getChange().replace(",", ".")) > 0) {
                    change.setText(customFormat.getNoWithDecimal(getDouble(currentSetData.getChange())));
                    change.clearFocus();
                } else {
                    change.setText("0");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            // isother is false only when the previous selection was a room or complementary
            // gateway; checktotal is then dropped so the full total is offered again.
            if (!isother) {
                checktotal = 0.0;
            }
            double totalMoneyVal = 0.0;
            try {
                totalMoneyVal = Double.parseDouble(totalmoney.getText().toString().replace(",", "."));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Prefills the amount with what is still unpaid, for example a total of 500.00 with
            // checktotal 200 gives 300.00. A checktotal of 500 or more gives 0.
            remainingAmount = totalMoneyVal - checktotal;
            if (remainingAmount > 0) {
                change.setText(customFormat.getNoWithDecimal(remainingAmount));
                change.clearFocus();
            } else {
                change.setText("0");
            }
        }
        // This is true unless both flags are set. The room and complementary branches below set
        // isother back to false, so it ends false only for those gateways.
        if (!isRoomservice || !isComplemetary) {
            isother = true;
        }

        loadround = 0;
        invoiceSummery.setPaymentGetwayList(paymentGetwayLists.get(count));
        name = paymentGetwayLists.get(count).getGateway();
        CheackIsTransaction(count);
        if (!paymentGetwayLists.get(count).getImage().equals("")) {
            screen.ShowPayment(name, getString(R.string.currency) + amount, paymentGetwayLists.get(count).getImage());
        } else {
            screen.ShowProduct(name, getString(R.string.currency) + amount);
        }
        change.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                currentSetData.setChange(c.toString());
                // The text is always saved into currentSetData, but it counts toward the payment
                // only while the field is enabled. The room, complementary, advance and
                // disable-all paths turn the field off.
                if (change.isEnabled()) {
                    finalSelectedGateway.setAmount(String.valueOf(c));
                    settotalPaymentList(selectedGatwayname, String.valueOf(c), finalSelectedGateway);
                    if (!change.getText().toString().equals("")) {
                        double changeNumber = 0;
                        try {
                            changeNumber = Double.parseDouble(change.getText().toString().replace(",", "."));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        double totallst = 0;
                        try {
                            totallst = Double.parseDouble(totalmoney.getText().toString().replace(",", "."));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Change due is total minus checktotal, read after settotalPaymentList has
                        // run. With a total of 500, checktotal 650 shows 150.00, while checktotal
                        // 400 (still short) shows 0.
                        double changee = totallst - checktotal;
                        Log.d("CHANGE", String.valueOf(changee));
                        if (changee > 0) {
                            changee = 0;
                        } else {
                            changee = Math.abs(changee);
                        }
                        String s = customFormat.getNoWithDecimal(changee);
                        txtchange.setText(s);
                        // Receipt id and last digits become editable only once a positive amount
                        // is entered. Text that fails to parse counts as 0.
                        if (changeNumber > 0) {
                            receiptid.setEnabled(true);
                            lastdigit.setEnabled(true);
                        } else {
                            receiptid.setEnabled(false);
                            lastdigit.setEnabled(false);
                        }
                    } else {
                        // With the field empty, the change label shows the negated total, e.g.
                        // -500.00 for a total of 500.
                        double changee = 0 - afterdiscountvalue;
                        String s = customFormat.getNoWithDecimal(changee);
                        txtchange.setText(s);
                        receiptid.setEnabled(false);
                        lastdigit.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // *** Change *** //
        if (paymentGetwayLists.get(count).getChange() == 1) {
            // Large screens (6.5 inches or more), the model named by selected_model, and tablet
            // mode leave the TextInputLayout labels alone; only compact phones show or hide them.
            // The same test repeats for each field below.
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                double totallst = 0;
                try {
                    totallst = Double.parseDouble(invoiceSummery.getTotal().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                totalvalue.setText(LABEL_TOTAL + customFormat.getNoWithDecimal(totallst));
                totalvalue.setVisibility(View.GONE);
            }
            cardchange.setVisibility(View.VISIBLE);
            change.setVisibility(View.VISIBLE);
            change.clearFocus();
            // Advance payments keep the total card hidden.
            if(!intentAdvancePayment) {
                cardviewtotal.setVisibility(View.VISIBLE);
            }
            cardviewtxtchange.setVisibility(View.VISIBLE);
            txtconstotal.setVisibility(View.VISIBLE);
            txtconschange.setVisibility(View.VISIBLE);
            txtchange.setVisibility(View.VISIBLE);
            recyclerViewforcurrancy.setVisibility(View.VISIBLE);
            // Tapping the change card puts the full total, not the remainder, into the amount
            // field.
            cardviewtxtchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    change.setText(customFormat.getNoWithDecimal(getDouble(totalmoney.getText().toString())));
                    change.clearFocus();
                    calcclear(false);
                }
            });
            change.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        handled = true;
                        hideSoftKeyboard(PaymentMode.this);
                        hidebar();

                    }
                    return handled;
                }
            });
            change.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
            // The first key press after calculator input clears the calculator once. Returning
            // false lets the key still reach the field.
            change.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (flagforkeyandcalc) {
                        flagforkeyandcalc = false;
                        calcclear(true);

                    }
                    return false;
                }
            });
            // This setText runs after the watcher above is attached. While the field is enabled,
            // it also pushes the restored or remaining amount into finalSelectedGateway and the
            // payment list.
            if (currentSetData.getChange() != null) {
                try {
                    if (Double.parseDouble(currentSetData.getChange().replace(",", ".")) > 0) {
                        change.setText(customFormat.getNoWithDecimal(getDouble(currentSetData.getChange())));
                        change.clearFocus();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                if (remainingAmount > 0) {
                    change.setText(customFormat.getNoWithDecimal(remainingAmount));
                    change.clearFocus();
                }
            }
        } else {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                totalvalue.setVisibility(View.GONE);
            }
            cardchange.setVisibility(View.VISIBLE);
            txtconstotal.setVisibility(View.GONE);
            txtconschange.setVisibility(View.GONE);
            txtchange.setVisibility(View.VISIBLE);
            totalmoney.setVisibility(View.GONE);
            cardviewtotal.setVisibility(View.GONE);
            cardviewtxtchange.setVisibility(View.GONE);
            recyclerViewforcurrancy.setVisibility(View.GONE);
        }

        // *** Last Digit ***//
        if (paymentGetwayLists.get(count).getLastdigit() == 1) {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtlastdigit.setVisibility(View.VISIBLE);
            }
            lastdigit.setVisibility(View.VISIBLE);
            lastdigit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence c, int start, int before, int count) {
                    finalSelectedGateway.setLastdigit(String.valueOf(c));
                    currentSetData.setLastdegit(c.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Restores the stored last digits. Setting empty text also fires the watcher, so
            // currentSetData and finalSelectedGateway then hold an empty string rather than null.
            if (currentSetData.getLastdegit() != null) {
                lastdigit.setText(currentSetData.getLastdegit());
            } else {
                lastdigit.setText("");
            }
        } else {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtlastdigit.setVisibility(View.GONE);
            }
            lastdigit.setVisibility(View.GONE);
        }

        // *** Receipt Id *** //
        if (paymentGetwayLists.get(count).getReceiptid() == 1) {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtreceiptid.setVisibility(View.VISIBLE);
            }
            receiptid.setVisibility(View.VISIBLE);
            receiptid.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence c, int start, int before, int count) {
                    finalSelectedGateway.setReceiptid(String.valueOf(c));
                    currentSetData.setRecepiptid(c.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Same restore as for last digits; an empty value also reaches both records through
            // the watcher.
            if (currentSetData.getRecepiptid() != null) {
                receiptid.setText(currentSetData.getRecepiptid());
            } else {
                receiptid.setText("");
            }
        } else {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtreceiptid.setVisibility(View.GONE);
            }
            receiptid.setVisibility(View.GONE);
        }

        //  *** Room No  ***  //

        if (paymentGetwayLists.get(count).getRoomno() == 1) {
            // A room charge takes the whole total. The amount field is locked, and isother is set
            // to false so the next selection recomputes checktotal from zero.
            calcclear(false);
            change.setEnabled(false);
            isother = false;
            isRoomservice = true;
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtroomno.setVisibility(View.VISIBLE);
            }
            roomno.setVisibility(View.GONE);
            card_room.setVisibility(View.VISIBLE);
            spinner_room.setVisibility(View.VISIBLE);

            spinner_room.setAdapter(bookedRoomAdapter);
            spinner_room.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    hidebar();
                    // position indexes bookedRoomList directly, so the adapter must list rooms in
                    // the same order. The key goes to the payment records and the value to the
                    // invoice summary.
                    BookedRoom room = bookedRoomList.get(position);
                    currentSetData.setRoomno(room.getKey());
                    finalSelectedGateway.setAmount(totalmoney.getText().toString());
                    finalSelectedGateway.setRoomno(room.getKey());
                    invoiceSummery.setRoomno(room.getValue());

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            txtmessage.setVisibility(View.VISIBLE);
        } else {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtroomno.setVisibility(View.GONE);
            }
            roomno.setVisibility(View.GONE);
            card_room.setVisibility(View.GONE);
            spinner_room.setVisibility(View.GONE);
        }

        // *** complymentry spineer *** //
        if (paymentGetwayLists.get(count).getComplementary() == 1) {
            calcclear(false);
            change.setEnabled(false);
            isother = false;
            isComplemetary = true;
            complymentryspineer.setVisibility(View.VISIBLE);
            cardviewspineer.setVisibility(View.VISIBLE);
            complymentryspineer.setAdapter(complymentryListAdapter);
            complymentryspineer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes userDetailLists directly, so the adapter must keep that
                    // order. The amount recorded is always the full total.
                    UserDetailList userDetailList = userDetailLists.get(position);
                    finalSelectedGateway.setAmount(totalmoney.getText().toString());
                    finalSelectedGateway.setComplementary(String.valueOf(userDetailList.getUserid()));
                    hidebar();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    hidebar();
                }
            });
            txtmessage.setVisibility(View.VISIBLE);
        } else {
            complymentryspineer.setVisibility(View.GONE);
            cardviewspineer.setVisibility(View.GONE);
        }

        // *** Notes *** //

        if (paymentGetwayLists.get(count).getNotes() == 1) {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model))|| isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtnotes.setVisibility(View.VISIBLE);
            }
            notes1.setVisibility(View.VISIBLE);

            notes1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } else {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model))|| isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtnotes.setVisibility(View.GONE);
            }
            notes1.setVisibility(View.GONE);
        }

        // Any online gateway other than "cod" shows the mobile number and payment-link controls.
        if (paymentGetwayLists.get(count).getOnlineGateway() != null
                && !paymentGetwayLists.get(count).getOnlineGateway().trim().equals("cod")) {
            ll_online_payment.setVisibility(View.VISIBLE);
            ll_online_payment1.setVisibility(View.VISIBLE);
            btn_send_sms.setText(R.string.lbl_send_payment_link);
            btn_send_sms.setEnabled(true);
            btn_scan_ptm_qr.setVisibility(View.GONE);
            til_mobile_no.setVisibility(View.VISIBLE);
            // A disable-all gateway keeps its receipt id on show but locks the amount, mobile, OTP
            // and both buttons. One that came from QR also hides the SMS and OTP inputs.
            if (finalSelectedGateway.isDisableAll()) {
                if (diagonalInches < 6.5 && !Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model))&& !isAsTablet()) {
                    txtreceiptid.setVisibility(View.VISIBLE);
                }
                receiptid.setEnabled(false);
                receiptid.setText(finalSelectedGateway.getReceiptid());
                receiptid.setVisibility(View.VISIBLE);
                change.setEnabled(false);
                et_mobile_no.setEnabled(false);
                til_totp.setEnabled(false);
                btn_send_sms.setEnabled(false);
                btn_scan_ptm_qr.setEnabled(false);
                if (finalSelectedGateway.isFromQR()) {
                    btn_send_sms.setVisibility(View.GONE);
                    et_mobile_no.setVisibility(View.GONE);
                    if (diagonalInches < 6.5 && !Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model))&& !isAsTablet()) {
                        til_totp.setVisibility(View.GONE);
                    }
                    et_totp.setVisibility(View.GONE);
                }
            }
            tv_resend_otp.setVisibility(View.GONE);
            imgbtn_search_membership.setVisibility(View.GONE);
            // This gateway asks for a TOTP along with the mobile number and also offers a QR scan.
            // isPayTmTOtp selects the TOTP checks and actionPaytmOtp in the send button.
            if (paymentGetwayLists.get(count).getOnlineGateway().trim().equals("paytmtotp")) {
                et_mobile_no.requestFocus();
                til_totp.setVisibility(View.VISIBLE);
                btn_send_sms.setText(R.string.lbl_submit);
                isPayTmTOtp = true;
                btn_scan_ptm_qr.setVisibility(View.VISIBLE);
            } else if (paymentGetwayLists.get(count).getOnlineGateway().trim().equals("credit")) {
                imgbtn_search_membership.setVisibility(View.VISIBLE);
                btn_send_sms.setText(R.string.btn_lbl_send_otp);
            } else {
                til_totp.setVisibility(View.GONE);
            }
            String tmpMob = invoiceSummery.getClientPhone().trim();
            // The client phone is prefilled only when it is exactly 10 characters after trimming.
            if (tmpMob != null && tmpMob.length() == 10) {
                et_mobile_no.setText(invoiceSummery.getClientPhone());
            }
            btn_scan_ptm_qr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tmpPayableAmt = finalSelectedGateway.getAmount();
                    getQRCode(tmpPayableAmt, count);
                }
            });
            tv_resend_otp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tmpMobileNo = et_mobile_no.getText().toString().trim();
                    String tmpErrText = "";
                    boolean hasError = false;
                    // Resending needs a 10-character mobile number. The amount sent is the one
                    // held by finalSelectedGateway.
                    if (!tmpMobileNo.equals("") && tmpMobileNo.length() == 10) {
                        String tmpPayableAmt = finalSelectedGateway.getAmount();

                        actionSendSMSCredit(tmpMobileNo, tmpPayableAmt, finalSelectedGateway.getGatewayId());
                    } else {
                        if (tmpMobileNo.equals("")) {
                            tmpErrText = getString(R.string.err_please_enter_mobile_no);
                            hasError = true;
                        } else if (tmpMobileNo.length() != 10) {
                            tmpErrText = getString(R.string.err_msg_10_digit_mobile_no);
                            hasError = true;
                        }
                        if (hasError) {
                            et_mobile_no.setError(tmpErrText);
                        }
                    }
                    hideSoftKeyboard(PaymentMode.this);
                }
            });

            btn_send_sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tmpMobileNo = et_mobile_no.getText().toString().trim();
                    String tmpTotpNo = et_totp.getText().toString().trim();
                    boolean hasError = false;
                    boolean hasTotpError = false;
                    String tmpErrText = "";
                    String tmpTotpErrText = "";
                    // The mode comes from the button label, compared case-insensitively with
                    // lbl_submit. Only a credit gateway takes the OTP-submit branch. A paytmtotp
                    // gateway also shows lbl_submit but falls through to the else branch, which
                    // needs a 10-character mobile number and a 6-character TOTP.
                    String btn_submit_action = getString(R.string.lbl_submit).toLowerCase();
                    String btnAction = btn_send_sms.getText().toString().toLowerCase();
                    if (btnAction.equals(btn_submit_action) && paymentGetwayLists.get(count).getOnlineGateway().trim().equals("credit")) {
                        if (tmpTotpNo.equals("")) {
                            et_totp.setError(getString(R.string.err_msg_please_enter_otp));
                        } else {
                            String tmpPayableAmt = finalSelectedGateway.getAmount();

                            String Gateway_Id = finalSelectedGateway.getGatewayId();

                            actionReceiveSMSCredit(tmpTotpNo, tmpPayableAmt, Gateway_Id);
                        }
                    } else {
                        // Only emptiness and length are checked, not whether the characters are
                        // digits.
                        if (tmpMobileNo.equals("")) {
                            tmpErrText = getString(R.string.err_please_enter_mobile_no);
                            hasError = true;
                        } else if (tmpMobileNo.length() != 10) {
                            tmpErrText = getString(R.string.err_msg_10_digit_mobile_no);
                            hasError = true;
                        }
                        if (isPayTmTOtp) {
                            if (tmpTotpNo.equals("")) {
                                tmpTotpErrText = getString(R.string.err_enter_totp);
                                hasTotpError = true;
                            } else if (tmpTotpNo.length() != 6) {
                                tmpTotpErrText = getString(R.string.err_enter_6_digit_totp);
                                hasTotpError = true;
                            }
                        }
                        if (!hasError && !hasTotpError) {
                            String tmpPayableAmt = finalSelectedGateway.getAmount();
                            if (isPayTmTOtp) {
                                actionPaytmOtp(tmpMobileNo, tmpTotpNo, tmpPayableAmt, count);
                            } else {
                                if (paymentGetwayLists.get(count).getOnlineGateway().trim().equals("credit")) {
                                    actionSendSMSCredit(tmpMobileNo, tmpPayableAmt, finalSelectedGateway.getGatewayId());
                                } else {
                                    sendPaymentLink(tmpMobileNo, tmpPayableAmt);
                                }
                            }
                        } else {
                            if (hasError) {
                                et_mobile_no.setError(tmpErrText);
                            }
                            if (hasTotpError) {
                                et_totp.setError(tmpTotpErrText);
                            }
                        }
                    }
                    hideSoftKeyboard(PaymentMode.this);
                }
            });

        } else {
            ll_online_payment.setVisibility(View.GONE);
            ll_online_payment1.setVisibility(View.GONE);
        }
        btngenrateinvoice.setVisibility(View.VISIBLE);
        if (diagonalInches >= 6.5) {
            linear_button_generate_invoice.setVisibility(View.VISIBLE);
        }
        // setOnClickListener replaces the earlier listener, so the invoice buttons always act on
        // the most recently selected gateway.
        btngenrateinvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionGenerateInvoice(count);
            }
        });
        if (diagonalInches >= 6.5) {
            linear_button_generate_invoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionGenerateInvoice(count);
                        }
                    }
            );
        }
        // when gateway selected then hide keyboard
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        lastdigit.clearFocus();
        receiptid.clearFocus();
        roomno.clearFocus();
        notes1.clearFocus();
        change.clearFocus();
        // Focus moves to the message view so no input field keeps it after a gateway is chosen.
        txtmessage.requestFocus();
        txtmessage.setFocusable(true);
        cardchange.clearFocus();
        // Checked after every branch that may enable the amount field, so none of them can leave
        // it enabled for an advance amount.
        if (finalSelectedGateway.isAdvanceAmount()) {
            change.setEnabled(false);
        }
        // Runs last, so nothing else in this method overwrites what it sets.
        disableAll();
    }
}
