package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One booked room for room-service payment: key is the guest (room) id sent with the payment,
 * value the guest name shown in the spinner.
 */
public class BookedRoom {

    private String key;
    private String value;

    public BookedRoom(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
