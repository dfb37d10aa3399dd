/*
 * Holds one product record as fifteen mutable text fields, each reached through a plain getter and
 * setter pair with no validation, conversion or derived state. A field reads as null until its
 * setter is called, and a getter returns exactly the reference last stored, so callers fill the
 * object field by field and read it back later.
 */
package com.projects.kluster.cncqatarscan.model;

public class ProductModel {
    /**
     * Every field is a String, ITEM_RATE, ITEM_DIS, ITEM_MRP and ITEM_STOCK included, so any
     * numeric use needs parsing by the caller, which has to handle null and text that is not a
     * number.
     */
    private String ITEM_CODE;
    private String ITEM_NAME;
    private String ITEM_PACK;
    private String CM_NM;
    private String ITEM_RATE;
    private String ITEM_DIS;
    private String ITEM_MRP;
    private String ITEM_STOCK;
    private String ITEM_TAXON;
    private String ITEM_TAX;
    private String ITEM_SCHEME;
    private String ITEM_UNIT;
    private String ITEM_PMBOX;
    private String ITEM_PMGENERIC;
    private String ITEM_SUP;

    /**
     * Accessor names repeat the field names exactly, case and underscores included, and are
     * declared in a different order from the fields; calling a setter again simply replaces the
     * earlier value.
     */
    public String getITEM_SUP() {
        return ITEM_SUP;
    }

    public void setITEM_SUP(String ITEM_SUP) {
        this.ITEM_SUP = ITEM_SUP;
    }

    public String getITEM_PMGENERIC() {
        return ITEM_PMGENERIC;
    }

    public void setITEM_PMGENERIC(String ITEM_PMGENERIC) {
        this.ITEM_PMGENERIC = ITEM_PMGENERIC;
    }

    public String getITEM_PMBOX() {
        return ITEM_PMBOX;
    }

    public void setITEM_PMBOX(String ITEM_PMBOX) {
        this.ITEM_PMBOX = ITEM_PMBOX;
    }

    public String getITEM_UNIT() {
        return ITEM_UNIT;
    }

    public void setITEM_UNIT(String ITEM_UNIT) {
        this.ITEM_UNIT = ITEM_UNIT;
    }

    public String getITEM_TAX() {
        return ITEM_TAX;
    }

    public void setITEM_TAX(String ITEM_TAX) {
        this.ITEM_TAX = ITEM_TAX;
    }

    public String getITEM_SCHEME() {
        return ITEM_SCHEME;
    }

    public void setITEM_SCHEME(String ITEM_SCHEME) {
        this.ITEM_SCHEME = ITEM_SCHEME;
    }

    public String getITEM_TAXON() {
        return ITEM_TAXON;
    }

    public void setITEM_TAXON(String ITEM_TAXON) {
        this.ITEM_TAXON = ITEM_TAXON;
    }

    public String getITEM_STOCK() {
        return ITEM_STOCK;
    }

    public void setITEM_STOCK(String ITEM_STOCK) {
        this.ITEM_STOCK = ITEM_STOCK;
    }

    public String getITEM_MRP() {
        return ITEM_MRP;
    }

    public void setITEM_MRP(String ITEM_MRP) {
        this.ITEM_MRP = ITEM_MRP;
    }

    public String getITEM_NAME() {
        return ITEM_NAME;
    }

    public void setITEM_NAME(String ITEM_NAME) {
        this.ITEM_NAME = ITEM_NAME;
    }

    public String getITEM_PACK() {
        return ITEM_PACK;
    }

    public void setITEM_PACK(String ITEM_PACK) {
        this.ITEM_PACK = ITEM_PACK;
    }

    public String getITEM_CODE() {
        return ITEM_CODE;
    }

    public void setITEM_CODE(String ITEM_CODE) {
        this.ITEM_CODE = ITEM_CODE;
    }

    public String getITEM_DIS() {
        return ITEM_DIS;
    }

    public void setITEM_DIS(String ITEM_DIS) {
        this.ITEM_DIS = ITEM_DIS;
    }

    /**
     * CM_NM is the one field without the ITEM_ prefix, and its accessors follow the same naming
     * pattern.
     */
    public String getCM_NM() {
        return CM_NM;
    }

    public void setCM_NM(String CM_NM) {
        this.CM_NM = CM_NM;
    }

    public String getITEM_RATE() {
        return ITEM_RATE;
    }

    public void setITEM_RATE(String ITEM_RATE) {
        this.ITEM_RATE = ITEM_RATE;
    }
}
