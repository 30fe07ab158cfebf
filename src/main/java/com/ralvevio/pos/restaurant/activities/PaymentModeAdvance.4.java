package com.ralvevio.pos.restaurant.activities;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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

/**
 * Payment screen where a bill can be split across several gateways. Each gateway's entries are
 * kept in both setPaymentDataList and selectedGatewayList.
 */
public class PaymentModeAdvance extends BaseActivity {

    double afterdiscountvalue;
    DisplayMessage screen;
    String amount;
    String name;
    double remainingAmount;
    private CustomFormat customFormat;
    double checktotal;
    final ArrayList<PaymentGetwayList> paymentGetwayLists = new ArrayList<>();
    final List<UserDetailList> userDetailLists = new ArrayList<>();
    Spinner complymentryspineer;
    Button btngenrateinvoice, btn_scan_ptm_qr;
    CardView cardviewtotal, cardviewtxtchange, cardviewspineer, cardchange;
    CustomEditText et_totp, et_mobile_no, notes1, lastdigit;
    TextInputLayout til_mobile_no, til_totp;
    TextView totalmoney, change, txtchange, txtconschange, txtconstotal, totalvalue;
    TextView tv_resend_otp;
    RecyclerView recyclerViewforcurrancy;
    int loadround = 0;
    boolean flagforkeyandcalc;
    InvoiceSummery invoiceSummery;
    Button btn_send_sms;
    TextInputLayout txtnotes, txtlastdigit, txtroomno, txtreceiptid;
    boolean isRoomservice, isComplemetary;
    List<BookedRoom> bookedRoomList = new ArrayList<>();
    BookedRoomAdapter bookedRoomAdapter;
    ComplymentryListAdapter complymentryListAdapter;
    CustomEditText roomno, receiptid;
    List<SetPaymentData> setPaymentDataList = new ArrayList<>();
    SetPaymentData currentSetData = null;
    SelectedGateway finalSelectedGateway = new SelectedGateway();
    TextView txtmessage;
    private boolean isother = true;
    private LinearLayout ll_online_payment, ll_online_payment1;
    private boolean isPayTmTOtp = false;
    private String LABEL_TOTAL;
    private Spinner spinner_room;
    private CardView card_room;
    private List<SelectedGateway> selectedGatewayList = new ArrayList<>();
    String selectedGatewayId;
    String selectedGatwayname;
    private boolean intentAdvancePayment = false;

