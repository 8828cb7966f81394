/*
 * Carries one user's profile, account and verification state, and is the content type of the
 * login, getUserInfo and getFailAuthInfo responses in Api, so one bean has to cover the fields of
 * all three. Fields are public and are read and written directly, with no accessors. Money values
 * come in two forms: maxDeposit and currentDeposit are ints, while money and bouns are strings.
 */
package com.selsaro.youche.data.beans;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
    public long id;
    public String nickname;
    public String name;
    public String phone;
    public String birthday;
    public int gender;
    public String token;
    public String imageUrl;
    public String certificateImageUrl;// 证件照
    public String certificateCode;//证件号
    public String driverLicenceUrl;//驾驶证
    public int maxDeposit; // 押金额度：元
    public int limitedStatus;// 受限用户，全免费和电动，0=显示，1=显示锁
    public String totalMiles;//累计里程，公里数
    public int level;// 会员等级
    public String levelId;
    public String levelName;
    public String regTime;
    public int privilege;
    public String currentOrderNo;// 订单ID，0=无正在进行的订单
    public String cerFrontImgUrl;//证件正面照地址
    public Bitmap avatar;
    public int status = 0;// 0:为实名，1:认证中，2：认证失败，3：认证成功
    public String authReason;
    public boolean zmAuth;// 是否芝麻授权

    public String zmxy;// 芝麻信用分
    public int tipCode;
    public String tip;// 6=不提示，其他=调用tips接口
    public int isFirstLogin;// 1=忽略首页活动启动页，0=不忽略
    public int isAuthentication;// 是否关联第三方，1=关联，0=未关联
    public String money;// 余额，元
    public String bouns;// 代金券，元
    public int currentDeposit;// 当前押金额度

    public String entCustomerAuthInfo; // 企业信息
    public String selfAuthReason;// 个人认证失败原因
    public String driverAuthReason;// 驾驶证认证失败原因
}
