package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One addon option of a product: id, name, price, and isSelect 1 when it is on the order line,
 * else 0.
 */
public class Tagoptionlist {

    private int id;
    private String name;
    private double price;
    private int isSelect;

    public Tagoptionlist(int id, String name, double price, int isSelect) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.isSelect = isSelect;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getIsSelect() {
        return isSelect;
    }
}
