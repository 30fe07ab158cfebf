/*
 * Builds and sends a receipt or a test slip to an Epson ePOS2 network printer from a PrintData
 * snapshot. The constructor runs the whole job at once. It creates a Printer for the configured
 * model, queues text, style and cut commands into the printer's command buffer, connects over TCP,
 * checks the printer's status and sends the buffer. Completion arrives later through the receive
 * listener, which shows the result on the UI thread and then ends the transaction, disconnects and
 * releases the Printer on a worker thread. Columns are laid out by padding text with spaces to
 * fixed line widths, with a dashed divider between sections.
 */
package com.ralvevio.pos.restaurant.activities;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintPage implements ReceiveListener {

    /**
     * Print types passed to the constructor. TEST_PRINT selects the test slip. FINAL_PRINT adds
     * the payment gateway line and the terms to the receipt, and TEMP_PRINT prints the receipt
     * without them.
     */
    public static final int TEMP_PRINT = 0;
    public static final int FINAL_PRINT = 1;
    public static final int TEST_PRINT = 2;

    /**
     * Created in initializeObject and set back to null by finalizeObject, so each method that uses
     * it checks for null first.
     */
    private Printer mPrinter;
    Context context;
    Activity activity;
    private PrintData printData;
    private int printType;
    private UserSessionManager session;
    /**
     * Set to true when the constructor's print sequence fails before the job is sent.
     */
    private boolean check = false;

    /**
     * Runs the full print sequence synchronously. The context is cast to Activity for
     * runOnUiThread, so a context that is not an Activity throws ClassCastException here.
     */
    public PrintPage(Context context, PrintData printData, int printType) {
        this.printData = printData;
        this.printType = printType;
        this.context = context;
        session = new UserSessionManager(context);
        activity = (Activity) context;
        if (!runPrintSequence()) {
            check = true;
        }

    }

    /**
     * Returns false at the first stage that fails. Once the Printer exists, any later failure
     * calls finalizeObject, which drops the queued commands and the listener. On success the
     * Printer is kept until onPtrReceive disconnects it.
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
        } else {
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

    /**
     * Connecting also begins a transaction. Status is read after connecting, so the warnings and
     * the printable check reflect the live printer. On success the job is only queued, and the
     * outcome is reported later through onPtrReceive.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        PrinterStatusInfo status = mPrinter.getStatus();

        dispPrinterWarnings(status);

        // When the printer is not printable or sending fails, the connection is closed here, and
        // runPrintSequence then releases the Printer.
        if (!isPrintable(status)) {
            ShowMsg.showMsg(makeErrorMessage(status), context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData", context);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        return true;
    }

    /**
     * Treats a missing status, a lost connection or an offline printer as not printable. Other
     * problems, such as an open cover, are not checked here.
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

    private boolean connectPrinter() {
        Printer printer = mPrinter;
        if (printer == null) {
            return false;
        }

        try {
            // Connects over TCP to the IP address held in PrintData.
            printer.connect("TCP:" + printData.getPrinterIP(), Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "connect", context);
            return false;
        }

        boolean isBeginTransactionSuccess = false;
        try {
            mPrinter.beginTransaction();
            isBeginTransactionSuccess = true;
        } catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", context);
        }

        // A failed beginTransaction leaves the connection open, so it is closed before failure is
        // reported.
        if (!isBeginTransactionSuccess) {
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        return true;
    }

    /**
     * Queues a centered, bold, double-size block of test text framed by divider lines, then feeds
     * and cuts. Nothing reaches the printer until printData sends the buffer.
     */
    private boolean createTestPrint() {
        StringBuilder buffer = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT,
                    Printer.PARAM_DEFAULT,
                    Printer.TRUE,
                    Printer.PARAM_DEFAULT);

            mPrinter.addTextSize(2, 2);
            buffer.append(getDeviderLine());
            buffer.append(context.getString(R.string.test_print) + "\n");
            buffer.append(context.getString(R.string.dhru_erp) + "\n");
            buffer.append(getDeviderLine() + "\n\n\n");
            mPrinter.addText(buffer.toString());

            mPrinter.addCut(Printer.CUT_FEED);

        } catch (Epos2Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Queues the receipt section by section. The StringBuilder is reused: each section is handed
     * to addText and then cleared, so a style or size change between addText calls applies only to
     * text queued after it.
     */
    private boolean createReceipt() {
        StringBuilder buffer = new StringBuilder();

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT,
                    Printer.PARAM_DEFAULT,
                    Printer.TRUE,
                    Printer.PARAM_DEFAULT);

            mPrinter.addTextSize(2, 2);
            buffer.append(printData.getCompany() + "\n");
            mPrinter.addText(buffer.toString());
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT,
                    Printer.PARAM_DEFAULT,
                    Printer.FALSE,
                    Printer.PARAM_DEFAULT);
            mPrinter.addTextSize(1, 1);
            clearTextData(buffer);
            buffer.append(printData.getAddress() + "\n");
            buffer.append(getDeviderLine());
            mPrinter.addText(buffer.toString());
            clearTextData(buffer);


            //Details
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT,
                    Printer.PARAM_DEFAULT,
                    Printer.TRUE,
                    Printer.PARAM_DEFAULT);
            buffer.append(context.getString(R.string.retail_invoice_list));
            buffer.append(printData.getInvoiceId());
            buffer.append("\n");
            mPrinter.addText(buffer.toString());
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT,
                    Printer.PARAM_DEFAULT,
                    Printer.FALSE,
                    Printer.PARAM_DEFAULT);
            clearTextData(buffer);

            buffer.append(getDeviderLine());
            mPrinter.addText(buffer.toString());
            clearTextData(buffer);

            //Staff
            String staff_name = context.getString(R.string.staff) + printData.getStaffName();
            String dateTime = printData.getDate() + " " + printData.getTime();
            buffer.append(staff_name);
            // Pads between the staff text and the date-time so the line comes to 46 characters.
            // For example, 12 characters of staff text and a 17-character date-time give
            // bitweenSpace(29), which returns 17 spaces.
            buffer.append(bitweenSpace(staff_name.length() + dateTime.length()));
            buffer.append(dateTime + "\n");
            String waiter = context.getString(R.string.table) + printData.getTableName();
            buffer.append(waiter);
            // This padding is based on the table name length plus 10, and the line ends right
            // after it, so only trailing spaces follow the table text.
            buffer.append(bitweenSpace(printData.getTableName().length() + 10));
            buffer.append("\n" + getDeviderLine());
            mPrinter.addText(buffer.toString());

            //Customer details
            mPrinter.addTextAlign(Printer.ALIGN_LEFT);
            clearTextData(buffer);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT,
                    Printer.PARAM_DEFAULT,
                    Printer.TRUE,
                    Printer.PARAM_DEFAULT);
            buffer.append(printData.getCustomerName() + "\n");
            mPrinter.addText(buffer.toString());
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT,
                    Printer.PARAM_DEFAULT,
                    Printer.FALSE,
                    Printer.PARAM_DEFAULT);
            clearTextData(buffer);
            buffer.append(getDeviderLine());
            mPrinter.addText(buffer.toString());
            clearTextData(buffer);

            //Item details
            buffer.append(createItemRow(
                    context.getString(R.string.description),
                    context.getString(R.string.qnt),
                    context.getString(R.string.rate)
            ));
            buffer.append(getDeviderLine());

            // Each price is trimmed, parsed as a double and formatted with two decimals, so "
            // 45.5" prints as 45.50, using the default locale's decimal separator.
            if (printData.getItemDetailses().size() > 0) {
                for (PrintData.ItemDetails itemDetails : printData.getItemDetailses()) {
                    buffer.append(createItemRow(itemDetails.getItemName(),
                            itemDetails.getQuantity(),
                            getFormatedString(Double.valueOf(itemDetails.getPrice().trim())))
                    );
                }
            }

            buffer.append(getDeviderLine());
            mPrinter.addText(buffer.toString());
            clearTextData(buffer);

            //Total Quantity

            buffer.append(createItemRow(context.getString(R.string.total_qnty),
                    printData.getTotalQuantity(),
                    ""));
            buffer.append(getDeviderLine());
            mPrinter.addText(buffer.toString());

            //Total details
            clearTextData(buffer);
            // The subtotal is printed first, under the net amount label, wherever it sits in the
            // list. The second pass prints the other totals in list order with their own labels.
            // An empty value prints as 0.00.
            if (printData.getTotalDetailses().size() > 0) {
                for (PrintData.TotalDetails totalDetails : printData.getTotalDetailses()) {
                    if (totalDetails.getLabel().equals("subtotal")) {
                        buffer.append(createTotalRow(context.getString(R.string.net_amount),
                                getFormatedString(Double.valueOf(totalDetails.getValue().equals("") ? "0" : totalDetails.getValue()))
                        ));
                    }
                }

                for (PrintData.TotalDetails totalDetails : printData.getTotalDetailses()) {
                    String label = totalDetails.getLabel();
                    if (!label.equals("subtotal")) {
                        buffer.append(createTotalRow(label,
                                getFormatedString(Double.valueOf(totalDetails.getValue().equals("") ? "0" : totalDetails.getValue()))
                        ));
                    }
                }
            }
            buffer.append(getDeviderLine());
            mPrinter.addText(buffer.toString());
            clearTextData(buffer);

            //Grand total
            mPrinter.addTextSize(2, 2);
            String title = context.getString(R.string.total_rs);
            // An empty total prints as "0". Otherwise the total is formatted with two decimals,
            // which the words conversion below splits on the decimal separator.
            String amount = printData.getTotalPrice().equals("") ? "0" : getFormatedString(Double.valueOf(printData.getTotalPrice()));
            buffer.append(title);
            // Double-size text is padded with bitweenBigSpace, which works to a narrower line than
            // the normal-size rows.
            buffer.append(bitweenBigSpace(title.length() + amount.length()));
            buffer.append(amount);
            buffer.append("\n");
            mPrinter.addText(buffer.toString());
            mPrinter.addTextSize(1, 1);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT,
                    Printer.PARAM_DEFAULT,
                    Printer.FALSE,
                    Printer.PARAM_DEFAULT);

            clearTextData(buffer);

            //Amount in words
            NumToWords num = new NumToWords(context);
            String plane, paisa = "";
            String rupees = context.getString(R.string.rupees);
            // The integer part of the formatted amount becomes the rupee words. For 1234.50, 1234
            // is converted here and 50 below as paise.
            plane = num.convert(Integer.parseInt(amount.split("[.,]")[0])) + rupees;
            // an amount without a decimal part has no paise
            int mP = amount.split("[.,]").length > 1 ? Integer.parseInt(amount.split("[.,]")[1]) : 0;
            // Zero paise, as in 120.00, adds no paise phrase.
            if (mP != 0) {
                String and = " " + context.getString(R.string.and);
                String paise = " " + context.getString(R.string.paise);
                paisa = and + " " + num.convert(mP) + paise;
            }

            buffer.append(plane + paisa + " " + context.getString(R.string.only) + "\n");
            // The payment gateway line is printed only on final receipts, and only when it is
            // non-empty.
            if (printType == FINAL_PRINT && (printData.getPaymentGateWay() != null && !printData.getPaymentGateWay().equals(""))) {
                buffer.append(printData.getPaymentGateWay() + "\n");
            }
            buffer.append(getDeviderLine());
            mPrinter.addText(buffer.toString());


            //Terms and condition
            if (printType == FINAL_PRINT) {
                clearTextData(buffer);
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                buffer.append(printData.getTermAndCond() + "\n");

                mPrinter.addText(buffer.toString());
            }
            clearTextData(buffer);

            //End
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            buffer.append(context.getString(R.string.thank_you_visit_again) + "\n\n\n");
            mPrinter.addText(buffer.toString());

            mPrinter.addCut(Printer.CUT_FEED);

        } catch (Epos2Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Lays out a three-column row of 46 characters: the description padded to 31 columns, the
     * quantity right-aligned in 6 and the price right-aligned in 9. Descriptions longer than 30
     * characters are cut into 30-character chunks, and only the first chunk shares the row. A
     * 45-character name prints 30 characters with the quantity and price, then the last 15 on the
     * next line. The i == 0 test still makes one row when the description is empty.
     */
    public String createItemRow(String item, String quantity, String price) {
        int length = item.length();
        int row = 30;
        String des = "", msg;
        for (int i = 0; i == 0 || i < length; i = i + row) {
            msg = i + row > length ? item.substring(i) : item.substring(i, i + row);
            des += msg;
            if (i == 0) {
                // bitweenSpace(len + 15) returns 31 - len spaces, so the first chunk plus its
                // padding always fills 31 columns.
                String bws = bitweenSpace(des.length() + 5 + 8 + 2);
                des += bws;
                // Returns 6 - qlen spaces: a one-character quantity gets 5 spaces and then the
                // digit. A quantity longer than five characters gets a single space.
                String qs = bitweenSpace(45 - (5 - quantity.length()));
                des += qs;
                des += quantity;
                // Right-aligns the price in 9 columns the same way. A 6-character price such as
                // 120.00 gets 3 spaces.
                String ps = bitweenSpace(45 - (8 - price.length()));
                des += ps;
                des += price + "\n";
                continue;
            }
            // After the first row, des always holds printed text, so each later chunk ends with a
            // newline.
            if (!des.trim().equals("")) {
                des += "\n";
            }
        }
        return des;
    }

    /**
     * Uses the same chunking as createItemRow but with two columns: the label padded to 37 columns
     * and the value right-aligned in 9, giving 46 characters. For example, a 10-character label
     * gets 27 spaces.
     */
    public String createTotalRow(String item, String price) {
        int length = item.length();
        int row = 30;
        String des = "", msg;
        for (int i = 0; i == 0 || i < length; i = i + row) {
            msg = i + row > length ? item.substring(i) : item.substring(i, i + row);
            des += msg;
            if (i == 0) {
                String bws = bitweenSpace(des.length() + 8 + 1);
                des += bws;
                String ps = bitweenSpace(45 - (8 - price.length()));
                des += ps;
                des += price + "\n";
                continue;
            }
            if (!des.trim().equals("")) {
                des += "\n";
            }
        }
        return des;
    }

    /**
     * Returns one space plus 22 - value more, so the text and the padding total 23 characters. For
     * example, a 9-character title and a 7-character amount get 7 spaces. When value is 22 or
     * more, only the single space is returned.
     */
    private String bitweenBigSpace(int value) {
        int space = 24 - 2 - value;
        String msg = " ";
        for (int i = 0; i < space; i++) {
            msg += " ";
        }
        return msg;
    }

    /**
     * Returns one space plus 45 - value more when that is positive, so the measured text and the
     * padding come to 46 characters. For example, value 40 gives 6 spaces.
     */
    private String bitweenSpace(int value) {
        int space = 47 - 2 - value;
        String msg = " ";
        for (int i = 0; i < space; i++) {
            msg += " ";
        }
        return msg;
    }


    /**
     * Returns the current device time as day/month/year with a 12-hour clock and an AM/PM marker,
     * in the default locale.
     */
    public String dateFormat() {

        return new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date());
    }

    /**
     * Empties the shared buffer in place so the next section can reuse it.
     */
    private void clearTextData(StringBuilder buffer) {
        buffer.delete(0, buffer.length());
    }

    /**
     * Maps the configured model name to the SDK constant and registers this object as the receive
     * listener, so that completion of sendData reaches onPtrReceive. If the Printer constructor
     * fails, the exception is shown and mPrinter stays null.
     */
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(getPrinterModel(printData.getPrinterModel()),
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
     * Called by the SDK when the sent job finishes. The result and any warnings are shown on the
     * UI thread. Teardown starts on a separate thread, so endTransaction and disconnect do not run
     * on the UI thread.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                ShowMsg.showResult(code, makeErrorMessage(status), context);

                dispPrinterWarnings(status);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Ends the transaction and then disconnects, trying each step even if the other fails.
     * Exceptions are shown on the UI thread, and finalizeObject runs in every case.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        } catch (final Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "endTransaction", context);
                }
            });
        }

        try {
            mPrinter.disconnect();
        } catch (final Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "disconnect", context);
                }
            });
        }

        finalizeObject();
    }

    /**
     * Clears the queued commands and detaches the listener before dropping the reference, so a
     * later print sequence has to create a new Printer. A second call does nothing.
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
     * Formats with two decimals in the default locale, so 12.5 becomes 12.50 or 12,50. The words
     * conversion splits on either separator.
     */
    public String getFormatedString(double value) {
        return String.format("%.2f", value);
    }

    /**
     * Joins the paper-near-end and low-battery warnings into one short toast. Nothing is shown
     * when neither applies.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {

        if (status == null) {
            return;
        }
        String warningsMsg = "";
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
     * Appends one message for each fault found in the status, so several can appear together, and
     * a status with no faults gives an empty string. The status must not be null.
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
     * Compares the model name with the localized series names in the resources, so the stored name
     * must match the string for the current language. An unknown name returns 0.
     */
    private int getPrinterModel(String model) {
        if (model.equals(context.getString(R.string.printerseries_m30))) {
            return Printer.TM_M30;
        } else if (model.equals(context.getString(R.string.printerseries_p20))) {
            return Printer.TM_P20;
        } else if (model.equals(context.getString(R.string.printerseries_p60))) {
            return Printer.TM_P60;
        } else if (model.equals(context.getString(R.string.printerseries_p60ii))) {
            return Printer.TM_P60II;
        } else if (model.equals(context.getString(R.string.printerseries_p80))) {
            return Printer.TM_P80;
        } else if (model.equals(context.getString(R.string.printerseries_t20))) {
            return Printer.TM_T20;
        } else if (model.equals(context.getString(R.string.printerseries_t60))) {
            return Printer.TM_T60;
        } else if (model.equals(context.getString(R.string.printerseries_t70))) {
            return Printer.TM_T70;
        } else if (model.equals(context.getString(R.string.printerseries_t81))) {
            return Printer.TM_T81;
        } else if (model.equals(context.getString(R.string.printerseries_t82))) {
            return Printer.TM_T82;
        } else if (model.equals(context.getString(R.string.printerseries_t83))) {
            return Printer.TM_T83;
        } else if (model.equals(context.getString(R.string.printerseries_t88))) {
            return Printer.TM_T88;
        } else if (model.equals(context.getString(R.string.printerseries_t90))) {
            return Printer.TM_T90;
        } else if (model.equals(context.getString(R.string.printerseries_t90kp))) {
            return Printer.TM_T90KP;
        } else if (model.equals(context.getString(R.string.printerseries_u220))) {
            return Printer.TM_U220;
        } else if (model.equals(context.getString(R.string.printerseries_u330))) {
            return Printer.TM_U330;
        } else if (model.equals(context.getString(R.string.printerseries_l90))) {
            return Printer.TM_L90;
        } else if (model.equals(context.getString(R.string.printerseries_h6000))) {
            return Printer.TM_H6000;
        } else if (model.equals(context.getString(R.string.printerseries_m10))) {
            return Printer.TM_M10;
        }
        return 0;
    }

    /**
     * Returns 48 dashes plus a newline, two characters wider than the 46-character rows built
     * above.
     */
    private String getDeviderLine() {
        return "------------------------------------------------\n";
    }
}
