/*
 * Formats invoices, KOT tickets, item labels and day-end summaries as text, PageCommand byte
 * sequences and bitmaps, and streams them over TCP sockets to network printers. Each public print
 * method starts its own thread, which connects, writes every section in order and closes. Callers
 * therefore return at once, and I/O failures show up only as stack traces. Layout works by
 * counting characters: one of the four paper-size codes selects the widths that getDividerLine,
 * bitweenSpace, createItemRow and createTotalRow share, so rows and dividers line up for that
 * size. Logos, alternate-language text, total lines and barcodes are drawn as bitmaps that
 * Utils.decodeBitmap turns into printer bytes, and the invoice methods also copy each receipt as
 * plain text into the debug log.
 */
package com.ralvevio.pos.restaurant.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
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
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.List;

/**
 * Every member is static, so the class is used without instances; an IOException inside a print
 * thread is only printed as a stack trace and never reaches the caller.
 */
public class PrintGeneric {

	/**
	 * Paper width codes accepted by the size and version parameters. Each width helper tests
	 * MM_56, MM_72 and MM_76 in turn and sends every other value, an unknown code included, down
	 * the MM_80 branch.
	 */
	public static final int MM_56 = 0;
	public static final int MM_72 = 1;
	public static final int MM_76 = 2;
	public static final int MM_80 = 3;
	/**
	 * Shared by all print threads; each thread that reads preferences first assigns it the default
	 * SharedPreferences of its own context, so the field is set before that thread reads from it.
	 */
	private static SharedPreferences preferences;
	/**
	 * Values for the isPaymentGateWayPrint argument of the invoice methods; only a value equal to
	 * FINAL_PRINT lets the payment gateway line print, and any other value, TEMP_PRINT included,
	 * leaves it out. They are not final, so reassigning one changes that test in every invoice
	 * method.
	 */
	public static int TEMP_PRINT = 0;
	public static int FINAL_PRINT = 1;

	/**
	 * Sends a test page to port 9100 of the given host: a heading, the app version text, device
	 * model and serial, a success line, and a ruler whose length matches the chosen paper size,
	 * then a cut and the drawer command.
	 */
	public static void testPrint(final Context context, final String printerIP, final int size) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The connect happens inside the new thread, so an unreachable printer blocks
					// only that thread; a failure goes to the catch below and nothing is printed.
					Socket socket = new Socket(printerIP, 9100);
					PrintWriter printWriter;

