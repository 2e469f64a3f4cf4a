/*
 * Holds one driver's record as public string fields: identity, contact, vehicle, license and
 * picture values; even age is stored as text, so callers must parse it themselves.
 */
package com.peltelio.yidaocar.entity;

public class DriverBean {


        public String addr;
        public String uid;
        public String cardid;
        public String cartype;
        public String name;
        public String carcard;
        public String driverlicense;
        public String age;
        public String sex;
        public String phonenum;
        public String drivercard;
        public String loc;
        public String id;
        public String cardfontpic;
        public String cardbackpic;
        public String pic;

}
