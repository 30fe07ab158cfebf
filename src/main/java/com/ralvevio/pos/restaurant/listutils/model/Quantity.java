package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One value of the quantity bar and whether it is the selected one.
 */
public class Quantity {

    private int quantity;
    private boolean selected;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