					printWriter = new PrintWriter(socket.getOutputStream());
					// Each PageCommand byte array is turned into a String with the platform
					// default charset so it can pass through the PrintWriter, which encodes it
					// back when writing.
					printWriter.write(new String(PageCommand.center()));
					printWriter.write(new String(PageCommand.boldOn()));
					printWriter.write(new String(PageCommand.fontSizeSetBig(1)));
					// The heading depends on the server_url string resource: a blank value selects
					// one test heading resource, and any other value selects the generic
					// test_print one.
					if (context.getResources().getString(R.string.server_url).trim().equals(""))
						printWriter.write("\n" + context.getString(R.string.test_print_dhru_pos) + "\n\n");
					else
						printWriter.write("\n" + context.getString(R.string.test_print) + "\n\n");
					printWriter.write(new String(PageCommand.boldOff()));
					printWriter.write(new String(PageCommand.fontSizeSetSmall()));
					// The version text is a fixed literal joined to the resource label; it is not
					// read from the package.
					printWriter.write(context.getString(R.string.version) + "1.84\n");
					printWriter.write(context.getString(R.string.model) + Build.MODEL + "\n");
					printWriter.write(context.getString(R.string.serial) + Build.SERIAL + "\n");
					printWriter.write(context.getString(R.string.test_print_success) + "\n\n\n");
					// The ruler spans the same character count that the width helpers use for the
					// chosen size, so it can be compared with the paper to check the configured
					// width.
					printWriter.write(getTestDeviderLine(size));
					printWriter.write("\n\n\n\n");
					// Four blank lines are fed before the cut, and the drawer bytes follow the
					// cut.
					printWriter.write(new String(PageCommand.cut()));
					printWriter.write(new String(PageCommand.opendrawer()));
					// Closing the PrintWriter flushes its buffered text to the socket stream and
					// closes that stream; most of the page may sit in the buffer until this call.
					printWriter.close();
					socket.close();

				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		});
		thread.start();
	}

	/**
	 * Builds a ruler of "<", len dashes and ">", with the size label inserted before dash number
	 * len/2. For MM_56, len is 24 and the label goes in at i == 12, giving 1 + 12 + 5 + 12 + 1 =
	 * 31 characters, the 56 mm width that getDividerLine and bitweenSpace use; the other sizes
	 * give 42, 45 and 48 the same way. No newline is appended.
	 */
	private static String getTestDeviderLine(final int size) {
		StringBuilder builder = new StringBuilder();
		int len;
		String text;
		if (size == MM_56) {
			len = 24;
			text = "56 MM";
		} else if (size == MM_72) {
			len = 35;
			text = "72 MM";
		} else if (size == MM_76) {
			len = 38;
			text = "76 MM";
		} else {
			len = 41;
			text = "80 MM";
		}

		// The flag limits the label to a single insertion.
		boolean flag = true;
		builder.append("<");
		for (int i = 0; i < len; i++) {
			if ((len / 2) == i && flag) {
				builder.append(text);
				flag = false;
			}
			builder.append("-");
		}
		builder.append(">");
		return builder.toString();
	}


	/**
	 * Prints printCount copies of an invoice over one socket connection opened in a background
	 * thread, and each copy ends in a cut and a drawer command. Every section writes bytes to the
	 * printer and appends a plain-text version to outPut, which goes to printLog once per copy.
	 * The logged labels are fixed English text, while the printed ones come from string resources.
	 * Padding and dividers use the 31-character 56 mm width throughout.
	 */
	public static void invoicePrint56mm(final Context context, final String printerIP,
	                                    final PrintData printData, final int isPaymentGateWayPrint, final int printCount) {
		// Created on the calling thread and captured by the runnable; customFormat supplies the
		// zero amount for empty values, and session supplies the currency prefix and suffix.
		final CustomFormat customFormat = new CustomFormat(context);
		final UserSessionManager session = new UserSessionManager(context);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Declared outside the try so the finally block can close it even when a write
				// fails partway.
				Socket socket = null;
				try {
					preferences = PreferenceManager.getDefaultSharedPreferences(context);
					socket = new Socket(printerIP, 9100);
					OutputStream outputStream;
					outputStream = socket.getOutputStream();
					// Each pass writes a complete receipt. A printCount of zero or less writes
					// nothing, though the connection is still opened and closed.
					for (int jk = 0; jk < printCount; jk++) {
						String outPut = "";
						outputStream.write(PageCommand.center());
						// Logo path: the Base64 text is decoded to an image, scaled to 380 pixels
						// wide and converted to grayscale before Utils.decodeBitmap turns it into
						// printer bytes. If the bytes do not decode to an image, BitmapFactory
						// returns null and getWidth throws a NullPointerException. The catch
						// absorbs it, so the receipt continues without a logo.
						if (!TextUtils.isEmpty(printData.getCompanyLogo())) {
							try {
								byte[] decodedString = Base64.decode(printData.getCompanyLogo(), Base64.DEFAULT);
								Bitmap bitmap2 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

								int width = 380;
								// The height keeps the aspect ratio through a percentage: a 760 by
								// 200 logo gives 380 / 760 * 100 = 50, then 50 * 200 / 100 = 100
								// pixels high.
								float getCurrentWidth = (float) width / bitmap2.getWidth() * 100;
								float getCurrentHeight = (float) getCurrentWidth * bitmap2.getHeight() / 100;
								bitmap2 = Bitmap.createScaledBitmap(bitmap2, width, (int) getCurrentHeight, true);
								outputStream.write(Utils.decodeBitmap(getGrayscale(bitmap2)));
								outputStream.write("\n".getBytes());
							} catch (UnsupportedEncodingException | NullPointerException e) {
								e.printStackTrace();
							}

						}
						// The company name sits between boldOn/fontSizeSetBig(2) and
						// fontSizeSetSmall/boldOff, so the address after it prints in the normal
						// style.
						outputStream.write(PageCommand.boldOn());
						outputStream.write(PageCommand.fontSizeSetBig(2));
						outputStream.write((printData.getCompany() + "\n").getBytes());
						outPut += printData.getCompany() + "\n";
						outputStream.write(PageCommand.fontSizeSetSmall());
						outputStream.write(PageCommand.boldOff());
						outputStream.write((printData.getAddress() + "\n" + getDividerLine(MM_56)).getBytes());
						outPut += printData.getAddress() + "\n";
						outPut += getDividerLine(MM_56);
						outputStream.write(PageCommand.boldOn());
						// The printed line uses the caller's invoice label, but the log line
						// always says INVOICE.
						outputStream.write((printData.getInvoiceLabel() + " #" + printData.getInvoiceId() + "\n" + getDividerLine(MM_56)).getBytes());
						outPut += "INVOICE #" + printData.getInvoiceId() + "\n" + getDividerLine(MM_56);
						outputStream.write(PageCommand.boldOff());

						// The token block appears only when the token list is not blank after
						// trimming.
						if (!printData.getTokenList().trim().equals("")) {
							outputStream.write(PageCommand.boldOn());
							outputStream.write(PageCommand.fontSizeSetBig(1));
							outputStream.write((context.getString(R.string.token) + printData.getTokenList() + "\n").getBytes());
							outPut += "TOKEN : " + printData.getTokenList() + "\n";
							outputStream.write(PageCommand.fontSizeSetSmall());
							outputStream.write(PageCommand.boldOff());
							outPut += getDividerLine(MM_56);
							outputStream.write(getDividerLine(MM_56).getBytes());
						}

						// Staff name and date-time share one line. The padding is bitweenSpace of
						// both lengths plus one, which fills the 31 columns exactly: with a
						// 10-character staff string and an 11-character date-time, 31 - 22 = 9
						// loop spaces plus the initial one give 10, and 10 + 10 + 11 = 31.
						String staffName = context.getString(R.string.staff) + printData.getStaffName();
						String dateTime = printData.getDate() + " " + printData.getTime();
						outputStream.write(staffName.getBytes());
						outputStream.write(bitweenSpace(staffName.length() + dateTime.length() + 1, MM_56).getBytes());
						outputStream.write(dateTime.getBytes());

						outPut += staffName + bitweenSpace(staffName.length() + dateTime.length() + 1, MM_56) + dateTime;

						outputStream.write(PageCommand.left());
						// The leading newline ends the staff line, which has no newline of its
						// own.
						String table = "\n" + context.getString(R.string.table) + printData.getTableName();
						outputStream.write(table.getBytes());
						outPut += "\nTable : " + printData.getTableName();
						outputStream.write(("\n" + getDividerLine(MM_56)).getBytes());
						outPut += "\n" + getDividerLine(MM_56);

						// The customer line is left-aligned, and the alignment goes back to center
						// for the divider and the item table.
						outputStream.write(PageCommand.left());
						outputStream.write((context.getString(R.string.to) + printData.getCustomerName() + "\n").getBytes());
						outputStream.write(PageCommand.center());
						outPut += "To, " + printData.getCustomerName() + "\n";

						outputStream.write(getDividerLine(MM_56).getBytes());
						outPut += getDividerLine(MM_56);

						// Column header row. For country code IN, in any case, a second header row
						// labels the HSN lines; an item's HSN line is added whenever that item has
						// one, whatever the country.
						String item = createItemRow(context.getString(R.string.description), context.getString(R.string.qnt), context.getString(R.string.rate), MM_56);

						if (!TextUtils.isEmpty(printData.getCountry()) && printData.getCountry().equalsIgnoreCase("IN"))
							item += createItemRow(context.getString(R.string.hsn), "", "", MM_56);
						item += getDividerLine(MM_56);
						outputStream.write(item.getBytes());
						// Each item row goes straight to the printer. Text in another language is
						// drawn on its own as a 32-pixel bold bitmap, with left alignment set
						// before it and center restored after.
						if (printData.getItemDetailses().size() > 0) {
							for (PrintData.ItemDetails details : printData.getItemDetailses()) {
								String row = createItemRow(details.getItemName(), details.getQuantity(), details.getPrice(), MM_56);
								if (!TextUtils.isEmpty(details.getHSN()))
									row += createItemRow(details.getHSN(), "", "", MM_56);
								outputStream.write(row.getBytes());
								if (!TextUtils.isEmpty(details.getOtherLanguage())) {
									outputStream.write(PageCommand.left());
									try {
										outputStream.write(Utils.decodeBitmap(textAsBitmap(details.getOtherLanguage(), 32, true, Color.BLACK)));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									outputStream.write(PageCommand.center());
								}
							}
						}
						outputStream.write(getDividerLine(MM_56).getBytes());
						// Only the header rows held in item reach the log; the item rows were
						// written to the printer but not appended.
						outPut += item;
						// Charges print as label and amount rows, and an empty value prints as
						// customFormat's zero amount.
						if (printData.getAllCharges().size() > 0) {
							String charges = "";
							for (PrintData.TotalDetails details : printData.getAllCharges()) {
								String title = details.getLabel(), amount;
								if (details.getValue().equals(""))
									amount = customFormat.getNoWithDecimal(0);
								else
									amount = details.getValue();
								charges += createTotalRow(title, amount, MM_56);
							}
							charges += getDividerLine(MM_56);
							outputStream.write(charges.getBytes());
							outPut += charges;
						}
						// Total quantity reuses the item row layout with an empty rate column, so
						// the figure lands under the quantity header.
						String qnt = createItemRow(context.getString(R.string.total_qnty), printData.getTotalQuantity(), "", MM_56) + getDividerLine(MM_56);
						outputStream.write(qnt.getBytes());
						outPut += createItemRow("Total Qty : ", printData.getTotalQuantity(), "", MM_56) + getDividerLine(MM_56);


						// Totals are emitted in two passes. The first finds the first entry
						// labelled exactly subtotal, prints it under the sub-total title stored in
						// preferences (default_print_subtotal when unset) and stops. The second
						// prints every other entry in list order under its own label. As a result
						// the subtotal always leads the block, and the match here is
						// case-sensitive.
						String data = "";
						if (printData.getTotalDetailses().size() > 0) {
							for (PrintData.TotalDetails details : printData.getTotalDetailses()) {
								String title, amount;
								title = details.getLabel();
								Log.d("CHECK LABEL", title);
								if (title.equals("subtotal")) {
									title = session.isPrintTempTotal() ?
											context.getString(R.string.print_subtotal) :
											context.getString(R.string.net_taxable_amount);
									title = preferences.getString(context.getString(R.string.pref_key_sub_total),
											context.getString(R.string.default_print_subtotal));
									if (details.getValue().equals(""))
										amount = customFormat.getNoWithDecimal(0);
									else
										amount = details.getValue();

									String totalPrice;
									if (printData.getTotalPrice().equals(""))
										totalPrice = customFormat.getNoWithDecimal(0);
									else
										totalPrice = printData.getTotalPrice();
									// Amounts are parsed after a comma is replaced with a dot, so
									// either decimal separator is read; a value that still fails
									// to parse leaves the number at 0 and only prints a stack
									// trace.
									double itemSum = 0, finalSum = 0;
									try {
										itemSum = Double.parseDouble(amount.replace(",", "."));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									try {
										finalSum = Double.parseDouble(totalPrice.replace(",", "."));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									data += createTotalRow(title, amount, MM_56);
									break;
								}
							}
							for (PrintData.TotalDetails details : printData.getTotalDetailses()) {

								String title = details.getLabel(), amount;
								if (title.equals("subtotal"))
									continue;
								if (details.getValue().equals(""))
									amount = customFormat.getNoWithDecimal(0);
								else
									amount = details.getValue();
								data += createTotalRow(title, amount, MM_56);
							}
						}
						data += getDividerLine(MM_56);
						outputStream.write(data.getBytes());
						outPut += data;

						// An empty total price falls back to customFormat's zero amount, and that
						// value feeds both the total line and the amount in words.
						String dataTotalPrice;
						if (printData.getTotalPrice().equals(""))
							dataTotalPrice = customFormat.getNoWithDecimal(0);
						else
							dataTotalPrice = printData.getTotalPrice();
						outputStream.write(PageCommand.boldOn());
						String total = "" + dataTotalPrice;
						if (!TextUtils.isEmpty(session.getSuffix()))
							total += " " + session.getSuffix();
						// The printed total value is prefix, then amount, then a space and the
						// suffix, and each part appears only when the session holds it.
						String lblTotal = context.getString(R.string.lbl_total);
						String totalValue = "";
						if (!TextUtils.isEmpty(session.getPrefix()))
							totalValue = "" + session.getPrefix();

						totalValue += dataTotalPrice;
						if (!TextUtils.isEmpty(session.getSuffix()))
							totalValue += " " + session.getSuffix();

						// The total line is drawn as a 32-pixel bold bitmap rather than sent as
						// printer text. Its padding counts characters: a 5-character label and a
						// 9-character value leave 31 - 14 = 17 loop spaces plus one, 18 in all,
						// for 32 characters.
						try {
							total = lblTotal + bitweenSpace(lblTotal.length() + totalValue.length(), MM_56) + totalValue;
							outputStream.write(PageCommand.left());
							outputStream.write(Utils.decodeBitmap(textAsBitmap(total, 32, true, Color.BLACK)));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The log gets a fixed-label total row in place of the bitmap text.
						outPut += createTotalRow("Total Rs.", dataTotalPrice, MM_56);
						outputStream.write(PageCommand.boldOff());
						outputStream.write(PageCommand.Right());

						// The gateway line prints only when three things hold together: the print
						// is FINAL_PRINT, the gateway string is non-empty, and isPrintGateway is
						// true.
						if (isPaymentGateWayPrint == FINAL_PRINT) {
							if (printData.getPaymentGateWay() != null && !printData.getPaymentGateWay().equals("")) {
								if (printData.isPrintGateway()) {
									outputStream.write((printData.getPaymentGateWay() + "\n").getBytes());
									outPut += printData.getPaymentGateWay() + "\n";
								}
							}
						}
						// Amount in words from numInWords, which returns an empty string when its
						// split fails.
						String inWords = numInWords(context, dataTotalPrice) + "\n";
						outputStream.write(inWords.getBytes());
						// An alternate total text, when present, is drawn as a 32-pixel bold
						// bitmap, and center alignment is restored afterwards.
						if (!TextUtils.isEmpty(printData.getTotalPriceOther())) {
							try {
								outputStream.write(Utils.decodeBitmap(textAsBitmap(printData.getTotalPriceOther(), 32, true, Color.BLACK)));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							outputStream.write(PageCommand.center());
						}
						outPut += inWords;
						outputStream.write(PageCommand.center());
						outputStream.write(getDividerLine(MM_56).getBytes());
						outPut += getDividerLine(MM_56);
						// Payment rows use the same label and amount layout and the same zero
						// fallback as charges.
						if (printData.getPaymentList().size() > 0) {
							String paymentData = "";
							for (PrintData.Payment details : printData.getPaymentList()) {
								String title, amount;
								title = details.getLabel();
								if (details.getValue().equals("")) {
									amount = customFormat.getNoWithDecimal(0);
								} else
									amount = details.getValue();
								paymentData += createTotalRow(title, amount, MM_56);
							}
							paymentData += getDividerLine(MM_56);
							outputStream.write(paymentData.getBytes());
							outPut += paymentData;
						}

						// Terms print right-aligned, then the divider and thank-you line follow
						// centered.
						outputStream.write(PageCommand.Right());
						outputStream.write((printData.getTermAndCond() + "\n").getBytes());
						outputStream.write(PageCommand.center());
						outputStream.write(getDividerLine(MM_56).getBytes());
						outPut += printData.getTermAndCond() + "\n";
						outPut += getDividerLine(MM_56);
						outputStream.write((context.getString(R.string.thank_you_visit_again) + "\n").getBytes());
						outPut += "THANK YOU VISIT AGAIN\n";
						outPut += getDividerLine(MM_56);
						// Coupon text and its own divider print only when the text has content;
						// the coupon is not added to the log.
						if (!(printData.getCouponText() == null || TextUtils.isEmpty(printData.getCouponText()))) {
							outputStream.write(getDividerLine(MM_56).getBytes());
							outputStream.write((printData.getCouponText() + "\n").getBytes());
						}

						// The barcode encodes the invoice id as CODE_128 in a 280 by 128 matrix; a
						// WriterException skips only the barcode.
						if (printData.isPrintBarCode()) {
							outPut += "Print Barcode Yes\n";
							MultiFormatWriter writer = new MultiFormatWriter();
							try {
								BitMatrix bitMatrix = writer.encode(printData.getInvoiceId(), BarcodeFormat.CODE_128, 280, 128);
								BarcodeEncoder encoder = new BarcodeEncoder();
								Bitmap bitmap = encoder.createBitmap(bitMatrix);
								outputStream.write("\n".getBytes());
								outputStream.write(Utils.decodeBitmap(bitmap));
							} catch (WriterException e) {
								e.printStackTrace();
							}
						}

						// Five blank lines are fed before the cut, and the drawer command follows
						// every copy.
						outputStream.write("\n\n\n\n\n".getBytes());
						outputStream.write(PageCommand.cut());
						outputStream.write(PageCommand.opendrawer());

						printLog(outPut);
					}
					// The finally block calls closeSocket as well. Closing an already closed
					// socket has no effect, and after an IOException that call is the only close.
					outputStream.close();
					socket.close();

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeSocket(socket);
				}
			}
		});
		thread.start();
	}

	/**
	 * Writes the same receipt sequence as invoicePrint56mm, laid out for the 42-character 72 mm
	 * width and logged through a StringBuilder. The output differs in the total line only: 12
	 * fewer characters are counted when padding it, and it is drawn at 28 pixels without bold.
	 */
	public static void invoicePrint72mm(final Context context, final String printerIP,
	                                    final PrintData printData, final int isPaymentGateWayPrint, final int printCount) {
		final CustomFormat customFormat = new CustomFormat(context);
		final UserSessionManager session = new UserSessionManager(context);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					preferences = PreferenceManager.getDefaultSharedPreferences(context);
					OutputStream outputStream;
					Socket socket = new Socket(printerIP, 9100);
					outputStream = socket.getOutputStream();
					// Each pass builds one full copy and its log text; a printCount of zero or
					// less prints nothing.
					for (int jk = 0; jk < printCount; jk++) {
						StringBuilder builder = new StringBuilder();
						outputStream.write(PageCommand.center());
						if (!TextUtils.isEmpty(printData.getCompanyLogo())) {
							try {
								byte[] decodedString = Base64.decode(printData.getCompanyLogo(), Base64.DEFAULT);
								Bitmap bitmap2 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

								// The logo is scaled to 380 pixels wide here too, the same as in
								// the 56 mm layout.
								int width = 380;

								float getCurrentWidth = (float) width / bitmap2.getWidth() * 100;
								float getCurrentHeight = (float) getCurrentWidth * bitmap2.getHeight() / 100;
								bitmap2 = Bitmap.createScaledBitmap(bitmap2, width, (int) getCurrentHeight, true);
								outputStream.write(Utils.decodeBitmap(getGrayscale(bitmap2)));
								outputStream.write("\n".getBytes());
							} catch (UnsupportedEncodingException | NullPointerException e) {
								e.printStackTrace();
							}

						}
						outputStream.write(PageCommand.boldOn());
						outputStream.write(PageCommand.fontSizeSetBig(2));
						outputStream.write((printData.getCompany() + "\n").getBytes());
						builder.append(printData.getCompany() + "\n");
						outputStream.write(PageCommand.fontSizeSetSmall());
						outputStream.write(PageCommand.boldOff());
						outputStream.write((printData.getAddress() + "\n" + getDividerLine(MM_72)).getBytes());

						builder.append(printData.getAddress() + "\n");
						builder.append(getDividerLine(MM_72));

						outputStream.write(PageCommand.boldOn());
						outputStream.write((printData.getInvoiceLabel() + " #" + printData.getInvoiceId() + "\n" + getDividerLine(MM_72)).getBytes());
						builder.append("INVOICE #" + printData.getInvoiceId() + "\n");
						builder.append(getDividerLine(MM_72));
						outputStream.write(PageCommand.boldOff());


						// The token block prints only when the trimmed token list is non-empty,
						// and it adds its own divider.
						if (!printData.getTokenList().trim().equals("")) {
							outputStream.write(PageCommand.boldOn());
							outputStream.write(PageCommand.fontSizeSetBig(1));
							outputStream.write((context.getString(R.string.token) + printData.getTokenList() + "\n").getBytes());
							builder.append("TOKEN : " + printData.getTokenList() + "\n");
							outputStream.write(PageCommand.fontSizeSetSmall());
							outputStream.write(PageCommand.boldOff());
							builder.append(getDividerLine(MM_72));
							outputStream.write(getDividerLine(MM_72).getBytes());
						}

						String staffName = context.getString(R.string.staff) + printData.getStaffName();
						String dateTime = printData.getDate() + " " + printData.getTime();
						outputStream.write(staffName.getBytes());
						// With 42 columns, a 10-character staff string and an 11-character
						// date-time get 42 - 22 = 20 loop spaces plus one, 21 in all, so the line
						// fills exactly 42 characters.
						outputStream.write(bitweenSpace(staffName.length() + dateTime.length() + 1, MM_72).getBytes());
						outputStream.write(dateTime.getBytes());
						builder.append(staffName + bitweenSpace(staffName.length() + dateTime.length(), MM_72) + dateTime);

						outputStream.write(PageCommand.left());
						String table = "\n" + context.getString(R.string.table) + printData.getTableName();
						outputStream.write(table.getBytes());
						builder.append("\nTable : " + printData.getTableName());
						outputStream.write(("\n" + getDividerLine(MM_72)).getBytes());
						builder.append("\n" + getDividerLine(MM_72));

						outputStream.write(PageCommand.left());
						outputStream.write((context.getString(R.string.to) + printData.getCustomerName() + "\n").getBytes());
						outputStream.write(PageCommand.center());
						builder.append("To, " + printData.getCustomerName() + "\n");

						outputStream.write(getDividerLine(MM_72).getBytes());
						builder.append(getDividerLine(MM_72));
						// Header row, plus the HSN header row when the country code is IN in any
						// case.
						String item = createItemRow(context.getString(R.string.description), context.getString(R.string.qnt), context.getString(R.string.rate), MM_72);
						if (!TextUtils.isEmpty(printData.getCountry()) && printData.getCountry().equalsIgnoreCase("IN"))
							item += createItemRow(context.getString(R.string.hsn), "", "", MM_72);
						item += getDividerLine(MM_72);
						outputStream.write(item.getBytes());
						// Item rows and any alternate-language bitmap follow the same steps as the
						// 56 mm layout, with 72 mm columns.
						if (printData.getItemDetailses().size() > 0) {
							for (PrintData.ItemDetails details : printData.getItemDetailses()) {
								String row = createItemRow(details.getItemName(), details.getQuantity(), details.getPrice(), MM_72);
								if (!TextUtils.isEmpty(details.getHSN()))
									row += createItemRow(details.getHSN(), "", "", MM_72);
								outputStream.write(row.getBytes());
								if (!TextUtils.isEmpty(details.getOtherLanguage())) {
									outputStream.write(PageCommand.left());
									try {
										outputStream.write(Utils.decodeBitmap(textAsBitmap(details.getOtherLanguage(), 32, true, Color.BLACK)));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									outputStream.write(PageCommand.center());
								}
							}
						}
						outputStream.write(getDividerLine(MM_72).getBytes());
						// Only the header rows in item are logged, not the printed item rows.
						builder.append(item);
						if (printData.getAllCharges().size() > 0) {
							String charges = "";
							for (PrintData.TotalDetails details : printData.getAllCharges()) {
								String title = details.getLabel(), amount;
								if (details.getValue().equals(""))
									amount = customFormat.getNoWithDecimal(0);
								else
									amount = details.getValue();
								charges += createTotalRow(title, amount, MM_72);
							}
							charges += getDividerLine(MM_72);

							outputStream.write(charges.getBytes());
							builder.append(charges);
						}
						String qnt = createItemRow(context.getString(R.string.total_qnty), printData.getTotalQuantity(), "", MM_72) + getDividerLine(MM_72);
						outputStream.write(qnt.getBytes());
						builder.append(createItemRow("Total Qty : ", printData.getTotalQuantity(), "", MM_72) + getDividerLine(MM_72));

						// Totals use the same two passes as the 56 mm layout: the case-sensitive
						// subtotal entry first under the preference title, then the rest in list
						// order.
						String data = "";
						if (printData.getTotalDetailses().size() > 0) {
							for (PrintData.TotalDetails details : printData.getTotalDetailses()) {
								String title, amount;
								title = details.getLabel();
								if (title.equals("subtotal")) {
									title = session.isPrintTempTotal() ?
											context.getString(R.string.print_subtotal) :
											context.getString(R.string.net_taxable_amount);
									title = preferences.getString(context.getString(R.string.pref_key_sub_total),
											context.getString(R.string.default_print_subtotal));
									if (details.getValue().equals(""))
										amount = customFormat.getNoWithDecimal(0);
									else
										amount = details.getValue();

									String totalPrice;
									if (printData.getTotalPrice().equals(""))
										totalPrice = customFormat.getNoWithDecimal(0);
									else
										totalPrice = printData.getTotalPrice();
									double itemSum = 0, finalSum = 0;
									try {
										itemSum = Double.parseDouble(amount.replace(",", "."));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									try {
										finalSum = Double.parseDouble(totalPrice.replace(",", "."));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									data += createTotalRow(title, amount, MM_72);
									break;
								}
							}
							for (PrintData.TotalDetails details : printData.getTotalDetailses()) {

								String title = details.getLabel(), amount;
								if (title.equals("subtotal"))
									continue;
								if (details.getValue().equals(""))
									amount = customFormat.getNoWithDecimal(0);
								else
									amount = details.getValue();
								data += createTotalRow(title, amount, MM_72);
							}
						}
						data += getDividerLine(MM_72);
						outputStream.write(data.getBytes());
						builder.append(data);

						String dataTotalPrice;
						if (printData.getTotalPrice().equals(""))
							dataTotalPrice = customFormat.getNoWithDecimal(0);
						else
							dataTotalPrice = printData.getTotalPrice();
						outputStream.write(PageCommand.boldOn());
						String total = "" + dataTotalPrice;
						if (!TextUtils.isEmpty(session.getSuffix()))
							total += " " + session.getSuffix();
						String lblTotal = context.getString(R.string.lbl_total);
						String totalValue = "";
						if (!TextUtils.isEmpty(session.getPrefix()))
							totalValue = "" + session.getPrefix();

						totalValue += dataTotalPrice;
						if (!TextUtils.isEmpty(session.getSuffix()))
							totalValue += " " + session.getSuffix();

						try {
							// Subtracting 12 from the counted length inserts 12 more pad
							// characters: a 5-character label and a 9-character value give 42 - 2
							// = 40 loop spaces plus one, 41 in all, a 55-character string drawn at
							// 28 pixels.
							total = lblTotal + bitweenSpace(lblTotal.length() + totalValue.length() - 12, MM_72) + totalValue;
							outputStream.write(PageCommand.left());
							outputStream.write(Utils.decodeBitmap(textAsBitmap(total, 28, false, Color.BLACK)));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						builder.append(createTotalRow("Total Rs.", dataTotalPrice, MM_72));
						outputStream.write(PageCommand.boldOff());

						outputStream.write(PageCommand.Right());

						// The gateway line needs FINAL_PRINT, a non-empty gateway string and
						// isPrintGateway, as in every invoice size.
						if (isPaymentGateWayPrint == FINAL_PRINT) {
							if (printData.getPaymentGateWay() != null && !printData.getPaymentGateWay().equals("")) {
								if (printData.isPrintGateway()) {
									outputStream.write((printData.getPaymentGateWay() + "\n").getBytes());
									builder.append(printData.getPaymentGateWay() + "\n");
								}
							}
						}
						String inWords = numInWords(context, dataTotalPrice) + "\n";
						outputStream.write(inWords.getBytes());
						if (!TextUtils.isEmpty(printData.getTotalPriceOther())) {
							try {
								outputStream.write(Utils.decodeBitmap(textAsBitmap(printData.getTotalPriceOther(), 32, true, Color.BLACK)));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							outputStream.write(PageCommand.center());
						}
						builder.append(inWords);
						outputStream.write(PageCommand.center());
						outputStream.write(getDividerLine(MM_72).getBytes());
						if (printData.getPaymentList().size() > 0) {
							String paymentData = "";
							for (PrintData.Payment details : printData.getPaymentList()) {
								String title, amount;
								title = details.getLabel();
								if (details.getValue().equals("")) {
									amount = customFormat.getNoWithDecimal(0);
								} else
									amount = details.getValue();
								paymentData += createTotalRow(title, amount, MM_72);
							}
							paymentData += getDividerLine(MM_72);
							outputStream.write(paymentData.getBytes());
							builder.append(paymentData);
						}
						outputStream.write(PageCommand.Right());
						// Terms print right-aligned, and the log gets terms and divider in one
						// append.
						outputStream.write((printData.getTermAndCond() + "\n").getBytes());
						builder.append(printData.getTermAndCond() + "\n" + getDividerLine(MM_72));
						outputStream.write(PageCommand.center());
						outputStream.write(getDividerLine(MM_72).getBytes());
						outputStream.write((context.getString(R.string.thank_you_visit_again) + "\n").getBytes());
						if (!(printData.getCouponText() == null || TextUtils.isEmpty(printData.getCouponText()))) {
							outputStream.write(getDividerLine(MM_72).getBytes());
							outputStream.write((printData.getCouponText() + "\n").getBytes());
						}
						builder.append("THANK YOU VISIT AGAIN\n\n\n\n");
						// A CODE_128 barcode of the invoice id, 280 by 128, is added when
						// requested; a WriterException skips only the barcode.
						if (printData.isPrintBarCode()) {
							builder.append("Print Barcode Yes\n");
							MultiFormatWriter writer = new MultiFormatWriter();
							try {
								BitMatrix bitMatrix = writer.encode(printData.getInvoiceId(), BarcodeFormat.CODE_128, 280, 128);
								BarcodeEncoder encoder = new BarcodeEncoder();
								Bitmap bitmap = encoder.createBitmap(bitMatrix);
								outputStream.write("\n".getBytes());
								outputStream.write(Utils.decodeBitmap(bitmap));
							} catch (WriterException e) {
								e.printStackTrace();
							}
						}

						outputStream.write("\n\n\n\n\n".getBytes());
						outputStream.write(PageCommand.cut());
						outputStream.write(PageCommand.opendrawer());
						printLog(builder.toString());
					}
					outputStream.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Writes the same receipt sequence as invoicePrint72mm for the 45-character 76 mm width,
	 * including the total line drawn at 28 pixels without bold and padded with 12 fewer characters
	 * counted.
	 */
	public static void invoicePrint76mm(final Context context, final String printerIP, final PrintData printData,
	                                    final int isPaymentGateWayPrint, final int printCount) {
		final CustomFormat customFormat = new CustomFormat(context);
		final UserSessionManager session = new UserSessionManager(context);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OutputStream outputStream;
					preferences = PreferenceManager.getDefaultSharedPreferences(context);
					Socket socket = new Socket(printerIP, 9100);
					outputStream = socket.getOutputStream();
					// Each pass writes one complete copy to the same connection and logs its own
					// builder text.
					for (int jk = 0; jk < printCount; jk++) {
						StringBuilder builder = new StringBuilder();
						outputStream.write(PageCommand.center());
						if (!TextUtils.isEmpty(printData.getCompanyLogo())) {
							try {
								byte[] decodedString = Base64.decode(printData.getCompanyLogo(), Base64.DEFAULT);
								Bitmap bitmap2 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

								int width = 380;

								float getCurrentWidth = (float) width / bitmap2.getWidth() * 100;
								float getCurrentHeight = (float) getCurrentWidth * bitmap2.getHeight() / 100;
								bitmap2 = Bitmap.createScaledBitmap(bitmap2, width, (int) getCurrentHeight, true);
								outputStream.write(Utils.decodeBitmap(getGrayscale(bitmap2)));
								outputStream.write("\n".getBytes());
							} catch (UnsupportedEncodingException | NullPointerException e) {
								e.printStackTrace();
							}

						}
						outputStream.write(PageCommand.boldOn());
						outputStream.write(PageCommand.fontSizeSetBig(2));
						outputStream.write((printData.getCompany() + "\n").getBytes());
						builder.append(printData.getCompany() + "\n");
						outputStream.write(PageCommand.fontSizeSetSmall());
						outputStream.write(PageCommand.boldOff());
						outputStream.write((printData.getAddress() + "\n" + getDividerLine(MM_76)).getBytes());

						builder.append(printData.getAddress() + "\n");
						builder.append(getDividerLine(MM_76));

						outputStream.write(PageCommand.boldOn());
						outputStream.write((printData.getInvoiceLabel() + " #" + printData.getInvoiceId() + "\n" + getDividerLine(MM_76)).getBytes());

						builder.append("INVOICE #" + printData.getInvoiceId() + "\n");
						builder.append(getDividerLine(MM_76));
						outputStream.write(PageCommand.boldOff());


						if (!printData.getTokenList().trim().equals("")) {
							outputStream.write(PageCommand.boldOn());
							outputStream.write(PageCommand.fontSizeSetBig(1));
							outputStream.write((context.getString(R.string.token) + printData.getTokenList() + "\n").getBytes());
							builder.append("TOKEN : " + printData.getTokenList() + "\n");
							outputStream.write(PageCommand.fontSizeSetSmall());
							outputStream.write(PageCommand.boldOff());
							builder.append(getDividerLine(MM_76));
							outputStream.write(getDividerLine(MM_76).getBytes());
						}

						String staffName = context.getString(R.string.staff) + printData.getStaffName();
						String dateTime = printData.getDate() + " " + printData.getTime();
						outputStream.write(staffName.getBytes());
						// With 45 columns, a 10-character staff string and an 11-character
						// date-time get 45 - 22 = 23 loop spaces plus one, 24 in all, for a
						// 45-character line.
						outputStream.write(bitweenSpace(staffName.length() + dateTime.length() + 1, MM_76).getBytes());
						outputStream.write(dateTime.getBytes());
						builder.append(staffName + bitweenSpace(staffName.length() + dateTime.length() + 1, MM_76) + dateTime);

						outputStream.write(PageCommand.left());
						String table = "\n" + context.getString(R.string.table) + printData.getTableName();
						outputStream.write(table.getBytes());
						builder.append("\nTable : " + printData.getTableName());
						outputStream.write(("\n" + getDividerLine(MM_76)).getBytes());
						builder.append("\n" + getDividerLine(MM_76));

						outputStream.write(PageCommand.left());
						outputStream.write((context.getString(R.string.to) + printData.getCustomerName() + "\n").getBytes());
						builder.append("To, " + printData.getCustomerName() + "\n");
						outputStream.write(PageCommand.center());
						outputStream.write(getDividerLine(MM_76).getBytes());
						builder.append(getDividerLine(MM_76));
						// The header row uses 76 mm columns, and the HSN header row is added for
						// country IN.
						String item = createItemRow(context.getString(R.string.description), context.getString(R.string.qnt), context.getString(R.string.rate), MM_76);
						if (!TextUtils.isEmpty(printData.getCountry()) && printData.getCountry().equalsIgnoreCase("IN"))
							item += createItemRow(context.getString(R.string.hsn), "", "", MM_76);
						item += getDividerLine(MM_76);
						outputStream.write(item.getBytes());
						if (printData.getItemDetailses().size() > 0) {
							for (PrintData.ItemDetails details : printData.getItemDetailses()) {
								String row = createItemRow(details.getItemName(), details.getQuantity(), details.getPrice(), MM_76);
								if (!TextUtils.isEmpty(details.getHSN()))
									row += createItemRow(details.getHSN(), "", "", MM_76);
								outputStream.write(row.getBytes());
								if (!TextUtils.isEmpty(details.getOtherLanguage())) {
									outputStream.write(PageCommand.left());
									try {
										outputStream.write(Utils.decodeBitmap(textAsBitmap(details.getOtherLanguage(), 32, true, Color.BLACK)));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									outputStream.write(PageCommand.center());
								}
							}
						}
						outputStream.write(getDividerLine(MM_76).getBytes());
						builder.append(item);
						if (printData.getAllCharges().size() > 0) {
							String charges = "";
							for (PrintData.TotalDetails details : printData.getAllCharges()) {
								String title = details.getLabel(), amount;
								if (details.getValue().equals(""))
									amount = customFormat.getNoWithDecimal(0);
								else
									amount = details.getValue();
								charges += createTotalRow(title, amount, MM_76);
							}
							charges += getDividerLine(MM_76);

							outputStream.write(charges.getBytes());
							builder.append(charges);
						}
						String qnt = createItemRow(context.getString(R.string.total_qnty), printData.getTotalQuantity(), "", MM_76) + getDividerLine(MM_76);
						outputStream.write(qnt.getBytes());
						builder.append(createItemRow("Total Qty : ", printData.getTotalQuantity(), "", MM_76) + getDividerLine(MM_76));

						String data = "";
						// Same two-pass totals: the first case-sensitive subtotal entry prints
						// first under the preference title, and every other entry follows in
						// order.
						if (printData.getTotalDetailses().size() > 0) {
							for (PrintData.TotalDetails details : printData.getTotalDetailses()) {
								String title, amount;
								title = details.getLabel();
								if (title.equals("subtotal")) {
									title = session.isPrintTempTotal() ?
											context.getString(R.string.print_subtotal) :
											context.getString(R.string.net_taxable_amount);
									title = preferences.getString(context.getString(R.string.pref_key_sub_total),
											context.getString(R.string.default_print_subtotal));
									if (details.getValue().equals(""))
										amount = customFormat.getNoWithDecimal(0);
									else
										amount = details.getValue();

									String totalPrice;
									if (printData.getTotalPrice().equals(""))
										totalPrice = customFormat.getNoWithDecimal(0);
									else
										totalPrice = printData.getTotalPrice();
									double itemSum = 0, finalSum = 0;
									try {
										itemSum = Double.parseDouble(amount.replace(",", "."));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									try {
										finalSum = Double.parseDouble(totalPrice.replace(",", "."));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									data += createTotalRow(title, amount, MM_76);
									break;
								}
							}
							for (PrintData.TotalDetails details : printData.getTotalDetailses()) {

								String title = details.getLabel(), amount;
								if (title.equals("subtotal"))
									continue;
								if (details.getValue().equals(""))
									amount = customFormat.getNoWithDecimal(0);
								else
									amount = details.getValue();
								data += createTotalRow(title, amount, MM_76);
							}
						}
						data += getDividerLine(MM_76);
						outputStream.write(data.getBytes());
						builder.append(data);

						String dataTotalPrice;
						if (printData.getTotalPrice().equals(""))
							dataTotalPrice = customFormat.getNoWithDecimal(0);
						else
							dataTotalPrice = printData.getTotalPrice();
						outputStream.write(PageCommand.boldOn());
						String total = "" + dataTotalPrice;
						if (!TextUtils.isEmpty(session.getSuffix()))
							total += " " + session.getSuffix();
						String lblTotal = context.getString(R.string.lbl_total);
						String totalValue = "";
						if (!TextUtils.isEmpty(session.getPrefix()))
							totalValue = "" + session.getPrefix();

						totalValue += dataTotalPrice;
						if (!TextUtils.isEmpty(session.getSuffix()))
							totalValue += " " + session.getSuffix();

						try {
							// With 45 columns, a 5-character label and a 9-character value give 5
							// + 9 - 12 = 2, so 45 - 2 = 43 loop spaces plus one, 44 in all, a
							// 58-character string.
							total = lblTotal + bitweenSpace(lblTotal.length() + totalValue.length() - 12, MM_76) + totalValue;
							outputStream.write(PageCommand.left());
							outputStream.write(Utils.decodeBitmap(textAsBitmap(total, 28, false, Color.BLACK)));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						builder.append(createTotalRow("Total Rs.", dataTotalPrice, MM_76));
						outputStream.write(PageCommand.boldOff());

						outputStream.write(PageCommand.Right());

						if (isPaymentGateWayPrint == FINAL_PRINT) {
							if (printData.getPaymentGateWay() != null && !printData.getPaymentGateWay().equals("")) {
								if (printData.isPrintGateway()) {
									outputStream.write((printData.getPaymentGateWay() + "\n").getBytes());
									builder.append(printData.getPaymentGateWay() + "\n");
								}
							}
						}
						String inWords = numInWords(context, dataTotalPrice) + "\n";
						outputStream.write(inWords.getBytes());
						if (!TextUtils.isEmpty(printData.getTotalPriceOther())) {
							try {
								outputStream.write(Utils.decodeBitmap(textAsBitmap(printData.getTotalPriceOther(), 32, true, Color.BLACK)));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							outputStream.write(PageCommand.center());
						}
						builder.append(inWords);
						outputStream.write(PageCommand.center());
						outputStream.write(getDividerLine(MM_76).getBytes());
						// Payment rows use the same label and amount layout, with zero for empty
						// values.
						if (printData.getPaymentList().size() > 0) {
							String paymentData = "";
							for (PrintData.Payment details : printData.getPaymentList()) {
								String title, amount;
								title = details.getLabel();
								if (details.getValue().equals("")) {
									amount = customFormat.getNoWithDecimal(0);
								} else
									amount = details.getValue();
								paymentData += createTotalRow(title, amount, MM_76);
							}
							paymentData += getDividerLine(MM_76);
							outputStream.write(paymentData.getBytes());
							builder.append(paymentData);
						}
						outputStream.write(PageCommand.Right());
						outputStream.write((printData.getTermAndCond() + "\n").getBytes());
						builder.append(printData.getTermAndCond() + "\n" + getDividerLine(MM_76));
						outputStream.write(PageCommand.center());
						outputStream.write(getDividerLine(MM_76).getBytes());
						outputStream.write((context.getString(R.string.thank_you_visit_again) + "\n").getBytes());
						if (!(printData.getCouponText() == null || TextUtils.isEmpty(printData.getCouponText()))) {
							outputStream.write(getDividerLine(MM_76).getBytes());
							outputStream.write((printData.getCouponText() + "\n").getBytes());
						}
						builder.append("THANK YOU VISIT AGAIN\n\n\n\n");
						// An optional CODE_128 barcode of the invoice id follows the coupon text.
						if (printData.isPrintBarCode()) {
							builder.append("Print Barcode Yes\n");
							MultiFormatWriter writer = new MultiFormatWriter();
							try {
								BitMatrix bitMatrix = writer.encode(printData.getInvoiceId(), BarcodeFormat.CODE_128, 280, 128);
								BarcodeEncoder encoder = new BarcodeEncoder();
								Bitmap bitmap = encoder.createBitmap(bitMatrix);
								outputStream.write("\n".getBytes());
								outputStream.write(Utils.decodeBitmap(bitmap));
							} catch (WriterException e) {
								e.printStackTrace();
							}
						}

						outputStream.write("\n\n\n\n\n".getBytes());
						outputStream.write(PageCommand.cut());
						outputStream.write(PageCommand.opendrawer());
						printLog(builder.toString());
					}
					outputStream.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Writes the same receipt sequence for the 48-character 80 mm width, with these differences.
	 * The logo is scaled to 575 pixels, and any exception while preparing it is caught. The
	 * company block is skipped when empty, and the subtotal match ignores case. The total line is
	 * padded with 8 fewer characters counted and drawn at 32 pixels bold. Terms and their divider
	 * print only when present, and seven blank lines come before the cut.
	 */
	public static void invoicePrint80mm(final Context context, final String printerIP, final PrintData printData,
	                                    final int isPaymentGateWayPrint, final int printCount) {
		final CustomFormat customFormat = new CustomFormat(context);
		final UserSessionManager session = new UserSessionManager(context);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Socket socket = new Socket(printerIP, 9100);
					preferences = PreferenceManager.getDefaultSharedPreferences(context);
					OutputStream outputStream = socket.getOutputStream();
					for (int jk = 0; jk < printCount; jk++) {
						StringBuilder builder = new StringBuilder();
						outputStream.write(PageCommand.center());
						if (!TextUtils.isEmpty(printData.getCompanyLogo())) {
							try {
								byte[] decodedString = Base64.decode(printData.getCompanyLogo(), Base64.DEFAULT);
								Bitmap bitmap2 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

								// The wider paper takes a 575-pixel logo, and the height scales in
								// proportion as in the other sizes.
								int width = 575;

								float getCurrentWidth = (float) width / bitmap2.getWidth() * 100;
								float getCurrentHeight = (float) getCurrentWidth * bitmap2.getHeight() / 100;
								bitmap2 = Bitmap.createScaledBitmap(bitmap2, width, (int) getCurrentHeight, true);
								outputStream.write(Utils.decodeBitmap(getGrayscale(bitmap2)));
								outputStream.write("\n".getBytes());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (!TextUtils.isEmpty(printData.getCompany())) {
							outputStream.write(PageCommand.boldOn());
							outputStream.write(PageCommand.fontSizeSetBig(2));
							outputStream.write(printData.getCompany().getBytes());
							outputStream.write("\n".getBytes());
						}
						// The log line is appended even when the company block was not printed.
						builder.append(printData.getCompany() + "\n");
						outputStream.write(PageCommand.fontSizeSetSmall());
						outputStream.write(PageCommand.boldOff());
						outputStream.write(printData.getAddress().getBytes());
						outputStream.write("\n".getBytes());
						outputStream.write(getDividerLine(MM_80).getBytes());

						builder.append(printData.getAddress() + "\n");
						builder.append(getDividerLine(MM_80));

						outputStream.write(PageCommand.boldOn());
						outputStream.write((printData.getInvoiceLabel() + " #" + printData.getInvoiceId() + "\n" + getDividerLine(MM_80)).getBytes());
						builder.append("INVOICE #" + printData.getInvoiceId() + "\n");
						builder.append(getDividerLine(MM_80));
						outputStream.write(PageCommand.boldOff());

						if (!printData.getTokenList().trim().equals("")) {
							outputStream.write(PageCommand.boldOn());
							outputStream.write(PageCommand.fontSizeSetBig(1));
							outputStream.write((context.getString(R.string.token) + printData.getTokenList() + "\n").getBytes());
							builder.append("TOKEN : " + printData.getTokenList() + "\n");
							outputStream.write(PageCommand.fontSizeSetSmall());
							outputStream.write(PageCommand.boldOff());
							builder.append(getDividerLine(MM_80));
							outputStream.write(getDividerLine(MM_80).getBytes());
						}

						String staffName = context.getString(R.string.staff) + printData.getStaffName();
						String dateTime = printData.getDate() + " " + printData.getTime();
						outputStream.write(staffName.getBytes());
						// With 48 columns, a 10-character staff string and an 11-character
						// date-time get 48 - 22 = 26 loop spaces plus one, 27 in all, for a
						// 48-character line.
						outputStream.write(bitweenSpace(staffName.length() + dateTime.length() + 1, MM_80).getBytes());
						outputStream.write(dateTime.getBytes());
						builder.append(staffName + bitweenSpace(staffName.length() + dateTime.length(), MM_80) + dateTime);

						outputStream.write(PageCommand.left());
						String table = "\n" + context.getString(R.string.table) + printData.getTableName();
						outputStream.write(table.getBytes());
						builder.append("\nTable : " + printData.getTableName());
						outputStream.write(("\n" + getDividerLine(MM_80)).getBytes());
						builder.append("\n" + getDividerLine(MM_80));

						outputStream.write(PageCommand.left());
						outputStream.write((context.getString(R.string.to) + printData.getCustomerName() + "\n").getBytes());
						builder.append("To, " + printData.getCustomerName() + "\n");
						builder.append(getDividerLine(MM_80));

						outputStream.write(PageCommand.center());
						outputStream.write(getDividerLine(MM_80).getBytes());

						String item = createItemRow(context.getString(R.string.description), context.getString(R.string.qnt), context.getString(R.string.rate), MM_80);

						// The country code is written to the debug log whenever it is set.
						if (!TextUtils.isEmpty(printData.getCountry()))
							printLog(printData.getCountry());
						if (!TextUtils.isEmpty(printData.getCountry()) && printData.getCountry().equalsIgnoreCase("IN"))
							item += createItemRow(context.getString(R.string.hsn), "", "", MM_80);

						// The header and its divider go out in one write. item is then reused for
						// each row, so neither the header nor the rows reach the log in this
						// layout.
						outputStream.write((item + getDividerLine(MM_80)).getBytes());

						if (printData.getItemDetailses().size() > 0) {
							for (PrintData.ItemDetails details : printData.getItemDetailses()) {
								item = createItemRow(details.getItemName(), details.getQuantity(), details.getPrice(), MM_80);
								if (!TextUtils.isEmpty(details.getHSN()))
									item += createItemRow(details.getHSN(), "", "", MM_80);
								outputStream.write(item.getBytes());
								if (!TextUtils.isEmpty(details.getOtherLanguage())) {
									outputStream.write(PageCommand.left());
									try {
										outputStream.write(Utils.decodeBitmap(textAsBitmap(details.getOtherLanguage(), 32, true, Color.BLACK)));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									outputStream.write(PageCommand.center());
								}
							}
						}
						outputStream.write(getDividerLine(MM_80).getBytes());
						// Charges use the 80 mm total row, with zero for empty values, and are
						// logged.
						if (printData.getAllCharges().size() > 0) {
							String charges = "";
							for (PrintData.TotalDetails details : printData.getAllCharges()) {
								String title = details.getLabel(), amount;
								if (details.getValue().equals(""))
									amount = customFormat.getNoWithDecimal(0);
								else
									amount = details.getValue();
								charges += createTotalRow(title, amount, MM_80);
							}
							charges += getDividerLine(MM_80);

							outputStream.write(charges.getBytes());
							builder.append(charges);
						}
						String qnt = createItemRow(context.getString(R.string.total_qnty), printData.getTotalQuantity(), "", MM_80) + getDividerLine(MM_80);
						outputStream.write(qnt.getBytes());
						builder.append(createItemRow("Total Qty : ", printData.getTotalQuantity(), "", MM_80) + getDividerLine(MM_80));

						String data = "";
						if (printData.getTotalDetailses().size() > 0) {
							for (PrintData.TotalDetails details : printData.getTotalDetailses()) {
								String title, amount;
								title = details.getLabel();
								// equalsIgnoreCase means Subtotal or SUBTOTAL also moves to the
								// front and is skipped in the second pass.
								if (title.equalsIgnoreCase("subtotal")) {
									title = session.isPrintTempTotal() ?
											context.getString(R.string.print_subtotal) :
											context.getString(R.string.net_taxable_amount);
									title = preferences.getString(context.getString(R.string.pref_key_sub_total),
											context.getString(R.string.default_print_subtotal));

									if (details.getValue().equals(""))
										amount = customFormat.getNoWithDecimal(0);
									else
										amount = details.getValue();

									String totalPrice;
									if (printData.getTotalPrice().equals(""))
										totalPrice = customFormat.getNoWithDecimal(0);
									else
										totalPrice = printData.getTotalPrice();
									double itemSum = 0, finalSum = 0;
									try {
										itemSum = Double.parseDouble(amount.replace(",", "."));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									try {
										finalSum = Double.parseDouble(totalPrice.replace(",", "."));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									// The parsed subtotal and total are written to the debug log.
									Log.d("CHECK1", String.valueOf(itemSum));
									Log.d("CHECK2", String.valueOf(finalSum));
									data += createTotalRow(title, amount, MM_80);
									break;
								}
							}
							for (PrintData.TotalDetails details : printData.getTotalDetailses()) {

								String title = details.getLabel(), amount;
								if (title.equalsIgnoreCase("subtotal"))
									continue;
								if (details.getValue().equals(""))
									amount = customFormat.getNoWithDecimal(0);
								else
									amount = details.getValue();
								data += createTotalRow(title, amount, MM_80);
							}
						}
						data += getDividerLine(MM_80);
						outputStream.write(data.getBytes());
						builder.append(data);

						String dataTotalPrice;
						if (printData.getTotalPrice().equals(""))
							dataTotalPrice = customFormat.getNoWithDecimal(0);
						else
							dataTotalPrice = printData.getTotalPrice();
						outputStream.write(PageCommand.boldOn());
						String total = "";
						if (!TextUtils.isEmpty(session.getPrefix()))
							total = "" + session.getPrefix();
						total += dataTotalPrice;
						if (!TextUtils.isEmpty(session.getSuffix()))
							total += " " + session.getSuffix();
						String lblTotal = context.getString(R.string.lbl_total);
						String totalValue = "";
						if (!TextUtils.isEmpty(session.getPrefix()))
							totalValue = "" + session.getPrefix();

						totalValue += dataTotalPrice;
						if (!TextUtils.isEmpty(session.getSuffix()))
							totalValue += " " + session.getSuffix();

						try {
							// Subtracting 8 adds 8 pad characters: a 5-character label and a
							// 9-character value give 48 - 6 = 42 loop spaces plus one, 43 in all,
							// a 57-character string drawn at 32 pixels bold.
							total = lblTotal + bitweenSpace(lblTotal.length() + totalValue.length() - 8, MM_80) + totalValue;
							outputStream.write(PageCommand.left());
							outputStream.write(Utils.decodeBitmap(textAsBitmap(total, 32, true, Color.BLACK)));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						builder.append(createTotalRow("Total Rs.", dataTotalPrice, MM_80));
						outputStream.write(PageCommand.boldOff());

						outputStream.write(PageCommand.Right());

						if (isPaymentGateWayPrint == FINAL_PRINT) {
							if (printData.getPaymentGateWay() != null && !printData.getPaymentGateWay().equals("")) {
								if (printData.isPrintGateway()) {
									outputStream.write((printData.getPaymentGateWay() + "\n").getBytes());
									builder.append(printData.getPaymentGateWay() + "\n");
								}
							}
						}
						String inWords = numInWords(context, dataTotalPrice) + "\n";
						outputStream.write(inWords.getBytes());
						if (!TextUtils.isEmpty(printData.getTotalPriceOther())) {
							try {
								outputStream.write(Utils.decodeBitmap(textAsBitmap(printData.getTotalPriceOther(), 32, true, Color.BLACK)));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							outputStream.write(PageCommand.center());
						}
						builder.append(inWords);
						outputStream.write(PageCommand.center());
						outputStream.write(getDividerLine(MM_80).getBytes());
						if (printData.getPaymentList().size() > 0) {
							String paymentData = "";
							for (PrintData.Payment details : printData.getPaymentList()) {
								String title, amount;
								title = details.getLabel();
								// Each payment entry and each non-empty amount is written to the
								// debug log before its row is built.
								Log.d("CHEKC", details.toString());
								if (details.getValue().equals("")) {
									amount = customFormat.getNoWithDecimal(0);
								} else {
									amount = details.getValue();
									Log.d(title, amount);
								}
								paymentData += createTotalRow(title, amount, MM_80);
							}
							paymentData += getDividerLine(MM_80);
							outputStream.write(paymentData.getBytes());
							builder.append(paymentData);
						}
						outputStream.write(PageCommand.Right());
						// Terms and the divider after them print only when terms exist, but the
						// log always gets terms and a divider.
						if (!TextUtils.isEmpty(printData.getTermAndCond()))
							outputStream.write((printData.getTermAndCond() + "\n").getBytes());
						builder.append(printData.getTermAndCond() + "\n" + getDividerLine(MM_80));
						outputStream.write(PageCommand.center());
						if (!TextUtils.isEmpty(printData.getTermAndCond()))
							outputStream.write(getDividerLine(MM_80).getBytes());
						outputStream.write((context.getString(R.string.thank_you_visit_again) + "\n").getBytes());
						if (!(printData.getCouponText() == null || TextUtils.isEmpty(printData.getCouponText()))) {
							outputStream.write(getDividerLine(MM_80).getBytes());
							outputStream.write((printData.getCouponText() + "\n").getBytes());
						}
						builder.append("THANK YOU VISIT AGAIN\n\n\n\n");
						if (printData.isPrintBarCode()) {
							builder.append("Print Barcode Yes\n");
							MultiFormatWriter writer = new MultiFormatWriter();
							try {
								BitMatrix bitMatrix = writer.encode(printData.getInvoiceId(), BarcodeFormat.CODE_128, 280, 128);
								BarcodeEncoder encoder = new BarcodeEncoder();
								Bitmap bitmap = encoder.createBitmap(bitMatrix);
								outputStream.write("\n".getBytes());
								outputStream.write(Utils.decodeBitmap(bitmap));
							} catch (WriterException e) {
								e.printStackTrace();
							}
						}

						// Seven blank lines are fed before the cut here, against five in the
						// smaller layouts.
						outputStream.write("\n\n\n\n\n\n\n".getBytes());
						outputStream.write(PageCommand.cut());
						outputStream.write(PageCommand.opendrawer());
						printLog(builder.toString());
					}
					outputStream.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Draws one line of text onto a white bitmap sized to fit it. The width is the measured
	 * advance rounded to the nearest pixel, and the height is ascent plus descent. At size 32, a
	 * measureText of 100.4 gives (int) 100.9 = 100. The text must measure at least half a pixel,
	 * since Bitmap.createBitmap rejects a zero width with an IllegalArgumentException.
	 */
	public static Bitmap textAsBitmap(String text, float textSize, boolean isSelected, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(color);
		// isSelected switches on fake bold; it does not change the measured size used below.
		paint.setFakeBoldText(isSelected);
		paint.setTextAlign(Paint.Align.LEFT);
		// Drawing at this baseline puts the top of the tallest glyphs at row 0.
		float baseline = -paint.ascent(); // ascent() is negative
		int width = (int) (paint.measureText(text) + 0.5f); // round
		int height = (int) (baseline + paint.descent() + 0.5f);
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		// A new ARGB_8888 bitmap starts transparent, so it is filled white to give the black text
		// a white ground.
		canvas.drawColor(Color.WHITE);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

	/**
	 * Sends one KOT ticket on a background thread to the given host and port. It writes optional
	 * client details, the KOT title and id, optional table and date blocks, then one block per
	 * item with group name, item text, a cancel marker, tags and instructions, each block closed
	 * by a divider. printerSize 1, 2 and 3 select 56, 72 and 76 mm dividers, and any other string
	 * selects 80 mm. Utils.decodeBitmap's UnsupportedEncodingException is an IOException, so a
	 * failure there ends the ticket in the same catch as a network error.
	 */
	public static void kotPtint(final Context context, final String keyKotPrinterIpAddress, final int Port, final PrintData printData, final String printerSize) {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = null;
				try {
					preferences = PreferenceManager.getDefaultSharedPreferences(context);
					UserSessionManager session = new UserSessionManager(context);
					socket = new Socket(keyKotPrinterIpAddress, Port);
					int type = MM_56;
					if (printerSize.equalsIgnoreCase("1"))
						type = MM_56;
					else if (printerSize.equalsIgnoreCase("2"))
						type = MM_72;
					else if (printerSize.equalsIgnoreCase("3"))
						type = MM_76;
					else
						type = MM_80;
					OutputStream obj;
					obj = socket.getOutputStream();
					obj.write(PageCommand.fontSizeSetSmall());
					obj.write("\n\n".getBytes());
					obj.write(PageCommand.fontSizeSetSmall());
					// Client details print only when the flag is set and the text is non-empty.
					if (printData.isPrintClientDetails() && !TextUtils.isEmpty(printData.getKotClientDetails())) {
						obj.write((printData.getKotClientDetails() + "\n").getBytes());
					}
					obj.write(PageCommand.center());
					obj.write(PageCommand.fontSizeSetBig(1));
					// Title, table and date lines are mirrored into the debug log as they are
					// written.
					printLog(printData.getKotTitle() + "#" + printData.getKotId() + "\n");
					obj.write((printData.getKotTitle() + "#" + printData.getKotId() + "\n").getBytes());
					obj.write(PageCommand.fontSizeSetSmall());
					printLog(getDividerLine(type));
					obj.write(getDividerLine(type).getBytes());
					// The table block prints the table id at the larger size, plus the table name
					// when it is non-empty.
					if (printData.isPrintTableInfo()) {
						obj.write(PageCommand.fontSizeSetBig(1));
						printLog("Table#" + printData.getTableId() + "\n");
						obj.write((context.getString(R.string.table_id) + printData.getTableId() + "\n").getBytes());
						obj.write(PageCommand.fontSizeSetSmall());
						if (!TextUtils.isEmpty(printData.getTableName()))
							obj.write((printData.getTableName() + "\n").getBytes());
						printLog(getDividerLine(type));
						obj.write(getDividerLine(type).getBytes());
					}
					// The printed date line adds the session user name after OrderBy when one is
					// stored; the log shows only the date and time.
					if (printData.isPrintDateTime()) {
						printLog(printData.getDate() + "     " + printData.getTime() + "\n");
						String date = printData.getDate() + "   " + printData.getTime();
						if (!TextUtils.isEmpty(session.getUserName()))
							date += "   OrderBy: " + session.getUserName();
						obj.write((date + "\n").getBytes());
						printLog(getDividerLine(type));
						obj.write(getDividerLine(type).getBytes());
					}
					obj.write(PageCommand.left());
					// An empty item list leaves only the header blocks, followed by the feed, cut
					// and drawer commands.
					for (PrintData.KotDetails details : printData.getDetailsList()) {
						obj.write(PageCommand.boldOn());
						printLog(details.getGroupName() + "\n");
						obj.write((details.getGroupName() + "\n").getBytes());
						obj.write(PageCommand.boldOff());
						obj.write(PageCommand.fontSizeSetBig(1));
						printLog(details.getItemWithQntAndType() + "\n");
						// With the kot_other_language preference on (default off), the item text
						// is drawn as a 34-pixel bold bitmap; otherwise it is sent as text with a
						// newline.
						if (preferences.getBoolean(context.getString(R.string.kot_other_language), false))
							obj.write(Utils.decodeBitmap(textAsBitmap(details.getItemWithQntAndType(), 34.0f, true, Color.BLACK)));
						else
							obj.write((details.getItemWithQntAndType() + "\n").getBytes());
						// Only the exact status CANCELED adds the starred marker line.
						if (details.getStatus().equals("CANCELED"))
							obj.write(("**" + details.getStatus() + "**\n").getBytes());
						obj.write(PageCommand.fontSizeSetSmall());
						// Tags print uppercased in bold after a newline whenever they are
						// non-null, so an empty tag string still adds a blank line.
						if (details.getTags() != null) {
							obj.write(PageCommand.boldOn());
							printLog(details.getTags().toUpperCase());
							obj.write("\n".getBytes());
							obj.write((details.getTags().toUpperCase()).getBytes());
							obj.write(PageCommand.boldOff());
						}
						if (details.getInstruction() != null && !details.getInstruction().trim().equals("")) {
							obj.write((details.getInstruction()).getBytes());
						}
						obj.write(getDividerLine(type).getBytes());
					}
					// Five blank lines come before the cut, and the drawer command is then sent
					// three times.
					obj.write("\n\n\n\n\n".getBytes());
					obj.write(PageCommand.cut());
					obj.write(PageCommand.opendrawer());
					obj.write(PageCommand.opendrawer());
					obj.write(PageCommand.opendrawer());
					obj.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeSocket(socket);
				}
			}
		});
		thread.start();
	}

	/**
	 * Prints item labels on port 9100 of the label printer, one label per whole unit of each
	 * product's display quantity. Each label has name and phone on the first line and table and
	 * item on the second, then an optional barcode of the table id and a cut. Padding uses the
	 * 48-character 80 mm width, and blank parts or the literal text null are left out.
	 */
	public static void printLabel(final String keyLabelPrinterIpAddress,
	                              final String clientName, final String clientPhone,
	                              final String tableId, final List<ProductAddList> productAddLists, final Context context) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				preferences = PreferenceManager.getDefaultSharedPreferences(context);
				// The barcode preference defaults to on when it was never saved.
				boolean isBarcodeOn = preferences.getBoolean(context.getString(R.string.key_print_label_barcode), true);
				String name = clientName.trim(), phone = clientPhone.trim();
				// The table text always starts with #, so it is never empty and always prints.
				String table = "#" + tableId.trim();
				List<ProductAddList> list = productAddLists;
				MultiFormatWriter writer = new MultiFormatWriter();
				// It starts as an empty array, so a failed encode leaves it non-null: the two
				// newlines are then written with no image.
				byte[] bytes = new byte[0];
				if (isBarcodeOn) {
					try {
						// The barcode depends only on tableId, so it is encoded once here and
						// reused for every label.
						BitMatrix bitMatrix = writer.encode(tableId, BarcodeFormat.CODE_128, 280, 64);
						BarcodeEncoder encoder = new BarcodeEncoder();
						Bitmap bitmap = encoder.createBitmap(bitMatrix);
						bytes = Utils.decodeBitmap(bitmap);
					} catch (WriterException e) {
						e.printStackTrace();
					}
				}
				Socket socket = null;
				try {
					socket = new Socket(keyLabelPrinterIpAddress, 9100);
					OutputStream obj;
					obj = socket.getOutputStream();

					obj.write(PageCommand.fontSizeSetSmall());
					obj.write(PageCommand.center());
					for (ProductAddList bean : list) {
						// The quantity is truncated to an int: 2.5 gives two labels, and anything
						// below 1 gives none.
						int qnt = (int) bean.getQntdisplay();
						String item = bean.getItem().trim();

						for (int i = 1; i <= qnt; i++) {
							int len = 0;
							// Padding example: a 10-character name and a 10-character phone give
							// bitweenSpace(21, MM_80), which is 48 - 21 = 27 loop spaces plus one,
							// 28 in all, so the line is 48 characters. Padding is written whenever
							// either part is present.
							if (!TextUtils.isEmpty(name) && !name.equalsIgnoreCase("null")) {
								len += name.length();
								obj.write(name.getBytes());
							}
							if (!TextUtils.isEmpty(phone) && !phone.equalsIgnoreCase("null")) {
								len += phone.length();
							}
							if (len > 0)
								obj.write(bitweenSpace(len + 1, MM_80).getBytes());
							if (!TextUtils.isEmpty(phone) && !phone.equalsIgnoreCase("null")) {
								obj.write(phone.getBytes());
							}
							// second line is padded on its own
							len = 0;
							if (!TextUtils.isEmpty(table) && !table.equalsIgnoreCase("null")) {
								len += table.length();
								obj.write(table.getBytes());
							}
							if (!TextUtils.isEmpty(item) && !item.equalsIgnoreCase("null")) {
								len += item.length();
							}
							if (len > 0)
								obj.write(bitweenSpace(len + 1, MM_80).getBytes());
							if (!TextUtils.isEmpty(item) && !item.equalsIgnoreCase("null")) {
								obj.write(item.getBytes());
							}
							// The barcode is preceded by two newlines and sits under the item line
							// on every label.
							if (isBarcodeOn && bytes != null) {
								obj.write("\n\n".getBytes());
								obj.write(bytes);
							}
							obj.write("\n\n\n\n\n".getBytes());
							// Each label is fed and cut on its own; no drawer command is sent.
							obj.write(PageCommand.cut());
						}
					}
					obj.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeSocket(socket);
				}
			}
		});
		thread.start();
	}

	/**
	 * Prints a day-end summary on port 9100 through a PrintWriter, as testPrint does. It writes a
	 * centered date-time line, the payment mode and user name in bold, and a header row. Then come
	 * one 80 mm row per entry with invoice, quantity and amount, and the sum of all amounts
	 * right-aligned in bold with the session suffix. A cut and the drawer command finish the page.
	 */
	public static void DayEndReport(final Context context, final String printerIP, final String dateandtime, final String paymentmode, final List<DayEndList> dayEndLists, final int copies, final String Username) {
		final CustomFormat customFormat = new CustomFormat(context);
		final UserSessionManager session = new UserSessionManager(context);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Socket socket = new Socket(printerIP, 9100);
					PrintWriter printWriter;
					printWriter = new PrintWriter(socket.getOutputStream());
					printWriter.write(new String(PageCommand.center()));
					printWriter.write(dateandtime + "\n");
					printWriter.write(new String(PageCommand.left()));
					printWriter.write(new String(PageCommand.boldOn()));
					printWriter.write(new String(PageCommand.fontSizeSetBig(1)));
					printWriter.write(paymentmode + " - " + Username);
					printWriter.write("\n");
					printWriter.write(new String(PageCommand.boldOff()));
					printWriter.write(new String(PageCommand.fontSizeSetSmall()));
					printWriter.write(getDividerLine(MM_80));
					printWriter.write(new String(PageCommand.center()));
					printWriter.write(createItemRow(context.getString(R.string.inv_no), context.getString(R.string.qnt), context.getString(R.string.amount), MM_80) + "\n");
					// Rows are gathered into one string; each createItemRow result already ends in
					// a newline, so the extra newline leaves a blank line before the total.
					String Data = "";
					for (int i = 0; i < dayEndLists.size(); i++) {

						Data += createItemRow(dayEndLists.get(i).getInvoice(), dayEndLists.get(i).getQnt(), dayEndLists.get(i).getAmount(), MM_80);
					}
					printWriter.write(Data + "\n");


					// Amounts are summed after a comma is replaced with a dot: 10,50 and 4.50 give
					// 15.0. An entry that fails to parse is skipped with a stack trace, so the
					// total then covers only the entries that parsed.
					double itemPriceHelperValu = 0;
					for (int t = 0; t < dayEndLists.size(); t++) {
						try {
							itemPriceHelperValu = itemPriceHelperValu + Double.parseDouble(dayEndLists.get(t).getAmount().replace(",", "."));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					printWriter.write(new String(PageCommand.Right()));
					printWriter.write(new String(PageCommand.boldOn()));
					// The sum is formatted by customFormat, and the session suffix follows it
					// after a space when set.
					String total = "" + customFormat.getNoWithDecimal(itemPriceHelperValu);
					if (!TextUtils.isEmpty(session.getSuffix()))
						total += " " + session.getSuffix();
					printWriter.write(total);
					printWriter.write(new String(PageCommand.boldOff()));
					printWriter.write(new String(PageCommand.center()));
					printWriter.write("\n\n\n\n\n\n");
					printWriter.write(new String(PageCommand.cut()));
					printWriter.write(new String(PageCommand.opendrawer()));
					printWriter.close();
					socket.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Returns the gap that pushes text to the right edge: width minus length spaces, plus one
	 * more. The widths 31, 42, 45 and 48 match getDividerLine, and a length at or beyond the width
	 * still yields a single space. Callers pass their combined text length plus one, so the extra
	 * space cancels out and the line is exactly the width: MM_80 with length 21 gives 27 + 1 = 28
	 * spaces.
	 */
	private static String bitweenSpace(int length, int version) {
		length = (version == MM_56) ? 31 - length :
				(version == MM_72) ? 42 - length :
						(version == MM_76) ? 45 - length :
								48 - length;
		String space = " ";
		for (int i = 0; i < length; i++) {
			space += " ";
		}
		return space;
	}

	/**
	 * Formats a three-column row. text1 is wrapped into chunks of column1Length characters (15,
	 * 21, 25 or 30 by width), and after the first chunk text2 is right-aligned in a six-character
	 * field and text3 in an eight-character field. Each column2Length is one more than the
	 * bitweenSpace width, so those spacers come out as 6 - len(text2) and 8 - len(text3) spaces,
	 * at least one each. For MM_80 with Tea, 2 and 40.00: 30 spaces, then 5 spaces and 2, then 3
	 * spaces and 40.00, which is 47 characters.
	 */
	public static String createItemRow(String text1, String text2, String text3, int version) {
		String finalItemRow = "";
		int length = text1.length();
		int column1Length = 0, column2Length = 0;
		if (version == MM_56) {
			column1Length = 15;
			column2Length = 32;
		} else if (version == MM_72) {
			column1Length = 21;
			column2Length = 43;
		} else if (version == MM_76) {
			column1Length = 25;
			column2Length = 46;
		} else {
			column1Length = 30;
			column2Length = 49;
		}
		// The loop always passes once at i == 0, so an empty text1 still yields one
		// padded line holding text2 and text3.
		for (int i = 0; i == 0 || i < length; i = i + column1Length) {
			// The last chunk takes whatever remains: a 70-character name at MM_80 splits into 30,
			// 30 and 10 characters, and the later chunks go on their own lines without columns.
			if (i + column1Length > length)
				finalItemRow += text1.substring(i);
			else
				finalItemRow += text1.substring(i, i + column1Length);
			if (i == 0) {
				// finalItemRow still holds only the first chunk here, so its length is the chunk
				// length. A first chunk at full width leaves 1, 6, 5 and 3 spaces before the
				// columns for 56, 72, 76 and 80 mm.
				finalItemRow += bitweenSpace(finalItemRow.length() + 6 + 8 + 2, version) + bitweenSpace(column2Length - (6 - text2.length()), version) + text2 + bitweenSpace(column2Length - (8 - text3.length()), version) + text3 + "\n";
			} else if (!finalItemRow.trim().equals(""))
				finalItemRow += "\n";
		}
		return finalItemRow;
	}

	/**
	 * Builds a two-column row: label chunks of 30 characters at every width, with the amount
	 * right-aligned in a nine-character field on the first line. The spacers come to width -
	 * len(label) - 9 and 9 - len(amount) spaces, so a label of up to width - 10 characters and an
	 * amount of up to 8 fill the line exactly. MM_56 with Tax and 12.50 gives 3 + 19 + 4 + 5 = 31.
	 * A longer label still gets one space, and the line then runs past the width.
	 */
	public static String createTotalRow(String text1, String text2, int version) {
		String finalItemRow = "";
		int length = text1.length();
		int column1Length = 30, column2Length = 0;
		column2Length = (version == MM_56) ? 32 :
				(version == MM_72) ? 43 :
						(version == MM_76) ? 46 : 49;
		for (int i = 0; i == 0 || i < length; i = i + column1Length) {

			if (i + column1Length > length)
				finalItemRow += text1.substring(i);
			else
				finalItemRow += text1.substring(i, i + column1Length);
			if (i == 0) {
				finalItemRow += bitweenSpace(finalItemRow.length() + 9 + 1, version) + bitweenSpace(column2Length - (9 - text2.length()), version) + text2 + "\n";
			} else if (!finalItemRow.trim().equals(""))
				finalItemRow += "\n";
		}
		return finalItemRow;
	}

	/**
	 * Two decimals in the default locale, so the separator follows the device language; 3.456
	 * gives 3.46 in an English locale.
	 */
	public static String getFormatedString(double value) {
		return String.format("%.2f", value);
	}

	/**
	 * Spells an amount string in words: the integer part in words, the session denomination unit,
	 * then, when the hundredths are non-zero, the and string, the hundredths in words and the
	 * fraction unit, and finally the only string. The input is parsed with a dot as decimal
	 * separator; if parsing fails, the raw string is split as it is. An
	 * ArrayIndexOutOfBoundsException from that split leaves the result as an empty string.
	 */
	public static String numInWords(Context context, String number) {
		String words = "";
		UserSessionManager session = new UserSessionManager(context);
		try {
			// The pattern with a dot separator lets values such as 4.5 or 1250 parse the same way
			// whatever the device locale is.
			DecimalFormat myFormatter = new DecimalFormat("#.##");
			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			dfs.setDecimalSeparator('.');
			myFormatter.setDecimalFormatSymbols(dfs);

			try {
				// Two decimals, so the split below finds both parts and the fraction counts hundredths:
				// 1250 becomes "1250.00" (x is 0, no fraction words) and 4.5 becomes "4.50" (x is 50).
				number = String.format(java.util.Locale.US, "%.2f", myFormatter.parse(number).doubleValue());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			NumToWords convert = new NumToWords(context);

			// For 4.50 the result is convert(4), the unit, the and string, convert(50), the
			// fraction unit and the only string; the words themselves come from NumToWords.
			words = convert.convert(Integer.parseInt(number.split("\\.")[0])) + " " + session.getDenominationUnit();
			int x = Integer.parseInt(number.split("\\.")[1]);
			// A zero fraction, as in 1250.00, leaves out the and part.
			if (x != 0) {
				String and = " " + context.getString(R.string.and);
				words += and + " " + convert.convert(x) + " " + session.getDenominationFraction();
			}
			words += " " + context.getString(R.string.only);
			return words;
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			words = "";
		}


		return words;
	}

	public static void printLog(String message) {
		Log.d("POS_PRINT", message);
	}

	/**
	 * Closes a socket that may never have connected; a null socket is ignored, and a close error
	 * is only printed.
	 */
	private static void closeSocket(Socket socket) {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dash counts per paper size, the same 31, 42, 45 and 48 that bitweenSpace pads to; any
	 * unknown size gets 48.
	 */
	private static String getDividerLine(int version) {
		if (version == MM_56) {
			return createDividerLine(31);
		} else if (version == MM_72) {
			return createDividerLine(42);
		} else if (version == MM_76) {
			return createDividerLine(45);
		} else
			return createDividerLine(48);
	}

	/**
	 * Writes times dashes and then a newline, so each divider ends its own line and the next text
	 * starts on a fresh one.
	 */
	private static String createDividerLine(final int times) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < times; i++) {
			builder.append("-");
		}
		return builder.append("\n").toString();
	}

	private static String getDeviderLineBig() {
		return "------------------------------------------------\n";
	}

	/**
	 * Returns a new bitmap with contrast scaled around mid-gray, using the factor ((100 + value) /
	 * 100) squared. Each RGB channel becomes ((c / 255 - 0.5) * factor + 0.5) * 255, clamped to
	 * 0..255, and alpha is kept. With value 50 the factor is 2.25, so a channel of 200 becomes
	 * about 290 and clamps to 255. Value -100 gives factor 0, turning every channel into 127.
	 * Pixels are read and written one at a time.
	 */
	public static Bitmap createContrast(Bitmap src, double value) {
		// image size
		int width = src.getWidth();
		int height = src.getHeight();
		// create output bitmap
		Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
		// color information
		int A, R, G, B;
		int pixel;
		// get contrast value
		double contrast = Math.pow((100 + value) / 100, 2);

		// scan through all pixels
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				// get pixel color
				pixel = src.getPixel(x, y);
				A = Color.alpha(pixel);
				// apply filter contrast for every channel R, G, B
				R = Color.red(pixel);
				R = (int) (((((R / 255.0) - 0.5) * contrast) + 0.5) * 255.0);
				if (R < 0) {
					R = 0;
				} else if (R > 255) {
					R = 255;
				}

				G = Color.green(pixel);
				G = (int) (((((G / 255.0) - 0.5) * contrast) + 0.5) * 255.0);
				if (G < 0) {
					G = 0;
				} else if (G > 255) {
					G = 255;
				}

				B = Color.blue(pixel);
				B = (int) (((((B / 255.0) - 0.5) * contrast) + 0.5) * 255.0);
				if (B < 0) {
					B = 0;
				} else if (B > 255) {
					B = 255;
				}

				// set new pixel color to output bitmap
				bmOut.setPixel(x, y, Color.argb(A, R, G, B));
			}
		}

		// return final image
		return bmOut;
	}

	/**
	 * Draws the bitmap through a color matrix that sets R, G and B each to 0.3 R + 0.59 G + 0.11 B
	 * and leaves alpha unchanged. The result is a gray copy with the same size and config; pure
	 * red 255, 0, 0 becomes about 76 in every channel.
	 */
	private static Bitmap getGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, bmpOriginal.getConfig());
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.set(new float[]{0.3f, 0.59f, 0.11f, 0, 0,
				0.3f, 0.59f, 0.11f, 0, 0,
				0.3f, 0.59f, 0.11f, 0, 0,
				0, 0, 0, 1, 0});
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}
}
