/*
 * Collects everything needed to print one receipt or kitchen ticket: printer address and model,
 * shop header, invoice, table, staff and customer details, item lines, totals and charges,
 * payments, KOT lines, and switches for optional sections. Most String and list setters go through
 * isNull and ignore null, so field defaults survive, while a later group of setters stores
 * whatever is passed. Date and time are stamped when the object is built. Row data lives in four
 * nested types, each held both as one current instance and as a list. The no-argument set methods
 * swap in a fresh current row, and all but setPayment return it for filling.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * String fields start as empty strings or fixed defaults rather than null, except totalPriceOther,
 * customerAddress, customerContact, GSTIN, kotClientDetails, companyLogo and couponText, which
 * start null and stay null until set; kotBluetoothPrint is the only list that starts null.
 */
public class PrintData implements Serializable {

    private String printerIP = "";
    /**
     * The date/time and table sections default to on; the gateway and client-detail sections, the
     * drawer flag and the barcode flag default to off.
     */
    private boolean isPrintGateway = false;
    private boolean isPrintClientDetails = false;
    private boolean isPrintDateTime = true;
    private boolean isPrintTableInfo = true;
    private String printerModel = "";
    private String company = "";
    private String address = "";
    private String contact = "";
    private String invoiceId = "";
    private String localprint = "0";
    private String staffName = "";
    private String tableId = "";
    private String tableName = "";
    private String totalQuantity = "";
    /**
     * Amounts are kept as text, so nothing here adds or checks them; totalPrice starts as "0" and
     * keeps that value while only nulls are passed to its setter.
     */
    private String totalPrice = "0";
    private String totalPriceOther;
    /**
     * Stays "Guest" unless a non-null name is set.
     */
    private String customerName = "Guest";
    private String customerAddress, customerContact;
    private String invoiceLabel = "Invoice";
    /**
     * The single current item row, replaced by setItemDetails(); itemDetailses is a separate list
     * of rows that this object is not automatically added to.
     */
    private ItemDetails itemDetails = new ItemDetails();
    private List<ItemDetails> itemDetailses = new ArrayList<>();
    private TotalDetails totalDetails = new TotalDetails();
    /**
     * totalDetails and chargesData are two independent current TotalDetails rows; the lists
     * totalDetailses and allCharges hold rows of the same type.
     */
    private TotalDetails chargesData = new TotalDetails();
    private List<TotalDetails> totalDetailses = new ArrayList<>();
    private List<TotalDetails> allCharges = new ArrayList<>();
    private KotDetails kotDetails = new KotDetails();
    private List<KotDetails> detailsList = new ArrayList<>();
    private Payment payment = new Payment();
    private List<Payment> paymentList = new ArrayList<>();
    private String termAndCond = "";
    private String paymentGateWay = "";
    /**
     * Field initialisers run in declaration order while the object is built, so date and time
     * record the construction moment through dateFormat and timeFormate; deserialising restores
     * the stored strings instead of stamping them again.
     */
    private String date = dateFormat();
    private String time = timeFormate();
    private String kotId = "";
    private String kotTitle = "KOT";
    private String printinvoiceURL = "";
    /**
     * Starts null, not empty, so getKotBluetoothPrint returns null until set; it nests whole
     * PrintData objects.
     */
    private List<PrintData> kotBluetoothPrint;
    private boolean isDrawer = false;
    private String GSTIN;
    private String kotClientDetails;
    private String tokenList = "";
    private String country = "";
    private String companyLogo;
    private String couponText;
    private boolean printBarCode = false;

    public boolean isPrintGateway() {
        return isPrintGateway;
    }

    public void setPrintGateway(boolean printGateway) {
        isPrintGateway = printGateway;
    }



    public String getCompany() {
        return company;
    }

    /**
     * Null is ignored and the previous value kept; empty strings still pass because isNull tests
     * only for null. Every value-taking setter from here down to setKotId uses the same guard.
     */
    public void setCompany(String company) {
        if (!isNull(company))
            this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        if (!isNull(address))
            this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        if (!isNull(contact))
            this.contact = contact;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        if (!isNull(invoiceId))
            this.invoiceId = invoiceId;
    }

    public String getLocalprint() {
        return localprint;
    }

