/*
 * SQL for the personal-info table yidao, with one row per user keyed by the text uid and columns
 * that match the PersonalInfo fields. dropSql removes the table if it exists, and createSql
 * creates it only when it is absent, so running both in that order rebuilds it empty.
 */
package com.peltelio.yidaocar.db.schema;

/**
 * 个人资料表结构描述
 */
public interface PersonalInfoSchema {
    public static final String dropSql = String.format("DROP TABLE IF EXISTS %s;", "yidao");
    /**
     * An insert that leaves out sex_id stores 1, and one that leaves out subrole stores -1.
     */
    public static final String createSql = "CREATE TABLE IF NOT EXISTS "+ "yidao" + "(" +
            "uid"+" TEXT PRIMARY KEY," +
            "phonenum"+ " TEXT ," +
            "name"+" TEXT,"+
            "email"+" TEXT,"+
            "privilege_id"+" TEXT,"+
            "sex_id"+" INTEGER DEFAULT 1,"+
            "birthday"+" TEXT,"+
            "birth_place"+" TEXT,"+
            "live_province_id"+" INTEGER,"+
            "live_place"+" TEXT,"+
            "blood_id"+" INTEGER,"+
            "lifeclock"+" INTEGER,"+
            "client_base_ver"+" INTEGER,"+
            "server_base_ver"+" INTEGER,"+
            "thumbnail_image_url"+" TEXT,"+
            "pic"+" TEXT,"+
            "subrole"+" INTEGER DEFAULT -1,"+
            "remark"+" TEXT,"+
            "last_sync_time"+" INTEGER,"+
            "cardid"+" TEXT,"+
            "thumbnail_face_card_image_url"+" TEXT,"+
            "source_face_card_image_url"+" TEXT,"+
            "source_back_card_image_url"+" TEXT,"+
            "thumbnail_back_card_image_url"+
                    " TEXT"+
            ");";

}
