/*
 * Robolectric tests that drive settlement end to end. Each test logs in, opens a table, orders
 * Tomato Soup and moves to the settlement screen. It then picks gateways and amounts with
 * simulated taps and keypad presses, and checks toasts, the receipt screen's detail rows, the
 * bytes the StubServer's printer received, and the stored advance data. The helpers chain screens
 * through follow and wait on the main looper between steps, so each assertion sees views that have
 * finished updating.
 */
package com.ralvevio.pos.restaurant.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvevio.pos.restaurant.AppTestBase;
import com.ralvevio.pos.restaurant.R;
import com.ralvevio.pos.restaurant.activities.PaymentDetails;
import com.ralvevio.pos.restaurant.activities.PaymentModeAdvance;
import com.ralvevio.pos.restaurant.activities.RestaurantList;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;
import com.ralvevio.pos.restaurant.listutils.model.UserDetailList;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import dmax.dialog.SpotsDialog;
import posserver.StubServer;

/**
 * Runs on a fixed 1280x800 landscape mdpi screen so the grid and gateway rows lay out the same way
 * every run. Native graphics mode draws real pixels, which the QR wallet test needs in order to
 * read the code back from its bitmap.
 */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentJobsTest extends AppTestBase {

    /** The seed plus gateways for a room (with notes), a complimentary bill, two wallets, credit, one that needs a client and a voucher with no fields; printer on 9100. */
    @Override
    protected StubServer newServer() throws Exception {
        // Adds gateways to the seed JSON before the server starts, so every test sees them in the
        // gateway list.
        Path seed = seedWith(s -> {
            // Each row is id, gateway name, the flag property to set to 1, and the onlinegateway
            // value. For example {"7", "Credit", "receiptid", "credit"} gives id 7, account 7,
            // receiptid=1 and onlinegateway "credit".
            String[][] extra = {{"4", "Room", "roomno", ""}, {"5", "Complimentary", "complementary", ""}, {"6", "Wallet", "receiptid", "paytmtotp"},
                    {"7", "Credit", "receiptid", "credit"}, {"8", "Delivery cash", "change", "cod"}, {"9", "QR wallet", "receiptid", "paytmtotp"}, {"10", "Voucher", "notes", ""}};
            for (String[] g : extra) {
                // Gateway entry 1 is the template, so each new row keeps that entry's other
                // fields. deepCopy keeps the template itself unchanged while it is copied again on
                // the next pass.
                JsonObject o = s.getAsJsonArray("gateways").get(1).getAsJsonObject().deepCopy();
                // lastdigit and image are overwritten on every copy; any other field stays as the
                // template had it.
                o.addProperty("lastdigit", 0);
                o.addProperty("id", Integer.parseInt(g[0]));
                o.addProperty("account", Integer.parseInt(g[0]));
                o.addProperty("gateway", g[1]);
                o.addProperty(g[2], 1);
                o.addProperty("image", "");
                o.addProperty("onlinegateway", g[3]);
                // Only id 8 (Delivery cash) gets clientrequired=1. The tests expect it to be
                // absent on table "2" and present for "Takeaway".
                o.addProperty("clientrequired", g[0].equals("8") ? 1 : 0);
                // Only id 4 (Room) gets notes=1, which is why the room test can type into the
                // notes field.
                o.addProperty("notes", g[0].equals("4") ? 1 : 0);
                s.getAsJsonArray("gateways").add(o);
            }
        });
        return onFixedPorts(() -> StubServer.start(0, 9100, 0, -1, seed));
    }



    /** Lets the screen catch up with its layout passes (each pass posts more work than a few frames clear). */
    private void calm(Activity a) {
        // Both checks are needed: an idle looper can still leave a view waiting for layout, and a
        // laid-out view can still have messages queued.
        waitFor("the layout of " + a.getClass().getSimpleName(), () -> !a.getWindow().getDecorView().isLayoutRequested() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A tap on a row of a list that listens through RecyclerTouchListener (the gateways, the currency grid). */
    private void row(Activity a, int list, String text) {
        // Settles first so the adapter has bound its rows before the search.
        calm(a);
        RecyclerView rv = a.findViewById(list);
        waitFor("row " + text, () -> find(rv, text) != null);
        View c = find(rv, text);
        while (c.getParent() != rv) c = (View) c.getParent();
        // Aims at the centre of the row. A row at x=0 with width 200 gives x=100.
        float x = c.getX() + c.getWidth() / 2f, y = c.getY() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sends a down and an up at the same spot 20 ms apart, straight to the RecyclerView, so
        // its item touch listener sees a tap; performClick on the child would bypass that
        // listener.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        calm(a);
    }

    /** Types an amount on the keypad the amount field opens. */
    private void keypad(Activity a, String amount) {
        // Clicking the amount field opens the keypad popup; the latest popup window is taken to be
        // that keypad.
        click(a, R.id.edtchange);
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        // button_cc is pressed before the digits so each call replaces the amount rather than
        // appending to it. The split test relies on this when it types "2" again and then "2.5".
        p.getContentView().findViewById(R.id.button_cc).performClick();
        for (char c : amount.toCharArray())
            p.getContentView().findViewById(app.getResources().getIdentifier(c == '.' ? "button_point" : "button_" + c, "id", app.getPackageName())).performClick();
        p.getContentView().findViewById(R.id.button_done).performClick();
        calm(a);
    }

    /**
     * Finds the receipt row whose name text equals the given label and returns that row's value
     * text.
     */
    private String detail(Activity a, int label) {
        ViewGroup rows = a.findViewById(R.id.linearpaymentdetail);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.detailsname)).getText().toString().equals(app.getString(label)))
                return ((TextView) rows.getChildAt(i).findViewById(R.id.detailsvalue)).getText().toString();
        // Returns null when no row carries the label.
        return null;
    }

    /**
     * Serves for both outcomes: a success toast such as "Invoice INV1001 saved" or a validation
     * message. It returns only once the latest toast matches.
     */
    private void generate(Activity pay, String toast) {
        click(pay, R.id.btngenrateinvoice);
        waitFor(toast, () -> toast.equals(lastToast()));
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The order is ready only when the generate button is both shown and enabled, so the helper
     * waits on both before returning the order screen.
     */
    private Activity order(Activity tables, String table) {
        tap(tables, table);
        Activity order = follow(tables);
        tap(order, "Tomato Soup");
        waitFor("settlement", () -> order.findViewById(R.id.btngenrateinvoice).isShown() && order.findViewById(R.id.btngenrateinvoice).isEnabled());
        return order;
    }

    /**
     * The gateway list gets its adapter after the screen opens, so the helper waits for it before
     * any row can be tapped.
     */
    private Activity settlement(Activity order) {
        click(order, R.id.btngenrateinvoice);
        Activity pay = follow(order);
        waitFor("the gateways", () -> ((RecyclerView) pay.findViewById(R.id.recyclergatwaylist)).getAdapter() != null);
        settle();
        return pay;
    }

    @Test
    public void cashOnTheGridGivesChangeAndTheReceiptPrintsEachCopy() {
        UserSessionManager s = new UserSessionManager(app);
        s.setKeyPrinterPriority(3);
        s.setKeyPrinterIpAddress("127.0.0.1");
        s.setKeyGenericPrinterSize(app.getString(R.string.lbl_80_mm));
        prefs().edit().putString(app.getString(R.string.pref_key_print_no), "2").commit();
        Activity pay = settlement(order(login("admin", "admin"), "2"));
        // The amount starts at the bill total of 4.50.
        assertEquals("4.50", text(pay, R.id.edtchange));
        assertNull(find(pay.getWindow().getDecorView(), "Delivery cash"));
        // Tapping 5 on the currency grid sets cash to 5.00, and the change is 5.00 - 4.50 = 0.50.
        row(pay, R.id.calc, "5");
        assertEquals("5.00", text(pay, R.id.edtchange));
        assertEquals("0.50", text(pay, R.id.txtchange));
        generate(pay, "Invoice INV1001 saved");
        Activity receipt = follow(pay);
        assertTrue(receipt instanceof PaymentDetails);
        assertEquals("INV1001", detail(receipt, R.string.lbl_invoice_id));
        assertEquals("Cash", detail(receipt, R.string.lbl_payment_mode));
        assertEquals("4.50", detail(receipt, R.string.total_price));
        assertEquals("5.00", detail(receipt, R.string.label_cash));
        assertEquals("0.50", detail(receipt, R.string.label_change));
        // Both copies arrive in one printer payload. Splitting "a INV1001 b INV1001 c" with limit
        // -1 gives 3 pieces, one more than the number of copies.
        waitFor("the receipt", () -> server.printerInbox().size() == 1 && new String(server.printerInbox().get(0), StandardCharsets.ISO_8859_1).split("INV1001", -1).length == 3);
        // Back does not leave the receipt; only btnfinish returns to the tables.
        receipt.onBackPressed();
        assertFalse(receipt.isFinishing());
        click(receipt, R.id.btnfinish);
        Activity tables = follow(receipt);
        assertTrue(tables instanceof RestaurantList);
        waitFor("the free table", () -> find(tables.getWindow().getDecorView(), "2") != null);
        View tile = find(tables.getWindow().getDecorView(), "2");
        while (tile.findViewById(R.id.linearamounttime) == null) tile = (View) tile.getParent();
        assertFalse(tile.findViewById(R.id.linearamounttime).isShown());
    }

    @Test
    public void splitOverCashAndCardMustMatchTheTotalAndTheKotPrintsFirst() {
        Activity tables = login("admin", "admin");
        UserSessionManager s = new UserSessionManager(app);
        // Turns on KOT printing to the same printer, so the first payload must be the kitchen
        // ticket.
        s.setRPosKotPrint(true);
        s.setKeyKotPrinterPriority(3);
        s.setKeyKotPrinterIpAddress("127.0.0.1");
        Activity pay = settlement(order(tables, "3"));
        // Enters 2 in cash. After Card is selected, the field offers the remaining 4.50 - 2 =
        // 2.50.
        keypad(pay, "2");
        row(pay, R.id.recyclergatwaylist, "Card");
        assertEquals("2.50", text(pay, R.id.edtchange));
        // With card set to 2, the parts sum to 4.00 against a 4.50 total, so the screen refuses
        // with the total-not-match message.
        keypad(pay, "2");
        generate(pay, app.getString(R.string.err_msg_total_not_match));
        // 2 + 2.5 = 4.50 balances. The card row also needs the last digits, which are set directly
        // on the field.
        keypad(pay, "2.5");
        ((TextView) pay.findViewById(R.id.edtlastdigit)).setText("1234");
        click(pay, R.id.btngenrateinvoice);
        Activity receipt = follow(pay);
        assertEquals("Card", detail(receipt, R.string.lbl_payment_mode));
        assertEquals("1234", detail(receipt, R.string.label_last_degit));
        // Only the first payload is checked; it carries the ordered item, which shows the KOT is
        // printed before the receipt.
        assertTrue(new String(server.printerInbox().get(0), StandardCharsets.ISO_8859_1).contains("Tomato Soup"));
    }

    @Test
    public void aGatewayWithNoFieldsSavesTheInvoiceOnce() {
        Activity pay = settlement(order(login("admin", "admin"), "2"));
        // An amount of 0 is typed before the Voucher row is picked; that gateway has no extra
        // fields to fill.
        keypad(pay, "0");
        row(pay, R.id.recyclergatwaylist, "Voucher");
        click(pay, R.id.btngenrateinvoice);
        assertEquals("INV1001", detail(follow(pay), R.string.lbl_invoice_id));
        // After two seconds no further screen may have been started from settlement; a second
        // start would mean the invoice was saved twice.
        pause(2000);
        assertNull("a second receipt", shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void aFieldUpdateThatFailsGivesTheScreenBack() throws Exception {
        Activity pay = settlement(order(login("admin", "admin"), "2"));
        // a front that hands every call on to the server but fails the invoice's amount update
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", ex -> {
            // Reads the whole request body first, because it is both inspected and forwarded.
            byte[] body = ex.getRequestBody().readAllBytes();
            // Any request whose body contains field=amount is refused; every other request is
            // relayed.
            boolean refuse = new String(body, StandardCharsets.UTF_8).contains("field=amount");
            byte[] reply = "{}".getBytes();
            if (!refuse) {
                // Replays the request to the real server on the same URI with the same body and
                // returns that server's reply unchanged.
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + ex.getRequestURI()).openConnection();
                c.setDoOutput(true);
                c.getOutputStream().write(body);
                reply = c.getInputStream().readAllBytes();
            }
            // A refused call gets status 500 with a "{}" body.
            ex.sendResponseHeaders(refuse ? 500 : 200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        front.start();
        // The app's server setting now points at the front, so every later call goes through it.
        prefs().edit().putString(app.getString(R.string.pref_key_server), "127.0.0.1:" + front.getAddress().getPort()).commit();
        try {
            // no frames from here: a loader left spinning past its first round would keep the looper busy for good
            ShadowChoreographer.setPaused(true);
            generate(pay, "Server error");
            // After the error toast, no SpotsDialog may still be showing, which means the loader
            // was dismissed on failure.
            assertTrue("the loader goes", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SpotsDialog && d.isShowing()));
        } finally {
            // Stops the front even when an assertion fails, so it does not outlive the test.
            front.stop(0);
        }
    }

    @Test
    public void roomAndComplimentaryNeedTheirChoice() {
        Activity tables = login("admin", "admin");
        Activity pay = settlement(order(tables, "4 Window"));
        // Room with no room chosen, then Complimentary with no approver: each must give its own
        // error toast.
        row(pay, R.id.recyclergatwaylist, "Room");
        generate(pay, app.getString(R.string.err_msg_please_select_room));
        row(pay, R.id.recyclergatwaylist, "Complimentary");
        generate(pay, app.getString(R.string.err_msg_please_select_complementary));
        Spinner approver = pay.findViewById(R.id.edtcomplementary);
        // Selects the entry whose username is "cashier"; if several matched, the last one would
        // stay selected.
        for (int i = 0; i < approver.getCount(); i++) if (((UserDetailList) approver.getItemAtPosition(i)).getUsername().equals("cashier")) approver.setSelection(i);
        calm(pay);
        click(pay, R.id.btngenrateinvoice);
        Activity receipt = follow(pay);
        // A complimentary bill shows the invoice id under the NC label and the approver's username
        // under its own label.
        assertEquals("INV1001", detail(receipt, R.string.NC));
        assertEquals("cashier", detail(receipt, R.string.label_complementary));

        // Reuses the same tables screen for a second bill, on table 2.
        pay = settlement(order(tables, "2"));
        row(pay, R.id.recyclergatwaylist, "Room");
        ((Spinner) pay.findViewById(R.id.spinner_room)).setSelection(1);
        calm(pay);
        type(pay, R.id.notes, "Late checkout");
        click(pay, R.id.btngenrateinvoice);
        receipt = follow(pay);
        assertEquals("Room 101", detail(receipt, R.string.label_room_no));
        assertEquals("Late checkout", detail(receipt, R.string.label_notes));
    }

    /**
     * True only when the latest dialog is showing and some view in it carries the given text.
     */
    private boolean dialogSays(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void onlineMethodsFillTheReceiptId() throws Exception {
        Activity pay = settlement(order(login("admin", "admin"), "Takeaway"));
        // On a Takeaway order the client-required gateway is listed.
        assertTrue(find(pay.getWindow().getDecorView(), "Delivery cash") != null);

        row(pay, R.id.recyclergatwaylist, "Online");
        keypad(pay, "4.5");
        // A 5-digit mobile is refused with an error set on the field itself; a 10-digit one then
        // goes through.
        type(pay, R.id.et_mobile_no, "99999");
        click(pay, R.id.btn_send_sms);
        assertEquals(app.getString(R.string.err_msg_10_digit_mobile_no), ((TextView) pay.findViewById(R.id.et_mobile_no)).getError().toString());
        type(pay, R.id.et_mobile_no, "9999999999");
        click(pay, R.id.btn_send_sms);
        waitFor("the paid link", () -> dialogSays(app.getString(R.string.msg_payment_success)));
        // The paid link's transaction id lands in the receipt id field.
        assertEquals("TXN1", text(pay, R.id.edtreceiptid));
        ShadowDialog.getLatestDialog().dismiss();

        row(pay, R.id.recyclergatwaylist, "Wallet");
        keypad(pay, "4.5");
        type(pay, R.id.et_mobile_no, "9999999999");
        // A 5-digit TOTP fails locally. 654321 reaches the server and is refused, and 123456 is
        // accepted.
        type(pay, R.id.et_totp, "12345");
        click(pay, R.id.btn_send_sms);
        assertEquals(app.getString(R.string.err_enter_6_digit_totp), ((TextView) pay.findViewById(R.id.et_totp)).getError().toString());
        type(pay, R.id.et_totp, "654321");
        click(pay, R.id.btn_send_sms);
        waitFor("the refusal", () -> "Invalid OTP".equals(lastToast()));
        type(pay, R.id.et_totp, "123456");
        click(pay, R.id.btn_send_sms);
        waitFor("the wallet", () -> "OTP2".equals(text(pay, R.id.edtreceiptid)));
        // Once the wallet has paid, the amount field is locked.
        assertFalse(pay.findViewById(R.id.edtchange).isEnabled());

        row(pay, R.id.recyclergatwaylist, "Credit");
        keypad(pay, "4.5");
        click(pay, R.id.imgbtn_search_membership);
        Intent scan = shadowOf(pay).getNextStartedActivityForResult().intent;
        // Answers the scan activity with SCAN_RESULT "M100", as a scanner would; the member's
        // mobile is then loaded into the field.
        shadowOf(pay).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "M100"));
        waitFor("the member's mobile", () -> "5550001".equals(text(pay, R.id.et_mobile_no)));
        type(pay, R.id.et_mobile_no, "9999999999");
        click(pay, R.id.btn_send_sms);
        // After the mobile is sent, the mobile field hides and resend shows, which marks the OTP
        // stage.
        waitFor("the OTP", () -> pay.findViewById(R.id.tv_resend_otp).isShown() && !pay.findViewById(R.id.til_mobile_no).isShown());
        type(pay, R.id.et_totp, "000000");
        click(pay, R.id.btn_send_sms);
        waitFor("the refusal", () -> "Wrong OTP".equals(lastToast()));
        // Asks for a new OTP after the wrong one, then waits for the screen to settle before
        // typing the accepted code.
        click(pay, R.id.tv_resend_otp);
        calm(pay);
        type(pay, R.id.et_totp, "123456");
        click(pay, R.id.btn_send_sms);
        waitFor("the credit", () -> "Credit of 4.50 approved".equals(lastToast()));
        // For credit, the receipt id holds the mobile number that was approved.
        assertEquals("9999999999", text(pay, R.id.edtreceiptid));

        row(pay, R.id.recyclergatwaylist, "QR wallet");
        keypad(pay, "4.5");
        click(pay, R.id.btn_scan_ptm_qr);
        waitFor("the QR", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_check_payment) != null);
        Dialog qr = ShadowDialog.getLatestDialog();
        // Reads the QR image's pixels back as ARGB ints for the ZXing reader.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_paytm_qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The code must encode the payment reference and the amount, here "QR3 4.50".
        assertEquals("QR3 4.50", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        qr.findViewById(R.id.btn_check_payment).performClick();
        // Checking the payment closes the dialog and copies the reference into the receipt id.
        waitFor("the QR check", () -> !qr.isShowing());
        assertEquals("QR3", text(pay, R.id.edtreceiptid));
    }

    @Test
    public void advanceIsKeptPerTableAndSubtractedAtSettlement() {
        Activity tables = login("admin", "admin");
        UserSessionManager s = new UserSessionManager(app);
        Activity order = order(tables, "2");
        // The advance is taken from the order screen's menu, before any settlement.
        shadowOf(order).clickMenuItem(R.id.action_advance_payment);
        Activity adv = follow(order);
        assertTrue(adv instanceof PaymentModeAdvance);
        waitFor("the gateways", () -> ((RecyclerView) adv.findViewById(R.id.recyclergatwaylist)).getAdapter() != null);
        // On the advance screen the generate button reads "Back" rather than offering an invoice.
        assertEquals(app.getString(R.string.back), text(adv, R.id.btngenrateinvoice));
        keypad(adv, "2");
        click(adv, R.id.btngenrateinvoice);
        waitFor("the advance", adv::isFinishing);
        // The stored advance data records the table, here tableId 2.
        assertTrue(s.getAdvancePaymentData().contains("\"tableId\":2"));

        // Settling table 3 must leave table 2's advance in place. This bill takes INV1001.
        Activity other = settlement(order(tables, "3"));
        click(other, R.id.btngenrateinvoice);
        follow(other);
        assertTrue(s.getAdvancePaymentData().contains("\"tableId\":2"));

        // Returns to the table 2 order kept from earlier. The advance of 2.00 is listed and the
        // payable drops to 4.50 - 2.00 = 2.50.
        Activity pay = settlement(order);
        assertTrue(find(pay.getWindow().getDecorView(), app.getString(R.string.Advance_payment) + "2.00  ") != null);
        assertEquals("2.50", text(pay, R.id.totalpayment));
        keypad(pay, "2");
        // Paying 2 against 2.50 is refused.
        generate(pay, "Paid Amount must be greater than your total amount");
        keypad(pay, "2.5");
        click(pay, R.id.btngenrateinvoice);
        Activity receipt = follow(pay);
        // Table 2 gets INV1002 because table 3 took INV1001, and its advance is removed from the
        // stored data once settled.
        assertEquals("INV1002", detail(receipt, R.string.lbl_invoice_id));
        assertFalse(s.getAdvancePaymentData().contains("\"tableId\":2"));
    }
}
