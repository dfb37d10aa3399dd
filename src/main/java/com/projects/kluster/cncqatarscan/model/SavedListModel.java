/*
 * Holds one saved line as five mutable text fields with plain getters and setters and no
 * validation. ITEM_qty and ITEM_looseqty are Strings like the rest, so a caller that needs numbers
 * must parse them and handle null for any field never set.
 */
package com.projects.kluster.cncqatarscan.model;

public class SavedListModel {
    private String ITEM_ID;
    private String ITEM_barcode;
    private String ITEM_expiry;
    private String ITEM_qty;
    private String ITEM_looseqty;

    public String getITEM_ID() {
        return ITEM_ID;
    }

    public void setITEM_ID(String ITEM_ID) {
        this.ITEM_ID = ITEM_ID;
    }

    public String getITEM_barcode() {
        return ITEM_barcode;
    }

    public void setITEM_barcode(String ITEM_barcode) {
        this.ITEM_barcode = ITEM_barcode;
    }

    public String getITEM_expiry() {
        return ITEM_expiry;
    }

    public void setITEM_expiry(String ITEM_expiry) {
        this.ITEM_expiry = ITEM_expiry;
    }

    public String getITEM_qty() {
        return ITEM_qty;
    }

    public void setITEM_qty(String ITEM_qty) {
        this.ITEM_qty = ITEM_qty;
    }

    public String getITEM_looseqty() {
        return ITEM_looseqty;
    }

    public void setITEM_looseqty(String ITEM_looseqty) {
        this.ITEM_looseqty = ITEM_looseqty;
    }
}
