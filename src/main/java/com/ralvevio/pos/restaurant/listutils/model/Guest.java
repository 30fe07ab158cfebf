package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One guest (pax) number of a table; id 0 stands for all guests.
 */
public class Guest {

    private int id;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
