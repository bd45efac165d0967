package com.amap.api.navi.model;

/**
 * Stand-in for AMap navigation's InnerNaviInfo, only the parameter type of
 * com.amap.api.col.n3.ll: the served navigation package is a 48 MB engine with Arm-only native
 * code and its own, conflicting copy of the location SDK.
 */
public class InnerNaviInfo {
}
