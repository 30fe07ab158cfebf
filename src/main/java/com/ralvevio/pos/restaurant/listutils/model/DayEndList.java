package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One line of the day-end report: invoice, quantity and the formatted amount.
 */
public class DayEndList {

    private String invoice;
    private String qnt;
    private String amount;

    public DayEndList(String invoice, String qnt, String amount) {
        this.invoice = invoice;
        this.qnt = qnt;
        this.amount = amount;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getQnt() {
        return qnt;
    }

    public String getAmount() {
        return amount;
    }
}
