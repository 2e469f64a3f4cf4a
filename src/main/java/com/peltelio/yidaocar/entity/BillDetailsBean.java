/*
 * Exposes one bill row through getters only. Nothing here assigns the fields, so each stays null
 * until filled from outside, and the String amount must be parsed before any arithmetic.
 */
package com.peltelio.yidaocar.entity;

/**
 * One wallet bill row. Every field, amount included, is a String.
 */
public class BillDetailsBean {
    private String id;
    private String content;
    private String type;
    private String time;
    private String amount;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }
}
