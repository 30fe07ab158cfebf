/*
 * A serializable record for one product. It holds an id, a service name, a veg marker string, two
 * image strings and a nullable Boolean mode. A background color and an abbreviation are set only
 * through setters. The natural ordering is by id, ascending.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.io.Serializable;

public class ProductsList implements Serializable,Comparable<ProductsList> {

    public ProductsList() {
    }

    private String bgColor;
    private String abbr;

    /**
     * This constructor leaves mode, bgColor and abbr null.
     */
    public ProductsList(int id, String service_name, String veg, String image_link1, String displayimage) {
        this.id = id;
        this.service_name = service_name;
        this.veg = veg;
        this.image_link1 = image_link1;
        this.displayimage = displayimage;
    }

    int id;
    String service_name;
    String veg;

    String image_link1;
    String displayimage;
    /**
     * This is a Boolean object, so getMode can return null. Unboxing that null into a boolean
     * throws NullPointerException.
     */
    Boolean mode;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getVeg() {
        return veg;
    }

    public void setVeg(String veg) {
        this.veg = veg;
    }

    public String getImage_link1() {
        return image_link1;
    }

    public void setImage_link1(String image_link1) {
        this.image_link1 = image_link1;
    }

    public String getDisplayimage() {
        return displayimage;
    }

    public void setDisplayimage(String displayimage) {
        this.displayimage = displayimage;
    }

    public Boolean getMode() {
        return mode;
    }

    public void setMode(Boolean mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        // The output omits bgColor and abbr.
        return "ProductsList{" +
                "id=" + id +
                ", service_name='" + service_name + '\'' +
                ", veg='" + veg + '\'' +
                ", image_link1='" + image_link1 + '\'' +
                ", displayimage='" + displayimage + '\'' +
                ", mode=" + mode +
                '}';
    }

    @Override
    public int compareTo(ProductsList productsList) {
        // Uses explicit comparisons, so there is no overflow. For example, id 7 against 2 returns
        // 1, and equal ids return 0.
        if (this.id>productsList.getId())
            return 1;
        else if (this.id<productsList.getId())
            return -1;
        else
            return 0;
    }


    public void setBgColor( String bgColor ) {
        this.bgColor = bgColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setAbbr( String abbr ) {
        this.abbr = abbr;
    }

    public String getAbbr() {
        return abbr;
    }
}
