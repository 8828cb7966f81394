/*
 * Serializable holder for a list of account entries plus an int total, with each entry described
 * by AccountInfo.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;
import java.util.List;

public class BalanceDetailEntity implements Serializable {

    public List<AccountInfo> accountInfo;
    public int total;

    public class AccountInfo implements Serializable {
        public long id;
        public String spId;
        public String customerId;
        public int customerType;
        public long accountNo;
        public int accountType;
        /**
         * Every amount is a whole-number long. The before/after pairs hold the balance and the
         * frozen amount on either side of the entry.
         */
        public long amount;
        public long beforeBalanceAmount;
        public long afterBalanceAmount;
        public long beforeFrozenAmount;
        public long afterFrozenAmount;
        public int actionType;
        public String billId;
        public String message;
        public String updateTime;
    }
}
