/*
 * Holds one user's emergency data: an allergic-drug note, two contacts and a doctor, each as a
 * name and mobile string, with a uid that starts at -1. equal compares the seven text fields and
 * leaves uid out; toString prints all eight.
 */
package com.peltelio.yidaocar.entity;

/**
 * [说明]： 保存紧急呼叫联系人 <br>
 */
public class PersonalUrgencyInfo {
    public long uid = -1;
    public String allergicDrug;
    public String contact1Name;
    public String contact1Mobile;
    public String contact2Name;
    public String contact2Mobile;
    public String doctorName;
    public String doctorMobile;

    /**
     * A null argument gives false; otherwise each of the seven strings must match exactly, so two
     * records with different uid but identical text are equal.
     */
    public boolean equal(PersonalUrgencyInfo r) {
        if (r == null) {
            return false;
        }
        if (allergicDrug.equals(r.allergicDrug)
                && contact1Name.equals(r.contact1Name)
                && contact1Mobile.equals(r.contact1Mobile)
                && contact2Name.equals(r.contact2Name)
                && contact2Mobile.equals(r.contact2Mobile)
                && doctorName.equals(r.doctorName)
                && doctorMobile.equals(r.doctorMobile)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PersonalUrgencyInfo[");
        sb.append("uid=").append(uid);
        sb.append(", allergicDrug=").append(allergicDrug);
        sb.append(", contact1Name=").append(contact1Name);
        sb.append(", contact1Mobile=").append(contact1Mobile);
        sb.append(", contact2Name=").append(contact2Name);
        sb.append(", contact2Mobile=").append(contact2Mobile);
        sb.append(", doctorName=").append(doctorName);
        sb.append(", doctorMobile=").append(doctorMobile).append("]");
        return sb.toString();
    }
}
