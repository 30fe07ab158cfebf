/*
 * Holds one table's advance-payment state: the table id, whether an advance is in use, the total
 * already paid as text, and the gateways that took those payments. It is a plain bean with no
 * checks, and every field keeps its Java default (0, false, null) until its setter runs.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.util.List;

public class AdvancePaidTables {
    private int tableId;
    private boolean useAdvancePayment;
    private String advanceTotalPaidAmount;
    /**
     * The setter stores the given list itself and the getter returns that same reference, so edits
     * made through either are seen here; null means no list was set.
     */
    private List<SelectedGateway> advancePaymentData;

    public int getTableId() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public boolean isUseAdvancePayment() {
        return useAdvancePayment;
    }

    public void setUseAdvancePayment(boolean useAdvancePayment) {
        this.useAdvancePayment = useAdvancePayment;
    }

    public String getAdvanceTotalPaidAmount() {
        return advanceTotalPaidAmount;
    }

    public void setAdvanceTotalPaidAmount(String advanceTotalPaidAmount) {
        this.advanceTotalPaidAmount = advanceTotalPaidAmount;
    }

    public List<SelectedGateway> getAdvancePaymentData() {
        return advancePaymentData;
    }

    public void setAdvancePaymentData(List<SelectedGateway> advancePaymentData) {
        this.advancePaymentData = advancePaymentData;
    }

    @Override
    public String toString() {
        return "AdvancePaidTables{" +
                "tableId=" + tableId +
                ", useAdvancePayment=" + useAdvancePayment +
                ", advanceTotalPaidAmount='" + advanceTotalPaidAmount + '\'' +
                ", advancePaymentData=" + advancePaymentData +
                '}';
    }
}
