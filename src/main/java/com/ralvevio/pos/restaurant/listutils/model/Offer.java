/*
 * Holds one offer's id, text, chosen quantity and selected flag as plain fields with getters and
 * setters and no checks.
 */
package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One offer of the offer dialog. Quantity starts at 1, the least the dialog allows.
 */
public class Offer {

    private String id;
    private String offer;
    private int quantity = 1;
    private boolean selectedOffer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Accepts any int, including 0 or negative values; only the initial value is 1.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isSelectedOffer() {
        return selectedOffer;
    }

    public void setSelectedOffer(boolean selectedOffer) {
        this.selectedOffer = selectedOffer;
    }
}
