package com.ralvevio.pos.restaurant.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevio.pos.restaurant.AppTestBase;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.DiscountPage;
import com.ralvevio.pos.restaurant.activities.Invoice;
import com.ralvevio.pos.restaurant.activities.PaymentMode;
import com.ralvevio.pos.restaurant.activities.PaymentModeAdvance;
import com.ralvevio.pos.restaurant.activities.Register;
import com.ralvevio.pos.restaurant.activities.RestaurantList;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.listutils.model.InvoiceSummery;
import com.ralvevio.pos.restaurant.listutils.model.PrinterList;
import com.ralvevio.pos.restaurant.print.PrintBluetooth;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import posserver.StubServer;

/** Start settlement, client and discount, bill summary, labels, temporary bill. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettlementJobsTest extends AppTestBase {

    /** Receipts and labels go to port 9100 and the printer utility to :8080, as the app's code fixes them. */
    @Override
    protected StubServer newServer() throws Exception {
        return onFixedPorts(() -> StubServer.start(0, 9100, 8080, -1));
    }

    /** The system print service, which Robolectric lacks: records the jobs handed to it. */
    @Implements(PrintManager.class)
    public static class PrintService {
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(name);
            return null;
        }
    }

    /** A WebView whose pages load: records each URL, and the client hears that the page has finished. */
    @Implements(WebView.class)
    public static class LoadedPage extends ShadowWebView {
        static final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
            urls.add(url);
        }
    }



    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The amount beside a summary line's label. */
    private static String line(Activity a, String label) {
        TextView t = find(a.getWindow().getDecorView(), label);
        return t == null ? null : ((TextView) ((ViewGroup) t.getParent()).getChildAt(1)).getText().toString();
    }

    private UserSessionManager session() {
        return new UserSessionManager(app);
    }

    /** Logs in, opens the table and adds the main course once per unit; returns the (phone) order screen. */
    private Activity order(String user, String password, String table, String product, int units) {
        Activity tables = login(user, password);
        tap(tables, table);
        Activity terminal = follow(tables);
        tap(terminal, "Mains");
        Activity order = null;
        for (int i = 0; i < units; i++) {
            tap(terminal, product);
            order = follow(terminal);
        }
        Activity o = order;
        waitFor("the order's rows", () -> find(o.getWindow().getDecorView(), product) != null);
        return order;
    }

    private Activity summary(Activity order) {
        shadowOf(order).clickMenuItem(R.id.action_summery);
        Activity invoice = follow(order);
        waitFor("the bill summary", () -> line(invoice, app.getString(R.string.ui_grand_total)) != null && !text(invoice, R.id.txtsubprice).isEmpty());
        return invoice;
    }

    private String grand(Activity invoice) {
        return line(invoice, app.getString(R.string.ui_grand_total));
    }

    private Dialog dialog(Activity a, int button) {
        click(a, button);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The n-th print job (from 0) holding mark that the printer stand-in received. */
    private String printed(String mark, int n) {
        List<String> jobs = new ArrayList<>();
        waitFor("print " + n + " of " + mark, () -> {
            jobs.clear();
            for (byte[] b : server.printerInbox()) {
                String job = new String(b, StandardCharsets.ISO_8859_1);
                if (job.contains(mark)) jobs.add(job);
            }
            return jobs.size() > n;
        });
        return jobs.get(n);
    }

    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    // ---- start settlement ----

    @Test
    public void settleAttachesTheClientSavesAndOpensPayment() {
        Activity order = order("admin", "admin", "2", "Grilled Fish", 1);
        assertEquals("Settle", text(order, R.id.btngenrateinvoice));
        click(order, R.id.btngenrateinvoice);
        Activity pay = follow(order);
        assertTrue(pay instanceof PaymentMode);
        assertEquals("2 | T2", ((androidx.appcompat.app.AppCompatActivity) pay).getSupportActionBar().getSubtitle());
        waitFor("the total", () -> text(pay, R.id.totalpayment).equals("12.50"));
        assertEquals("Walk-in", ((InvoiceSummery) pay.getIntent().getSerializableExtra("invoicesummery")).getClientName());
    }

    @Test
    public void settleWithoutBillingReturnsToTheTables() {
        Activity order = order("waiter", "1111", "2", "Grilled Fish", 1);
        click(order, R.id.btngenrateinvoice);
        Activity tables = follow(order);
        assertTrue(tables instanceof RestaurantList);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tables.getIntent().getFlags());
        assertTrue(order.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void largeLayoutSummaryAndAdvancePayment() {
        Activity tables = login("admin", "admin");
        tap(tables, "3");
        Activity terminal = follow(tables);
        tap(terminal, "Mains");
        tap(terminal, "Grilled Fish");
        waitFor("the row", () -> find(terminal.getWindow().getDecorView(), "12.00") != null);
        click(terminal, R.id.btn_summary);
        Activity invoice = follow(terminal);
        assertTrue(invoice instanceof Invoice);
        waitFor("the summary", () -> "12.50".equals(grand(invoice)));
        shadowOf(terminal).clickMenuItem(R.id.action_advance_payment);
        Activity advance = follow(terminal);
        assertTrue(advance instanceof PaymentModeAdvance);
        assertTrue(advance.getIntent().getBooleanExtra("intentAdvancePayment", false));
    }

    @Test
    public void summaryOfAnEmptyOrderIsRefused() {
        Activity tables = login("admin", "admin");
        tap(tables, "3");
        Activity terminal = follow(tables);
        shadowOf(terminal).clickMenuItem(R.id.action_items);
        Activity order = follow(terminal);
        shadowOf(order).clickMenuItem(R.id.action_summery);
        waitFor("the refusal", () -> "No items on table 3".equals(lastToast()));
        assertFalse(order.isFinishing());
        assertEquals(null, shadowOf(order).getNextStartedActivity());
    }

    // ---- client and discount ----

    @Test
    public void clientAndDiscountGoOnToPayment() {
        Activity order = order("admin", "admin", "2", "Grilled Fish", 1);
        shadowOf(order).clickMenuItem(R.id.clientid);
        Activity discount = follow(order);
        assertTrue(discount instanceof DiscountPage);
        waitFor("the walk-in client", () -> text(discount, R.id.textViewClient).equals("Walk-in - 1234"));
        assertEquals("Total: Rs. 12.50", text(discount, R.id.textViewTotal));
        type(discount, R.id.editTextClient, "5550001");
        click(discount, R.id.buttonSearchClient);
        waitFor("Alice and her 10 %", () -> text(discount, R.id.textViewClient).equals("Alice - 5550001")
                && text(discount, R.id.textViewTotal).equals("Total: Rs. 11.50"));
        type(discount, R.id.editTextDiscount, "20");
        click(discount, R.id.buttonApplyDiscount);
        waitFor("20 % off", () -> text(discount, R.id.textViewTotal).equals("Total: Rs. 10.00"));
        click(discount, R.id.buttonNext);
        Activity pay = follow(discount);
        waitFor("the discounted total", () -> text(pay, R.id.totalpayment).equals("10.00"));
        shadowOf(discount).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
        assertTrue(discount.isFinishing());
        shadowOf(order).receiveResult(discount.getIntent(), Activity.RESULT_OK, null);
        assertTrue(order.isFinishing());
    }

    @Test
    public void clientByNameRegisterAmountAndMistakes() {
        Activity order = order("admin", "admin", "2", "Grilled Fish", 1);
        session().setKeySearchClientBy("name");
        shadowOf(order).clickMenuItem(R.id.clientid);
        Activity discount = follow(order);
        waitFor("the walk-in client", () -> text(discount, R.id.textViewClient).equals("Walk-in - 1234"));
        click(discount, R.id.buttonSearchClient);
        assertNotNull(((TextView) discount.findViewById(R.id.editTextClient)).getError());
        type(discount, R.id.editTextClient, "ali");
        click(discount, R.id.buttonSearchClient);
        waitFor("Alice", () -> text(discount, R.id.textViewClient).equals("Alice - 5550001"));
        type(discount, R.id.editTextClient, "Zed");
        click(discount, R.id.buttonSearchClient);
        waitFor("the register offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Register.class.getName(), next(discount).getComponent().getClassName());
        click(discount, R.id.buttonApplyDiscount);
        assertNotNull(((TextView) discount.findViewById(R.id.editTextDiscount)).getError());
        type(discount, R.id.editTextDiscount, "150");
        click(discount, R.id.buttonApplyDiscount);
        waitFor("the refusal", () -> "Invalid discount %: 150".equals(lastToast()));
        click(discount, R.id.radioAmount);
        type(discount, R.id.editTextDiscount, "2");
        click(discount, R.id.buttonApplyDiscount);
        // 12.00 - 2.00 + 5 % VAT = 10.50; Alice's 10 % is cleared with it.
        waitFor("2.00 off", () -> text(discount, R.id.textViewTotal).equals("Total: Rs. 10.50"));
        assertTrue(session().isFixedDiscount());
    }

    // ---- bill summary, coupons and offers ----

    @Test
    public void summaryShowsTheServersTotalsAndTakesACoupon() {
        prefs().edit().putBoolean(app.getString(R.string.pref_key_invoice), true).commit();
        Activity order = order("admin", "admin", "3", "Grilled Fish", 1);
        assertEquals("Next", text(order, R.id.btngenrateinvoice));
        click(order, R.id.btngenrateinvoice);
        Activity invoice = follow(order);
        assertTrue(invoice instanceof Invoice);
        waitFor("the summary", () -> "12.50".equals(grand(invoice)));
        assertEquals("12.00", text(invoice, R.id.txtsubprice));
        assertEquals("0.60", line(invoice, "VAT 5%"));
        assertEquals(null, line(invoice, "discount"));
        assertTrue(invoice.findViewById(R.id.fab_coupon).isShown() && !invoice.findViewById(R.id.btn_coupon).isShown());
        Dialog coupon = dialog(invoice, R.id.fab_coupon);
        ((TextView) coupon.findViewById(R.id.editTextCouponCode)).setText("BOGUS");
        coupon.findViewById(R.id.buttonApplyCouponCode).performClick();
        waitFor("the refusal", () -> "Invalid coupon BOGUS".equals(lastToast()));
        assertEquals("12.50", grand(invoice));
        coupon = dialog(invoice, R.id.fab_coupon);
        ((TextView) coupon.findViewById(R.id.editTextCouponCode)).setText("TENPC");
        coupon.findViewById(R.id.buttonApplyCouponCode).performClick();
        // 10 % of 12.50 off 12.00, then 5 % VAT: 11.29, rounded to 11.50.
        waitFor("the coupon", () -> "11.50".equals(grand(invoice)));
        assertEquals("1.25", line(invoice, "discount"));
        assertEquals("0.54", line(invoice, "VAT 5%"));
        assertEquals("0.21", line(invoice, "roundoff"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void largeSummaryShowsOnlyItsButtons() {
        prefs().edit().putBoolean(app.getString(R.string.pref_key_invoice), true).commit();
        new UserSessionManager(app).setAskPax(false);
        Activity tables = login("admin", "admin");
        tap(tables, "3");
        Activity order = follow(tables);
        tap(order, "Mains");
        tap(order, "Grilled Fish");
        waitFor("the row", () -> find(order.findViewById(R.id.productitemfragmentid), "12.00") != null);
        click(order, R.id.btngenrateinvoice);
        Activity invoice = follow(order);
        waitFor("the summary", () -> "12.50".equals(grand(invoice)));
        assertTrue(invoice.findViewById(R.id.btn_coupon).isShown() && !invoice.findViewById(R.id.fab_coupon).isShown());
    }

    @Test
    public void offersRefreshTheSummaryThenNextAndOverview() {
        Activity invoice = summary(order("admin", "admin", "3", "Grilled Fish", 1));
        Dialog offers = dialog(invoice, R.id.fab_offer);
        RecyclerView list = offers.findViewById(R.id.rv_offer_list);
        assertEquals("2.00 off per voucher", ((TextView) list.getChildAt(1).findViewById(R.id.chk_offer_name)).getText().toString());
        list.getChildAt(1).findViewById(R.id.chk_offer_name).performClick();
        // the ticked row, reused for the other offer, shows that offer's own selection
        RecyclerView.ViewHolder ticked = list.getChildViewHolder(list.getChildAt(1));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(ticked, 0);
        assertFalse(((CompoundButton) ticked.itemView.findViewById(R.id.chk_offer_name)).isChecked());
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(ticked, 1);
        assertTrue(((CompoundButton) ticked.itemView.findViewById(R.id.chk_offer_name)).isChecked());
        list.getChildAt(1).findViewById(R.id.img_btn_increase).performClick();
        offers.findViewById(R.id.btn_ok).performClick();
        // Two vouchers: 12.00 - 4.00 + 5 % VAT = 8.40, rounded to 8.50.
        waitFor("the offers", () -> "8.50".equals(grand(invoice)));
        assertEquals("4.00", line(invoice, "discount"));
        click(invoice, R.id.btnnext);
        Activity pay = follow(invoice);
        assertTrue(pay instanceof PaymentMode);
        waitFor("the total", () -> text(pay, R.id.totalpayment).equals("8.50"));
        click(invoice, R.id.overviewbtn);
        Intent tables = next(invoice);
        assertEquals(RestaurantList.class.getName(), tables.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tables.getFlags());
    }

    // ---- labels ----

    @Test
    public void labelsPrintOnePerUnit() {
        session().setKeyLabelPrinterPriority(PrinterList.GEN_PRINTER);
        session().setKeyLabelPrinterIpAddress("127.0.0.1");
        Activity invoice = summary(order("admin", "admin", "3", "Grilled Fish", 2));
        click(invoice, R.id.fab_label);
        String labels = printed("Grilled Fish", 0);
        assertEquals(2, labels.split("Grilled Fish", -1).length - 1);
        assertTrue(labels.startsWith("\u001b!\u0000\u001ba\u0001Walk-in "));
        assertTrue(labels.contains("1234#3 "));
        // the barcode goes out as a raster image (GS v 0)
        assertTrue(labels.contains("\u001dv0\u0000"));
        prefs().edit().putBoolean(app.getString(R.string.key_print_label_barcode), false).commit();
        click(invoice, R.id.fab_label);
        assertTrue(printed("Grilled Fish", 1).length() < labels.length() / 2);
    }

    @Test
    public void labelButtonNeedsAPrinterAndBluetoothOn() throws Exception {
        session().setKeyLabelPrinterPriority(PrinterList.GEN_PRINTER);
        Activity order = order("admin", "admin", "3", "Grilled Fish", 1);
        Activity noPrinter = summary(order);
        assertEquals(View.GONE, noPrinter.findViewById(R.id.fab_label).getVisibility());
        session().setKeyLabelPrinterPriority(PrinterList.BT_PRINTER);
        session().setKeyLabelPrinterMacAddress("00:11:22:33:44:55");
        Activity invoice = summary(order);
        click(invoice, R.id.fab_label);
        waitFor("the request to turn Bluetooth on", () -> {
            Intent i = shadowOf(invoice).peekNextStartedActivity();
            return i != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction());
        });
        assertTrue(server.printerInbox().isEmpty());
        // once the user turns it on, the labels print
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        Intent request = shadowOf(invoice).getNextStartedActivity();
        String labels = bluetooth(socket, () -> shadowOf(invoice).receiveResult(request, Activity.RESULT_OK, null));
        assertTrue(labels, labels.contains("Grilled Fish"));
    }

    /** What the app writes to Robolectric's one Bluetooth socket (a fresh pipe: each print closes its stream) for print. */
    private String bluetooth(BluetoothSocket socket, Runnable print) throws IOException {
        PipedInputStream sink = new PipedInputStream();
        shadowOf(socket).setOutputStream(new PipedOutputStream(sink));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread printer = new Thread(() -> {
            try {
                sink.transferTo(got);
            } catch (IOException ignored) {
            }
        });
        printer.start();
        print.run();
        waitFor("the Bluetooth print", () -> !printer.isAlive());
        return got.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void labelsAndTemporaryBillPrintOnTheBluetoothPrinter() throws Exception {
        String mac = "00:11:22:33:44:55";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSocket socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        session().setKeyLabelPrinterPriority(PrinterList.BT_PRINTER);
        session().setKeyLabelPrinterMacAddress(mac);
        session().setKeyPrinterPriority(PrinterList.BT_PRINTER);
        session().setKeyPrinterMacAddress(mac);
        session().setKeyPrintSize("80 mm");
        Activity invoice = summary(order("admin", "admin", "3", "Grilled Fish", 2));
        String labels = bluetooth(socket, () -> click(invoice, R.id.fab_label));
        assertEquals(labels, 3, labels.split("Walk-in\n1234\n#3\nGrilled Fish\n", -1).length);
        String bill = bluetooth(socket, () -> click(invoice, R.id.btnprintinvoice));
        assertTrue(bill, bill.contains("Tax Invoice #TMP1") && bill.contains("Grilled Fish                        1    12.00")
                && bill.contains("Sub Total                                24.00") && bill.contains("Twenty Five  Only"));
        // a total of ten million or more is spelt too, with its fraction
        assertEquals(" One Crore  and  Fifty  Only", new PrintBluetooth(app).numInWords("10000000.50"));
    }

    // ---- temporary bill ----

    @Test
    public void temporaryBillPrintsOnTheReceiptPrinter() {
        session().setKeyPrinterPriority(PrinterList.GEN_PRINTER);
        session().setKeyPrinterIpAddress("127.0.0.1");
        Activity invoice = summary(order("admin", "admin", "3", "Grilled Fish", 1));
        click(invoice, R.id.btnprintinvoice);
        String bill = printed("Tax Invoice #TMP1", 0);
        assertTrue(bill.contains("Grilled Fish                          1   12.00"));
        assertTrue(bill.contains("Twelve  and  Fifty  Only"));
        assertEquals(app.getString(R.string.msg_bill_store_for_resume), lastToast());
        shadowOf(invoice).clickMenuItem(android.R.id.home);
        Intent tables = next(invoice);
        assertEquals(RestaurantList.class.getName(), tables.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tables.getFlags());
    }

    @Test
    @Config(shadows = {PrintService.class, LoadedPage.class})
    public void temporaryBillOnEpsonUtilityAndAndroidPrinting() {
        Activity invoice = summary(order("admin", "admin", "3", "Grilled Fish", 1));
        // A device printer without an address: the server keeps the bill, nothing prints here.
        session().setKeyPrinterPriority(PrinterList.GEN_PRINTER);
        click(invoice, R.id.btnprintinvoice);
        waitFor("the bill kept", () -> app.getString(R.string.msg_bill_store_for_resume).equals(lastToast()));
        session().setKeyPrinterPriority(PrinterList.EPSON_PRINTER);
        session().setKeyPrinterIpAddress("127.0.0.1");
        click(invoice, R.id.btnprintinvoice);
        assertTrue(printed("TAX INVOICE #TMP2", 0).contains("Grilled Fish"));
        session().setKeyPrinterPriority(PrinterList.UTILITY_PRINTER);
        session().setKeyPrinterUtilityIpAddress("127.0.0.1:8080");
        click(invoice, R.id.btnprintinvoice);
        waitFor("the utility's answer", () -> "Sent to the printer".equals(lastToast()));
        assertTrue(server.utilityInbox().get(0).contains("\"uniqueid\":\"TMP3\""));
        session().setKeyPrinterPriority(PrinterList.AND_PRINT_SERVICE);
        PrintService.jobs.clear();
        click(invoice, R.id.btnprintinvoice);
        waitFor("the print job", () -> !PrintService.jobs.isEmpty());
        assertEquals(app.getString(R.string.app_name) + " Document", PrintService.jobs.get(0));
        assertTrue(LoadedPage.urls.get(LoadedPage.urls.size() - 1).endsWith("/printinvoice?id=&tmpinvoice=TMP4"));
        assertTrue(server.printerInbox().stream().noneMatch(b -> new String(b, StandardCharsets.ISO_8859_1).contains("TMP4")));
    }
}
