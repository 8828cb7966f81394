/*
 * Wallet and deposit figures returned by getMyWallet, getPaidDeposit and shareInfoSuccess; amounts
 * are longs, except the coupon count and the invoiceable amount, which arrive as strings.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;

public class WalletEntity implements Serializable{

    public long accountTotalAmount; // 账户总额（含押金）
    public long balanceAmount; // 余额
    public long userDeposit; // 已收押金额度
    public String couponNum; // 优惠券总数
    public String invoiceAmount; // 可开票金额

}
