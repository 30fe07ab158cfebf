/*
 * Stores an id, a currency value and a total value, all as ints, in a serializable bean. The
 * constructor sets id and currency only, so totalcurrval starts at 0 until setTotalcurrval is
 * called.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.io.Serializable;

public class Currancylist implements Serializable,Comparable<ClientList> {
    private int id;
    private int currency;
    private int totalcurrval;

    /**
     * Performs no range checks, so zero or negative values are kept exactly as given.
     */
    public Currancylist(int id, int currency) {
        this.id = id;
        this.currency = currency;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public int getTotalcurrval() {
        return totalcurrval;
    }

    public void setTotalcurrval(int totalcurrval) {
        this.totalcurrval = totalcurrval;
    }

    @Override
    public String toString() {
        return "Currancylist{" +
                "id=" + id +
                ", currency=" + currency +
                ", totalcurrval=" + totalcurrval +
                '}';
    }

    @Override
    public  int compareTo(ClientList clientList) {
        if (id>clientList.getId()){
            return  1;
        } else if (id<clientList.getId()){

            return  -1;
        } else
            return  0;

    }
}
