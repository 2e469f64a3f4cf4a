/*
 * Plain record of public fields: server addresses with ports, hash values, a session string, dates
 * kept as strings, client settings and a numeric user id.
 */
package com.peltelio.yidaocar.entity.gson;

/**
 * 我的档案 数据信息
 */
public class MyProfile {

    public String mec_ip;

    public int mec_port;

    public int mid_hash;

    public String mid;

    public String lps_ip;

    public int lps_port;

    public long session_hash;

    public String session;//session

    public String last_get_session_date;

    public String last_get_msg_date;

    public int push_service_type;

    public int client_type;

    public long user_id;//用户id

}
