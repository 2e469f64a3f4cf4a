/*
 * Gives a list of BannerBean its own named type, adding no members.
 */
package com.peltelio.yidaocar.entity;

import java.util.ArrayList;

public class BannerList extends ArrayList<BannerBean>{
}
