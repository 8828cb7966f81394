/*
 * Describes chargeable service items plus an error code. Each item pairs a price with a charge
 * unit code, and the constants below name those codes.
 */
package com.selsaro.youche.bean;

import java.util.ArrayList;
import java.util.List;

public class ServiceChargeBean {

    public class ServiceItems {

         public String serviceid;
         public String serviceName;
         public String serviceDesc;
         public String price;
        public String chargeUnitName;
         /**
          * Both this and the CHARGE_UNIT_ constants are Integer objects, so compare them with
          * equals. Using == may fail for codes of 1000 and up.
          */
         public Integer chargeUnit;
    }

     public String errorcode;

     public List<ServiceItems> serviceItems = new ArrayList<ServiceItems>();

    public static final Integer CHARGE_UNIT_HOUR = 1000;    //按照小时计费
    public static final Integer CHARGE_UNIT_DAILY = 1001;   //按照每天计费
    public static final Integer CHARGE_UNIT_WEEKLY = 1002;  //按照每周计费
    public static final Integer CHARGE_UNIT_MONTHLY = 1003; //按照每月计费
    public static final Integer CHARGE_UNIT_YEARLY = 1004;  //按照每年计费
    public static final Integer CHARGE_UNIT_TIMES = 1005;   //按照次控制
    public static final Integer CHARGE_UNIT_MILE = 1006;    //按照公里计费
    public static final Integer CHARGE_UNIT_ONCE = 1007;    //一次性付费
}
