/*
 * Formats receipts, kitchen tickets, day-end summaries and item labels as text mixed with
 * PageCommand bytes and sends them to a Bluetooth printer. setDevice opens an RFCOMM socket on a
 * background thread and keeps its streams in fields; every print method starts its own thread that
 * writes to mBTOutputStream, so a connection must exist first. Invoice methods build each section
 * as a byte array, pick a section list by print type and payment flags, join it into one buffer
 * and write it once per copy. Other jobs write piece by piece and close the stream; Small and Big
 * variants differ in column helpers and widths.
 */
package com.ralvevio.pos.restaurant.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.NumToWords;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.library.CustomFormat;
import com.ralvevio.pos.restaurant.library.Utils;
import com.ralvevio.pos.restaurant.listutils.model.DayEndList;
import com.ralvevio.pos.restaurant.listutils.model.PrintData;
import com.ralvevio.pos.restaurant.listutils.model.ProductAddList;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Holds one printer connection per instance: the stream fields filled by setDevice are shared by
 * every job this object starts. The column helpers need no connection and can be used on their
 * own.
 */
public class PrintBluetooth {
    /**
     * Source of every label string, the NumToWords converter and the default preferences; it stays
     * null when the no-argument constructor is used, so any method that reads it needs the Context
     * constructor.
     */
    private Context context;

    /**
     * Static, so one reference is shared by all instances; the constructor and each ticket and
     * label thread reassign it to the default preferences before reading keys from it.
     */
    private static SharedPreferences preferences;

    /**
     * Used only to render zero in the current number style when a subtotal or total value is
     * blank, and to format the day-end sum.
     */
    private CustomFormat customFormat;
    /**
     * Supplies the currency prefix and suffix around totals, the unit names used by numInWords and
     * the user name printed on tickets.
     */
    private UserSessionManager userSessionManager;
    /**
     * Sets up every context-dependent helper; because preferences is static, this also replaces
     * the reference seen by other instances.
     */
    public PrintBluetooth(Context context) {
        this.context = context;
        customFormat = new CustomFormat(context);
        userSessionManager = new UserSessionManager(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }


    public static String getFormatedString(double price) {
        return String.format("", price);
    }

    //print variable
    InputStream mBTInputStream = null;
    /**
     * Both streams start null and are assigned only by the connection thread in setDevice after
     * socket.connect returns; print threads copy mBTOutputStream into a local when they start, so
     * a job started before that point sees null.
     */
    OutputStream mBTOutputStream = null;
    /**
     * Set true by the connection thread as soon as connect returns, before the streams are stored,
     * and false when connecting throws; callers read it through isConnected().
     */
    boolean isConnected;
    /**
     * Values for the type argument of the invoice methods; those methods compare only against
     * FINAL_PRINT, so any other value, TEMP_PRINT included, produces the shorter temporary layout.
     */
    public static int TEMP_PRINT = 0, FINAL_PRINT = 1;

    //default constructor
    public PrintBluetooth() {

    }

    //for header line and footer
    private static final int MAX_ROW = 45;
    /**
     * Returns one space plus MAX_ROW minus length more, so for length 10 it returns 1 + 35 = 36
     * spaces; once length reaches 45 the loop does not run and a single space comes back, which
     * keeps columns apart but lets the row grow.
     */
    private static String bitweenSpace(int length) {
        String word = " ";
        int size = MAX_ROW - length;
        for (int i = 0; i < size; i++) {
            word += " ";
        }
        return word;
    }

    /**
     * Lays out one row of the 46-column layout: the first argument in a 31-character column,
     * quantity right-aligned in 6 and price right-aligned in 9. For "Tea", "2", "10.00" the name
     * gets 1 + 27 spaces, the quantity 1 + 4 and the price 1 + 3, giving 31 + 6 + 9 = 46
     * characters before the newline.
     */
    public static String createItemRow(String calculatePrice, String quantity, String price) {
        String rowString = "";
        int len = calculatePrice.length();
        // The bound is i <= len, so an empty first argument still makes one pass and yields a row
        // of padding with quantity and price; text over 30 characters is cut into 30-character
        // pieces.
        for (int i = 0; i <= len; i += 30) {
            if (i + 30 > len) {
                rowString += calculatePrice.substring(i);
            } else {
                rowString += calculatePrice.substring(i, i + 30);
            }
            if (i == 0) {
                int length = rowString.length();
                // bitweenSpace(length + 15) pads the name to 31 columns; bitweenSpace(MAX_ROW - (5
                // - qlen)) reduces to 1 + (5 - qlen) spaces and the price call to 1 + (8 - plen),
                // which is what right-aligns both values.
                rowString += bitweenSpace(length + 5 + 8 + 2) + bitweenSpace(MAX_ROW - (5 - quantity.length())) + quantity;
                rowString += bitweenSpace(MAX_ROW - (8 - price.length())) + price + "\n";
            } else {
                // Later pieces of a long first argument go after the first row's newline, each
                // closed with its own newline, so quantity and price stay on the first line only.
                if (!rowString.trim().equals("")) {
                    rowString += "\n";
                }
            }
        }
        return rowString;
    }

    /**
     * Same chunking as createItemRow but with two columns: the label padded to 36 characters and
     * the value right-aligned in 10, again 46 in total. For "Tax" and "5.00", bitweenSpace(13)
     * gives 33 spaces and bitweenSpace(40) gives 6, so "Tax" ends at column 36 and "5.00" at
     * column 46.
     */
    public static String createTotalRow(String lebel, String value) {
        String rowString = "";
        int len = lebel.length();
        for (int i = 0; i <= len; i += 30) {

            if (i + 30 > len) {
                rowString += lebel.substring(i);
            } else {
                rowString += lebel.substring(i, i + 30);
            }

            if (i == 0) {
                int length = rowString.length();
                // A value longer than 9 characters still gets one leading space, so it widens the
                // row instead of being cut.
                rowString += bitweenSpace(length + 9 + 1) + bitweenSpace(MAX_ROW - (9 - value.length())) + value + "\n";
            } else {

                if (!rowString.trim().equals("")) {
                    rowString += "\n";
                }
            }
        }
        return rowString;
    }


    /**
     * Renders text into a white bitmap just large enough for one line so it can be sent as an
     * image; the invoice methods use it for the total line and the ticket methods for item lines
     * when the kot_other_language preference is on.
     */
    public static Bitmap textAsBitmap(String text, float textSize, boolean isBold, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setFakeBoldText(isBold);
        paint.setTextAlign(Paint.Align.LEFT);
        // Drawing at y = -ascent puts the tallest glyphs at the top edge, and the height adds the
        // descent so letters below the baseline are not clipped.
        float baseline = -paint.ascent(); // ascent() is negative
        // An empty string measures 0 wide and Bitmap.createBitmap rejects a zero width, so the
        // text must not be empty.
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // A new ARGB_8888 bitmap is fully transparent, so the background is filled first to give
        // black text on an opaque white ground.
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Returns a grey copy with the same size and config, leaving the input unchanged. Each colour
     * channel of the output gets 0.3 R + 0.59 G + 0.11 B of the source pixel, and the fourth
     * matrix row keeps alpha as it was.
     */
    private static Bitmap getGrayscale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap grayscale = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(grayscale);
        Paint paint = new Paint();
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new float[]
                {
                        .3f, .59f, .11f, 0, 0,
                        .3f, .59f, .11f, 0, 0,
                        .3f, .59f, .11f, 0, 0,
                        0, 0, 0, 1, 0
                });
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return grayscale;
    }

    /**
     * Spells an amount as words: the whole part and denomination unit, then, when the two-digit
     * fraction is not zero, the and string, the fraction in words and the fraction unit, always
     * ending with the only string. For "125.5" the text becomes "125.50", giving convert(125) and
     * the unit, then and, convert(50) and the fraction unit, then only.
     */
    public String numInWords(String string) {

        // Fixing '.' as the decimal separator makes parsing independent of a device locale that
        // uses ','.
        DecimalFormat df = new DecimalFormat("#.##");
        DecimalFormatSymbols custom = new DecimalFormatSymbols();
        custom.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(custom);
        try {
            // DecimalFormat.parse reads the longest numeric prefix, so trailing text after the
            // number does not cause a ParseException.
            Number num = df.parse(string);
            // On success the reformatted string always has exactly two fraction digits, so 7
            // becomes "7.00" and 3.456 becomes "3.46".
            double dblNum = num.doubleValue();
            // two plain decimals, so a large amount is not written in E notation
            string = String.format(java.util.Locale.US, "%.2f", dblNum);
        } catch (ParseException e) {
            // On a parse failure the original string is used unchanged, so the splitting below
            // expects it to already contain a '.' with digits on both sides.
            e.printStackTrace();
        }

        NumToWords ntw = new NumToWords(this.context);
        // Integer.parseInt limits the whole part to the int range; the part before the first '.'
        // is converted by NumToWords and followed by the session's denomination unit.
        String rupees = ntw.convert(Integer.parseInt(string.split("\\.")[0])) + " " + userSessionManager.getDenominationUnit();
        String fraction = string.split("\\.")[1];
        // a single fraction digit stands for tenths
        if (fraction.length() == 1) {
            // Only reachable when the raw string was used: "4.5" would otherwise read as 5
            // hundredths rather than 50.
            fraction = fraction + "0";
        }
        // Leading zeros drop out here, so a fraction of "05" is spelled as five.
        int number = Integer.parseInt(fraction);

        String paise = "";
        // A zero fraction such as "00" is left out entirely, so "40.00" prints only the whole part
        // followed by the only string.
        if (number != 0) {
            String AND = " " + context.getString(R.string.and);
            paise = AND + " " + ntw.convert(number) + " " + userSessionManager.getDenominationFraction();
        }
        String result = rupees + paise + " " + context.getString(R.string.only);
        return result;
    }

