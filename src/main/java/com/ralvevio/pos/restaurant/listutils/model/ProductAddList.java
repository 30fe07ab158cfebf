/*
 * Represents one product line of an order: name, quantity, price text, serial number, row id, tag
 * and type-price data as JSON objects, KOT text and running totals. Instances sort by srno through
 * compareTo, so sorting a list of them puts lines in serial order. Everything else is plain stored
 * state with no checks, and JSON objects are kept by reference, so edits to them after
 * construction are visible here.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import org.json.JSONObject;

public class ProductAddList implements Comparable<ProductAddList> {

    private JSONObject tagobject;
    private String item;
    private double qntdisplay;
    private String selling;
    private int srno;
    private String rowid;
    private JSONObject typeprice;
    private int type_id;
    private boolean tagflag;
    private JSONObject tags;
    private String instruction;
    private String kot;
    private int totalitem;
    private double totalprice;
    /**
     * isfirstTime starts true and inclusiveset false; the constructor touches neither.
     */
    private boolean inclusiveset, isfirstTime = true;
    private int taxgroup;
    /**
     * Like lastadded, unitType, imageLink, paxId, tagPriceOnce and extraNotes, this is not set by
     * the constructor and stays null or false until its setter is called.
     */
    private JSONObject tagOption1;
    private String lastadded;
    private String unitType, imageLink, paxId;
    private boolean tagPriceOnce;

    private String extraNotes;
    /**
     * Takes fifteen values in a fixed positional order, with tagflag after instruction, unlike the
     * field order. No argument is checked, so nulls are stored as given.
     */
    public ProductAddList(JSONObject tagobject,String item,double qntdisplay,String selling,int srno,String rowid, JSONObject typeprice, int type_id, JSONObject tags, String instruction, boolean tagflag,String kot,int totalitem,double totalprice,int taxgroup) {
        this.tagobject=tagobject;
        this.item=item;
        this.qntdisplay=qntdisplay;
        this.selling=selling;
        this.srno=srno;

        this.rowid=rowid;
        this.typeprice = typeprice;
        this.type_id = type_id;
        this.tags=tags;
        this.instruction=instruction;
        this.tagflag=tagflag;
        this.kot=kot;
        this.totalitem=totalitem;
        this.totalprice=totalprice;
        this.taxgroup=taxgroup;
    }

    public String getLastadded() {
        return lastadded;
    }

    public void setLastadded(String lastadded) {
        this.lastadded = lastadded;
    }


    public boolean isfirstTime() {
        return isfirstTime;
    }
     public void setIsfirstTime(boolean isfirstTime){
         this.isfirstTime = isfirstTime;
     }
    public JSONObject getTypeprice() {
        return typeprice;
    }

    public void setTypeprice(JSONObject typeprice) {
        this.typeprice = typeprice;
    }

    public JSONObject getTagobject() {
        return tagobject;
    }

    public void setTagobject(JSONObject tagobject) {
        this.tagobject = tagobject;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public double getQntdisplay() {
        return qntdisplay;
    }

    /**
     * Quantity is a double, so fractional amounts such as 1.5 can be held, while totalitem stays
     * an int.
     */
    public void setQntdisplay(double qntdisplay) {
        this.qntdisplay = qntdisplay;
    }

    public String getSelling() {
        return selling;
    }

    public void setSelling(String selling) {
        this.selling = selling;
    }

    public int getSrno() {
        return srno;
    }

    public void setSrno(int srno) {
        this.srno = srno;
    }

    public String getRowid() {
        return rowid;
    }

    public void setRowid(String rowid) {
        this.rowid = rowid;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public boolean isTagflag() {
        return tagflag;
    }

    public void setTagflag(boolean tagflag) {
        this.tagflag = tagflag;
    }

    public JSONObject getTags() {
        return tags;
    }

    public void setTags(JSONObject tags) {
        this.tags = tags;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getKot() {
        return kot;
    }

    public void setKot(String kot) {
        this.kot = kot;
    }

    public int getTotalitem() {
        return totalitem;
    }

    public void setTotalitem(int totalitem) {
        this.totalitem = totalitem;
    }

    public double getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(double totalprice) {
        this.totalprice = totalprice;
    }

    public boolean isInclusiveset() {
        return inclusiveset;
    }

    public void setInclusiveset(boolean inclusiveset) {
        this.inclusiveset = inclusiveset;
    }

    public int getTaxgroup() {
        return taxgroup;
    }

    public void setTaxgroup(int taxgroup) {
        this.taxgroup = taxgroup;
    }

    @Override
    public int compareTo(ProductAddList objProduct) {
        int srno = objProduct.getSrno();
        if(this.srno>srno)
        {
            return 1;
        }
        else if(this.srno<srno)
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }

    public JSONObject getTagOption1() {
        return tagOption1;
    }

    public void setTagOption1(JSONObject tagOption1) {
        this.tagOption1 = tagOption1;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
    public String getImageLink()
    {
        return imageLink;
    }

    public void setPaxId(String paxId) {
        this.paxId = paxId;
    }

    public String getPaxId() {
        return paxId;
    }

    public void setTagPriceOnce(boolean tagPriceOnce) {
        this.tagPriceOnce = tagPriceOnce;
    }

    public boolean isTagPriceOnce() {
        return tagPriceOnce;
    }

    public String getExtraNotes() {
        return extraNotes;
    }

    public void setExtraNotes(String extraNotes) {
        this.extraNotes = extraNotes;
    }
}
