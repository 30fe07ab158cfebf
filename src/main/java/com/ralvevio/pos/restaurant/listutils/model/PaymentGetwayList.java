/*
 * Describes one payment method: its id, name, image and online gateway name, numeric settings, a
 * percentage, and per-screen state such as selected, isClient and paidAmount. Instances sort by id
 * through compareTo. Both full constructors fill the same thirteen configuration values plus the
 * image; the second also sets selected, while the first leaves it false. Under every constructor
 * paidAmount starts as "0", isClient false and onlineGateway null until their setters run.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.io.Serializable;

public class PaymentGetwayList implements Serializable,Comparable<PaymentGetwayList> {
    /**
     * These int settings are copied straight from the constructor arguments with no range checks,
     * so any int, including 0 or a negative, is kept as given.
     */
    int complementary;
    int notes;
    int change;
    int istransaction;
    int id;
    String gateway;
    int account;
    int default1;
    int lastdigit;
    int receiptid;
    int roomno;
    /**
     * Held as a double, unlike the int settings; no rounding or bounds are applied.
     */
    double percentage;
    int clientrequired;

    /**
     * Kept as text and initialised to "0" so a gateway with no payment recorded reads as zero
     * rather than null; no constructor overwrites it.
     */
    private String paidAmount = "0";

    /**
     * Set only by the full constructors or setImage; the no-argument constructor leaves it null.
     */
    String image;
    boolean selected;
    boolean isClient;
    String onlineGateway;
    /**
     * Leaves every field at its Java default except paidAmount, which is "0".
     */
    public PaymentGetwayList() {
    }

    /**
     * The argument order differs from the field declaration order: complementary, notes and change
     * come after roomno. selected stays false.
     */
    public PaymentGetwayList(int id, String gateway, int account, int default1, int lastdigit, int receiptid, int roomno, int complementary, int notes, int change, int istransaction, double percentage, int clientrequired, String image) {
        this.id = id;
        this.gateway = gateway;
        this.account = account;
        this.default1 = default1;
        this.lastdigit = lastdigit;
        this.receiptid = receiptid;
        this.roomno = roomno;
        this.complementary = complementary;
        this.notes = notes;
        this.change = change;
        this.istransaction = istransaction;
        this.percentage = percentage;
        this.clientrequired = clientrequired;
        this.image = image;
    }

    /**
     * Same as the constructor above plus the selected flag, so the flag can be set at creation
     * instead of through setSelected.
     */
    public PaymentGetwayList(int id, String gateway, int account, int default1, int lastdigit, int receiptid, int roomno, int complementary, int notes, int change, int istransaction, double percentage, int clientrequired, boolean selected, String image) {
        this.id = id;
        this.gateway = gateway;
        this.account = account;
        this.default1 = default1;
        this.lastdigit = lastdigit;
        this.receiptid = receiptid;
        this.roomno = roomno;
        this.complementary = complementary;
        this.notes = notes;
        this.change = change;
        this.istransaction = istransaction;
        this.percentage = percentage;
        this.clientrequired = clientrequired;
        this.selected = selected;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public int getDefault1() {
        return default1;
    }

    public void setDefault1(int default1) {
        this.default1 = default1;
    }

    public int getLastdigit() {
        return lastdigit;
    }

    public void setLastdigit(int lastdigit) {
        this.lastdigit = lastdigit;
    }

    public int getReceiptid() {
        return receiptid;
    }

    public void setReceiptid(int receiptid) {
        this.receiptid = receiptid;
    }

    public int getRoomno() {
        return roomno;
    }

    public void setRoomno(int roomno) {
        this.roomno = roomno;
    }

    public int getComplementary() {
        return complementary;
    }

    public void setComplementary(int complementary) {
        this.complementary = complementary;
    }

    public int getNotes() {
        return notes;
    }

    public void setNotes(int notes) {
        this.notes = notes;
    }

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIstransaction() {
        return istransaction;
    }


    public void setIstransaction(int istransaction) {
        this.istransaction = istransaction;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public int getClientrequired() {
        return clientrequired;
    }

    public void setClientrequired(int clientrequired) {
        this.clientrequired = clientrequired;
    }

    public boolean isClient() {
        return isClient;
    }

    public void setClient(boolean client) {
        isClient = client;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOnlineGateway() {
        return onlineGateway;
    }

    public void setOnlineGateway(String onlineGateway) {
        this.onlineGateway = onlineGateway;
    }

    @Override
    public String toString() {
        return "PaymentGetwayList{" +
                "id=" + id +
                ", gateway='" + gateway + '\'' +
                ", account=" + account +
                ", default1=" + default1 +
                ", lastdigit=" + lastdigit +
                ", receiptid=" + receiptid +
                ", roomno=" + roomno +
                ", complementary=" + complementary +
                ", notes=" + notes +
                ", change=" + change +
                ", istransaction=" + istransaction +
                ", percentage=" + percentage +
                ", clientrequired=" + clientrequired +
                ", isClient=" + isClient +
                ", selected=" + selected +
                ", image='" + image + '\'' +
                ", onlineGateway='" + onlineGateway + '\'' +
                '}';
    }

    /**
     * Orders ascending by id with direct comparisons, so no subtraction can overflow; ids 2 and 5
     * give -1, 5 and 2 give 1, and two gateways with the same id compare as 0 even if their names
     * differ.
     */
    @Override
    public int compareTo(PaymentGetwayList paymentGetwayList) {
        if (id>paymentGetwayList.getId()){
            return  1;
        } else if (id<paymentGetwayList.getId()){

            return  -1;
        } else
            return  0;

    }

    public String getPaidAmount() {
        return paidAmount;
    }

    /**
     * Stores the text as given; passing null replaces the "0" default with null.
     */
    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }
}
