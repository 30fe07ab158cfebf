/*
 * Gathers what one settled bill needs in one place: client name and phone, total, discount and
 * percentage, cash and change, receipt and room details, invoice id, notes, the chosen payment
 * gateway, and flags for client and NC type. Amounts are kept as Strings, so callers format and
 * parse them. The class is Serializable, and so is its PaymentGetwayList field, so the whole
 * summary can pass through Java serialization.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.io.Serializable;

public class InvoiceSummery implements Serializable {
    private String clientName;
    private String clientPhone;
    private String total;
    /**
     * Holds a reference to the gateway object rather than a copy, so later changes to that gateway
     * show through this summary.
     */
    private PaymentGetwayList paymentGetwayList ;
    private String percentage;
    private String discount;
    private String cash;
    private String change;
    private String complementary;
    private String receiptid;
    private String roomno;
    private String lastdigit;
    private String invoiceId;
    private String notes;
    /**
     * Defaults to false; neither constructor sets it, only setClient does.
     */
    private boolean isClient;

    /**
     * Starts as "1" and keeps that value unless setClientid is called; neither constructor changes
     * it.
     */
    private String clientid="1";

    /**
     * Leaves every field null or false except clientid, which still gets "1" from its initializer.
     */
    public InvoiceSummery() {
    }

    /**
     * Field initializers run for every constructor, so this is false under both of them until
     * setNCType is called.
     */
    private boolean NCType =false;

    /**
     * Stores the fourteen values as given, with no checks or parsing; isClient stays false, NCType
     * false and clientid "1". Example: passing total "250.00" and cash "300" stores both strings
     * unchanged, and change holds only the string the caller computed and passed.
     */
    public InvoiceSummery(String clientName, String clientPhone, String total, PaymentGetwayList paymentGetwayList, String percentage, String discount, String cash, String change, String complementary, String receiptid, String roomno, String lastdigit, String invoiceId, String notes) {
        this.clientName = clientName;
        this.clientPhone = clientPhone;
        this.total = total;
        this.paymentGetwayList = paymentGetwayList;
        this.percentage = percentage;
        this.discount = discount;
        this.cash = cash;
        this.change = change;
        this.complementary = complementary;
        this.receiptid = receiptid;
        this.roomno = roomno;
        this.lastdigit = lastdigit;
        this.invoiceId = invoiceId;
        this.notes = notes;
    }

    public String getClientid() {
        return clientid;
    }

    /**
     * Accepts any string, including null, without validation.
     */
    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public PaymentGetwayList getPaymentGetwayList() {
        return paymentGetwayList;
    }

    public void setPaymentGetwayList(PaymentGetwayList paymentGetwayList) {
        this.paymentGetwayList = paymentGetwayList;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getComplementary() {
        return complementary;
    }

    public void setComplementary(String complementary) {
        this.complementary = complementary;
    }

    public String getReceiptid() {
        return receiptid;
    }

    public void setReceiptid(String receiptid) {
        this.receiptid = receiptid;
    }

    public String getRoomno() {
        return roomno;
    }

    public void setRoomno(String roomno) {
        this.roomno = roomno;
    }

    public String getLastdigit() {
        return lastdigit;
    }

    public void setLastdigit(String lastdigit) {
        this.lastdigit = lastdigit;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isClient() {
        return isClient;
    }

    public void setClient(boolean client) {
        isClient = client;
    }

    @Override
    public String toString() {
        return "InvoiceSummery{" +
                "clientName='" + clientName + '\'' +
                ", clientPhone='" + clientPhone + '\'' +
                ", total='" + total + '\'' +
                ", paymentGetwayList=" + paymentGetwayList +
                ", percentage='" + percentage + '\'' +
                ", discount='" + discount + '\'' +
                ", cash='" + cash + '\'' +
                ", change='" + change + '\'' +
                ", complementary='" + complementary + '\'' +
                ", receiptid='" + receiptid + '\'' +
                ", roomno='" + roomno + '\'' +
                ", lastdigit='" + lastdigit + '\'' +
                ", invoiceId='" + invoiceId + '\'' +
                ", notes='" + notes + '\'' +
                ", isClient=" + isClient +
                '}';
    }

    public boolean isNCType() {
        return NCType;
    }

    public void setNCType(boolean NCType) {
        this.NCType = NCType;
    }
}
