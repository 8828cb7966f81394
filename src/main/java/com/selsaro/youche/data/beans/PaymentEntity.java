/*
 * Serializable holder for one fee record, with its text fields, amount and ids.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;
import java.util.List;

public class PaymentEntity implements Serializable {
    public String orderNo;
    public String typeName;
    public String timeString;
    public String reason; //描述
    public String desc; // 类型
    public long feeAmount;

    /**
     * Boxed Long, so it is null when unset. groupFeeIds may hold several ids.
     */
    public Long feeId;
    public List<Long> groupFeeIds;
}
