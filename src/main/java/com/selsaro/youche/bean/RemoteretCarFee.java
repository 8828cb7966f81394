/*
 * Carries the fee amount as a single public price string.
 */
package com.selsaro.youche.bean;

/**
 * 获取远程还车手续费
 */
public class RemoteretCarFee {

    public String price;
}
