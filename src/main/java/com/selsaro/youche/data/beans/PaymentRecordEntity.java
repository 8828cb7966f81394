/*
 * Serializable holder that groups a time string with a list of PaymentEntity records.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentRecordEntity implements Serializable {
    public String time;
    public ArrayList<PaymentEntity> records;
}
