package com.selsaro.youche.util;

/**
 * The server address and the web pages the program opens. SERVER comes from the system property
 * "youche.server" (no trailing slash). Pages that callers extend with "&name=value" already carry
 * a query.
 */
public class Constant {

    public static final String SERVER = System.getProperty("youche.server", "http://127.0.0.1:8080");

    private static final String H5 = SERVER + "/h5/";

    // 更多
    public static final String URL_MORE = H5 + "more.html";
    // 分享有礼
    public static final String URL_SHARE = H5 + "share.html";
    // 会员等级
    public static final String URL_GRADE = H5 + "grade.html";
    // 企业客户
    public static final String URL_BUSINESSCUSTOMER = H5 + "businesscustomer.html";
    // 发票，后接 "&customerNo="
    public static final String URL_INVOICE = H5 + "invoice.html?from=app";
    // 充值规则
    public static final String URL_RECHARGERULES = H5 + "rechargerules.html";
    // 费用预估，后接 "&timePrice=..."
    public static final String URL_ESTIMATEDCOST = H5 + "estimatedcost.html?from=app";
    // 计费说明，后接 "&mileageUnitPrice=..."
    public static final String URL_COSTDESCRIPTION = H5 + "costdescription.html?from=app";
}
