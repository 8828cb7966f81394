/*
 * Keeps a response string that is set only through the constructor.
 */
package com.selsaro.youche.bean;

/**
 * 保存接口返回的完整json字符串
 */
public class ResponseEntirety {
    private String json;

    public ResponseEntirety(String json) {
        this.json = json;
    }
}
