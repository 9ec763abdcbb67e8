/*
 * Pairs a date string with a slip name; only the date can be replaced after construction.
 */
package com.selravik.data;

public class Item {

    private String date;
    private String slipName;

    public Item(String date, String slip) {
        this.date = date;
        this.slipName = slip;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSlipName() {
        return slipName;
    }
}
