/*
 * Describes one configured printer entry: an id, a display label, and two integer codes for
 * connection type and model, with the type codes published as static constants.
 */
package com.ralvevio.pos.restaurant.listutils.model;

public class PrinterList {

    private int id;
    private int printerType;
    private String label;
    private int printerModel;

    /**
     * These codes are static but not final, so they are shared by all instances and can be
     * reassigned. DEFAULT is 0, the same value printerType holds when the no-argument constructor
     * leaves it unset.
     */
    public static int GEN_PRINTER = 3;
    public static int BT_PRINTER = 2;
    public static int AND_PRINT_SERVICE = 1;
    public static int EPSON_PRINTER = 4;
    public static int UTILITY_PRINTER = 5;
    public static int DEFAULT = 0;

    public PrinterList() {

    }

    public PrinterList(int id, int printerType, String label, int printerModel) {
        this.id = id;
        this.printerType = printerType;
        this.label = label;
        this.printerModel = printerModel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPrinterType() {
        return printerType;
    }

    public void setPrinterType(int printerType) {
        this.printerType = printerType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPrinterModel() {
        return printerModel;
    }

    public void setPrinterModel(int printerModel) {
        this.printerModel = printerModel;
    }

    @Override
    public String toString() {
        return "PrinterList{" +
                "id=" + id +
                ", printerType=" + printerType +
                ", label='" + label + '\'' +
                ", printerModel=" + printerModel +
                '}';
    }
}
