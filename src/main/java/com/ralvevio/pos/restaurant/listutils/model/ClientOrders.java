package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One past order of a client: invoice id, date and total, all as text.
 */
public class ClientOrders {

    private String id;
    private String date;
    private String total;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }
}
