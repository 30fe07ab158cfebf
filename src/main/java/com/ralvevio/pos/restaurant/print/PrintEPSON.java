/*
 * Builds receipt, test and day-end print jobs and sends them to an Epson network printer through
 * the ePOS2 SDK. Callers pass data to startPrint or startDayEnd, which store it in fields and run
 * runPrintSequence. That method creates a Printer and buffers commands through createTestPrint,
 * DayEndData or createReceipt, chosen by printType. printData then connects over TCP, checks the
 * status and sends the buffer. Sending is asynchronous: onPtrReceive reports the result, and
 * disconnectPrinter closes the connection and releases that Printer on a worker thread. A run that
 * fails before sending leaves isCheck() returning true.
 */
package com.ralvevio.pos.restaurant.print;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.NumToWords;
import com.ralvevio.pos.restaurant.activities.ShowMsg;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.listutils.model.DayEndList;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each Printer built in initializeObject registers this class as its receive listener, so the SDK
 * calls onPtrReceive once a job passed to sendData has finished.
 */
public class PrintEPSON implements ReceiveListener {

    /**
     * runPrintSequence uses these values to pick the content builder: TEST_PRINT gives a test page
     * and ENDDAY_PRINT a day-end summary. TEMP_PRINT and FINAL_PRINT both give a receipt; they
     * differ only in whether the payment gateway line can appear.
     */
    public static final int TEMP_PRINT = 0;
    public static final int FINAL_PRINT = 1;
    public static final int TEST_PRINT = 2;
    public static final int ENDDAY_PRINT = 3;
    public boolean isRunning = false;
    /**
     * Date, PaymentGateway and Usernaame are set only by startDayEnd and read only by DayEndData
     * for its heading lines.
     */
    String Date;
    String PaymentGateway;
    String Usernaame;
    /**
     * Starts as an empty list, so DayEndData run with no entries prints only the headings and a
     * zero sum.
     */
    List<DayEndList> dayEndLists = new ArrayList<>();
    /**
     * The Printer for the current job. initializeObject replaces it on every run, finalizeObject
     * clears it after a failed run, and disconnectPrinter clears it after the SDK reports on a
     * sent job.
     */
    private Printer mPrinter;
    private PrintData printData;
    private int printType;
    /**
     * Number of receipt copies createReceipt puts into one job; only startPrint sets it.
     */
    private int printCount;
    /**
     * True when the last startPrint or startDayEnd run failed at some stage before sendData
     * succeeded.
     */
    private boolean check = false;
    private SharedPreferences preferences;
    Activity activity;
    Context context;
    private UserSessionManager session;
    private UserSessionManager userSessionManager;
    private CustomFormat customFormat;

