package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One price type of a product (type id, price text, name). Sorted by price, lowest first; the
 * price may use a decimal comma.
 */
public class PriceList implements Comparable<PriceList> {

    private String type_id;
    private String price;
    private String name;

    public PriceList(String type_id, String price, String name) {
        this.type_id = type_id;
        this.price = price;
        this.name = name;
    }

    public String getType_id() {
        return type_id;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(PriceList other) {
        return Double.compare(Double.parseDouble(price.replace(",", ".")), Double.parseDouble(other.price.replace(",", ".")));
    }
}
