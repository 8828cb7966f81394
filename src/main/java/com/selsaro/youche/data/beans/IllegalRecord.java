/*
 * Serializable holder for a list of Record entries.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;
import java.util.List;

public class IllegalRecord implements Serializable {

    public List<Record> records;

    public class Record implements Serializable {
        public String infringe_address;
        public String infringe_reason;
        public String vehicle_type_name;
        public String license;
        public String deduct_forfeit;
        public String deduct_score;
        /**
         * The only int in Record. Every other field is a string as received.
         */
        public int waitHandleDays;
        public String infringeDateToString;

    }
}