    /**
     * Returns the device's default adapter, which is null on hardware without Bluetooth; callers
     * pass it on to getPairDevices and setDevice.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Lists the devices already bonded with this device, from which a caller picks the MAC address
     * for setDevice.
     */
    public Set<BluetoothDevice> getPairDevices(BluetoothAdapter bluetoothAdapter) {
        return bluetoothAdapter.getBondedDevices();
    }

    //bluetooth connection
    private UUID applicationUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Connects on a separate thread because BluetoothSocket.connect blocks until it succeeds or
     * fails, so this method returns at once and the streams and flag are set later.
     * getRemoteDevice runs on the calling thread and throws IllegalArgumentException for a
     * malformed address.
     */
    public void setDevice(BluetoothAdapter bluetoothAdapter, String macAddress) {
        final BluetoothDevice mmDevice = bluetoothAdapter.getRemoteDevice(macAddress);
        //connection
        final Thread connection = new Thread(new Runnable() {
            public void run() {
                try {
                    // applicationUUID is the standard Serial Port Profile service UUID, so the
                    // socket carries a plain serial byte stream to the printer.
                    BluetoothSocket socket =
                            mmDevice.createRfcommSocketToServiceRecord(applicationUUID);
                    socket.connect();
                    setConnected(true);
                    mBTOutputStream = socket.getOutputStream();
                    mBTInputStream = socket.getInputStream();
                } catch (IOException e) {
                    // A failed connect only clears the flag and leaves the streams at their
                    // previous values; the stack trace is the only record of the error.
                    setConnected(false);
                    e.printStackTrace();
                }
            }
        });
        connection.start();
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * Prints a test page: a centred, bold heading chosen by the server_url resource, then the app
     * version text, device model and serial. It writes straight to the stream without a null
     * check, so it needs a live connection from setDevice.
     */
    public void createTest() {
        Thread print = new Thread(new Runnable() {
            public void run() {
                try {
                    OutputStream os = mBTOutputStream;
                    os.write(PageCommand.center());
                    os.write(PageCommand.boldOn());
                    os.write(PageCommand.fontSizeSetBig(1));

                    String serial = Build.SERIAL;
                    String Model = Build.MODEL;

                    String printBody = "";
                    // A blank server_url resource selects the first heading resource; any other
                    // value selects test_print.
                    if (context.getResources().getString(R.string.server_url).trim().equals("")) {
                        printBody = "\n\n " + context.getString(R.string.test_print_dhru_pos) + " \n";
                    } else {
                        printBody = "\n\n " + context.getString(R.string.test_print) + " \n";
                    }
                    os.write(printBody.getBytes());
                    os.write(PageCommand.fontSizeSetSmall());

                    // The version shown is the literal written in this string, not read from the
                    // installed package.
                    String deviceInfo = context.getString(R.string.version) + "  1.84 \n";
                    deviceInfo = deviceInfo + " " + context.getString(R.string.model) + "  " + Model + " \n";
                    deviceInfo = deviceInfo + " " + context.getString(R.string.serial) + "  " + serial + " \n";
                    deviceInfo = deviceInfo + "\n\n " + context.getString(R.string.test_print_success) + "";
                    os.write(deviceInfo.getBytes());
                    os.write(PageCommand.fontSizeSetSmall());

                    // Closing the stream ends this connection's use, unlike the invoice methods,
                    // which leave it open, so a following job needs setDevice to open a new
                    // connection.
                    os.close();
                } catch (IOException e) {
                    // handle exception
                    e.printStackTrace();
                }
            }
        });
        print.start();
    }

    /**
     * Builds the narrow receipt on a background thread. Each section becomes its own byte array,
     * with empty arrays for optional parts, so the section lists below can include every slot
     * without checks. type picks the final or temporary layout and copies is how many times the
     * joined buffer is written.
     */
    public void createInvoiceSmall(final PrintData printDatas, final int type, final int copies) {

        Thread invoice = new Thread(new Runnable() {
            public void run() {
                try {
                    // The stream is read once when the thread starts, so all copies of this job go
                    // to the connection present at that moment, and a null stream means nothing is
                    // sent.
                    OutputStream os = mBTOutputStream;
                        byte[] centerLine = PageCommand.center();
                        byte[] companyLogo = new byte[0];
                        // The logo arrives as Base64 text; it is decoded, scaled to 380 pixels
                        // wide, turned grey and converted by Utils.decodeBitmap into the bytes
                        // that are sent. An empty or null logo leaves the slot as an empty array,
                        // and the text must decode to an image.
                        if (!TextUtils.isEmpty(printDatas.getCompanyLogo())) {
                            byte[] encodeByte = Base64.decode(printDatas.getCompanyLogo(), Base64.DEFAULT);
                            Bitmap img2 = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                            int logoSize = 380;
                            float ratio = Float.valueOf(logoSize) / img2.getWidth();
                            // The height keeps the aspect ratio: for a 760 by 200 logo ratio is
                            // 0.5, 100 * 0.5 * 200 = 10000, and the integer division by 100 gives
                            // 100 rows.
                            int coWid = (int) (100 * ratio * img2.getHeight());
                            coWid = coWid / 100;
                            Bitmap bitmaps = Bitmap.createScaledBitmap(img2, logoSize, coWid, true);
                            Bitmap bitmap = getGrayscale(bitmaps);
                            companyLogo = Utils.decodeBitmap(bitmap);
                        }

                        byte[] BoldLine = PageCommand.boldOn();
                        byte[] bigFont = PageCommand.fontSizeSetBig(2);
                        byte[] company = (printDatas.getCompany() + "\n").getBytes();

                        byte[] smallFont = PageCommand.fontSizeSetSmall();
                        byte[] bold = PageCommand.boldOff();
                        byte[] address = (printDatas.getAddress() + "\n" + getSmallPrintLideDevider()).getBytes();

                        byte[] invoiceDetails = (printDatas.getInvoiceLabel() + "#" + printDatas.getInvoiceId() + "\n").getBytes();
                        byte[] devider = getSmallPrintLideDevider().getBytes();
                        byte[] token = new byte[0],tokenDevider=new byte[0];
                        // The token line and its divider are added only when the token list is
                        // non-blank; trim() requires the list to be non-null.
                        if (!printDatas.getTokenList().trim().equals("")) {
                            token = (context.getString(R.string.token) + printDatas.getTokenList() + "\n").getBytes();
                            tokenDevider = getSmallPrintLideDevider().getBytes();
                        }
                        byte[] left = PageCommand.left();
                        byte[] staff = null;
                        // The staff line is part of every layout below, whatever the staff name
                        // holds.
                        staff = (context.getString(R.string.staff) + printDatas.getStaffName() + "\n").getBytes();
                        String dateAndTimeText = printDatas.getDate() + " " + printDatas.getTime() + "\n";
                        // Date, time and table name share one array, so the table line cannot be
                        // dropped from a layout on its own.
                        byte[] dateAndTime = (dateAndTimeText + context.getString(R.string.table) + printDatas.getTableName() + "\n" + getSmallPrintLideDevider()).getBytes();
                        // The customer line is built for every print but only the final layouts
                        // include it.
                        byte[] cusToClient = (context.getString(R.string.to) + printDatas.getCustomerName() + "\n" + getSmallPrintLideDevider()).getBytes();
                        String descQtyAmnt = context.getString(R.string.description) + "\n";
                        // The header mirrors the item layout: a description line, then the HSN,
                        // quantity and rate captions passed through itemQntyRow so they line up
                        // with the item rows.
                        descQtyAmnt = descQtyAmnt + itemQntyRow(context.getString(R.string.hsn), context.getString(R.string.qnt), context.getString(R.string.rate));
                        byte[] desc_qty_amnt = (descQtyAmnt + getSmallPrintLideDevider()).getBytes();

                        String itemFullString = "";
                        // Each item takes two lines: its name alone, then HSN, quantity and price
                        // in itemQntyRow columns; with no items the section holds only the
                        // divider.
                        if (printDatas.getItemDetailses().size() > 0) {
                            for (PrintData.ItemDetails itemDetails : printDatas.getItemDetailses()) {
                                itemFullString += "" + itemDetails.getItemName() + "\n";
                                String hsm = itemQntyRow(itemDetails.getHSN(), itemDetails.getQuantity(), itemDetails.getPrice());
                                itemFullString = itemFullString + hsm;
                            }
                        }
                        itemFullString += getSmallPrintLideDevider();
                        byte[] itemCount = itemFullString.getBytes();
                        String ShipFullString = "";
                        byte[] Shipping = new byte[0];
                        if (printDatas.getAllCharges().size() > 0) {
                            for (PrintData.TotalDetails shippingDetails : printDatas.getAllCharges()) {
                                String lebel = shippingDetails.getLabel();
                                String vales = (shippingDetails.getValue().equals("")) ? "0" : shippingDetails.getValue();
                                ShipFullString = ShipFullString + itemSummery(lebel, vales);
                            }
                            ShipFullString += getSmallPrintLideDevider();
                            Shipping = ShipFullString.getBytes();
                        }
                        // The total quantity line is built once and appears in every layout.
                        String totalItemText = context.getString(R.string.total_qnty) + printDatas.getTotalQuantity() + "\n";
                        byte[] totalItem = (totalItemText + getSmallPrintLideDevider()).getBytes();

                        String totalFullString = "";
                        boolean isMainTotalPrinted = false;
                        if (printDatas.getTotalDetailses().size() > 0) {
                            for (PrintData.TotalDetails totalDetails : printDatas.getTotalDetailses()) {

                                // Only the first entry labelled exactly "subtotal" is printed
                                // here, ahead of the other totals; break ends the search, and any
                                // later "subtotal" entry is skipped by both loops.
                                if (totalDetails.getLabel().equals("subtotal")) {
                                    isMainTotalPrinted = true;
                                    String temp_print_txt = (userSessionManager.isPrintTempTotal()) ? context.getString(R.string.print_subtotal) : context.getString(R.string.net_taxable_amount);
                                    // The caption printed comes from the pref_key_sub_total
                                    // preference, falling back to the default_print_subtotal
                                    // string, so the entry's own label is not shown.
                                    temp_print_txt = preferences.getString(context.getString(R.string.pref_key_sub_total), context.getString(R.string.default_print_subtotal));
                                    // A blank subtotal prints as zero in customFormat's number
                                    // style, while the other rows below use a plain "0".
                                    String value = (totalDetails.getValue().equals("")) ? customFormat.getNoWithDecimal(0) : totalDetails.getValue();
                                    String mainTotalStr = (printDatas.getTotalPrice().equals("")) ? customFormat.getNoWithDecimal(0) : printDatas.getTotalPrice();
                                    double avg = 0;
                                    try {
                                        avg = Double.parseDouble(value.replace(",", "."));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    double avgTot = 0;
                                    try {
                                        avgTot = Double.parseDouble(mainTotalStr.replace(",", "."));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    totalFullString = totalFullString + itemSummery(temp_print_txt, value);
                                    break;
                                }
                            }
                            // Every remaining entry prints with its own label in list order, a
                            // blank value becoming "0".
                            for (PrintData.TotalDetails totalDetails : printDatas.getTotalDetailses()) {
                                String lebel = totalDetails.getLabel();
                                if (!lebel.equals("subtotal")) {
                                    String value = (totalDetails.getValue().equals("")) ? "0" : totalDetails.getValue();
                                    totalFullString = totalFullString + itemSummery(lebel, value);
                                }
                            }
                        }

                        // The closing divider depends on a subtotal having been found, unlike the
                        // wide receipt, which always adds one.
                        if (isMainTotalPrinted) {
                            totalFullString += getSmallPrintLideDevider();
                        }

                        byte[] totalWithoutTax = totalFullString.getBytes();

                        // A blank total becomes "0" both for the printed total and for numInWords.
                        String totalPrice = printDatas.getTotalPrice().equals("") ? "0" : printDatas.getTotalPrice();
                        // The prefix is joined to the amount with no space and the suffix follows
                        // after one space, so prefix "$" and suffix "USD" turn "250.00" into
                        // "$250.00 USD".
                        String totalLable = (!TextUtils.isEmpty(userSessionManager.getPrefix())) ? userSessionManager.getPrefix() + totalPrice : totalPrice;
                        totalLable = (!TextUtils.isEmpty(userSessionManager.getSuffix())) ? totalLable + " " + userSessionManager.getSuffix() : totalLable;

                        // The total row is laid out in itemSummery columns and then drawn as a
                        // 28-pixel image by textAsBitmap, so it prints as a graphic rather than in
                        // the printer's font.
                        String total_amnt = itemSummery(context.getString(R.string.lbl_total), totalLable);
                        Bitmap bitmap = textAsBitmap(total_amnt, 28, false, Color.BLACK);
                        byte[] total = Utils.decodeBitmap(bitmap);
                        byte[] right = PageCommand.Right();

                        byte[] paytmTran=new byte[0];
                        // The gateway name line exists only on a final print with a non-empty
                        // gateway name and the print-gateway flag set; otherwise the slot stays an
                        // empty array.
                        if(type==FINAL_PRINT&&printDatas.getPaymentGateWay()!=null&&!printDatas.getPaymentGateWay().equals("")&& printDatas.isPrintGateway()==true){
                            paytmTran = (printDatas.getPaymentGateWay().toUpperCase() + "\n").getBytes();
                        }

                        // The words are built from the bare total, without prefix or suffix.
                        String wordNum = numInWords(totalPrice);
                        wordNum = wordNum + "\n";
                        byte[] wordMsg = (wordNum + getSmallPrintLideDevider()).getBytes();

                        String PayMentFullString = "";
                        boolean isPaymentInclude = false;
                        // A non-empty payment list sets isPaymentInclude, which chooses between
                        // the layouts below; the divider is appended even when the list is empty.
                        if (printDatas.getPaymentList().size() > 0) {
                            isPaymentInclude = true;
                            for (PrintData.Payment payment : printDatas.getPaymentList()) {
                                String lebel = payment.getLabel();
                                String vales = (payment.getValue().equals("")) ? "0" : payment.getValue();
                                PayMentFullString = PayMentFullString + itemSummery(lebel, vales);
                            }
                        }
                        PayMentFullString += getSmallPrintLideDevider();
                        byte[] PayMent = PayMentFullString.getBytes();

                        byte[] terms = new byte[0];
                        // Terms are added only when present, TextUtils.isEmpty treating null as
                        // empty.
                        if (!TextUtils.isEmpty(printDatas.getTermAndCond())) {
                            String termsText = printDatas.getTermAndCond() + "\n";
                            terms = (termsText + getSmallPrintLideDevider()).getBytes();
                        }
                        String thanks_txt = context.getString(R.string.thank_you_visit_again) + "\n";
                        // A coupon text is set off from the thank-you line by a divider and
                        // printed after it.
                        if ((printDatas.getCouponText() != null) && !TextUtils.isEmpty(printDatas.getCouponText())) {
                            thanks_txt = thanks_txt + getSmallPrintLideDevider();
                            thanks_txt = thanks_txt + printDatas.getCouponText();
                        }

                    thanks_txt = thanks_txt + "\n\n";
                    byte[] thanks = thanks_txt.getBytes();

                    byte[] bitmapdata = new byte[0];
                    // The barcode is a CODE_128 image of the invoice id, 280 by 128; an id the
                    // writer cannot encode is logged and leaves the slot empty.
                    if (printDatas.isPrintBarCode()) {
                        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                        try {
                            BitMatrix bitMatrix = multiFormatWriter.encode(printDatas.getInvoiceId(), BarcodeFormat.CODE_128, 280, 128);
                            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                            Bitmap bitmap1 = barcodeEncoder.createBitmap(bitMatrix);
                            bitmapdata = Utils.decodeBitmap(bitmap1);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                    }

                        // Four newlines feed the printed part out after the last section.
                        byte[] kickPrinter = "\n\n\n\n".getBytes();
                        byte[][] finalAllLine;
                    // Six layouts in all: final prints add the customer line, and the payment and
                    // gateway flags decide whether payments, the gateway line, terms and the
                    // thank-you footer appear. Temporary prints leave out the customer, gateway,
                    // terms and footer sections.
                    if (type == FINAL_PRINT) {
                        // Payments with the gateway flag: both the gateway line and the payment
                        // rows appear, followed by barcode, terms and footer.
                        if(isPaymentInclude&&printDatas.isPrintGateway()==true){
                            Log.d("STEP","1");
                            finalAllLine = new byte[][]{
                                    companyLogo,//compant logo
                                    BoldLine,//Bold on company on
                                    bigFont,//size of company name
                                    company,//company name
                                    smallFont,
                                    bold,//bold off
                                    address,//address
                                    invoiceDetails,//invoice details
                                    devider,
                                    token,
                                    tokenDevider,
                                    left,//left
                                    staff,//Staff If any
                                    dateAndTime,//data And time
                                    cusToClient,//Customer, If any, then display
                                    desc_qty_amnt, //desc_qty_amount
                                    itemCount,//itemCount
                                    totalWithoutTax,//tax with
                                    totalItem, //tol item
                                    total, //total
                                    right,
                                    paytmTran,
                                    wordMsg,//amount in words
                                    PayMent, //payment
                                    bitmapdata, //code
                                    terms, //term
                                    thanks, //thanks and footer
                                    kickPrinter //kicker
                            };
                        }else if(isPaymentInclude){
                            // Payments without the gateway flag: no gateway line, and this list
                            // ends after the terms without the thank-you footer.
                            Log.d("STEP","2");
                            finalAllLine = new byte[][]{
                                    companyLogo,//compant logo
                                    BoldLine,//Bold on company on
                                    bigFont,//size of company name
                                    company,//company name
                                    smallFont,
                                    bold,//bold off
                                    address,//address
                                    invoiceDetails,//invoice details
                                    devider,
                                    token,
                                    tokenDevider,
                                    left,//left
                                    staff,//Staff If any
                                    dateAndTime,//data And time
                                    cusToClient,//Customer, If any, then display
                                    desc_qty_amnt, //desc_qty_amount
                                    itemCount,//itemCount
                                    totalWithoutTax,//tax with
                                    totalItem, //tol item
                                    total, //total
                                    right,
                                    wordMsg,//amount in words
                                    PayMent, //payment
                                    bitmapdata, //code
                                    terms, //term
                                    kickPrinter //kicker
                            };
                        }else {
                            // No payments: the gateway flag only decides whether the gateway line
                            // sits before the amount in words; both lists end with terms and the
                            // footer.
                            if(printDatas.isPrintGateway()==true){
                                Log.d("STEP","3");
                                finalAllLine = new byte[][]{
                                        companyLogo,//compant logo
                                        BoldLine,//Bold on company on
                                        bigFont,//size of company name
                                        company,//company name
                                        smallFont,
                                        bold,//bold off
                                        address,//address
                                        invoiceDetails,//invoice details
                                        devider,
                                        token,
                                        tokenDevider,
                                        left,//left
                                        staff,//Staff If any
                                        dateAndTime,//data And time
                                        cusToClient,//Customer, If any, then display
                                        desc_qty_amnt, //desc_qty_amount
                                        itemCount,//itemCount
                                        totalWithoutTax,//tax with
                                        totalItem, //tol item
                                        total, //total
                                        right,
                                        paytmTran,
                                        wordMsg,//amount in words
                                        bitmapdata, //code
                                        terms, //term
                                        thanks, //thanks and footer
                                        kickPrinter //kicker
                                };
                            }else {
                                Log.d("STEP","4");
                                finalAllLine = new byte[][]{
                                        companyLogo,//compant logo
                                        BoldLine,//Bold on company on
                                        bigFont,//size of company name
                                        company,//company name
                                        smallFont,
                                        bold,//bold off
                                        address,//address
                                        invoiceDetails,//invoice details
                                        devider,
                                        token,
                                        tokenDevider,
                                        left,//left
                                        staff,//Staff If any
                                        dateAndTime,//data And time
                                        cusToClient,//Customer, If any, then display
                                        desc_qty_amnt, //desc_qty_amount
                                        itemCount,//itemCount
                                        totalWithoutTax,//tax with
                                        totalItem, //tol item
                                        total, //total
                                        right,
                                        wordMsg,//amount in words
                                        bitmapdata, //code
                                        terms, //term
                                        thanks, //thanks and footer
                                        kickPrinter //kicker
                                };
                            }

                        }
                    } else {

                        // Temporary print with payments: the payment rows come right after the
                        // amount in words, then the barcode.
                        if(isPaymentInclude){
                            Log.d("STEP","5");
                            finalAllLine = new byte[][]{
                                    companyLogo,//compant logo
                                    BoldLine,//Bold on company on
                                    bigFont,//size of company name
                                    company,//company name
                                    smallFont,
                                    bold,//bold off
                                    address,//address
                                    invoiceDetails,//invoice details
                                    devider,
                                    token,
                                    tokenDevider,
                                    left,//left
                                    staff,//Staff If any
                                    dateAndTime,//data And time
                                    desc_qty_amnt, //desc_qty_amount
                                    itemCount,//itemCount
                                    totalWithoutTax,//tax with
                                    totalItem, //tol item
                                    total, //total
                                    right,
                                    wordMsg,//amount in words
                                    PayMent, //payment
                                    bitmapdata, //code
                                    kickPrinter //kicker
                            };
                        }else {
                            // Temporary print without payments: the shortest list, ending with the
                            // barcode and paper feed.
                            Log.d("STEP","6");
                            finalAllLine = new byte[][]{
                                    companyLogo,//compant logo
                                    BoldLine,//Bold on company on
                                    bigFont,//size of company name
                                    company,//company name
                                    smallFont,
                                    bold,//bold off
                                    address,//address
                                    invoiceDetails,//invoice details
                                    devider,
                                    token,
                                    tokenDevider,
                                    left,//left
                                    staff,//Staff If any
                                    dateAndTime,//data And time
                                    desc_qty_amnt, //desc_qty_amount
                                    itemCount,//itemCount
                                    totalWithoutTax,//tax with
                                    totalItem, //tol item
                                    total, //total
                                    right,
                                    wordMsg,//amount in words
                                    bitmapdata, //code
                                    kickPrinter //kicker
                            };
                        }
                    }
                    // Sums the lengths of the chosen sections, skipping null slots, so the buffer
                    // below is allocated once at its exact size.
                    int length = 0;
                    for (int i = 0; i < finalAllLine.length; i++) {
                        if(finalAllLine[i]!=null) {
                            length += finalAllLine[i].length;
                        }
                    }
                    byte[] byteBuf = new byte[length];
                    int ind = 0;
                    // Copies each section in list order, so the buffer holds commands and text in
                    // the same sequence as the array.
                    for (int j = 0; j < finalAllLine.length; j++) {
                        byte[] buff = finalAllLine[j];
                        if(finalAllLine[j]!=null) {
                            for (int i = 0; i < finalAllLine[j].length; i++) {
                                byteBuf[ind] = buff[i];
                                ind++;
                            }
                        }
                    }
                        // Each copy is one write of the full buffer; copies of zero or less write
                        // nothing, and the stream is left open for the next job.
                        if (os != null) {
                            for (int i = 0; i < copies; i++) {
                                os.write(byteBuf);
                            }
                            if (printDatas.isDrawer()) {
                                os.write(new byte[]{});
                            }
                        }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        invoice.start();
    }

    /**
     * Wide counterpart of createInvoiceSmall with the same section order and layout choice, but
     * the logo is scaled to 575 pixels, rows use the 46-column createItemRow and createTotalRow,
     * and dividers come from getDeviderLine. The totals divider and the terms section are always
     * built here.
     */
    public void createInvoiceBig(final PrintData printDatas, final int type, final int copies) {

        Thread invoice  = new Thread(new Runnable() {
            public void run() {
                try {
                    OutputStream os = mBTOutputStream;
                    byte[] centerLine = PageCommand.center();
                    byte[] companyLogo = new byte[0];
                    if (!TextUtils.isEmpty(printDatas.getCompanyLogo())) {
                        byte[] encodeByte = Base64.decode(printDatas.getCompanyLogo(), Base64.DEFAULT);
                        Bitmap img2 = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                        // 575 pixels wide instead of 380; the height follows the same integer
                        // ratio, so a 1150 by 400 logo becomes 575 by 200.
                        int logoSize = 575;
                        float ratio = Float.valueOf(logoSize) / img2.getWidth();
                        int coWid = (int) (100 * ratio * img2.getHeight());
                        coWid = coWid / 100;
                        Bitmap bitmaps = Bitmap.createScaledBitmap(img2, logoSize, coWid, true);
                        Bitmap bitmap = getGrayscale(bitmaps);
                        companyLogo = Utils.decodeBitmap(bitmap);
                    }

                    byte[] BoldLine = PageCommand.boldOn();
                    byte[] bigFont = PageCommand.fontSizeSetBig(2);
                    /**
                     *This is for company name
                     */
                    byte[] company = (printDatas.getCompany() + "\n").getBytes();
                    byte[] smallFont = PageCommand.fontSizeSetSmall();
                    byte[] bold = PageCommand.boldOff();
                    /**
                     *This is for company address
                     */
                    byte[] address = (printDatas.getAddress() + "\n" + getDeviderLine()).getBytes();
                    /**
                     *This is for invoice number
                     */
                    byte[] invoiceNumber = (printDatas.getInvoiceLabel() + " #" + printDatas.getInvoiceId() + "\n").getBytes();
                    byte[] devider = getDeviderLine().getBytes();
                    byte[] token = new byte[0], tokenDevider = new byte[0];
                    if (!printDatas.getTokenList().trim().equals("")) {
                        token = (context.getString(R.string.token) + printDatas.getTokenList() + "\n").getBytes();
                        tokenDevider = getDeviderLine().getBytes();
                    }
                    byte[] left = PageCommand.left();

                    /**
                     *This is for staff
                     */
                    byte[] staffs = new byte[0];
                    String staffName = context.getString(R.string.staff) + printDatas.getStaffName() + "\n";
                    staffs = staffName.getBytes();

                    /**
                     *This is for date and time
                     */
                    String dateAndTimeText = printDatas.getDate() + " " + printDatas.getTime() + "\n";
                    byte[] dateAndTime = (dateAndTimeText + context.getString(R.string.table) + printDatas.getTableName() + "\n" + getDeviderLine()).getBytes();

                    String cusToClientText = context.getString(R.string.to) + printDatas.getCustomerName() + "\n";
                    byte[] cusToClient = (cusToClientText + getDeviderLine()).getBytes();
                    // The header reuses createItemRow so the description, quantity and rate
                    // captions line up with item rows, then adds the HSN caption on its own line
                    // to match the HSN line under each item.
                    String qin_quantity = createItemRow(context.getString(R.string.description), context.getString(R.string.qnt), context.getString(R.string.rate));
                    qin_quantity = (qin_quantity + context.getString(R.string.hsn) + "\n");
                    byte[] desc_qty_amnt = (qin_quantity + getDeviderLine()).getBytes();
                    String itemFullString = "";
                    if (printDatas.getItemDetailses().size() > 0) {
                        for (PrintData.ItemDetails itemDetails : printDatas.getItemDetailses()) {
                            // Each item prints name, quantity and price on one createItemRow line,
                            // then its HSN through createItemRow with blank quantity and price,
                            // which pads that line with spaces.
                            itemFullString += createItemRow(itemDetails.getItemName(), itemDetails.getQuantity(), itemDetails.getPrice());
                            String hsm = createItemRow(itemDetails.getHSN(), "", "");
                            itemFullString = itemFullString + hsm;
                        }
                    }
                    byte[] items = (itemFullString + getDeviderLine()).getBytes();
                    String ShipFullString = "";
                    byte[] Shipping = new byte[0];
                    if (printDatas.getAllCharges().size() > 0) {
                        for (PrintData.TotalDetails shippingDetails : printDatas.getAllCharges()) {
                            String lebel = shippingDetails.getLabel();
                            String vales = (shippingDetails.getValue().equals("")) ? "0" : shippingDetails.getValue();
                            ShipFullString = ShipFullString + createTotalRow(lebel, vales);
                        }
                        ShipFullString += getDeviderLine();
                        Shipping = ShipFullString.getBytes();
                    }
                    String totalItemText = context.getString(R.string.total_qnty) + printDatas.getTotalQuantity() + "\n";
                    byte[] totalItem = (totalItemText + getDeviderLine()).getBytes();

                    String totalFullString = "";
                    if (printDatas.getTotalDetailses().size() > 0) {
                        for (PrintData.TotalDetails totalDetails : printDatas.getTotalDetailses()) {

                            // Same subtotal rule as the narrow receipt: the first "subtotal" entry
                            // only, captioned from the pref_key_sub_total preference.
                            if (totalDetails.getLabel().equals("subtotal")) {
                                String temp_print_txt = (userSessionManager.isPrintTempTotal()) ? context.getString(R.string.print_subtotal) : context.getString(R.string.net_taxable_amount);
                                temp_print_txt = preferences.getString(context.getString(R.string.pref_key_sub_total), context.getString(R.string.default_print_subtotal));
                                String value = (totalDetails.getValue().equals("")) ? customFormat.getNoWithDecimal(0) : totalDetails.getValue();
                                String mainTotalStr = (printDatas.getTotalPrice().equals("")) ? customFormat.getNoWithDecimal(0) : printDatas.getTotalPrice();
                                double avg = 0;
                                try {
                                    avg = Double.parseDouble(value.replace(",", "."));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                double avgTot = 0;
                                try {
                                    avgTot = Double.parseDouble(mainTotalStr.replace(",", "."));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                totalFullString = totalFullString + createTotalRow(temp_print_txt, value);
                                break;
                            }
                        }
                        for (PrintData.TotalDetails totalDetails : printDatas.getTotalDetailses()) {
                            String lebel = totalDetails.getLabel();
                            if (!lebel.equals("subtotal")) {
                                String value = (totalDetails.getValue().equals("")) ? "0" : totalDetails.getValue();
                                totalFullString = totalFullString + createTotalRow(lebel, value);
                            }
                        }
                    }

                    // Unlike the narrow receipt, the divider after the totals is added whether or
                    // not any total was printed.
                    totalFullString += getDeviderLine();

                    byte[] totalWithoutTax = totalFullString.getBytes();

                    String totalPrice = printDatas.getTotalPrice().equals("") ? "0" : printDatas.getTotalPrice();
                    String totalLable = (!TextUtils.isEmpty(userSessionManager.getPrefix())) ? userSessionManager.getPrefix() + totalPrice : totalPrice;
                    totalLable = (!TextUtils.isEmpty(userSessionManager.getSuffix())) ? totalLable + " " + userSessionManager.getSuffix() : totalLable;

                    // The total uses createTotalRow columns before being drawn as an image, so the
                    // amount sits at the 46-column right edge.
                    String total_amnt = createTotalRow(context.getString(R.string.lbl_total), totalLable);
                    Bitmap bitmap = textAsBitmap(total_amnt, 28, false, Color.BLACK);
                    byte[] total = Utils.decodeBitmap(bitmap);
                    byte[] right = PageCommand.Right();

                    byte[] paytmTran=new byte[0];
                    if(type==FINAL_PRINT&&printDatas.getPaymentGateWay()!=null&&!printDatas.getPaymentGateWay().equals("")&& printDatas.isPrintGateway()==true){
                        paytmTran = (printDatas.getPaymentGateWay().toUpperCase() + "\n").getBytes();
                    }

                    String wordNum = numInWords(totalPrice);
                    wordNum = wordNum + "\n";
                    byte[] wordMsg = (wordNum + getDeviderLine()).getBytes();
                    String PayMentFullString = "";
                    boolean isPaymentInclude = false;
                    if (printDatas.getPaymentList().size() > 0) {
                        isPaymentInclude = true;
                        for (PrintData.Payment payment : printDatas.getPaymentList()) {
                            String lebel = payment.getLabel();
                            String vales = (payment.getValue().equals("")) ? "0" : payment.getValue();
                            PayMentFullString = PayMentFullString + createTotalRow(lebel, vales);
                        }
                    }
                    PayMentFullString += getDeviderLine();
                    byte[] PayMent = PayMentFullString.getBytes();

                    // Built even when the terms are empty, and included by the final layouts that
                    // carry terms.
                    String termsText = printDatas.getTermAndCond() + "\n";
                    byte[] terms = (termsText + getDeviderLine()).getBytes();

                    String thanks_txt = context.getString(R.string.thank_you_visit_again) + "\n";
                    if ((printDatas.getCouponText() != null) && !TextUtils.isEmpty(printDatas.getCouponText())) {
                        // Embeds the left and centre command bytes in the footer text, so the
                        // divider before the coupon follows left alignment and the coupon follows
                        // centring.
                        thanks_txt = thanks_txt + new String(left);
                        thanks_txt = thanks_txt + getDeviderLine();
                        thanks_txt = thanks_txt + new String(centerLine);
                        thanks_txt = thanks_txt + printDatas.getCouponText();
                    }
                    thanks_txt += "\n\n";
                    byte[] thanks = thanks_txt.getBytes();

                    byte[] bitmapdata = new byte[0];
                    if (printDatas.isPrintBarCode()) {
                        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                        try {
                            BitMatrix bitMatrix = multiFormatWriter.encode(printDatas.getInvoiceId(), BarcodeFormat.CODE_128, 280, 128);
                            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                            Bitmap bitmap1 = barcodeEncoder.createBitmap(bitMatrix);
                            bitmapdata = Utils.decodeBitmap(bitmap1);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                    }
                    byte[] kickPrinter = "\n\n\n\n".getBytes();
                    List<byte[]> clientDetails = new ArrayList<>();
                    byte[][] finalAllLine;
                    // Same branching as the narrow receipt: the payment and gateway flags pick
                    // among four final lists, and the temporary lists drop customer, gateway,
                    // terms and footer.
                    if (type == FINAL_PRINT) {
                            if(isPaymentInclude&&printDatas.isPrintGateway()==true){
                                finalAllLine = new byte[][]{
                                        companyLogo,
                                        BoldLine,
                                        bigFont,
                                        company,
                                        smallFont,
                                        bold,
                                        address,
                                        invoiceNumber,
                                        devider,
                                        token,
                                        tokenDevider,
                                        left,
                                        staffs,
                                        dateAndTime,
                                        cusToClient,
                                        desc_qty_amnt,
                                        items,
                                        totalWithoutTax,
                                        totalItem, //tol item
                                        total, //total
                                        right,
                                        paytmTran,
                                        wordMsg,
                                        PayMent,
                                        bitmapdata,
                                        terms,
                                        thanks,
                                        kickPrinter };
                            }else if(isPaymentInclude){
                                finalAllLine = new byte[][]{
                                        companyLogo,
                                        BoldLine,
                                        bigFont,
                                        company,
                                        smallFont,
                                        bold,
                                        address,
                                        invoiceNumber,
                                        devider,
                                        token,
                                        tokenDevider,
                                        left,
                                        staffs,
                                        dateAndTime,
                                        cusToClient,
                                        desc_qty_amnt,
                                        items,
                                        totalWithoutTax,
                                        totalItem, //tol item
                                        total, //total
                                        right,
                                        wordMsg,
                                        PayMent,
                                        bitmapdata,
                                        terms,
                                        kickPrinter };
                            }else {
                                if(printDatas.isPrintGateway()==true){
                                    finalAllLine = new byte[][]{
                                            companyLogo,
                                            BoldLine,
                                            bigFont,
                                            company,
                                            smallFont,
                                            bold,
                                            address,
                                            invoiceNumber,
                                            devider,
                                            token,
                                            tokenDevider,
                                            left,
                                            staffs,
                                            dateAndTime,
                                            cusToClient,
                                            desc_qty_amnt,
                                            items,
                                            totalWithoutTax,
                                            totalItem, //tol item
                                            total, //total
                                            right,
                                            paytmTran,
                                            wordMsg,
                                            bitmapdata,
                                            terms,
                                            thanks,
                                            kickPrinter };
                                }else {
                                    finalAllLine = new byte[][]{
                                            companyLogo,
                                            BoldLine,
                                            bigFont,
                                            company,
                                            smallFont,
                                            bold,
                                            address,
                                            invoiceNumber,
                                            devider,
                                            token,
                                            tokenDevider,
                                            left,
                                            staffs,
                                            dateAndTime,
                                            cusToClient,
                                            desc_qty_amnt,
                                            items,
                                            totalWithoutTax,
                                            totalItem, //tol item
                                            total, //total
                                            right,
                                            wordMsg,
                                            bitmapdata,
                                            terms,
                                            thanks,
                                            kickPrinter };
                                }

                            }
                    } else {
                        if(isPaymentInclude){
                            finalAllLine = new byte[][]{
                                    companyLogo,
                                    BoldLine,
                                    bigFont,
                                    company,
                                    smallFont,
                                    bold,
                                    address,
                                    invoiceNumber,
                                    devider,
                                    token,
                                    tokenDevider,
                                    left,
                                    staffs,
                                    dateAndTime,
                                    desc_qty_amnt,
                                    items,
                                    totalWithoutTax,
                                    totalItem, //tol item
                                    total, //total
                                    right,
                                    wordMsg,
                                    PayMent,
                                    bitmapdata,
                                    kickPrinter };
                        }else {
                            finalAllLine = new byte[][]{
                                    companyLogo,
                                    BoldLine,
                                    bigFont,
                                    company,
                                    smallFont,
                                    bold,
                                    address,
                                    invoiceNumber,
                                    devider,
                                    token,
                                    tokenDevider,
                                    left,
                                    staffs,
                                    dateAndTime,
                                    desc_qty_amnt,
                                    items,
                                    totalWithoutTax,
                                    totalItem, //tol item
                                    total, //total
                                    right,
                                    wordMsg,
                                    bitmapdata,
                                    kickPrinter };
                        }
                    }
                    // Same two-pass join as the narrow receipt: measure the non-null sections,
                    // then copy them in order.
                    int length = 0;
                    for (int i = 0; i < finalAllLine.length; i++) {
                        if (finalAllLine[i] != null) {
                            length += finalAllLine[i].length;
                        }
                    }
                    byte[] byteBuf = new byte[length];
                    int ind = 0;
                    for (int j = 0; j < finalAllLine.length; j++) {
                        byte[] buff = finalAllLine[j];
                        if (finalAllLine[j] != null) {
                            for (int i = 0; i < finalAllLine[j].length; i++) {
                                byteBuf[ind] = buff[i];
                                ind++;
                            }
                        }
                    }
                    // Nothing is sent when no connection has been stored; otherwise the buffer is
                    // written copies times and the stream stays open.
                    if (os != null) {
                        for (int i = 0; i < copies; i++) {
                            os.write(byteBuf);
                        }
                        if (printDatas.isDrawer()) {
                            os.write(new byte[]{});
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        invoice.start();
    }


    /**
     * for DayEnd
     */

    public void DayEndBluesmall(String dateandtime, String paymentmode, List<DayEndList> dayEndLists, String Username) {

        // Prints a day-end summary for the narrow printer: the date line centred and bold, a
        // larger payment-mode and user line, one InvoiceRow per entry and the sum of all amounts
        // at the right. Unlike the invoices it writes each piece as soon as it is ready and closes
        // the stream at the end.
        Thread Card_Print = new Thread(new Runnable() {
            public void run() {
                try {
                    OutputStream os = mBTOutputStream;
                    byte[] centerLine = PageCommand.center();
                    os.write(centerLine);

                    byte[] boldLine = PageCommand.boldOn();
                    os.write(boldLine);

                    String amount1 = dateandtime + "\n";
                    os.write(amount1.getBytes());

                    os.write(PageCommand.left());
                    byte[] bigFont = PageCommand.fontSizeSetBig(1);
                    os.write(bigFont);
                    String txtType = (paymentmode + " - " + Username);
                    os.write(txtType.getBytes());
                    os.write("\n".getBytes());
                    byte[] smallFont = PageCommand.fontSizeSetSmall();
                    os.write(smallFont);
                    byte[] devider = (getSmallPrintLideDevider()).getBytes();
                    os.write(devider);

                    byte[] center = PageCommand.center();
                    os.write(center);

                    // The caption row uses the same InvoiceRow columns as the entries, and the
                    // extra newline leaves a blank line under it.
                    String test = InvoiceRow(context.getString(R.string.inv_no), context.getString(R.string.qnt), context.getString(R.string.amount)) + "\n";
                    byte[] description = test.getBytes();
                    os.write(description);

                    String items = "";
                    // One row per entry in list order; the trailing newline leaves a blank line
                    // before the total.
                    for (int i = 0; i < dayEndLists.size(); i++) {
                        items = items + InvoiceRow(dayEndLists.get(i).getInvoice(), dayEndLists.get(i).getQnt(), dayEndLists.get(i).getAmount());
                    }
                    items = items + "\n";
                    description = items.getBytes();
                    os.write(description);

                    // Amounts are summed apart from the rows; the comma replacement treats ',' as
                    // a decimal separator, so "12,50" adds 12.5, and an amount that still fails to
                    // parse is logged and left out of the sum.
                    double sale = 0.0;
                    for (int i = 0; i < dayEndLists.size(); i++) {
                        try {
                            sale += Double.parseDouble(dayEndLists.get(i).getAmount().replace(",", "."));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // Right alignment is set before the total so the sum prints at the right edge.
                    byte[] right = PageCommand.Right();
                    os.write(right);

                    // The total carries only the session suffix, without the prefix used on
                    // invoices.
                    String totalPrice = "" + customFormat.getNoWithDecimal(sale);
                    totalPrice = (!TextUtils.isEmpty(userSessionManager.getSuffix())) ? totalPrice + " " + userSessionManager.getSuffix() : totalPrice;
                    byte[] AmountLine = totalPrice.getBytes();
                    os.write(AmountLine);
                    os.write(PageCommand.fontSizeSetBig(1));
                    os.write(smallFont);
                    byte[] kickPrinter = "\n\n\n\n\n".getBytes();
                    os.write(kickPrinter); //Printer kick
                    os.write(PageCommand.boldOff());
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        Card_Print.start();


    }

    /**
     * Wide day-end summary: rows use createItemRow, so invoice number, quantity and amount fall in
     * its 31, 6 and 9 column layout, and the total is printed bold in the larger size.
     */
    public void DayEndBlueBig(String dateandtime, String paymentmode, List<DayEndList> dayEndLists, String Username) {

        Thread Card_Print = new Thread(new Runnable() {
            public void run() {
                try {
                    OutputStream os = mBTOutputStream;
                    byte[] centerLine = PageCommand.center();
                    os.write(centerLine);

                    String amount1 = dateandtime + "\n";
                    os.write(amount1.getBytes());

                    os.write(PageCommand.left());
                    os.write(PageCommand.boldOn());
                    os.write(PageCommand.fontSizeSetBig(1));

                    String txtType = (paymentmode + " - " + Username);
                    os.write(txtType.getBytes());
                    os.write("\n".getBytes());

                    os.write(PageCommand.boldOff());
                    byte[] smallFont = PageCommand.fontSizeSetSmall();
                    os.write(smallFont);
                    byte[] devider = (getDeviderLine()).getBytes();
                    os.write(devider);

                    byte[] center = PageCommand.center();
                    os.write(center);

                    // createItemRow's name column takes the invoice number here, so an invoice id
                    // over 30 characters wraps onto a following line.
                    String test = createItemRow(context.getString(R.string.inv_no), context.getString(R.string.qnt), context.getString(R.string.amount)) + "\n";
                    byte[] description = test.getBytes();
                    os.write(description);

                    String items = "";
                    for (int i = 0; i < dayEndLists.size(); i++) {
                        items = items + createItemRow(dayEndLists.get(i).getInvoice(), dayEndLists.get(i).getQnt(), dayEndLists.get(i).getAmount());
                    }
                    items = items + "\n";
                    description = items.getBytes();
                    os.write(description);

                    double sale = 0.0;
                    for (int i = 0; i < dayEndLists.size(); i++) {
                        try {
                            // Same parsing rule as the narrow summary: a comma is read as the
                            // decimal separator and unparseable amounts are skipped.
                            sale += Double.parseDouble(dayEndLists.get(i).getAmount().replace(",", "."));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
// after loop calcuated number print as below
                    byte[] BoldLine = PageCommand.boldOn();
                    os.write(BoldLine);

                    byte[] right = PageCommand.Right();
                    os.write(right);

                    os.write(PageCommand.fontSizeSetBig(1));
                    String totalPrice = "" + customFormat.getNoWithDecimal(sale);
                    totalPrice = (!TextUtils.isEmpty(userSessionManager.getSuffix())) ? totalPrice + " " + userSessionManager.getSuffix() : totalPrice;
                    byte[] AmountLine = totalPrice.getBytes();
                    os.write(AmountLine);
// bold off
                    os.write(PageCommand.boldOff());
                    byte[] kickPrinter = "\n\n\n\n\n".getBytes();
                    os.write(kickPrinter); //Printer kick
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        Card_Print.start();

    }

    /**
     * Lays out one day-end row in 32 columns: invoice padded to 17, quantity right-aligned in 6
     * and amount right-aligned in 9. For "INV12", "3", "150.00" the gaps are 1 + 11, 1 + 4 and 1 +
     * 2 spaces, giving 17 + 6 + 9 characters and a newline.
     */
    public String InvoiceRow(String invoice, String qnty, String price) {

        String size = "";

        /**
         * the below get the length of each column
         */
        int invoice_lenth = invoice.length();

        int qnty_lenth = qnty.length();
        int price_lenth = price.length();
        int invoice_between_size = 6;
        int qnty_between_size = 8;
        int align_right = 5;
        // The three gaps reduce to 1 + (16 - invoice length), 1 + (5 - quantity length) and 1 + (8
        // - amount length) spaces; an invoice of 16 characters or more gets a single space and
        // pushes the other columns right.
        int assay_MAX_ROW = 30;
        int price_align_right = 8;

        /**
         * concatenate all the columns to print in one line
         */
        size = invoice + smallBitweenSpace(invoice_lenth + qnty_between_size + invoice_between_size) + qnty + smallBitweenSpace(assay_MAX_ROW - (align_right - qnty_lenth)) + smallBitweenSpace(assay_MAX_ROW - (price_align_right - price_lenth)) + price + "\n";
        return size;
    }

    /**
     * Lays out the 31-character HSN, quantity and price row of the narrow receipt. The first gap
     * is sized from all three lengths, so the price ends at column 31 with the quantity eight
     * spaces before it. For "1234", "2", "50.00" the gap is 1 + 12 spaces: 4 + 13 + 1 + 8 + 5 =
     * 31.
     */
    public String itemQntyRow(String name, String qnty, String price) {

        String area = "";

        /**
         * the below get the length of each column
         */
        int name_length = name.length();
        int qnty_length = qnty.length();
        int price_length = price.length();
        int name_between_size = 8;
        // smallBitweenSpace(23) always yields 8 spaces between quantity and price; when the three
        // texts total 22 characters or more the first gap falls to one space and the row runs past
        // 31.
        int assay_MAX_ROW = 23;

        /**
         * concatenate all the columns to print in one line
         */
        area = name + smallBitweenSpace(name_length + qnty_length + price_length + name_between_size) + qnty + smallBitweenSpace(assay_MAX_ROW) + price + "\n";

        return area;
    }

    /**
     * *
     * @param length
     * @return add  white space after the  the dehem in the length 30
     */
    private String smallBitweenSpace(int length) {
        // Returns one space plus 30 minus length more, so a length of 19 gives 12 spaces; a length
        // of 30 or more returns one space, which keeps neighbouring columns apart.
        String word = " ";
        int size = 30 - length;
        for (int i = 0; i < size; i++) {
            word += " ";
        }
        return word;
    }

    /**
     * Lays out a label and value in the narrow 31-column style: label padded to 20 characters,
     * value right-aligned in 11. For "Tax" and "12.00" the gaps are 1 + 16 and 1 + 5 spaces, so
     * "12.00" ends at column 31. Labels over 20 characters are cut into 20-character pieces, the
     * later ones on their own lines after the value line.
     */
    public String itemSummery(String lebel, String value) {

        String print_data = "";
        // maxRow sets the step between pieces while the second substring bound is the literal 20,
        // so both must change together.
        int maxRow = 20;

        int len = lebel.length();
        int for_vanble = 0;
        int counter = 10;
        int to_print_provider = 30;

        //The limit has been setted to this extent   lable     value
        //                                       -----------------------------
        //                                        total_amount:200.00
        //                                     this limit is for one line only to avoid error


        for (int i = for_vanble; i <= len; i += maxRow) {
            /**
             *  maxRow divides the limit and shifts the attentions to the
             *  next limitation
             */
            if (i + maxRow > len) {
                print_data += lebel.substring(i);
            } else {
                print_data += lebel.substring(i, i + 20);
            }

            // Only the first piece carries the value: "Service charge amount" prints "Service
            // charge amoun", a single space and the value, then "t" on the next line.
            if (i == 0) {
                int length = print_data.length();
                /**
                 * print_data+= in addition to the assigned variable
                 * smallBetweenSpace for counter
                 * smallBetweenSpace align the value
                 */
                print_data += smallBitweenSpace(length + counter + 1) + smallBitweenSpace(to_print_provider - (counter - value.length())) + value + "\n";
            } else {

                if (!print_data.trim().equals("")) {
                    print_data += "\n";
                }
            }
        }
        return print_data;
    }

    /**
     * Prints one kitchen ticket per entry of getKotBluetoothPrint on the narrow printer, each
     * ending with a paper feed. Sections are written straight to the stream as they are formatted;
     * client details, table info and the date line appear only when their flags are set, and the
     * stream is closed after the last ticket.
     */
    public void createKotPrintSmall(final PrintData printDatas) {
        Thread kotprint  = new Thread(new Runnable() {
            public void run() {
                try {
                    OutputStream os = mBTOutputStream;
                    byte[] centalLine;
                    // Reassigns the shared static preferences before the kot_other_language flag
                    // is read for each item.
                    preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    for (PrintData printData : printDatas.getKotBluetoothPrint()) {
                        centalLine = PageCommand.center();
                        byte[] boldOn = PageCommand.boldOn();
                        byte[] bigFont = PageCommand.fontSizeSetBig(1);
                        byte[] smallFont = PageCommand.fontSizeSetSmall();
                        byte[] left = PageCommand.left();
                        byte[] devider = getSmallPrintLideDevider().getBytes();
                        os.write(boldOn);
                        os.write(left);
                        // Client details print only when the flag is set and the text is
                        // non-blank; trim() requires the text to be non-null.
                        if (printData.isPrintClientDetails() && !printData.getKotClientDetails().trim().equals("")) {
                            String tokenID = printData.getKotClientDetails() + "\n";
                            os.write(tokenID.getBytes());

                            os.write(devider);
                        }

                        os.write(centalLine);
                        os.write(bigFont);
                        os.write(boldOn);
                        // Title and ticket id print centred in the larger bold font; the following
                        // small-font command returns to normal size before the divider.
                        String tokenID = printData.getKotTitle() + "#" + printData.getKotId() + "\n";
                        os.write(tokenID.getBytes());
                        os.write(smallFont);
                        os.write(boldOn);
                        os.write(devider);
                        // The table block shows the table id in the larger font and, when present,
                        // the table name on the next line in the small font.
                        if (printData.isPrintTableInfo()) {
                            os.write(bigFont);
                            os.write(boldOn);
                            tokenID = context.getString(R.string.table_id) + printData.getTableId() + "\n";
                            os.write(tokenID.getBytes());
                            os.write(smallFont);
                            os.write(boldOn);
                            if (!TextUtils.isEmpty(printData.getTableName())) {
                                tokenID = printData.getTableName() + "\n";
                                os.write(tokenID.getBytes());
                            }
                            os.write(devider);
                        }
                        // Date and time share a line; when a user name is set, "OrderBy" and the
                        // name follow on the next line, otherwise no newline is written and the
                        // divider follows the time directly.
                        if (printData.isPrintDateTime()) {
                            tokenID = printData.getDate() + "   " + printData.getTime();
                            if (!TextUtils.isEmpty(userSessionManager.getUserName())) {
                                tokenID += "\nOrderBy: " + userSessionManager.getUserName() + "\n";
                            }
                            os.write(tokenID.getBytes());
                            os.write(devider);
                        }

                        os.write(left);
                        // Each item writes its group name, then the item text in the larger bold
                        // font, an optional cancelled marker, tags, instruction and a divider.
                        for (PrintData.KotDetails kot_data : printData.getDetailsList()) {
                            os.write((kot_data.getGroupName() + " \n").getBytes());
                            os.write(bigFont);
                            os.write(boldOn);
                            String kotDetail = kot_data.getItemWithQntAndType();
                            boolean print_language = preferences.getBoolean(context.getString(R.string.kot_other_language), false);
                            // With the kot_other_language preference on, the item text is drawn as
                            // a 34-pixel bold image instead of sent as characters, so its glyphs
                            // come from Android rather than the printer's font.
                            if (print_language) {
                                Bitmap bitmap = textAsBitmap(kotDetail, 34, true, Color.BLACK);
                                byte[] dataMatrixBitmap = Utils.decodeBitmap(bitmap);
                                os.write(dataMatrixBitmap);
                            } else {
                                // The plain-text path encodes with the platform default charset
                                // through getBytes.
                                os.write(kotDetail.getBytes());
                                os.write("\n".getBytes());
                            }
                            // A status equal to the print_canceled string adds a line with the
                            // status between double asterisks; getStatus must not be null.
                            if (kot_data.getStatus().equals(context.getString(R.string.print_canceled))) {
                                os.write(("**" + kot_data.getStatus() + "**\n").getBytes());
                            }
                            os.write(smallFont);
                            os.write(boldOn);
                            // Tags are upper-cased and printed after a newline; no newline follows
                            // them, so the instruction, when present, continues on the same line.
                            if (kot_data.getTags() != null) {
                                os.write("\n".getBytes());
                                os.write(kot_data.getTags().toUpperCase().getBytes());
                            }
                            if (kot_data.getInstruction() != null && !kot_data.getInstruction().trim().equals("")) {
                                os.write(kot_data.getInstruction().getBytes());
                            }
                            os.write(devider);
                        }

                        // Four newlines after each ticket feed it out before the next ticket or
                        // the end of the job.
                        byte[] kickPrinter = "\n\n\n\n".getBytes();
                        os.write(kickPrinter);
                        if (printData.isDrawer()) {
                            byte[] drawerKick = {};
                            os.write(drawerKick);
                            os.write(drawerKick);
                            os.write(drawerKick);
                        }
                    }
                    // The stream is closed only after every ticket is written, so all tickets of
                    // one call share the connection.
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        kotprint.start();
    }

    /**
     * Wide kitchen ticket: same sections and flags as createKotPrintSmall, but dividers come from
     * getDeviderLine, bold is turned off after headings and group names, and the user name follows
     * the date on the same line.
     */
    public void createKotPrintBig(final PrintData printDatas) {

        Thread kotprint  = new Thread(new Runnable() {
            public void run() {
                try {
                    OutputStream os = mBTOutputStream;
                    byte[] centalLine;
                    preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    for (PrintData printData : printDatas.getKotBluetoothPrint()) {
                        centalLine = PageCommand.center();

                        byte[] boldOn = PageCommand.boldOn();
                        byte[] boldOff = PageCommand.boldOff();
                        byte[] bigFont = PageCommand.fontSizeSetBig(1);
                        byte[] smallFont = PageCommand.fontSizeSetSmall();
                        byte[] left = PageCommand.left();

                        byte[] devider = getDeviderLine().getBytes();

                        // Weight, size and alignment are set again at the start of every ticket
                        // rather than carried over from the one before.
                        os.write(boldOn);

                        os.write(smallFont);
                        os.write(left);
                        if (printData.isPrintClientDetails() && !printData.getKotClientDetails().trim().equals("")) {
                            String tokenID = printData.getKotClientDetails() + "\n";
                            os.write(tokenID.getBytes());

                            os.write(devider);
                        }

                        os.write(centalLine);
                        os.write(bigFont);
                        os.write(boldOn);
                        String tokenID = printData.getKotTitle() + "#" + printData.getKotId() + "\n";
                        os.write(tokenID.getBytes());
                        os.write(smallFont);
                        os.write(boldOff);
                        os.write(devider);
                        if (printData.isPrintTableInfo()) {
                            os.write(boldOn);
                            os.write(bigFont);
                            tokenID = context.getString(R.string.table_id) + printData.getTableId() + "\n";
                            os.write(tokenID.getBytes());
                            os.write(smallFont);
                            if (!TextUtils.isEmpty(printData.getTableName())) {
                                tokenID = printData.getTableName() + "\n";
                                os.write(tokenID.getBytes());
                            }
                            os.write(boldOff);
                            os.write(devider);
                        }
                        if (printData.isPrintDateTime()) {
                            tokenID = printData.getDate() + "   " + printData.getTime();
                            if (!TextUtils.isEmpty(userSessionManager.getUserName())) {
                                // Here "OrderBy" stays on the date line after three spaces, and
                                // the newline is written only with it; without a user name the
                                // divider follows the time directly.
                                tokenID += "   OrderBy: " + userSessionManager.getUserName() + "\n";
                            }
                            os.write(tokenID.getBytes());
                            os.write(devider);
                        }

                        os.write(left);
                        // Group names print bold in the current size, item text in the larger size
                        // without bold, and tags bold again between their own on and off commands.
                        for (PrintData.KotDetails kot_data : printData.getDetailsList()) {
                            os.write(boldOn);
                            os.write((kot_data.getGroupName() + " \n").getBytes());
                            os.write(boldOff);
                            os.write(bigFont);

                            String kotDetail = kot_data.getItemWithQntAndType();
                            boolean print_language = preferences.getBoolean(context.getString(R.string.kot_other_language), false);
                            if (print_language) {
                                Bitmap bitmap = textAsBitmap(kotDetail, 34, true, Color.BLACK);
                                byte[] dataMatrixBitmap = Utils.decodeBitmap(bitmap);
                                os.write(dataMatrixBitmap);
                            } else {
                                os.write(kotDetail.getBytes());
                                os.write("\n".getBytes());
                            }
                            if (kot_data.getStatus().equals(context.getString(R.string.print_canceled))) {
                                os.write(("**" + kot_data.getStatus() + "**\n").getBytes());
                            }
                            os.write(smallFont);

                            if (kot_data.getTags() != null) {
                                os.write(boldOn);
                                os.write("\n".getBytes());
                                os.write(kot_data.getTags().toUpperCase().getBytes());
                                os.write(boldOff);
                            }
                            if (kot_data.getInstruction() != null && !kot_data.getInstruction().trim().equals("")) {
                                os.write(kot_data.getInstruction().getBytes());
                            }
                            os.write(devider);
                        }

                        byte[] kickPrinter = "\n\n\n\n".getBytes();
                        os.write(kickPrinter);
                        if (printData.isDrawer()) {
                            byte[] drawerKick = {};
                            os.write(drawerKick);
                            os.write(drawerKick);
                            os.write(drawerKick);
                        }
                    }
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        kotprint.start();
    }

    /**
     * this is only open Drawer
     */
    public void openDrawer() {
        // Runs on its own thread like the print jobs and closes the shared stream when done, so a
        // later job needs a new connection from setDevice.
        Thread kotprint  = new Thread(new Runnable() {
            public void run() {
                try {
                    OutputStream os = mBTOutputStream;
                    os.write(new byte[]{});
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        kotprint.start();
    }

    /**
     * Prints one label per unit of each product on the narrow printer, stacking client name,
     * client number, "#" plus table name, item name and an optional barcode, each centred, then a
     * paper feed and a cut command. The barcode is built once before the loop and reused for every
     * label.
     */
    public void printLabel56(final String clientNameLabel, final String clientNumberLable, final String nameTableName,
                             final List<ProductAddList> productAddLists) {

        Thread label56 = new Thread(new Runnable() {
            public void run() {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The key_print_label_barcode preference defaults to true, so barcodes print
                // unless it is switched off.
                boolean isPrintAbleBarCode = preferences.getBoolean(context.getString(R.string.key_print_label_barcode), true);
                final String clientNameLabel_t = clientNameLabel.trim();
                final String clientNumberLable_t = clientNumberLable.trim();
                // The "#" prefix means this text is never empty, so its check below always passes
                // and the line prints even with no table name.
                final String nameTableName_t = "#" + nameTableName.trim();
                final List<ProductAddList> productAddLists_t = productAddLists;

                MultiFormatWriter multiFormatWriter_t = new MultiFormatWriter();
                byte[] bitmapdata_t = new byte[0];
                if (isPrintAbleBarCode) {

                    try {
                        // Encodes the untrimmed table name without "#", so the barcode content can
                        // differ from the printed "#name" text; a name the writer cannot encode is
                        // logged and leaves no barcode.
                        BitMatrix bitMatrix = multiFormatWriter_t.encode(nameTableName, BarcodeFormat.CODE_128, 280, 64);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap1 = barcodeEncoder.createBitmap(bitMatrix);
                        bitmapdata_t = Utils.decodeBitmap(bitmap1);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    OutputStream os = mBTOutputStream;
                    os.write(PageCommand.fontSizeSetSmall());
                    for (ProductAddList productAddList : productAddLists_t) {
                        // The displayed quantity is cast to int, so 2.7 prints two labels and
                        // anything below 1 prints none.
                        int QtyCount = (int) productAddList.getQntdisplay();
                        String printTxt = productAddList.getItem().trim();
                        for (int q = 1; q <= QtyCount; q++) {
                            os.write(PageCommand.center());
                            if (!TextUtils.isEmpty(clientNameLabel_t)) {
                                os.write(clientNameLabel_t.getBytes());
                                os.write("\n".getBytes());
                            }
                            if (!TextUtils.isEmpty(clientNumberLable_t)) {
                                os.write(clientNumberLable_t.getBytes());
                                os.write("\n".getBytes());
                            }
                            if (!TextUtils.isEmpty(nameTableName_t)) {
                                os.write(nameTableName_t.getBytes());
                                os.write("\n".getBytes());
                            }
                            // The item name is written without a newline; the barcode branch or
                            // the feed lines that follow end the line.
                            if (!TextUtils.isEmpty(printTxt)) {
                                os.write(printTxt.getBytes());

                            }
                            // The null check covers a null from Utils.decodeBitmap; after a failed
                            // encode the array is empty, so only the two newlines go out.
                            if (bitmapdata_t != null && isPrintAbleBarCode) {
                                os.write("\n".getBytes());
                                os.write("\n".getBytes());
                                os.write(bitmapdata_t);
                            }
                            os.write(PageCommand.left());
                            os.write("\n".getBytes());
                            os.write("\n".getBytes());
                            os.write("\n".getBytes());
                            os.write("\n".getBytes());
                            os.write("\n".getBytes());
                            // Each label ends with left alignment, five newlines and a cut, so
                            // every unit comes out as its own piece.
                            os.write(PageCommand.cut());
                        }
                    }
                    // Closed after all products, so one call prints its whole batch on a single
                    // connection.
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        label56.start();
    }

    /**
     * Wide label version: createLine arranges the same data in two 46-column blocks, client name
     * left with number right, then "#table" left with item name right, followed by the optional
     * barcode, feed and cut.
     */
    public void printLabel80(final String clientNameLabel, final String clientNumberLable, final String nameTableName,
                             final List<ProductAddList> productAddLists) {

        Thread label80 = new Thread(new Runnable() {
            public void run() {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isPrintAbleBarCode = preferences.getBoolean(context.getString(R.string.key_print_label_barcode), true);
                final String clientNameLabel_t = clientNameLabel.trim();
                final String clientNumberLable_t = clientNumberLable.trim();
                final String nameTableName_t = "#" + nameTableName.trim();
                final List<ProductAddList> productAddLists_t = productAddLists;
                MultiFormatWriter multiFormatWriter_t = new MultiFormatWriter();
                byte[] bitmapdata_t = new byte[0];
                if (isPrintAbleBarCode) {

                    try {
                        // Same barcode as printLabel56: the untrimmed table name without "#", at
                        // 280 by 64.
                        BitMatrix bitMatrix = multiFormatWriter_t.encode(nameTableName, BarcodeFormat.CODE_128, 280, 64);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap1 = barcodeEncoder.createBitmap(bitMatrix);
                        bitmapdata_t = Utils.decodeBitmap(bitmap1);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    OutputStream os = mBTOutputStream;
                    os.write(PageCommand.fontSizeSetSmall());
                    for (ProductAddList productAddList : productAddLists_t) {
                        int QtyCount = (int) productAddList.getQntdisplay();
                        String printTxt = productAddList.getItem().trim();
                        for (int q = 1; q <= QtyCount; q++) {
                            os.write(PageCommand.center());
                            // Left parts wrap at 28 and 10 characters and right parts at 12 and
                            // 30, so each pair uses at most 40 columns and at least 6 spaces
                            // separate them.
                            String labelName = createLine(clientNameLabel_t, 28, clientNumberLable_t, 12);
                            os.write(labelName.getBytes());
                            labelName = createLine(nameTableName_t, 10, printTxt, 30);
                            os.write(labelName.getBytes());
                            if (bitmapdata_t != null && isPrintAbleBarCode) {
                                os.write("\n".getBytes());
                                os.write(bitmapdata_t);
                            }
                            os.write("\n".getBytes());
                            os.write("\n".getBytes());
                            os.write("\n".getBytes());
                            os.write("\n".getBytes());
                            os.write(PageCommand.left());
                            os.write(PageCommand.cut());
                        }
                    }
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        label80.start();
    }

    /**
     * Puts two texts side by side on 46-column lines: each is split into pieces of at most leftMax
     * and rightMax characters, left pieces start at column 1 and right pieces end at column 46.
     * The longer list sets the line count. For "John" and "98765" the gap is 46 - 9 = 37 spaces.
     */
    private String createLine(String leftStream, int leftMax, String rightStream, int rightMax) {
        List<String> leftList, rightList;
        leftList = getStringList(leftStream, leftMax);
        rightList = getStringList(rightStream, rightMax);
        StringBuilder text = new StringBuilder();
        // Equal piece counts go to the second branch, which handles a pair with one piece on each
        // side.
        if (leftList.size() > rightList.size()) {
            for (int l = 0; l < leftList.size(); l++) {
                String leftStr = leftList.get(l);
                text.append(leftStr);
                if (l < rightList.size()) {
                    String rightStr = rightList.get(l);
                    int max = 46;
                    text.append(getSpace(max - (leftStr.length() + rightStr.length()))).append(rightStr);
                } else {
                    int max = 46;
                    // With no right piece left, the left text is padded out to the full 46
                    // columns.
                    text.append(getSpace(max - leftStr.length()));
                }
                text.append("\n");
            }
        } else {
            for (int r = 0; r < rightList.size(); r++) {
                if (r < leftList.size()) {
                    String leftStr = leftList.get(r);
                    text.append(leftStr);
                    String rightStr = rightList.get(r);
                    int max = 46;
                    text.append(getSpace(max - (leftStr.length() + rightStr.length())));
                    text.append(rightStr);
                } else {
                    // A right piece without a left partner is right-aligned by padding 46 minus
                    // its length.
                    String rightStr = rightList.get(r);
                    int max = 46;
                    int width = max - rightStr.length();
                    text.append(getSpace(width)).append(rightStr);
                }
                text.append("\n");
            }
        }
        return text.toString();
    }

    /**
     * Splits text into consecutive pieces of at most maxChar characters: "ABCDEFGHIJKL" with 10
     * gives "ABCDEFGHIJ" and "KL", and a length that is an exact multiple gives no empty trailing
     * piece.
     */
    private List<String> getStringList(String stream, int maxChar) {
        List<String> strList = new ArrayList<>();
        // The i == 0 term makes an empty string yield one empty piece, so createLine always has a
        // line for each side.
        for (int i = 0; i == 0 || i < stream.length(); i += maxChar) {
            int info = i + maxChar;
            if (info > stream.length()) {
                strList.add(stream.substring(i));
            } else {
                strList.add(stream.substring(i, info));
            }
        }
        return strList;
    }

    /**
     * Returns length spaces; zero or a negative length returns an empty string, so an overlong
     * pair in createLine simply has no gap.
     */
    private String getSpace(int length) {
        StringBuilder sp = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sp.append(" ");
        }
        return sp.toString();
    }

    /**
     * Supplies the divider text closing each section of the wide receipt, day-end summary and
     * ticket; every such divider is taken from here, so changing this return value changes them
     * all at once.
     */
    private static String getDeviderLine(){
        String deviderLine="";
        return deviderLine;
    }
    /**
     * Narrow counterpart of getDeviderLine, used by createInvoiceSmall, DayEndBluesmall and
     * createKotPrintSmall for every section divider.
     */
    public String getSmallPrintLideDevider() {
        String line = "";
        return line;
    }
}
