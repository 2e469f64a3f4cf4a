/*
 * As an ArrayList subclass, the bean is itself the collection: index it, iterate it or call size()
 * directly, and read each element through getId and getName.
 */
package com.peltelio.yidaocar.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The list type itself holds the fleets of one line.
 */
public class CarTeamListBean extends ArrayList<CarTeamListBean.CarTeamInfoBean> {

    public static class CarTeamInfoBean implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
