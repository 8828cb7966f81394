/*
 * Holder for a payment reply. The same payment fields appear both at top level and inside PayInfo,
 * together with needPay. Neither class implements Serializable.
 */
package com.selsaro.youche.data.beans;

public class RechargeEntity {

    public PayInfo payInfo;

    /**
     * An int rather than a boolean, so any nonzero value has to be interpreted by the reader.
     */
    public int needPay;
    public long totalFee;
    public String billId;
    public String serialNumber;
    public String transTimeout;
    public String subject;
    public String channelType;
    public String address;
    public String notify;
    public String sign;
    public String noise;
    public String timesTamp;
    public String sourceFlag;

    public class PayInfo {
        public String notify;
        public String sourceFlag;
        public String serialNumber;
        public String subject;
        public long totalFee;
        public String channelType;
        public String timesTamp;
        public String noise;
        public String address;
        public String sign;
        public String billId;
        public String transTimeout;
    }
}
