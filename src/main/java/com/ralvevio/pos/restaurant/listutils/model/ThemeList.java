/*
 * A plain mutable holder for one theme entry: a number, a title and two int colors. It is not
 * serializable and has no ordering.
 */
package com.ralvevio.pos.restaurant.listutils.model;

public class ThemeList {

    private int number;
    private String title;
    private int colorInt;
    private int colorInt1;

    /**
     * The parameter order is number, colorInt, colorInt1, title, which differs from the field
     * order. Positional calls must follow the parameter list.
     */
    public ThemeList(int number, int colorInt, int colorInt1, String title) {
        this.number = number;
        this.colorInt = colorInt;
        this.colorInt1 = colorInt1;
        this.title = title;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getColorInt() {
        return colorInt;
    }

    public void setColorInt(int colorInt) {
        this.colorInt = colorInt;
    }

    public int getColorInt1() {
        return colorInt1;
    }

    public void setColorInt1(int colorInt1) {
        this.colorInt1 = colorInt1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
