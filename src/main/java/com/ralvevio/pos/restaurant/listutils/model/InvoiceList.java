package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One invoice of the reprint list. uniqueId tells whether id came from "uniqueid" (then the
 * warehouse id goes with it) or from plain "id".
 */
public class InvoiceList {

    private String id;
    private boolean uniqueId;
    private String total;
    private String wareHouse;
    private String wareHouseId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(boolean uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getWareHouse() {
        return wareHouse;
    }

    public void setWareHouse(String wareHouse) {
        this.wareHouse = wareHouse;
    }

    public String getWareHouseId() {
        return wareHouseId;
    }

    public void setWareHouseId(String wareHouseId) {
        this.wareHouseId = wareHouseId;
    }
}
