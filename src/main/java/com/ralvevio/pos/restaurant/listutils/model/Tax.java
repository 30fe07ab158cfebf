package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One line of the invoice's tax, charge or discount list: its index, label and formatted value.
 */
public class Tax {

    private int id;
    private String taxname;
    private String value;

    public Tax(int id, String taxname, String value) {
        this.id = id;
        this.taxname = taxname;
        this.value = value;
    }

    public String getTaxname() {
        return taxname;
    }

    public String getValue() {
        return value;
    }
}
