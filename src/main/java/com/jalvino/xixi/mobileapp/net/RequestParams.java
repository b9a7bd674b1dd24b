/*
 * Collects request parameters in insertion order for VolleyRequest, which reads them through the
 * package-private getParams and sends them under "params". The number, list and array overloads
 * store values as given. put for strings trims and turns null into "", while putWithoutFilter
 * keeps the string exactly. A repeated key overwrites its value but keeps its original position.
 */
package com.jalvino.xixi.mobileapp.net;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数，由 VolleyRequest 以 JSON 对象发送
 */
public class RequestParams {
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public RequestParams() {
    }

    public void put(String key, int value) {
        params.put(key, value);
    }

    public void put(String key, double value) {
        params.put(key, value);
    }

    public void put(String key, float value) {
        params.put(key, value);
    }

    // 字符串去掉首尾空白，null 存为 ""
    public void put(String key, String value) {
        params.put(key, value == null ? "" : value.trim());
    }

    // 原样保存（用于加密后的值）
    public void putWithoutFilter(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, List<?> value) {
        params.put(key, value);
    }

    public void put(String key, int[] value) {
        params.put(key, value);
    }

    Map<String, Object> getParams() {
        return params;
    }
}
