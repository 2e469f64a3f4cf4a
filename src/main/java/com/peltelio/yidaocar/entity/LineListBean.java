/*
 * Acts as the collection of lines itself, so callers iterate or index it without unwrapping. Each
 * element exposes its fields through getters only, and nothing here sets them.
 */
package com.peltelio.yidaocar.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The list type itself holds the lines. startxy and endxy are "lat,lng" strings.
 */
public class LineListBean extends ArrayList<LineListBean.LineInfoBean> {

    /**
     * Serializable, so one line can travel in an Intent extra or Bundle. Each endpoint string must
     * be split at the comma and parsed into doubles before use as coordinates.
     */
    public static class LineInfoBean implements Serializable {
        private String id;
        private String name;
        private String startcity;
        private String endcity;
        private String startxy;
        private String endxy;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStartcity() {
            return startcity;
        }

        public String getEndcity() {
            return endcity;
        }

        public String getStartxy() {
            return startxy;
        }

        public String getEndxy() {
            return endxy;
        }
    }
}
