/*
 * Single-method contract that turns a JSON reply into a typed value.
 */
package com.welnonex.pushapp.api;

public interface Analysis<T> {

    /**
     * 解析 json
     */
    T getData(String text);

}
