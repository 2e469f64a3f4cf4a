/*
 * Holds one account's record as public fields: string identity, contact, credential and timestamp
 * values, plus integer flags, with no behavior.
 */
package com.peltelio.yidaocar.entity;

public class Account {

    public String pass;
    public String create_time;
    public String phonenum;
    public String password;
    public String uid;
    public String update_time;
    public String username;
    public String email;
    public String id;
    public int isopen;

    public int iscert;
    public int is_sharecardriver;
    public int type;

}
