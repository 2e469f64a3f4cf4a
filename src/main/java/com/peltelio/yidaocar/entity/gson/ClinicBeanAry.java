/*
 * Gives a list of ClinicBean records a concrete, non-generic type.
 */
package com.peltelio.yidaocar.entity.gson;

import java.util.ArrayList;

public class ClinicBeanAry extends ArrayList<ClinicBean> {
}
