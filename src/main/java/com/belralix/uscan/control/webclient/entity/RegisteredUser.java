/*
 * Holds the fields of a product-registration form as plain mutable properties, each with a getter
 * and a setter and no checks. Every field starts null until it is set, and the setters accept
 * null, so a caller reading the form must allow for any field being unset.
 */
package com.belralix.uscan.control.webclient.entity;

import java.util.Date;

/**
 * The product-registration form.
 */
public class RegisteredUser {

    /**
     * The details are kept as free text, exactly as given, with no format enforced.
     */
    private String name;
    private String address;
    private String city;
    private String zipCode;
    private String country;
    private String phone;
    private String email;
    private String device;
    private String userID;
    /**
     * Gender, age and the other profile fields are free-form strings, so a value such as "35" is
     * kept as text and is not checked as a number.
     */
    private String gender;
    private String age;
    private String referral;
    private String retailer;
    /**
     * The only non-string field; it holds a java.util.Date, a mutable object.
     */
    private Date datePurchased;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDevice() {
        return this.device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getUserID() {
        return this.userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return this.age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getReferral() {
        return this.referral;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public String getRetailer() {
        return this.retailer;
    }

    public void setRetailer(String retailer) {
        this.retailer = retailer;
    }

    public Date getDatePurchased() {
        // Returns the stored Date itself, so changing the returned object changes this form's
        // value.
        return this.datePurchased;
    }

    public void setDatePurchased(Date datePurchased) {
        // Keeps the caller's Date object; later changes the caller makes to it show up here.
        this.datePurchased = datePurchased;
    }
}
