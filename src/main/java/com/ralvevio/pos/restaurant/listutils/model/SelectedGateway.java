/*
 * A mutable holder for one payment choice. It holds a gateway id, an amount string, last digits, a
 * receipt id, a room number, complementary text, the int values checkComplementary, checkRoom and
 * change, and five boolean flags. It has only the default constructor, so every value comes from a
 * setter or from a field default. Unlike most models in this package, it does not implement
 * Serializable or Comparable.
 */
package com.ralvevio.pos.restaurant.listutils.model;

public class SelectedGateway {

    private String gatewayId;
    /**
     * The amount is kept as a String, so callers must parse it before doing arithmetic. It is null
     * until set.
     */
    private String amount;
    private String lastdigit;
    private String receiptid;
    private String roomno;
    private String complementary;
    private int checkComplementary;
    private int checkRoom;
    /**
     * This is an int, so fractional values cannot be stored here.
     */
    private int change;


    /**
     * The flag defaults below are explicit. selected, isDisableAll and isFromQR start false, and
     * sendPayment is the only one that starts true.
     */
    private boolean selected=false;
    private boolean sendPayment=true;
    private boolean isDisableAll =false;
    private boolean isFromQR =false;


    /**
     * Starts false by the language default.
     */
    private boolean advanceAmount;

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLastdigit() {
        return lastdigit;
    }

    public void setLastdigit(String lastdigit) {
        this.lastdigit = lastdigit;
    }

    public String getReceiptid() {
        return receiptid;
    }

    public void setReceiptid(String receiptid) {
        this.receiptid = receiptid;
    }

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }

    public String getRoomno() {
        return roomno;
    }

    public void setRoomno(String roomno) {
        this.roomno = roomno;
    }

    public int getCheckComplementary() {
        return checkComplementary;
    }

    public void setCheckComplementary(int checkComplementary) {
        this.checkComplementary = checkComplementary;
    }

    public int getCheckRoom() {
        return checkRoom;
    }

    public void setCheckRoom(int checkRoom) {
        this.checkRoom = checkRoom;
    }

    public String getComplementary() {
        return complementary;
    }

    public void setComplementary(String complementary) {
        this.complementary = complementary;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSendPayment() {
        return sendPayment;
    }

    public void setSendPayment(boolean sendPayment) {
        this.sendPayment = sendPayment;
    }

    public boolean isDisableAll() {
        return isDisableAll;
    }

    /**
     * The setter name drops the "is" of the field. isDisableAll reads the same field back.
     */
    public void setDisableAll(boolean disableAll) {
        isDisableAll = disableAll;
    }

    public boolean isFromQR() {
        return isFromQR;
    }

    public void setFromQR(boolean fromQR) {
        isFromQR = fromQR;
    }

    public boolean isAdvanceAmount() {
        return advanceAmount;
    }

    public void setAdvanceAmount(boolean advanceAmount) {
        this.advanceAmount = advanceAmount;
    }

    @Override
    public String toString() {
        // Ends with a newline after the closing brace, so concatenated entries each end their own
        // line. The output leaves out sendPayment, isDisableAll, isFromQR and advanceAmount.
        return "SelectedGateway{" +
                "gatewayId='" + gatewayId + '\'' +
                ", amount='" + amount + '\'' +
                ", lastdigit='" + lastdigit + '\'' +
                ", receiptid='" + receiptid + '\'' +
                ", roomno='" + roomno + '\'' +
                ", complementary='" + complementary + '\'' +
                ", checkComplementary=" + checkComplementary +
                ", checkRoom=" + checkRoom +
                ", change=" + change +
                ", selected=" + selected +
                '}'+'\n';
    }
}
