/*
 * Models a list of approval records as one ArrayList of ApprovalDumai items. Each item holds a
 * person's details, an avatar address and a state code, with constants for the four known states.
 * getShowState turns a state code into its display label.
 */
package com.peltelio.yidaocar.entity.gson;

import java.util.ArrayList;

/**
 * 都脉答疑列表记录
 */
public class ApprovalDumaiList extends ArrayList<ApprovalDumaiList.ApprovalDumai> {

    public static class ApprovalDumai {
        /**
         * 待审核
         */
        public static final int STATE_PENDING_APPROVAL = 0;
        /**
         * 已通过
         */
        public static final int STATE_ALREADY_PASSED = 1;
        /**
         * 已拒绝
         */

        public static final int STATE_HAS_REFUSED = 2;

        /**
         * 已取消
         */

        public static final int STATE_HAS_CANCELED = 3;

        public String id;

        public int age;

        public String user_id;

        public String name;

        public int sex;

        public String time;
        //头像
        public String thumbnail_image_url;
        //用户当前状态 0 待审核 1 已通过 2 已拒绝 3 已取消
        public int state;

        /**
         * Maps a code to its label through the constants above. Codes outside 0–3 match no case
         * and return the empty string. It reads the argument, not the state field, so a caller
         * passes the value to show; for example, getShowState(item.state) with state 1 gives 已通过.
         */
        public String getShowState(int state) {
            String showTxt = "";
            switch (state) {
                case STATE_PENDING_APPROVAL:
                    showTxt = "待审核";
                    break;
                case STATE_ALREADY_PASSED:
                    showTxt = "已通过";
                    break;
                case STATE_HAS_REFUSED:
                    showTxt = "已拒绝";
                    break;
                case STATE_HAS_CANCELED:
                    showTxt = "已取消";
                    break;
            }
            return showTxt;
        }
    }
}
