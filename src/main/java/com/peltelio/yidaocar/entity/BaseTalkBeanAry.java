package com.peltelio.yidaocar.entity;

import java.util.ArrayList;

public class BaseTalkBeanAry extends ArrayList<BaseTalk> {
}
