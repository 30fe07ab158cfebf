package com.ralvevio.pos.restaurant.listutils.model;

/**
 * One extra kitchen printer of a KOT group: id holds its IP address, port and paper size are text.
 */
public class PrinterKOT {

    private String id;
    private String port;
    private String size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
