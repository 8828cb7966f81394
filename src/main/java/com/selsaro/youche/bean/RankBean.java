/*
 * Carries one rank value as a public string, with no methods.
 */
package com.selsaro.youche.bean;

public class  RankBean {

    public  String rank;
}
