/*
 * Represents one conversation in a list, with its members, unread count and last message, and
 * supports search highlighting of its name. matchName rebuilds highLightName for a search key,
 * leaving it null when nothing matches, and uses one highlight span held in a static field for all
 * instances. Its key and time for Indexable are talkId and lastMsgTime.
 */
package com.peltelio.yidaocar.entity;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import com.peltelio.yidaocar.R;
import com.peltelio.yidaocar.system.AppState;

import java.util.List;

public class BaseTalk implements Indexable {
    private static final String TAG = BaseTalk.class.getSimpleName();
    /**
     * Built when the class first loads, so AppState.context must be set before any BaseTalk is
     * touched.
     */
    private static BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(
            AppState.context.getResources().getColor(R.color.search_Highlight));
    private static int HIGH_LIGHT_FLAG = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
    /**
     * Numeric fields start at -1 to mark values not yet set.
     */
    public int state = -1;
    public long regUid = -1;
    public String talkId;
    public long createUid = -1;
    public String talkName;
    public int talkType = -1;
    public int isRemind = -1;
    public long lastMsgId = -1;
    public long lastMsgTime = -1;
    public int maxMembersCnt = -1;
    public long createTime = -1;
    public long lastSyncTime = -1;
    public int unReadMsgCnt = -1;
    public BaseTalkMsg lastMsgObj;
    public List<Long> membersUid;

    public SpannableStringBuilder highLightName;

    public PersonalInfo personInfo;

    /**
     * Needs a non-null key, and for group talks a non-null membersUid; the search ignores case.
     */
    public void matchName(String key) {
        highLightName = null;
        String name = talkName == null ? "" : talkName;
        int start = name.toUpperCase().indexOf(key.toUpperCase());
        if (start != -1) {
            int end = start + key.length();
            // group talk: name shows the member count
            if (talkType == TalkConstants.TALK_INFO_TYPE_GROUP) {
                // The shown count is membersUid.size() plus one; e.g. name Team with 3 member uids
                // gives Team(4), and key ea still highlights positions 1 to 3 since the suffix
                // comes after the name.
                highLightName = new SpannableStringBuilder(String.format("%s(%d)", name, membersUid.size() + 1));
            } else {
                highLightName = new SpannableStringBuilder(name);
            }
            highLightName.setSpan(backgroundColorSpan, start, end, HIGH_LIGHT_FLAG);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(TAG).append(" [");
        sb.append("talkId=").append(talkId);
        sb.append(", regUid=").append(regUid);
        sb.append(", iscert=").append(state);
        sb.append(", createUid=").append(createUid);
        sb.append(", talkName=").append(talkName);
        sb.append(", talkType=").append(talkType);
        sb.append(", isRemind=").append(isRemind);
        sb.append(", lastMsgId=").append(lastMsgId);
        sb.append(", lastMsgTime=").append(lastMsgTime);
        sb.append(", maxMembersCnt=").append(maxMembersCnt);
        sb.append(", lastSyncTime=").append(lastSyncTime);
        sb.append(", unReadMsgCnt=").append(unReadMsgCnt);
        sb.append(", membersUid=").append(membersUid);
        sb.append(", lastMsgObj=").append(lastMsgObj);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public String getKey() {
        // talkId serves as the index key and lastMsgTime as the index time.
        return talkId;
    }

    @Override
    public long getTime() {
        return lastMsgTime;
    }
}
