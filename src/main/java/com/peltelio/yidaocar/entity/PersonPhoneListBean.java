/*
 * Is itself the list of phone entries. Each entry exposes only getPhone, with no setter here to
 * fill it.
 */
package com.peltelio.yidaocar.entity;

import java.util.ArrayList;

/**
 * The list type itself holds the fleet dispatchers' phones.
 */
public class PersonPhoneListBean extends ArrayList<PersonPhoneListBean.PersonPhoneBean> {

    public static class PersonPhoneBean {
        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}
