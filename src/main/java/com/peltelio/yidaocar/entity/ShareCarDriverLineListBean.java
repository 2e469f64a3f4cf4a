/*
 * Is itself the list of a driver's routes. Each element carries server fields read through
 * getters, plus one local selection flag toggled with setChecked.
 */
package com.peltelio.yidaocar.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The list type itself holds a driver's car-pool routes.
 */
public class ShareCarDriverLineListBean extends ArrayList<ShareCarDriverLineListBean.ShareCarDriverLineInfoBean> {

    /**
     * book_time is shown as sent. checked is the list's selection flag; it starts false.
     */
    public static class ShareCarDriverLineInfoBean implements Serializable {
        private String id;
        private String name;
        private String book_time;
        private String startaddr;
        private String endaddr;
        private String startxy;
        private String endxy;
        /**
         * Not transient, so a selection travels with the item when it is passed in an Intent
         * extra.
         */
        private boolean checked;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBook_time() {
            return book_time;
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

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
