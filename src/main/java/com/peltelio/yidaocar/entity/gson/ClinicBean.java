package com.peltelio.yidaocar.entity.gson;

/**
 * Element of ClinicBeanAry. The app reads no field of it, so it declares none.
 */
public class ClinicBean {
}
