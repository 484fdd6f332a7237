package com.mellerex.libs;

/** 工具类的公共基类 */
public class ESObject {
}
