/*
 * Describes one fixed, non-user conversation entry identified by a bot_ key, and maps that key to
 * a display name, an icon and a fallback description. buildName resolves the name from string
 * resources into tName, which getName returns; getIcon and getDescription branch on the key field
 * instead. getDescription prefers the last message object over the hint text, and isSendOK reads
 * the same lastMsgObj. Through Indexable, the key and lastMsgTime serve as its index key and time.
 */
package com.peltelio.yidaocar.entity;

import android.content.Context;

import com.peltelio.yidaocar.R;

import java.io.Serializable;

public class BaseOtherTalk implements Indexable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every known key below is this prefix plus a suffix, e.g. T_TEAM is bot_team.
     */
    public static final String T_BOT = "bot_";

    public static final String T_TEAM = T_BOT + "team";
    public static final String T_CLINIC_WELCOM = T_BOT + "clinic_welcom";
    public static final String T_CLINIC_DUMAI = T_BOT + "clinic_dumai";
    public static final String T_CLINIC_PRIDOC = T_BOT + "clinic_pridoc";

    public String key;
    public String tName;
    public BaseTalkMsg lastMsgObj;
    /**
     * A value of -1 in this and the next field marks a value not yet set.
     */
    public long lastMsgTime = -1;
    public int unReadMsgCnt = -1;


    /**
     * Matches the key argument, not the key field, and leaves the field unchanged; an unknown or
     * null argument sets tName to the empty string.
     */
    public void buildName(Context context, String key) {
        if (T_TEAM.equals(key)) {
            tName = context.getResources().getString(
                    R.string.talk_list_server_team);
        } else if (T_CLINIC_WELCOM.equals(key)) {
            tName = context.getResources().getString(
                    R.string.talk_list_server_welcom);
        } else if (T_CLINIC_DUMAI.equals(key)) {
            tName = context.getResources().getString(
                    R.string.talk_list_clinic_dumai);
        } else if (T_CLINIC_PRIDOC.equals(key)) {
            tName = context.getResources().getString(
                    R.string.talk_list_clinic_pridoc);
        } else {
            tName = "";
        }

    }

    public int getIcon() {
        // Unknown or null keys keep this default icon.
        int r = R.mipmap.talk_list_news_msg_icon;
        if (T_TEAM.equals(key)) {
            r = R.mipmap.talk_list_ic_team;
        } else if (T_CLINIC_WELCOM.equals(key)) {
            r = R.mipmap.talk_list_ic_clinic;
        } else if (T_CLINIC_DUMAI.equals(key)) {
            r = R.mipmap.talk_list_ic_dumai;
        } else if (T_CLINIC_PRIDOC.equals(key)) {
            r = R.mipmap.talk_list_ic_pridoc;
        }
        return r;
    }

    public String getName() {
        return tName;
    }

    /**
     * Returns either a BaseTalkMsg or a String, so callers must check the type; with no last
     * message, an unknown key yields the empty string.
     */
    public Object getDescription(Context context) {
        if (lastMsgObj != null)
            return lastMsgObj;

        String r = "";
        if (T_TEAM.equals(key)) {
            r = context.getResources().getString(
                    R.string.talk_list_server_team_hint);
        } else if (T_CLINIC_WELCOM.equals(key)) {
            r = context.getResources().getString(
                    R.string.talk_list_server_welcom_hint);
        } else if (T_CLINIC_DUMAI.equals(key)) {
            r = context.getResources().getString(
                    R.string.talk_list_klinic_dumai_hint);
        } else if (T_CLINIC_PRIDOC.equals(key)) {
            r = context.getResources().getString(
                    R.string.talk_list_klinic_pridoc_hint);
        }
        return r;
    }

    // Not OK only when the last message is a sent one whose sending failed
    public boolean isSendOK() {
        return lastMsgObj != null && lastMsgObj.direction == TalkConstants.MMS_DIRECTION_SEND
                && lastMsgObj.status == TalkConstants.MMS_STATUS_SEND_FAILED ? false : true;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public long getTime() {
        return lastMsgTime;
    }
}
