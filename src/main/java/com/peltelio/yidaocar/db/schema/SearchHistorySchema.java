/*
 * SQL to drop and create the end_search_history table, where every column, including the point and
 * time, is text.
 */
package com.peltelio.yidaocar.db.schema;

/**
 * 搜索历史表
 */
public interface SearchHistorySchema {
    public static final String dropSql  = String.format("DROP TABLE IF EXISTS %s;", "end_search_history");
    /**
     * Without a primary key or unique column, the same entry can be stored more than once.
     */
    public static final String createSql = "CREATE TABLE IF NOT EXISTS " + "end_search_history" + "(" +
            "id" + " TEXT," +
            "title" + " TEXT," +
            "latLonPoint" + " TEXT," +
            "snippet" + " TEXT," +
            "city" + " TEXT," +
            "time" + " TEXT" +
            ");";
}
