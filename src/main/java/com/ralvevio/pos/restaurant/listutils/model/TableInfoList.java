/*
 * A serializable record of one table's state. It holds id and rid, name, status, start time,
 * amount, waiting, pax, servicetaxgroup, time, print and flag, plus itemCount and several order
 * fields that only setters fill. The natural ordering is by id. SortByName offers an ordering by
 * name instead. The two constructors differ only in whether flag is given.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.io.Serializable;

public class TableInfoList implements Serializable, Comparable<TableInfoList> {
    /**
     * The fields down to flag are package-private, so code in the same package can read and write
     * them directly.
     */
    int id;
    int rid;
    String name;
    String status;
    String starttime;
    /**
     * A double, so sums of amounts can show binary rounding, for example 0.1 + 0.2 printing as
     * 0.30000000000000004.
     */
    double amount;
    int waiting;
    /**
     * Neither constructor sets itemCount, so it starts at 0 until setItemCount is called.
     */
    int itemCount;
    int pax;
    int servicetaxgroup;
    String time;
    int print;
    int flag;
    /**
     * The private fields from here down are set only through setters. The String ones start null,
     * and takeaway and homeDelivery start at 0.
     */
    private String zomato;
    private int takeaway;
    private int homeDelivery;
    private String newOrder;
    private String displayName;
    private String orderTiming;
    private String dineInOrder;

    /**
     * This constructor leaves flag at 0, which gives the same result as passing 0 to the
     * twelve-argument constructor.
     */
    public TableInfoList(int id, int rid, String name, String status, String starttime, double amount, int waiting, int pax, int servicetaxgroup, String time, int print) {
        this.id = id;
        this.rid = rid;
        this.name = name;
        this.status = status;
        this.starttime = starttime;
        this.amount = amount;
        this.waiting = waiting;
        this.pax = pax;
        this.servicetaxgroup = servicetaxgroup;
        this.time = time;
        this.print = print;
    }

    /**
     * This repeats every assignment instead of calling the other constructor. A field added to one
     * constructor must be added to the other as well.
     */
    public TableInfoList(int id, int rid, String name, String status, String starttime, double amount, int waiting, int pax, int servicetaxgroup, String time, int print, int flag) {
        this.id = id;
        this.rid = rid;
        this.name = name;
        this.status = status;
        this.starttime = starttime;
        this.amount = amount;
        this.waiting = waiting;
        this.pax = pax;
        this.servicetaxgroup = servicetaxgroup;
        this.time = time;
        this.print = print;
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getWaiting() {
        return waiting;
    }

    public void setWaiting(int waiting) {
        this.waiting = waiting;
    }

    public int getPax() {
        return pax;
    }

    public void setPax(int pax) {
        this.pax = pax;
    }

    public int getServicetaxgroup() {
        return servicetaxgroup;
    }

    public void setServicetaxgroup(int servicetaxgroup) {
        this.servicetaxgroup = servicetaxgroup;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPrint() {
        return print;
    }

    public void setPrint(int print) {
        this.print = print;
    }


    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getTakeaway() {
        return takeaway;
    }

    public void setTakeaway(int takeaway) {
        this.takeaway = takeaway;
    }

    public int getHomeDelivery() {
        return homeDelivery;
    }

    public void setHomeDelivery(int homeDelivery) {
        this.homeDelivery = homeDelivery;
    }

    @Override
    public int compareTo(TableInfoList productCategoryList) {
        // For example, id 12 against 12 returns 0, and 3 against 12 returns -1. A null argument
        // throws NullPointerException.
        if (this.id > productCategoryList.getId())
            return 1;
        else if (this.id < productCategoryList.id)
            return -1;
        else
            return 0;
    }

    @Override
    public String toString() {
        // The output leaves out the setter-only fields declared from the first private String
        // onward, such as takeaway, homeDelivery, newOrder, displayName, orderTiming and
        // dineInOrder.
        return "TableInfoList{" +
                "id=" + id +
                ", rid=" + rid +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", starttime='" + starttime + '\'' +
                ", amount=" + amount +
                ", waiting=" + waiting +
                ", itemCount=" + itemCount +
                ", pax=" + pax +
                ", servicetaxgroup=" + servicetaxgroup +
                ", time='" + time + '\'' +
                ", print=" + print +
                ", flag=" + flag +
                '}';
    }

    public String getZomato() {
        return zomato;
    }

    public void setZomato(String zomato) {
        this.zomato = zomato;
    }

    public String getNewOrder() {
        return newOrder;
    }

    public void setNewOrder(String newOrder) {
        this.newOrder = newOrder;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOrderTiming( String orderTiming ) {
        this.orderTiming = orderTiming;
    }

    public String getOrderTiming() {
        return orderTiming;
    }

    public void setDineInOrder( String dineInOrder ) {
        this.dineInOrder = dineInOrder;
    }

    public String getDineInOrder() {
        return dineInOrder;
    }
}
