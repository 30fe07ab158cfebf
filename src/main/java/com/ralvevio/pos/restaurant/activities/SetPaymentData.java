/*
 * A plain mutable holder for one payment's details: an int id plus string fields such as last
 * digits, receipt id, room number, complementary flag, notes and change. Values are only stored
 * and returned, with no validation. Unset strings stay null.
 */
package com.ralvevio.pos.restaurant.activities;

public class SetPaymentData {
    private String lastdegit, recepiptid, roomno, complementary, notes, change;
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLastdegit() {
        return lastdegit;
    }

    public void setLastdegit(String lastdegit) {
        this.lastdegit = lastdegit;
    }

    public String getRecepiptid() {
        return recepiptid;
    }

    public void setRecepiptid(String recepiptid) {
        this.recepiptid = recepiptid;
    }

    public String getRoomno() {
        return roomno;
    }

    public void setRoomno(String roomno) {
        this.roomno = roomno;
    }

    public String getComplementary() {
        return complementary;
    }

    public void setComplementary(String complementary) {
        this.complementary = complementary;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    @Override
    public String toString() {
        // Lists every field and ends with a newline, so printing a list of instances puts each on
        // its own line, with null fields shown as 'null'.
        return "SetPaymentData{" +
                "id=" + id +
                ", lastdegit='" + lastdegit + '\'' +
                ", recepiptid='" + recepiptid + '\'' +
                ", roomno='" + roomno + '\'' +
                ", complementary='" + complementary + '\'' +
                ", notes='" + notes + '\'' +
                ", change='" + change + '\'' +
                '}'+'\n';
    }
}
