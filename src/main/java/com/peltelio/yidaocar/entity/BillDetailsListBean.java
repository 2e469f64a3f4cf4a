/*
 * Gives a list of BillDetailsBean its own named type, adding no members.
 */
package com.peltelio.yidaocar.entity;

import java.util.ArrayList;

public class BillDetailsListBean extends ArrayList<BillDetailsBean>{
}
