/*
 * Carries one order record read through getters only; nothing here assigns a field, so every value
 * is null until filled from outside. Because numeric-looking values are text, callers compare
 * state and otype as strings and parse pnum, pay and book_time themselves.
 * SharecarOrderDetailsBean extends this class unchanged, so a field added or renamed here changes
 * both order lists. Serializable lets the record ride in an Intent extra.
 */
package com.peltelio.yidaocar.entity;

import java.io.Serializable;

/**
 * One order as the server sends it. Every field is a String, including book_time (Unix seconds),
 * pnum, state and otype; id and oid carry the same value.
 */
public class OrderDetailsBean implements Serializable {
    private String id;
    private String oid;
    private String uid;
    private String did;
    private String otype;
    private String state;
    private String startaddr;
    private String endaddr;
    private String startxy;
    private String endxy;
    /**
     * Seconds, not milliseconds: parse "1500000000" as a long and multiply by 1000 (1500000000000)
     * before building a Date, because parsing as int and then multiplying would overflow.
     */
    private String book_time;
    private String create_time;
    /**
     * A count held as text. Integer.parseInt throws on null or an empty string, so guard before
     * parsing.
     */
    private String pnum;
    private String pay;
    private String remark;
    private String phonenum;
    private String carteam;
    private String linename;
    private String uname;
    private String contact_name;
    private String rname;
    private String rphone;
    private String gname;
    private String gtype;
    private String gweight;
    private String glong;
    private String gwidth;
    private String gheight;
    private String grade;
    private String suggest;

    public String getId() {
        return id;
    }

    public String getOid() {
        return oid;
    }

    public String getUid() {
        return uid;
    }

    public String getDid() {
        return did;
    }

    public String getOtype() {
        return otype;
    }

    public String getState() {
        return state;
    }

    public String getStartaddr() {
        return startaddr;
    }

    public String getEndaddr() {
        return endaddr;
    }

    public String getStartxy() {
        return startxy;
    }

    public String getEndxy() {
        return endxy;
    }

    public String getBook_time() {
        return book_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getPnum() {
        return pnum;
    }

    public String getPay() {
        return pay;
    }

    public String getRemark() {
        return remark;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getCarteam() {
        return carteam;
    }

    public String getLinename() {
        return linename;
    }

    public String getUname() {
        return uname;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getRname() {
        return rname;
    }

    public String getRphone() {
        return rphone;
    }

    public String getGname() {
        return gname;
    }

    public String getGtype() {
        return gtype;
    }

    public String getGweight() {
        return gweight;
    }

    public String getGlong() {
        return glong;
    }

    public String getGwidth() {
        return gwidth;
    }

    public String getGheight() {
        return gheight;
    }

    public String getGrade() {
        return grade;
    }

    public String getSuggest() {
        return suggest;
    }
}
