/*
 * Carries one customer record (names, contact, address, balance, credit limit, tax id and personal
 * dates) as mostly String fields, plus an optional JSONObject with the raw data. Records sort by
 * numeric id through compareTo. Java serialization keeps the JSONObject by writing its text form
 * through the private writeObject and readObject hooks, because the field is transient and would
 * otherwise be dropped.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientList implements Serializable,Comparable<ClientList> {

    int id;
    String code;
    String first_name;
    String state;
    String city;
    String phone;
    String discount;
    String email;
    String address;
    boolean isClient;
    String balance;
    String maxlimit;
    String lastname;
    String gstin;
    private String address2;
    private String salutation;
    private String dob;
    private String anniversary;

    /**
     * Transient, so default serialization skips it; the hooks below write it as a string and
     * rebuild it from that string.
     */
    private transient JSONObject clientObject;
    /**
     * Sets only the name and code; id stays 0 and every other field stays null or false.
     */
    public ClientList(String first_name, String code) {
        this.first_name = first_name;
        this.code = code;
    }

    /**
     * The pin argument comes before lastname here, unlike the field order; isClient, gstin,
     * address2, salutation, dob and anniversary are not set and keep their defaults.
     */
    public ClientList(int id, String code, String first_name, String state, String city, String phone, String discount, String email, String address, String balance, String maxlimit, String pin, String lastname) {
        this.id = id;
        this.code = code;
        this.first_name = first_name;
        this.state = state;
        this.city = city;
        this.phone = phone;
        this.discount = discount;
        this.email = email;
        this.address = address;
        this.balance = balance;
        this.maxlimit = maxlimit;
        this.lastname = lastname;
        this.pin = pin;
    }

    public ClientList() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    /**
     * Reads the field named lastname; the accessor name differs from the field name.
     */
    public String getLast_name() {
        return lastname;
    }

    public void setLast_name(String lastname) {
        this.lastname = lastname;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isClient() {
        return isClient;
    }

    public void setClient(boolean client) {
        isClient = client;
    }
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getMaxlimit() {
        return maxlimit;
    }

    public void setMaxlimit(String maxlimit) {
        this.maxlimit = maxlimit;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Declared below the accessors but part of the record like the fields above; filled only by
     * the long constructor or setPin.
     */
    String pin;

    public String getGstin() {
        return gstin;
    }

    public void setGstin(String gstin) {
        this.gstin = gstin;
    }

    @Override
    public String toString() {
        return "ClientList{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", first_name='" + first_name + '\'' +
                ", state='" + state + '\'' +
                ", city='" + city + '\'' +
                ", phone='" + phone + '\'' +
                ", discount='" + discount + '\'' +
                ", email='" + email + '\'' +
                ", address='" + address + '\'' +
                ", balance='" + balance + '\'' +
                ", maxlimit='" + maxlimit + '\'' +
                ", pin='" + pin + '\'' +
                ", isClient=" + isClient +
                '}';
    }

    /**
     * Orders ascending by id: ids 3 and 7 give -1, 7 and 3 give 1, and equal ids give 0 whatever
     * the other fields hold. Direct comparisons are used because a subtraction of ids could
     * overflow near the int limits.
     */
    @Override
    public int compareTo(ClientList clientList) {
        if (id>clientList.getId()){
            return  1;
        } else if (id<clientList.getId()){

            return  -1;
        } else
            return  0;

    }

    public void setSalutation(String salutation) {
        this.salutation=salutation;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setAddress2(String address2) {
        this.address2=address2;
    }

    public String getAddress2() {
        return address2;
    }

    public void setClientObject(JSONObject clientObject) {
        this.clientObject=clientObject;
    }

    public JSONObject getClientObject() {
        return clientObject;
    }

    /**
     * Writes the normal fields first, then the JSON as one String or null; readObject must read
     * them back in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(clientObject != null ? clientObject.toString() : null);
    }

    /**
     * Reads the default fields, then the String written by writeObject. A null string gives a null
     * clientObject, and text that fails to parse raises an IOException wrapping the JSONException,
     * so deserialization fails instead of returning an object with a partly built JSON field.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            clientObject = json != null ? new JSONObject(json) : null;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void setDob(String dob) {
        this.dob=dob;
    }

    public String getDob() {
        return dob;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary=anniversary;
    }

    public String getAnniversary() {
        return anniversary;
    }
}
