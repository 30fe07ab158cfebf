package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One addon or note chosen for an order line: name shown, colour of its chip, type ("extra" for
 * an addon option, "instruction" for a note), the name it is matched by when toggled, and visibility.
 */
public class SelectedAddon {

    private String name;
    private String color;
    private String type;
    private String checkName;
    private boolean visible;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
