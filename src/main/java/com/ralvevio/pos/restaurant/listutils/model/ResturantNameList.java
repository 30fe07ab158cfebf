/*
 * A serializable record of one restaurant and its int settings: tables, productgroup, kotatpos,
 * printer and orderDay, plus a pickup string. The only constructor takes all eight values, so
 * there is no no-arg way to build one. The natural ordering is by id.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.io.Serializable;

public class ResturantNameList implements Serializable,Comparable<ResturantNameList>
{
    int id;
    String name;
    int tables;
    int productgroup;
    int kotatpos;
    int printer;
    int orderDay;
    String pickup;

    /**
     * Every field is assigned here. Nothing has a default that differs from the arguments passed.
     */
    public ResturantNameList(int id, String name, int tables,int productgroup,int kotatpos,int printer,int orderDay,String pickup) {
        this.id = id;
        this.name = name;
        this.tables = tables;
        this.productgroup = productgroup;
        this.kotatpos = kotatpos;
        this.printer = printer;
        this.orderDay = orderDay;
        this.pickup = pickup;
    }

    public int getProductgroup() {
        return productgroup;
    }

    public void setProductgroup(int productgroup) {
        this.productgroup = productgroup;
    }

    public int getKotatpos() {
        return kotatpos;
    }

    public void setKotatpos(int kotatpos) {
        this.kotatpos = kotatpos;
    }

    public int getPrinter() {
        return printer;
    }

    public void setPrinter(int printer) {
        this.printer = printer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTables() {
        return tables;
    }

    public void setTables(int tables) {
        this.tables = tables;
    }

    public int getOrderDay() {
        return orderDay;
    }

    public void setOrderDay(int orderDay) {
        this.orderDay = orderDay;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    @Override
    public int compareTo(ResturantNameList resturantNameList) {
        // The first test calls the getter and the second reads the field directly, and both give
        // the same value. For example, id 4 against 9 returns -1, and equal ids return 0.
        if (this.id>resturantNameList.getId())
            return 1;
        else if (this.id<resturantNameList.id)
            return -1;
        else
            return 0;
    }

    @Override
    public String toString() {
        // The output leaves out orderDay and pickup.
        return "ResturantNameList{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", tables=" + tables +
                ", productgroup=" + productgroup +
                ", kotatpos=" + kotatpos +
                ", printer=" + printer +
                '}';
    }
}