    /**
     * Reconfigures the screen for the gateway at pos in paymentGetwayLists. It syncs selection
     * state, prefills the amount and shows only the inputs that gateway's flags ask for. pos must
     * be a valid index, and the click listeners below keep using it after this returns.
     */
    private void layoutvisible(final int pos) {
        // Undoes locks a previous disable-all online gateway may have applied, so each selection
        // starts editable.
        isPayTmTOtp = false;

        //reset fields
        receiptid.setEnabled(true);
        change.setEnabled(true);
        et_mobile_no.setEnabled(true);
        til_totp.setEnabled(true);
        btn_send_sms.setEnabled(true);

        PaymentGetwayList paymentGetwayList = new PaymentGetwayList();
        paymentGetwayList = paymentGetwayLists.get(pos);
        // Choosing a room or complementary gateway wipes every other gateway's entries. Choosing
        // any other gateway wipes only entries held by room or complementary gateways, so ordinary
        // split amounts survive. Gateway ids are held as strings and must parse as integers, or
        // this loop throws.
        for (SelectedGateway sgg : selectedGatewayList) {
            if (paymentGetwayList.getId() == Integer.parseInt(sgg.getGatewayId())) {
                sgg.setSelected(true);
                finalSelectedGateway = sgg;
            } else {
                if (paymentGetwayList.getRoomno() == 1 || paymentGetwayList.getComplementary() == 1) {
                } else if (sgg.getCheckComplementary() == 1 || sgg.getCheckRoom() == 1) {
                } else {
                    continue;
                }

                sgg.setAmount(null);
                sgg.setLastdigit(null);
                sgg.setReceiptid(null);
                sgg.setRoomno(null);
                sgg.setComplementary(null);
                sgg.setSelected(false);
            }
        }

        txtmessage.setVisibility(View.GONE);
        isRoomservice = false;
        isComplemetary = false;
        totalmoney.setVisibility(View.VISIBLE);
        change.setEnabled(true);
        change.clearFocus();
        totalmoney.setText(customFormat.getNoWithDecimal(afterdiscountvalue));

        selectedGatewayId = String.valueOf(paymentGetwayList.getId());
        selectedGatwayname = paymentGetwayList.getGateway();

        currentSetData = new SetPaymentData();

        // currentSetData stays a fresh empty record unless a saved record has the selected id. For
        // room or complementary, every saved record is emptied and checktotal drops to zero, since
        // those modes settle the whole bill.
        for (SetPaymentData setPaymentData : setPaymentDataList) {
            if (paymentGetwayList.getRoomno() == 1 || paymentGetwayList.getComplementary() == 1) {
                if (paymentGetwayList.getRoomno() == 1) {
                    isRoomservice = true;
                }
                if (paymentGetwayList.getComplementary() == 1) {
                    isComplemetary = true;
                }
                checktotal = 0f;

                setPaymentData.setLastdegit(null);
                setPaymentData.setRecepiptid(null);
                setPaymentData.setNotes(null);
                setPaymentData.setChange(null);
                setPaymentData.setComplementary(null);
                setPaymentData.setRoomno(null);
            }
            if (Integer.parseInt(selectedGatewayId) == setPaymentData.getId()) {
                currentSetData = setPaymentData;
            }
        }

        // An empty, blank or zero saved amount counts as nothing entered, so the remainder is
        // offered instead. Commas become dots so comma-decimal text parses, e.g. "12,50" reads as
        // 12.5.
        if (currentSetData.getChange() == null || currentSetData.getChange().trim().equals("") || Double.parseDouble(currentSetData.getChange().replace(",", ".")) == 0) {
            // isother still reflects the previous gateway here, because it is only reset further
            // down. Coming from room or complementary it is false, so checktotal is ignored and
            // the full bill is offered.
            if (!isother) {
                checktotal = 0;
            }

            // Example: a total of 500.00 with checktotal 200 prefills 300.00; a checktotal of 600
            // prefills 0.00.
            remainingAmount = Double.valueOf(totalmoney.getText().toString().replace(",", "."));
            remainingAmount = remainingAmount - checktotal;

            if (remainingAmount > 0) {
                change.setText(customFormat.getNoWithDecimal(remainingAmount));
                change.clearFocus();
            } else {
                change.setText(customFormat.getNoWithDecimal(0));
            }
        } else {
            try {
                if (Double.parseDouble(currentSetData.getChange().replace(",", ".")) > 0) {
                    change.setText(customFormat.getNoWithDecimal(getDouble(currentSetData.getChange())));
                    change.clearFocus();
                } else {
                    change.setText(customFormat.getNoWithDecimal(0));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // isother is set false again below when this gateway is room or complementary, so this
        // must stay ahead of those branches.
        if (isRoomservice && isComplemetary) {
        } else {
            isother = true;
        }

        loadround = 0;
        invoiceSummery.setPaymentGetwayList(paymentGetwayList);
        name = paymentGetwayLists.get(pos).getGateway();

        CheackIsTransaction(pos);

        if (!paymentGetwayLists.get(pos).getImage().equals("")) {
            screen.ShowPayment(name, getString(R.string.currency) + amount, paymentGetwayLists.get(pos).getImage());
        } else {
            screen.ShowProduct(name, getString(R.string.currency) + amount);
        }

        change.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text always goes into currentSetData. Gateway amount and totals update
                // only while the field is enabled; room, complementary, disable-all and advance
                // modes disable it.
                currentSetData.setChange(s.toString());

                if (change.isEnabled()) {
                    finalSelectedGateway.setAmount(String.valueOf(s));
                    // This runs before the change figure below, which reads checktotal afterwards.
                    settotalPaymentList(selectedGatwayname, String.valueOf(s), finalSelectedGateway);

                    if (!change.getText().toString().equals("")) {
                        // Unparseable text leaves change1 at zero, which disables receipt id and
                        // last digits below.
                        double change1 = 0d, changeInt;

                        try {
                            change1 = Double.parseDouble(change.getText().toString().replace(",", "."));

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        try {
                            changeInt = Double.parseDouble(totalmoney.getText().toString()
                                    .replace(",", "."));
                        } catch (Exception e) {
                            e.printStackTrace();
                            changeInt = 0.0;
                        }

                        // Change due is how far the paid total passes the bill; while anything is
                        // still owed it shows zero. Example: bill 500.00 with checktotal 650 shows
                        // 150.00, with checktotal 400 shows 0.00.
                        changeInt = changeInt - checktotal;
                        Log.d("CHANGE", String.valueOf(changeInt));
                        if (changeInt > 0) {
                            changeInt = 0f;
                        } else {
                            changeInt = Math.abs(changeInt);
                        }

                        txtchange.setText(customFormat.getNoWithDecimal(changeInt));
                        if (change1 > 0) {
                            receiptid.setEnabled(true);
                            lastdigit.setEnabled(true);
                        } else {
                            receiptid.setEnabled(false);
                            lastdigit.setEnabled(false);
                        }

                    } else {
                        // An empty field shows the whole bill as a negative figure, e.g. 500.00
                        // shows -500.00, and locks receipt id and last digits.
                        double afterdiscount = 0;
                        afterdiscount = 0 - afterdiscountvalue;
                        txtchange.setText(customFormat.getNoWithDecimal(afterdiscount));
                        receiptid.setEnabled(false);
                        lastdigit.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (paymentGetwayLists.get(pos).getChange() == 1) {

            // On screens of 6.5 inches or more, the configured model, or tablets, the labelled
            // wrappers stay as laid out; only smaller phones toggle them. The same test repeats
            // below.
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                double totalSum = Double.parseDouble(invoiceSummery.getTotal().replace(",", "."));
                totalvalue.setText(LABEL_TOTAL + customFormat.getNoWithDecimal(totalSum));
                totalvalue.setVisibility(View.GONE);
            }
            cardchange.setVisibility(View.VISIBLE);
            change.setVisibility(View.VISIBLE);

            change.clearFocus();
            if (!intentAdvancePayment) {
                cardviewtotal.setVisibility(View.VISIBLE);
            }
            cardviewtxtchange.setVisibility(View.VISIBLE);
            txtconstotal.setVisibility(View.VISIBLE);
            txtconschange.setVisibility(View.VISIBLE);
            txtchange.setVisibility(View.VISIBLE);

            recyclerViewforcurrancy.setVisibility(View.VISIBLE);
            // Tapping the change card puts the whole displayed total on this gateway and clears
            // the calculator.
            cardviewtxtchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                        hideSoftKeyboard(PaymentModeAdvance.this);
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
            change.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // One-shot: the first key after flagforkeyandcalc is set clears the
                    // calculator. Returning false lets the key still reach the field.
                    if (flagforkeyandcalc) {
                        flagforkeyandcalc = false;
                        calcclear(true);
                    }


                    return false;
                }
            });


            // Restores this gateway's saved amount, otherwise the remainder. Blank saved text
            // fails to parse and is caught, leaving the value set earlier in this method.
            if (currentSetData.getChange() != null) {
                try {
                    if (Double.parseDouble(currentSetData.getChange().replace(",", ".")) > 0) {
                        change.setText(customFormat.getNoWithDecimal(getDouble(currentSetData.getChange())));
                        change.clearFocus();
                    } else {
                        change.setText(customFormat.getNoWithDecimal(0));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {

                if (remainingAmount > 0) {
                    change.setText(customFormat.getNoWithDecimal(remainingAmount));
                    change.clearFocus();
                } else {
                    change.setText(customFormat.getNoWithDecimal(0));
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

        //Enter last digits for pos
        if (paymentGetwayLists.get(pos).getLastdigit() == 1) {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtlastdigit.setVisibility(View.VISIBLE);
            }
            lastdigit.setVisibility(View.VISIBLE);
            // The watcher is attached before the restore below, so restoring also copies the saved
            // text into finalSelectedGateway. With nothing saved, an empty string is written back.
            lastdigit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    finalSelectedGateway.setLastdigit(String.valueOf(s));
                    currentSetData.setLastdegit(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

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

        //Enter receipt id for pos
        if (paymentGetwayLists.get(pos).getReceiptid() == 1) {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtreceiptid.setVisibility(View.VISIBLE);
            }
            receiptid.setVisibility(View.VISIBLE);
            // Attached before the restore below for the same reason as the last-digit watcher.
            receiptid.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    finalSelectedGateway.setReceiptid(String.valueOf(s));
                    currentSetData.setRecepiptid(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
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

        //enter room no if payment type is the room
        if (paymentGetwayLists.get(pos).getRoomno() == 1) {
            // A room charge carries the whole bill: the amount is locked, and isother is cleared
            // so the next gateway chosen offers the full total again.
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

                    // position indexes bookedRoomList directly, so that list must hold rooms in
                    // the same order as bookedRoomAdapter.
                    BookedRoom bookedRoom = bookedRoomList.get(position);

                    // The room key goes to the payment records and its value to the invoice; the
                    // gateway amount becomes the whole displayed total.
                    currentSetData.setRoomno(bookedRoom.getKey());
                    finalSelectedGateway.setAmount(totalmoney.getText().toString());
                    finalSelectedGateway.setRoomno(bookedRoom.getKey());
                    invoiceSummery.setRoomno(bookedRoom.getValue());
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

        //select complymentry spineer if payment type complymentry
        if (paymentGetwayLists.get(pos).getComplementary() == 1) {
            // Complementary works like room: whole total, amount locked, isother cleared.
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
                    // position indexes userDetailLists directly, so it must match
                    // complymentryListAdapter's order; the chosen user id is recorded as the
                    // complementary value.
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

        //enter notes
        if (paymentGetwayLists.get(pos).getNotes() == 1) {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtnotes.setVisibility(View.VISIBLE);
            }
            notes1.setVisibility(View.VISIBLE);
            notes1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                Log.d("Nothing", "");
            } else {
                txtnotes.setVisibility(View.GONE);
            }
            notes1.setVisibility(View.GONE);
        }

        // A null online gateway or "cod" counts as offline and hides the online panels.
        if (paymentGetwayLists.get(pos).getOnlineGateway() != null && !paymentGetwayLists.get(pos).getOnlineGateway().trim().equals("cod")) {
            ll_online_payment.setVisibility(View.VISIBLE);
            ll_online_payment1.setVisibility(View.VISIBLE);
            btn_send_sms.setText(R.string.lbl_send_payment_link);
            btn_send_sms.setEnabled(true);
            btn_scan_ptm_qr.setVisibility(View.GONE);
            til_mobile_no.setVisibility(View.VISIBLE);
            // A disable-all gateway has its inputs locked and shows its stored receipt id. One
            // settled through a QR also hides the phone and OTP inputs.
            if (finalSelectedGateway.isDisableAll()) {
                if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                } else {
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
                    if (diagonalInches >= 6.5 || Build.MODEL.equalsIgnoreCase(getString(R.string.selected_model)) || isAsTablet()) {
                    } else {
                        til_totp.setVisibility(View.GONE);
                    }
                    et_totp.setVisibility(View.GONE);

                }
            }
            tv_resend_otp.setVisibility(View.GONE);
            // paytmtotp needs a phone and a 6-digit TOTP, and offers QR scanning. credit first
            // sends an OTP. Any other online gateway sends a payment link.
            if (paymentGetwayLists.get(pos).getOnlineGateway().trim().equals("paytmtotp")) {
                et_mobile_no.requestFocus();
                til_totp.setVisibility(View.VISIBLE);
                btn_send_sms.setText(R.string.lbl_submit);
                isPayTmTOtp = true;
                btn_scan_ptm_qr.setVisibility(View.VISIBLE);
            } else if (paymentGetwayLists.get(pos).getOnlineGateway().trim().equals("credit")) {
                btn_send_sms.setText(R.string.btn_lbl_send_otp);
            } else {
                til_totp.setVisibility(View.GONE);
            }
            String clientPhone = null;
            if (invoiceSummery != null && !TextUtils.isEmpty(invoiceSummery.getClientPhone())) {
                clientPhone = invoiceSummery.getClientPhone().trim();
            }
            // Prefill only when the trimmed client phone has exactly 10 characters; the untrimmed
            // value is what gets set.
            if (clientPhone != null && clientPhone.length() == 10) {
                et_mobile_no.setText(invoiceSummery.getClientPhone());
            }

            // The QR request uses the amount currently recorded on the selected gateway.
            btn_scan_ptm_qr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String returnAmount = finalSelectedGateway.getAmount();
                    getQRCode(returnAmount, pos);
                }
            });
            tv_resend_otp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneNumber = et_mobile_no.getText().toString().trim();
                    String msg = "";
                    // Resend needs exactly 10 characters; otherwise an error shows on the phone
                    // field and nothing is sent.
                    if (!phoneNumber.equals("") && phoneNumber.length() == 10) {
                        String amount = "";
                        amount = finalSelectedGateway.getAmount();
                        actionSendSMSCredit(phoneNumber, amount, finalSelectedGateway.getGatewayId());
                    } else {
                        boolean hasError = false;
                        if (phoneNumber.equals("")) {
                            hasError = true;
                            msg = getString(R.string.err_please_enter_mobile_no);
                        } else if (phoneNumber.length() != 10) {
                            hasError = true;
                            msg = getString(R.string.err_msg_10_digit_mobile_no);
                        }

                        if (hasError) {
                            et_mobile_no.setError(msg);
                        }
                    }
                    hideSoftKeyboard(PaymentModeAdvance.this);
                }
            });
            btn_send_sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneNumber = et_mobile_no.getText().toString().trim();
                    String msgPhone, msgOtp;
                    msgPhone = msgOtp = "";
                    boolean hasErrorPhone, hasErrorOtp;
                    hasErrorPhone = hasErrorOtp = false;
                    String totalAmount = "";
                    String totalOtp = et_totp.getText().toString().trim();
                    String submitText = getString(R.string.lbl_submit);
                    submitText = submitText.toLowerCase();

                    // For credit, the button's label picks the step. While it reads the submit
                    // label (compared case-insensitively), only the OTP is checked and sent for
                    // verification, with no phone check. Otherwise the phone is validated and an
                    // OTP is requested.
                    if (btn_send_sms.getText().toString().toLowerCase().equals(submitText)
                            && paymentGetwayLists.get(pos).getOnlineGateway().trim().equals("credit")) {
                        if (totalOtp.equals("")) {
                            msgOtp = getString(R.string.err_msg_please_enter_otp);
                            et_totp.setError(msgOtp);
                        } else {
                            totalAmount = finalSelectedGateway.getAmount();
                            String gw_id = finalSelectedGateway.getGatewayId();
                            actionReceiveSMSCredit(totalOtp, totalAmount, gw_id);
                        }
                    } else {
                        if (phoneNumber.equals("")) {
                            hasErrorPhone = true;
                            msgPhone = getString(R.string.err_please_enter_mobile_no);
                        } else if (phoneNumber.length() != 10) {
                            hasErrorPhone = true;
                            msgPhone = getString(R.string.err_msg_10_digit_mobile_no);
                        }

                        // Only paytmtotp requires the TOTP at this step; both phone and TOTP
                        // errors are shown together.
                        if (isPayTmTOtp) {
                            if (totalOtp.equals("")) {
                                hasErrorOtp = true;
                                msgOtp = getString(R.string.err_enter_totp);
                            } else if (totalOtp.length() != 6) {
                                hasErrorOtp = true;
                                msgOtp = getString(R.string.err_enter_6_digit_totp);
                            }
                        }

                        if ((!hasErrorPhone && !hasErrorOtp)) {
                            totalAmount = finalSelectedGateway.getAmount();

                            if (isPayTmTOtp) {
                                actionPaytmOtp(phoneNumber, totalOtp, totalAmount, pos);
                            } else {
                                if (paymentGetwayLists.get(pos).getOnlineGateway().trim().equals("credit")) {
                                    actionSendSMSCredit(phoneNumber, totalAmount, finalSelectedGateway.getGatewayId());
                                } else {
                                    //send payment link
                                    sendPaymentLink(phoneNumber, totalAmount);
                                }
                            }
                        } else {
                            if (hasErrorPhone) {
                                et_mobile_no.setError(msgPhone);
                            }
                            if (hasErrorOtp) {
                                et_totp.setError(msgOtp);
                            }
                        }
                    }
                    hideSoftKeyboard(PaymentModeAdvance.this);
                }
            });

        } else {
            ll_online_payment.setVisibility(View.GONE);
            ll_online_payment1.setVisibility(View.GONE);
        }

        btngenrateinvoice.setVisibility(View.VISIBLE);
        btngenrateinvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionGenerateInvoice(pos);
            }
        });

        //remove focus and hide ketboard from edittext
        View view = PaymentModeAdvance.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        lastdigit.clearFocus();
        receiptid.clearFocus();
        roomno.clearFocus();
        notes1.clearFocus();
        change.clearFocus();
        txtmessage.requestFocus();
        txtmessage.setFocusable(true);
        cardchange.clearFocus();

        // Runs last, so an advance-amount gateway keeps its amount locked whatever the branches
        // above enabled.
        if (finalSelectedGateway.isAdvanceAmount()) {
            change.setEnabled(false);
        }
    }
}
