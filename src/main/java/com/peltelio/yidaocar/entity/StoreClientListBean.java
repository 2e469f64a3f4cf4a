/*
 * Names an ArrayList of StoreClientBean items and adds no behavior of its own.
 */
package com.peltelio.yidaocar.entity;

import java.util.ArrayList;

public class StoreClientListBean extends ArrayList<StoreClientBean> {

}
