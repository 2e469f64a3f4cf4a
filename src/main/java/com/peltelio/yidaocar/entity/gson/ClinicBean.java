package com.peltelio.yidaocar.entity.gson;

/**
 * Element of ClinicBeanAry. No member is read anywhere yet.
 */
public class ClinicBean {
}
