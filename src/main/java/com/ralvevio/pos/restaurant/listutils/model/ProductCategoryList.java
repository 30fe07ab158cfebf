/*
 * A serializable record for one product category. It holds the category's id, name, active flag,
 * display order, image and icon links, description, mid, tags, background color, the list of its
 * products, a separate objects list and a selected flag. The natural ordering is by display_order,
 * so sorting a list of categories puts the lowest display_order first. The fields are
 * package-private, so code in the same package can read and write them without the accessors.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.io.Serializable;
import java.util.List;

public class ProductCategoryList implements Serializable,Comparable<ProductCategoryList>
{
    public ProductCategoryList() {
    }

    /**
     * Only the name and color are set here. The int fields stay 0, and products, objects and the
     * other strings stay null.
     */
    public ProductCategoryList(String group_name,String bgcolor) {
        this.group_name = group_name;
        this.bgcolor = bgcolor;
    }

    int id;
    String group_name;
    int active;
    int display_order;
    String imagelink;
    String iconlink;
    String description;

    int mid;
    String tags;
    String bgcolor;

    /**
     * This is null after the no-arg or two-argument constructor until setProducts is called, so
     * callers must check it before iterating.
     */
    List<ProductsList> products;

    /**
     * No constructor sets this list. It is filled only through setObjects, and toString prints
     * "null" until then.
     */
    List<Object> objects;

    /**
     * Defaults to false, and no constructor sets it.
     */
    boolean selected;

    /**
     * The products argument is stored by reference. Later changes to the caller's list show
     * through getProducts, and changes made through getProducts show in the caller's list.
     */
    public ProductCategoryList(int id, String group_name, int active, int display_order, String imagelink, String iconlink, String description, int mid, String tags, String bgcolor, List<ProductsList> products) {
        this.id = id;
        this.group_name = group_name;
        this.active = active;
        this.display_order = display_order;
        this.imagelink = imagelink;
        this.iconlink = iconlink;
        this.description = description;
        this.mid = mid;
        this.tags = tags;
        this.bgcolor = bgcolor;
        this.products = products;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public String getImagelink() {
        return imagelink;
    }

    public void setImagelink(String imagelink) {
        this.imagelink = imagelink;
    }

    public String getIconlink() {
        return iconlink;
    }

    public void setIconlink(String iconlink) {
        this.iconlink = iconlink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public List<ProductsList> getProducts() {
        return products;
    }

    public void setProducts(List<ProductsList> products) {
        this.products = products;
    }

    public List<Object> getObjects() {
        return objects;
    }

    public void setObjects(List<Object> objects) {
        this.objects = objects;
    }


    @Override
    public int compareTo(ProductCategoryList productCategoryList) {
        // Uses explicit comparisons instead of subtraction, so extreme values cannot overflow. For
        // example, display_order 3 against 5 gives -1, and equal orders give 0. A null argument
        // throws NullPointerException.
        if (this.display_order > productCategoryList.getDisplay_order())
            return 1;
        else if (this.display_order < productCategoryList.getDisplay_order())
            return -1;
        else
            return 0;
    }


    @Override
    public String toString() {
        // The output includes products, which prints each ProductsList through its own toString.
        // The string therefore grows with the number of products.
        return "ProductCategoryList{" +
                "id=" + id +
                ", group_name='" + group_name + '\'' +
                ", active=" + active +
                ", display_order=" + display_order +
                ", imagelink='" + imagelink + '\'' +
                ", iconlink='" + iconlink + '\'' +
                ", description='" + description + '\'' +
                ", mid=" + mid +
                ", tags='" + tags + '\'' +
                ", bgcolor='" + bgcolor + '\'' +
                ", products=" + products +
                ", objects=" + objects +
                ", selected=" + selected +
                '}';
    }
}