    public void setLocalprint(String localprint) {
        if (!isNull(localprint))
            this.localprint = localprint;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        if (!isNull(staffName))
            this.staffName = staffName;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        if (!isNull(tableId))
            this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        if (!isNull(tableName))
            this.tableName = tableName;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(String totalQuantity) {
        if (!isNull(totalQuantity))
            this.totalQuantity = totalQuantity;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    /**
     * Each accepted value is also written to the debug log under the tag "CHECK TOTAL" before it
     * is stored.
     */
    public void setTotalPrice(String totalPrice) {
        if (!isNull(totalPrice)) {
                Log.d("CHECK TOTAL",totalPrice);
            this.totalPrice = totalPrice;
        }
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        if (!isNull(customerName))
            this.customerName = customerName;
    }

    public ItemDetails getItemDetails() {
        return itemDetails;
    }

    /**
     * Discards the current item row for a new empty one (itemName and quantity empty, price "0")
     * and returns it so the caller can fill it in place; nothing is added to itemDetailses here.
     */
    public ItemDetails setItemDetails() {
        this.itemDetails = new ItemDetails();
        return itemDetails;
    }

    public TotalDetails getTotalDetails() {
        return totalDetails;
    }

    /**
     * Same pattern as setItemDetails: replaces and returns the current totals row, whose label
     * starts empty and value "0".
     */
    public TotalDetails setTotalDetails() {
        this.totalDetails = new TotalDetails();
        return totalDetails;
    }

    /**
     * Replaces only chargesData; totalDetails and both TotalDetails lists are untouched.
     */
    public TotalDetails setChargesData() {
        this.chargesData = new TotalDetails();
        return chargesData;
    }

    public TotalDetails getChargesData() {
        return chargesData;
    }

    /**
     * Returns the held list itself, so a caller that adds to it changes this object's contents.
     */
    public List<ItemDetails> getItemDetailses() {
        return itemDetailses;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up here; a null
     * argument leaves the current list in place.
     */
    public void setItemDetailses(List<ItemDetails> itemDetailses) {
        if (!isNull(itemDetailses))
            this.itemDetailses = itemDetailses;
    }

    public List<TotalDetails> getTotalDetailses() {
        return totalDetailses;
    }

    public void setTotalDetailses(List<TotalDetails> totalDetailses) {
        if (!isNull(totalDetailses))
            this.totalDetailses = totalDetailses;
    }

    public List<TotalDetails> getAllCharges() {
        return allCharges;
    }

    public void setAllCharges(List<TotalDetails> allCharges) {
        if (!isNull(allCharges))
            this.allCharges = allCharges;
    }

    public String getPrinterIP() {
        return printerIP;
    }

    public void setPrinterIP(String printerIP) {
        if (!isNull(printerIP))
            this.printerIP = printerIP;
    }

    public String getPrinterModel() {
        return printerModel;
    }

    public void setPrinterModel(String printerModel) {
        if (!isNull(printerModel))
            this.printerModel = printerModel;
    }

    public String getTermAndCond() {
        return termAndCond;
    }

    public void setTermAndCond(String termAndCond) {
        if (!isNull(termAndCond))
            this.termAndCond = termAndCond;
    }

    public String getPaymentGateWay() {
        return paymentGateWay;
    }

    public void setPaymentGateWay(String paymentGateWay) {
        if (!isNull(paymentGateWay))
            this.paymentGateWay = paymentGateWay;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        if (!isNull(date))
            this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        if (!isNull(time))
            this.time = time;
    }

    public String getKotId() {
        return kotId;
    }

    public void setKotId(String kotId) {
        if (!isNull(kotId))
            this.kotId = kotId;
    }

    public List<KotDetails> getDetailsList() {
        return detailsList;
    }

    /**
     * Unlike the guarded setters, this stores null as given, after which ClearList and toString
     * throw NullPointerException.
     */
    public void setDetailsList(List<KotDetails> detailsList) {
        this.detailsList = detailsList;
    }

    public KotDetails getKotDetails() {
        return kotDetails;
    }

    /**
     * A fresh KotDetails has all five of its fields null.
     */
    public KotDetails setKotDetails() {
        this.kotDetails = new KotDetails();
        return kotDetails;
    }

    public Payment getPayment() {
        return payment;
    }

    /**
     * Returns nothing, unlike the other no-argument set methods, so the new row is reached through
     * getPayment; its label and value start null.
     */
    public void setPayment() {
        this.payment = new Payment();
    }

    public List<Payment> getPaymentList() {
        return paymentList;
    }

    public void setPaymentList(List<Payment> paymentList) {
        this.paymentList = paymentList;
    }

    public String getPrintinvoiceURL() {
        return printinvoiceURL;
    }

    public void setPrintinvoiceURL(String printinvoiceURL) {
        this.printinvoiceURL = printinvoiceURL;
    }

    /**
     * Empties detailsList in place, so any outside reference to the same list sees it emptied; the
     * other lists are left alone.
     */
    public void ClearList() {
        detailsList.clear();
    }

    @Override
    public String toString() {
        return "PrintData{" +
                "printerIP='" + printerIP + '\'' +
                ", isPrintGateway=" + isPrintGateway +
                ", printerModel='" + printerModel + '\'' +
                ", company='" + company + '\'' +
                ", address='" + address + '\'' +
                ", contact='" + contact + '\'' +
                ", invoiceId='" + invoiceId + '\'' +
                ", localprint='" + localprint + '\'' +
                ", staffName='" + staffName + '\'' +
                ", tableId='" + tableId + '\'' +
                ", tableName='" + tableName + '\'' +
                ", totalQuantity='" + totalQuantity + '\'' +
                ", totalPrice='" + totalPrice + '\'' +
                ", customerName='" + customerName + '\'' +
                ", itemDetails=" + itemDetails +
                ", itemDetailses=" + itemDetailses.toString() +
                ", totalDetails=" + totalDetails +
                ", totalDetailses=" + totalDetailses.toString() +
                ", kotDetails=" + kotDetails +
                ", detailsList=" + detailsList.toString() +
                ", payment=" + payment +
                ", paymentList=" + paymentList.toString() +
                ", termAndCond='" + termAndCond + '\'' +
                ", paymentGateWay='" + paymentGateWay + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", kotId='" + kotId + '\'' +
                ", isDrawer=" + isDrawer +
                ", printinvoiceURL='" + printinvoiceURL + '\'' +
                '}';
    }

    /**
     * Formats the current moment as two-digit day, two-digit month and four-digit year separated
     * by slashes, in the device's default time zone. A new SimpleDateFormat per call avoids
     * sharing an instance of that class, which is not thread-safe.
     */
    public String dateFormat() {
        SimpleDateFormat formateDate = new SimpleDateFormat("dd/MM/yyyy");
        String date = formateDate.format(new Date());
        return date;
    }

    /**
     * Uses a twelve-hour clock (hh runs 01 to 12) with minutes and an AM/PM marker whose text
     * follows the default locale.
     */
    public String timeFormate() {
        SimpleDateFormat formateDate = new SimpleDateFormat("hh:mm a");
        String date = formateDate.format(new Date());
        return date;
    }

    public boolean isDrawer() {
        return isDrawer;
    }

    public void setDrawer(boolean drawer) {
        isDrawer = drawer;
    }

    public List<PrintData> getKotBluetoothPrint() {
        return kotBluetoothPrint;
    }

    public void setKotBluetoothPrint(List<PrintData> kotBluetoothPrint) {
        this.kotBluetoothPrint = kotBluetoothPrint;
    }

    public String getGSTIN() {
        return GSTIN;
    }

    public void setGSTIN(String GSTIN) {
        this.GSTIN = GSTIN;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerContact() {
        return customerContact;
    }

    public void setCustomerContact(String customerContact) {
        this.customerContact = customerContact;
    }

    public String getInvoiceLabel() {
        return invoiceLabel;
    }

    public void setInvoiceLabel(String invoiceLabel) {
        this.invoiceLabel = invoiceLabel;
    }

    public String getKotTitle() {
        return kotTitle;
    }

    public void setKotTitle(String kotTitle) {
        this.kotTitle = kotTitle;
    }

    public boolean isPrintClientDetails() {
        return isPrintClientDetails;
    }

    public void setPrintClientDetails(boolean isPrintClientDetails) {
        this.isPrintClientDetails = isPrintClientDetails;
    }

    public boolean isPrintDateTime() {
        return isPrintDateTime;
    }

    public void setPrintDateTime(boolean printDateTime) {
        isPrintDateTime = printDateTime;
    }

    public boolean isPrintTableInfo() {
        return isPrintTableInfo;
    }

    public void setPrintTableInfo(boolean printTableInfo) {
        isPrintTableInfo = printTableInfo;
    }

    public String getKotClientDetails() {
        return kotClientDetails;
    }

    public void setKotClientDetails(String kotClientDetails) {
        this.kotClientDetails = kotClientDetails;
    }

    public String getTokenList() {
        return tokenList;
    }

    public void setTokenList(String tokenList) {
        this.tokenList = tokenList;
    }

    public String getTotalPriceOther() {
        return totalPriceOther;
    }

    public void setTotalPriceOther(String totalPriceOther) {
        this.totalPriceOther = totalPriceOther;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCouponText() {
        return couponText;
    }

    public void setCouponText(String couponText) {
        this.couponText = couponText;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public boolean isPrintBarCode() {
        return printBarCode;
    }

    public void setPrintBarCode(boolean printBarCode) {
        this.printBarCode = printBarCode;
    }

    /**
     * Non-static inner class: an instance can only be made through a PrintData (from outside,
     * printData.new ItemDetails()) and keeps a hidden reference to it. That reference is how the
     * guards reach isNull, and serialising a row also serialises its PrintData.
     */
    public class ItemDetails implements Serializable {
        private String itemName = "";
        private String quantity = "";
        private String price = "0";
        private String otherLanguage;
        private String HSN;

        public ItemDetails() {

        }

        /**
         * Null arguments keep the defaults, so new ItemDetails("Tea", null, null) gives quantity
         * empty and price "0".
         */
        public ItemDetails(String itemName, String quantity, String price) {
            if (!isNull(itemName))
            this.itemName = itemName;
            if (!isNull(quantity))
            this.quantity = quantity;
            if (!isNull(price))
            this.price = price;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            if (!isNull(itemName))
                this.itemName = itemName;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            if (!isNull(quantity))
            this.quantity = quantity;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            if (!isNull(price))
            this.price = price;
        }

        @Override
        public String toString() {
            // Leaves out HSN and otherLanguage.
            return "ItemDetails{" +
                    "itemName='" + itemName + '\'' +
                    ", quantity='" + quantity + '\'' +
                    ", price='" + price + '\'' +
                    '}';
        }

        public String getHSN() {
            return HSN;
        }

        /**
         * HSN and otherLanguage have no null guard and start null.
         */
        public void setHSN(String HSN) {
            this.HSN = HSN;
        }

        public String getOtherLanguage() {
            return otherLanguage;
        }

        public void setOtherLanguage(String otherLanguage) {
            this.otherLanguage = otherLanguage;
        }
    }

    /**
     * Label/value pair of strings; the constructor and both setters skip null, so value stays "0"
     * unless a non-null value is given.
     */
    public class TotalDetails implements Serializable {
        private String label = "";
        private String value = "0";

        public TotalDetails() {

        }

        /**
         * new TotalDetails(null, "12.50") yields label "" and value "12.50".
         */
        public TotalDetails(String label, String value) {
            if (!isNull(label))
            this.label = label;
            if (!isNull(value))
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            if (!isNull(label))
                this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            if (!isNull(value))
                this.value = value;
        }

        @Override
        public String toString() {
            return "TotalDetails{" +
                    "label='" + label + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * Has only the default constructor and no null guards, so every field starts null and its
     * setters store null as given.
     */
    public class KotDetails implements Serializable {

        private String groupName;
        private String itemWithQntAndType;
        private String tags;
        private String instruction;
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getItemWithQntAndType() {
            return itemWithQntAndType;
        }

        public void setItemWithQntAndType(String itemWithQntAndType) {
            this.itemWithQntAndType = itemWithQntAndType;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public String getInstruction() {
            return instruction;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        @Override
        public String toString() {
            return "KotDetails{" +
                    "groupName='" + groupName + '\'' +
                    ", itemWithQntAndType='" + itemWithQntAndType + '\'' +
                    ", tags='" + tags + '\'' +
                    ", instruction='" + instruction + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }

    /**
     * Same label/value shape as TotalDetails but without guards or defaults: both fields start
     * null, and null is stored as given.
     */
    public class Payment implements Serializable {
        private String label;
        private String value;

        public Payment() {
        }

        public Payment(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "Payment{" +
                    "label='" + label + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * True only for a null reference; empty strings and empty lists count as present. As an
     * instance method of PrintData, the inner row classes reach it through their enclosing
     * instance.
     */
    public boolean isNull(Object data) {
        if (data == null) {
            return true;
        } else {
            return false;
        }
    }
}