    /**
     * The context must be an Activity, since it is cast here and later used to post messages to
     * the UI thread; preferences come from the default shared preferences file.
     */
    public PrintEPSON(Context context) {
        this.context = context;
        session = new UserSessionManager(context);
        this.activity = (Activity) context;
        customFormat = new CustomFormat(context);
        userSessionManager = new UserSessionManager(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

    }

    /**
     * Normalises the amount to two decimals, then spells out the whole part plus the denomination
     * unit and, if non-zero, the two-digit fractional part plus the fraction name, ending with the
     * localized "only" word. Example: "12.5" becomes "12.50", so the result is convert(12) and the
     * unit, then the "and" word, convert(50) and the fraction name.
     */
    public String numInWords(String amount) {

        DecimalFormat format = new DecimalFormat("#.##");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // The parser uses '.' as its decimal separator whatever the device locale, so "12.5" reads
        // as twelve and a half.
        dfs.setDecimalSeparator('.');

        format.setDecimalFormatSymbols(dfs);
        try {
            // After a successful parse, the double is turned back into text with two decimals:
            // "100" becomes "100.00", so split index 1 is "00" and no fraction words are added.
            amount = String.format(java.util.Locale.US, "%.2f", format.parse(amount).doubleValue());
        } catch (ParseException e) {
            // If parsing fails, the original text is used unchanged, so the split below depends on
            // it already containing a '.'.
            e.printStackTrace();
        }

        NumToWords ntw = new NumToWords(context);
        String preDecimalText = ntw.convert(Integer.parseInt(amount.split("\\.")[0])) + " " + userSessionManager.getDenominationUnit();
        String postDecimalText = "";

        // A fraction of "00" parses to 0, so whole amounts get no "and ..." part.
        if (!(Integer.parseInt(amount.split("\\.")[1]) == 0)) {
            String and = " " + context.getString(R.string.and);
            postDecimalText = and + " " + ntw.convert(Integer.parseInt(amount.split("\\.")[1])) + " " + userSessionManager.getDenominationFraction();
        }
        return preDecimalText + postDecimalText + " " + context.getString(R.string.only);

    }

    /**
     * Stores the inputs in fields because the builders read them from there. It then runs the
     * whole sequence on the calling thread, connection included, and records failure in check.
     */
    public void startPrint(PrintData printData, int printType, int printCount) {
        this.printData = printData;
        this.printType = printType;
        this.printCount = printCount;
        check = !runPrintSequence();
    }

    /**
     * Works like startPrint for the day-end summary; printCount keeps its earlier value because
     * DayEndData does not read it.
     */
    public void startDayEnd(PrintData printData, int printType, List<DayEndList> dayEndLists, String Date,
                            String PaymentGateway, String Usernaame) {
        this.printData = printData;
        this.printType = printType;
        this.Date = Date;
        this.PaymentGateway = PaymentGateway;
        this.Usernaame = Usernaame;
        this.dayEndLists = dayEndLists;
        check = !runPrintSequence();
    }

    /**
     * True means the last run did not reach a successful sendData. False does not mean paper came
     * out, since that outcome arrives later in onPtrReceive.
     */
    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * The order matters: the Printer must exist before commands can be buffered, and the buffer
     * must be complete before printData connects and sends it. When a builder or the send fails,
     * finalizeObject drops the partial buffer and the listener; a failed initializeObject leaves
     * nothing to release. On success, mPrinter stays alive until onPtrReceive passes it to
     * disconnectPrinter.
     */
    private boolean runPrintSequence() {
        if (!initializeObject()) {
            return false;
        }
        if (printType == TEST_PRINT) {
            if (!createTestPrint()) {
                finalizeObject();
                return false;
            }
        } else if (printType == ENDDAY_PRINT) {
            if (!DayEndData()) {
                finalizeObject();
                return false;
            }
        } else {
            // TEMP_PRINT, FINAL_PRINT and any other value not matched above all fall through to
            // the receipt builder.
            if (!createReceipt()) {
                finalizeObject();
                return false;
            }
        }

        if (!printData()) {
            finalizeObject();
            return false;
        }
        return true;
    }

    //print data method
    private boolean printData() {
        // Connects and reads the status once, then shows any warnings. It refuses to send when the
        // printer is unreachable or offline; otherwise it hands the buffer to sendData, which
        // returns before printing finishes.
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        PrinterStatusInfo status = mPrinter.getStatus();

        //if Printer has any warning than display warning message
        dispPrinterWarnings(status);

        //Check If Printer is printable or not
        if (!isPrintable(status)) {
            // On this path, and when sendData fails, the connection is closed here without
            // endTransaction; runPrintSequence then drops the Printer.
            ShowMsg.showMsg(makeErrorMessage(status), context);
            try {
                mPrinter.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData", context);
            try {
                mPrinter.disconnect();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Only the connection and online fields decide printability. Paper, cover and error fields are
     * read only by makeErrorMessage and dispPrinterWarnings.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    //connect printer method using printerIP address
    private boolean connectPrinter() {
        // The target string is "TCP:" followed by the configured IP, so only network printers are
        // reached. The transaction opened here is closed by endTransaction in disconnectPrinter
        // once the job result arrives.
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }
        try {
            mPrinter.connect("TCP:" + printData.getPrinterIP(), Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "connect", context);
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", context);
        }

        // A connection that could not open a transaction is closed before returning false, so this
        // method never returns false while leaving the printer connected.
        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }
        return true;
    }


    /**
     * Buffers one page: a bold double-size heading, then the version, device model and serial at
     * normal size, a success line, extra feeds and a cut. Nothing reaches the printer until
     * printData sends it.
     */
    private boolean createTestPrint() {
        StringBuilder textData = new StringBuilder();
        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            mPrinter.addFeedLine(1);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
            mPrinter.addTextSize(2, 2);
            // An empty server_url resource selects the alternate heading string.
            if (context.getResources().getString(R.string.server_url).trim().equals("")) {
                textData.append(("\n\n" + context.getString(R.string.test_print_dhru_pos) + " \n"));
            } else {
                textData.append(("\n\n" + context.getString(R.string.test_print) + " \n"));
            }
            mPrinter.addText(textData.toString());

            // clearTextData empties the builder, so each addText call carries only the new text.
            clearTextData(textData);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.FALSE, Printer.PARAM_DEFAULT);
            mPrinter.addTextSize(1, 1);
            // The version shown is a fixed literal, not read from the package.
            textData.append(context.getString(R.string.version) + " " + "1.84" + "\n")
                    .append(context.getString(R.string.model) + " " + Build.MODEL + "\n")
                    .append(context.getString(R.string.serial) + " " + Build.SERIAL + "\n")
                    .append("\n\n" + context.getString(R.string.test_print_success) + "\n\n\n\n\n");
            mPrinter.addText(textData.toString());
            mPrinter.addCut(Printer.CUT_FEED);
        } catch (Epos2Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Repeats the full receipt printCount times in one buffer, each copy ending with its own cut;
     * a count of zero buffers nothing and still returns true. Each block sets bold or size around
     * its text and resets it afterwards, so one block's style does not carry into the next. Any
     * Epos2Exception abandons the whole buffer.
     */
    private boolean createReceipt() {
        int index;
        StringBuilder textData = new StringBuilder();
        if (mPrinter == null) {
            return false;
        }

        try {
            for (index = 0; index < printCount; index++) {
                clearTextData(textData);
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                mPrinter.addFeedLine(1);
                mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
                mPrinter.addTextSize(2, 2);
                textData.append(printData.getCompany() + "\n");
                mPrinter.addText(textData.toString());

                mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.FALSE, Printer.PARAM_DEFAULT);
                mPrinter.addTextSize(1, 1);
                clearTextData(textData);
                textData.append(printData.getAddress() + "\n");


                textData.append(getDeviderLine());

                mPrinter.addText(textData.toString());
                clearTextData(textData);
                mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);

                textData.append(printData.getInvoiceLabel());
                textData.append(" #");
                textData.append(printData.getInvoiceId());
                textData.append("\n");

                // Only the invoice line is upper-cased.
                mPrinter.addText(textData.toString().toUpperCase());
                mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.FALSE, Printer.PARAM_DEFAULT);
                clearTextData(textData);

                textData.append(getDeviderLine());
                mPrinter.addText(textData.toString());
                clearTextData(textData);

                // The token block appears only when the token list is non-blank, printed at double
                // size and followed by a divider.
                if (!printData.getTokenList().trim().equals("")) {
                    mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
                    mPrinter.addTextSize(2, 2);
                    textData.append(printData.getTokenList() + "\n");
                    mPrinter.addText(textData.toString());
                    clearTextData(textData);
                    mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.FALSE, Printer.PARAM_DEFAULT);
                    mPrinter.addTextSize(1, 1);
                    textData.append(getDeviderLine());
                    mPrinter.addText(textData.toString());
                    clearTextData(textData);
                }


                String userName = context.getString(R.string.staff) + printData.getStaffName();

                String dateAndTime = printData.getDate() + " " + printData.getTime();
                textData.append(userName);
                // Pushes the date and time toward the right edge. bitweenSpace returns 1 + (45 -
                // n) spaces, so a 12-character staff label and a 16-character date get 18 spaces,
                // making a 46-character line.
                textData.append(bitweenSpace(userName.length() + dateAndTime.length()));
                textData.append(dateAndTime + "\n");


                String TableName = context.getString(R.string.table) + printData.getTableName();
                textData.append(TableName);
                // The padding here is computed from the table name length plus 10, not from the
                // full label, and the newline comes straight after it.
                textData.append(bitweenSpace(printData.getTableName().length() + 10));
                textData.append("\n" + getDeviderLine());
                mPrinter.addText(textData.toString());
                // Alignment switches to left from the customer line onward, until the gateway line
                // sets right alignment.
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                clearTextData(textData);

                mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
                textData.append(context.getString(R.string.to) + printData.getCustomerName() + "\n");
                mPrinter.addText(textData.toString());
                mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.FALSE, Printer.PARAM_DEFAULT);

                clearTextData(textData);

                textData.append(getDeviderLine());
                mPrinter.addText(textData.toString());
                clearTextData(textData);



                /*createItemRow() Params
                 * name of product
                 * quantity of product
                 * Rate of product*/

                //create itemRow
                textData.append(createItemRow(context.getString(R.string.description), context.getString(R.string.qnt), context.getString(R.string.rate)));

                // For country "IN" in any letter case, a second header row carries the HSN label,
                // matching the per-item HSN rows below.
                if (!TextUtils.isEmpty(printData.getCountry())) {
                    if (printData.getCountry().equalsIgnoreCase("IN")) {
                        textData.append(createItemRow(context.getString(R.string.hsn), "", ""));
                    }
                }
                textData.append(getDeviderLine());

                //create wich contaiing all selected product item list
                if (printData.getItemDetailses().size() > 0) {
                    for (PrintData.ItemDetails itemDetails : printData.getItemDetailses()) {
                        // Each item becomes one createItemRow line, with the name wrapped at 30
                        // characters. When the item has an HSN code, that code follows on its own
                        // row.
                        textData.append(createItemRow(itemDetails.getItemName(), itemDetails.getQuantity(), itemDetails.getPrice().trim()));
                        if (!TextUtils.isEmpty(itemDetails.getHSN())) {
                            textData.append(createItemRow(itemDetails.getHSN(), "", ""));
                        }
                    }
                }
                textData.append(getDeviderLine());
                mPrinter.addText(textData.toString());


                // Charges with an empty value print as "0"; the whole block and its divider are
                // skipped when there are no charges.
                if (printData.getAllCharges().size() > 0) {
                    clearTextData(textData);
                    String totalCharge = "";
                    for (PrintData.TotalDetails details : printData.getAllCharges()) {
                        String label = details.getLabel();
                        String value = details.getValue();

                        if (value.equals("")) {
                            value = "0";
                        }

                        totalCharge += createTotalRow(label, value);

                    }
                    textData.append(totalCharge + getDeviderLine());
                    mPrinter.addText(textData.toString());
                }


                //START TOTAL COMPUTE
                //append totalqty in textData
                clearTextData(textData);
                textData.append(createItemRow(context.getString(R.string.total_qnty), printData.getTotalQuantity(), ""));
                textData.append(getDeviderLine());
                mPrinter.addText(textData.toString());
                clearTextData(textData);

                // The totals take two passes. The first prints only the first entry labelled
                // "subtotal"; the second prints every other label in list order. So the subtotal
                // always comes first wherever it sits in the list, and any later "subtotal"
                // entries are not printed.
                boolean isSubtotalFound = false;
                //Append the first Subtotal in textData
                if (printData.getTotalDetailses().size() > 0) {
                    for (PrintData.TotalDetails details : printData.getTotalDetailses()) {
                        String label = details.getLabel();
                        String amount = details.getValue();

                        if (label.equals("subtotal")) {

                            label = userSessionManager.isPrintTempTotal() ? context.getString(R.string.print_subtotal) : context.getString(R.string.net_taxable_amount);

                            // The printed subtotal label comes from the user preference, falling
                            // back to the default resource. An empty amount prints as
                            // customFormat's zero value.
                            String keySubtotal = preferences.getString(context.getString(R.string.pref_key_sub_total), context.getString(R.string.default_print_subtotal));
                            amount = amount.equals("") ? customFormat.getNoWithDecimal(0.0) : amount;
                            String totalPrice = printData.getTotalPrice().equals("") ? customFormat.getNoWithDecimal(0.0) : printData.getTotalPrice();

                            double dSubTotal = 0;
                            try {
                                dSubTotal = Double.parseDouble(amount.replace(",", "."));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            double dTotalprice = 0;
                            try {
                                dTotalprice = Double.parseDouble(totalPrice.replace(",", "."));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }


                            textData.append(createTotalRow(keySubtotal, amount));
                            isSubtotalFound = true;
                            break;
                        }
                    }
                }

                //append others totals in textData
                if (printData.getTotalDetailses().size() > 0) {
                    for (PrintData.TotalDetails details : printData.getTotalDetailses()) {
                        String label = details.getLabel();
                        String amount = details.getValue();

                        if (!label.equals("subtotal")) {
                            amount = amount.equals("") ? "0" : amount;
                            textData.append(createTotalRow(label, amount));
                        }
                    }
                }

                // The divider closes the totals block only when a subtotal was printed.
                if (isSubtotalFound) {
                    textData.append(getDeviderLine());
                }

                // This guard skips addText when the totals list gave no text.
                if (!TextUtils.isEmpty(textData)) {
                    mPrinter.addText(textData.toString());
                }
                clearTextData(textData);

                // The grand total prints at double width, so bitweenBigSpace pads against 22
                // columns instead of 45. Example: "Total" (5) and "100.00" (6) get 1 + 11 = 12
                // spaces. That makes 23 double-width characters, about the width of the
                // 46-character normal lines.
                mPrinter.addTextSize(2, 2);
                String lblFinalTotal = context.getString(R.string.lbl_total);
                String finalTotal = printData.getTotalPrice().equals("") ? "0" : printData.getTotalPrice();

                // pos is empty, so displayTotal is the total followed by the session suffix when
                // one is set.
                String pos = "";
                String displayTotal = pos + finalTotal;
                if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                    displayTotal = displayTotal + " " + userSessionManager.getSuffix();
                }
                textData.append(lblFinalTotal);
                textData.append(bitweenBigSpace(lblFinalTotal.length() + displayTotal.length()));
                textData.append(displayTotal);
                textData.append("\n");
                mPrinter.addText(textData.toString());
                mPrinter.addTextSize(1, 1);
                mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.FALSE, Printer.PARAM_DEFAULT);
                clearTextData(textData);


