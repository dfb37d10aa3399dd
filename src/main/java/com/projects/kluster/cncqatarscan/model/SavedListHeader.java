/*
 * Holds four mutable text fields, ORD_CUS, ORD_RACK, ORD_ID and ORD_STAT, each with a plain getter
 * and setter; nothing is validated or derived, and a field stays null until it is set.
 */
package com.projects.kluster.cncqatarscan.model;

public class SavedListHeader {
    private String ORD_CUS;
    private String ORD_RACK;
    private String ORD_ID;
    private String ORD_STAT;

    public String getORD_CUS() {
        return ORD_CUS;
    }

    public void setORD_CUS(String ORD_CUS) {
        this.ORD_CUS = ORD_CUS;
    }

    public String getORD_RACK() {
        return ORD_RACK;
    }

    public void setORD_RACK(String ORD_RACK) {
        this.ORD_RACK = ORD_RACK;
    }

    public String getORD_ID() {
        return ORD_ID;
    }

    public void setORD_ID(String ORD_ID) {
        this.ORD_ID = ORD_ID;
    }

    public String getORD_STAT() {
        return ORD_STAT;
    }

    public void setORD_STAT(String ORD_STAT) {
        this.ORD_STAT = ORD_STAT;
    }
}
