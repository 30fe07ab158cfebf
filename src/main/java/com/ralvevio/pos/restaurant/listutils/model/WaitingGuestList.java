/*
 * A serializable record of one waiting guest: an id, a name, pax, a phone number and a reservation
 * id. Only the default constructor exists, so each value is set through a setter and starts as 0
 * or null. Pax is held as a String, not a number.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.io.Serializable;

public class WaitingGuestList implements Serializable
{
    int id;
    /**
     * These field names start with uppercase letters. Their setters assign them without "this."
     * because the parameter names are lowercase and do not shadow the fields.
     */
    String GuestName;
    String Pax;
    String PhoneNo;
    String reservationid;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGuestName() {
        return GuestName;
    }

    public void setGuestName(String guestName) {
        GuestName = guestName;
    }

    public String getPax() {
        return Pax;
    }

    public void setPax(String pax) {
        Pax = pax;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public String getReservationid() {
        return reservationid;
    }

    public void setReservationid(String reservationid) {
        this.reservationid = reservationid;
    }

    @Override
    public String toString() {
        // The output lists all five fields. A null String prints as "null".
        return "WaitingGuestList{" +
                "id=" + id +
                ", GuestName='" + GuestName + '\'' +
                ", Pax='" + Pax + '\'' +
                ", PhoneNo='" + PhoneNo + '\'' +
                ", reservationid='" + reservationid + '\'' +
                '}';
    }
}