                mPrinter.addTextAlign(Printer.ALIGN_RIGHT);
                // The payment gateway name prints right-aligned and upper-cased only on a final
                // print, and only when it is non-null, non-empty and flagged for printing.
                if (printType == FINAL_PRINT && printData.getPaymentGateWay() != null) {
                    if (!printData.getPaymentGateWay().equals("")) {
                        if (printData.isPrintGateway()) {
                            textData.append(printData.getPaymentGateWay().toUpperCase() + "\n");
                        }
                    }
                }
                // When no gateway line applies, an empty string is added here.
                mPrinter.addText(textData.toString());
                clearTextData(textData);


                // The amount in words comes from finalTotal, so an empty total prints as the words
                // for zero.
                textData.append(numInWords(finalTotal) + "\n");
                textData.append(getDeviderLine());
                mPrinter.addText(textData.toString());
                clearTextData(textData);


                // Payment rows use createTotalRow; empty values print as "0".
                if (printData.getPaymentList().size() > 0) {
                    for (PrintData.Payment payment : printData.getPaymentList()) {
                        String label = payment.getLabel();
                        String paymentPrice = payment.getValue();

                        if (paymentPrice.equals("")) {
                            paymentPrice = "0";
                        }
                        textData.append(createTotalRow(label, paymentPrice));

                    }
                    textData.append(getDeviderLine());
                    mPrinter.addText(textData.toString());
                }

