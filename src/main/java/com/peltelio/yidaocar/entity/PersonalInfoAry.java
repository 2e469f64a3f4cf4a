package com.peltelio.yidaocar.entity;

/**
 * [说明]： 个人信息 <br>
 */
public class PersonalInfoAry extends PersonalInfo {

}