                clearTextData(textData);
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                // Terms and conditions, when present, print left-aligned and are followed by a
                // divider.
                if (!TextUtils.isEmpty(printData.getTermAndCond())) {
                    textData.append(printData.getTermAndCond() + "\n" + getDeviderLine());

                }

                if (!TextUtils.isEmpty(textData)) {
                    mPrinter.addText(textData.toString());
                }

                clearTextData(textData);

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                textData.append(context.getString(R.string.thank_you_visit_again) + "\n");
                //print coupon offer
                if (printData.getCouponText() != null && !TextUtils.isEmpty(printData.getCouponText())) {
                    textData.append(getDeviderLine());
                    textData.append(printData.getCouponText() + "\n");
                }
                textData.append("\n\n");
                mPrinter.addText(textData.toString());
                mPrinter.addCut(Printer.CUT_FEED);
            }
        } catch (Epos2Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Buffers a day-end summary: the date, a double-size "gateway - user" heading, a header row,
     * and one createItemRow per entry with invoice, quantity and amount. It ends with the bold
     * right-aligned sum and a cut. It needs mPrinter from initializeObject, so it only produces
     * output when called through runPrintSequence.
     */
    public boolean DayEndData() {
        StringBuilder textData = new StringBuilder();
        if (mPrinter == null) {
            return false;
        }

        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            textData.append(Date + "\n\n");
            mPrinter.addText(textData.toString());

            clearTextData(textData);

            mPrinter.addTextAlign(Printer.ALIGN_LEFT);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
            mPrinter.addTextSize(2, 2);
            textData.append(PaymentGateway + " - " + Usernaame + "\n");
            mPrinter.addText(textData.toString());
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.FALSE, Printer.PARAM_DEFAULT);
            mPrinter.addTextSize(1, 1);

            clearTextData(textData);

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addText(getDeviderLine());
            mPrinter.addText(createItemRow(context.getString(R.string.inv_no), context.getString(R.string.qnt), context.getString(R.string.amount)));
            mPrinter.addText("\n");
            for (int i = 0; i < dayEndLists.size(); i++) {

                textData.append(createItemRow(dayEndLists.get(i).getInvoice(), dayEndLists.get(i).getQnt(), dayEndLists.get(i).getAmount()));
            }
            mPrinter.addText(textData.toString());

            clearTextData(textData);
            mPrinter.addText("\n");
            mPrinter.addTextAlign(Printer.ALIGN_RIGHT);

            double Qty = 0.0;


            // The sum adds each entry's amount, not its quantity, after turning a comma into a
            // dot; an amount that still fails to parse adds nothing. Example: "10,50" and "4.50"
            // sum to 15.0.
            for (int i = 0; i < dayEndLists.size(); i++) {
                try {
                    Qty += Double.parseDouble(dayEndLists.get(i).getAmount().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
            // customFormat sets the number style of the printed sum, and the session suffix is
            // appended when set.
            String finalTotal = customFormat.getNoWithDecimal(Qty);
            if (!TextUtils.isEmpty(userSessionManager.getSuffix())) {
                finalTotal = finalTotal + " " + userSessionManager.getSuffix();
            }
            textData.append(finalTotal);
            textData.append("\n");
            mPrinter.addText(textData.toString());
            clearTextData(textData);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.FALSE, Printer.PARAM_DEFAULT);
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);


            textData.append("\n");


            textData.append("\n");
            mPrinter.addText(textData.toString());

            clearTextData(textData);
            mPrinter.addCut(Printer.CUT_FEED);
        } catch (Epos2Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    //create Item Raw
    public String createItemRow(String productName, String qnt, String price) {
        // Lays out one 46-character line: the name padded to 31 columns, the quantity
        // right-aligned in 6 and the price right-aligned in 9. A name longer than 30 characters
        // wraps, each further 30-character chunk on its own line without quantity or price.
        // Example: "Tea", "2", "10.00" gives "Tea", 28 spaces, 5 spaces, "2", 4 spaces, "10.00". A
        // quantity over 5 or a price over 8 characters still gets one separating space, which
        // makes the line wider.
        int itemTextLenth = productName.length();
        //len for qty price and remaining space
        int maxItemLenth = 30;
        int qtyLength = 5;
        int pricelength = 8;
        int totalRemaining = 45;

        String itemText = "";
        int i = 0;
        for (i = 0; i <= itemTextLenth; ) {

            int endIndex = ((i + maxItemLenth) > itemTextLenth) ?
                    itemTextLenth : (i + maxItemLenth);
            if (endIndex > itemTextLenth) {
                itemText += productName.substring(i);
            } else {
                itemText += productName.substring(i, endIndex);
            }

            if (i == 0) {
                // For a chunk of length L, the three paddings come to 1 + (30 - L), 1 + (5 -
                // quantity length) and 1 + (8 - price length) spaces, because bitweenSpace returns
                // 1 + (45 - n).
                itemText += bitweenSpace(itemText.length() + qtyLength + pricelength + 2) +
                        bitweenSpace(totalRemaining - (qtyLength - qnt.length()))
                        + qnt + bitweenSpace(totalRemaining - (pricelength - price.length())) + price + "\n";
            } else {
                if (!itemText.trim().equals("")) {
                    itemText += "\n";
                }
            }
            // The step matches maxItemLenth. For an empty name the loop still runs once, giving
            // spaces, then the quantity and price.
            i = i + 30;

        }
        return itemText;
    }

    //Create a Row For Total
    public String createTotalRow(String productName, String price) {
        // Wraps like createItemRow but has no quantity column: the label is padded to 37 columns
        // and the value right-aligned in 9. Example: "Tax" and "5.00" get 34 and then 5 spaces, 46
        // characters in all.
        int itemTextLenth = productName.length();
        //len for qty price and remaining space
        int maxItemLenth = 30;
        int pricelength = 8;
        int totalRemaining = 45;

        String itemText = "";
        int i = 0;
        for (i = 0; i <= itemTextLenth; ) {

            int endIndex = ((i + maxItemLenth) > itemTextLenth) ?
                    itemTextLenth : (i + maxItemLenth);
            if (endIndex > itemTextLenth) {
                itemText += productName.substring(i);
            } else {
                itemText += productName.substring(i, endIndex);
            }

            if (i == 0) {
                itemText += bitweenSpace(itemText.length() + pricelength + 1)
                        + bitweenSpace(totalRemaining - (pricelength - price.length()))
                        + price + "\n";
            } else {
                if (!itemText.trim().equals("")) {
                    itemText += "\n";
                }
            }

            i = i + 30;
        }
        return itemText;
    }


    //Create a Space between two related text
    private String bitweenBigSpace(int productNamelength) {
        // Returns one space plus 22 - n more, so never fewer than one space; it is sized for
        // double-width text, where 22 characters fill the line.
        int blankCharLenth = 22 - productNamelength;
        String bank = " ";
        for (int i = 0; i < blankCharLenth; i++) {
            bank += " ";
        }
        return bank;
    }

    /**
     * Returns one space plus 45 - n more, so never fewer than one space; the row builders count
     * that extra space in their column widths. Example: n = 40 gives 6 spaces.
     */
    private String bitweenSpace(int productNamelength) {
        int blankCharLenth = 45 - productNamelength;
        String bank = " ";
        for (int i = 0; i < blankCharLenth; i++) {
            bank += " ";
        }
        return bank;
    }

    //Create a DateFormat
    public String dateFormat() {
        // Formats the current time on a 12-hour clock with an AM/PM marker, in the device's
        // default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        Date date = new Date();
        return formatter.format(date);

    }


    /**
     * Deletes in place, so one builder can be reused between addText calls.
     */
    private void clearTextData(StringBuilder printData) {
        printData.delete(0, printData.length());
    }

    //initiaize printer object
    private synchronized boolean initializeObject() {
        // Creates a new Printer for the configured model with the ANK language setting and
        // registers this class as its listener, replacing whatever mPrinter held. It is
        // synchronized on the same monitor as the mPrinter check in disconnectPrinter.
        try {
            mPrinter = new Printer(
                    //adding model number
                    getPrinterModel(printData.getPrinterModel()),
                    //add language
                    Printer.MODEL_ANK,
                    context);

        } catch (Exception e) {
            ShowMsg.showException(e, "Printer", context);
            return false;
        }

        mPrinter.setReceiveEventListener(this);
        return true;
    }

    /**
     * The SDK calls this when a sent job finishes. The result code, error text and warnings are
     * shown on the UI thread; then disconnectPrinter runs on a new thread, keeping endTransaction
     * and disconnect off the UI thread. printerObj is passed along, so the Printer that sent the
     * job is closed even if mPrinter already holds a newer one.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                ShowMsg.showResult(code, makeErrorMessage(status), context);

                dispPrinterWarnings(status);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter(printerObj);
                    }
                }).start();
            }
        });
    }

    /**
     * For a job that was sent, this is the only place its connection is closed and its Printer
     * released. endTransaction is tried before disconnect, each failure is reported on its own,
     * and the Printer is released either way; mPrinter is cleared only if it still refers to it.
     */
    private void disconnectPrinter(Printer printer) {
        if (printer == null) {
            return;
        }

        try {
            printer.endTransaction();
        } catch (final Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "endTransaction", context);
                }
            });
        }

        try {
            printer.disconnect();
        } catch (final Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "disconnect", context);
                }
            });
        }

        printer.clearCommandBuffer();
        printer.setReceiveEventListener(null);
        // Holding this lock means the check cannot interleave with initializeObject creating a
        // Printer for a new job, and that newer Printer is left in place.
        synchronized (this) {
            if (mPrinter == printer) {
                mPrinter = null;
            }
        }
    }

    /**
     * Runs only after a failed run. It discards buffered commands and detaches the listener but
     * does not disconnect, because connectPrinter and printData close any connection they opened
     * on their own failure paths.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);

        mPrinter = null;
    }

    /**
     * Formats in the default locale, so 3.456 gives "3.46" under a US locale and may use a comma
     * elsewhere.
     */
    public String getFormatedString(double number) {
        String pattern = "%.2f";
        return String.format(pattern, number);
    }

    /**
     * Joins the paper-near-end and low-battery warnings into one short Toast; nothing is shown
     * when neither applies or the status is null.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        String warningsMsg = "";

        if (status == null) {
            return;
        }

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg += context.getString(R.string.handlingmsg_warn_receipt_near_end);
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg += context.getString(R.string.handlingmsg_warn_battery_near_end);
        }

        if (!warningsMsg.equals("")) {
            Toast.makeText(context, warningsMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends one localized message for each condition that holds, so several problems produce one
     * combined text; an empty string means none of the listed conditions matched. Mechanical and
     * autocutter errors add a recovery hint, and auto-recover errors are broken down by cause.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += context.getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += context.getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += context.getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += context.getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += context.getString(R.string.handlingmsg_err_paper_feed);
        }
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += context.getString(R.string.handlingmsg_err_autocutter);
            msg += context.getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += context.getString(R.string.handlingmsg_err_unrecover);
        }

        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += context.getString(R.string.handlingmsg_err_overheat);
                msg += context.getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += context.getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += context.getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Matches the saved model name against the printer series string resources; a name that
     * matches none falls back to TM_M10.
     */
    private int getPrinterModel(String printerModel) {
        int model = Printer.TM_M10;

        if (printerModel.equals(context.getString(R.string.printerseries_m10))) {
            model = Printer.TM_M10;
        } else if (printerModel.equals(context.getString(R.string.printerseries_m30))) {
            model = Printer.TM_M30;
        } else if (printerModel.equals(context.getString(R.string.printerseries_p20))) {
            model = Printer.TM_P20;
        } else if (printerModel.equals(context.getString(R.string.printerseries_p60))) {
            model = Printer.TM_P60;
        } else if (printerModel.equals(context.getString(R.string.printerseries_p60ii))) {
            model = Printer.TM_P60II;
        } else if (printerModel.equals(context.getString(R.string.printerseries_p80))) {
            model = Printer.TM_P80;
        } else if (printerModel.equals(context.getString(R.string.printerseries_t20))) {
            model = Printer.TM_T20;
        } else if (printerModel.equals(context.getString(R.string.printerseries_t60))) {
            model = Printer.TM_T60;
        } else if (printerModel.equals(context.getString(R.string.printerseries_t70))) {
            model = Printer.TM_T70;
        } else if (printerModel.equals(context.getString(R.string.printerseries_t81))) {
            model = Printer.TM_T81;
        } else if (printerModel.equals(context.getString(R.string.printerseries_t82))) {
            model = Printer.TM_T82;
        } else if (printerModel.equals(context.getString(R.string.printerseries_t83))) {
            model = Printer.TM_T83;
        } else if (printerModel.equals(context.getString(R.string.printerseries_t88))) {
            model = Printer.TM_T88;
        } else if (printerModel.equals(context.getString(R.string.printerseries_t90))) {
            model = Printer.TM_T90;
        } else if (printerModel.equals(context.getString(R.string.printerseries_t90kp))) {
            model = Printer.TM_T90KP;
        } else if (printerModel.equals(context.getString(R.string.printerseries_u220))) {
            model = Printer.TM_U220;
        } else if (printerModel.equals(context.getString(R.string.printerseries_u330))) {
            model = Printer.TM_U330;
        } else if (printerModel.equals(context.getString(R.string.printerseries_l90))) {
            model = Printer.TM_L90;
        } else if (printerModel.equals(context.getString(R.string.printerseries_h6000))) {
            model = Printer.TM_H6000;
        }
        return model;
    }


    /**
     * This divider separates the sections of the receipt, the test page and the day-end summary.
     */
    private String getDeviderLine() {
        return "------------------------------------------------\n";
    }

}
