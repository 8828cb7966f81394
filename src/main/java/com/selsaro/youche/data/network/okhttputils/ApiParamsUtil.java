/*
 * Builds the key/value maps sent as request parameters, with one static builder for each kind of
 * request. Each builder puts its request-specific entries into a LinkedHashMap, which iterates in
 * insertion order. It then passes the map to addCommonParameters, which appends the city code,
 * source and sp id entries and finally a "sign" value computed from the whole map. Because the
 * sign is derived from the map's contents at that moment, addCommonParameters has to run after
 * every other entry is in place, and anything added or changed later is not reflected in it. The
 * class keeps no state of its own; only the city code is read from preferences, on each call.
 */
package com.selsaro.youche.data.network.okhttputils;

import android.text.TextUtils;

import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.util.DigestUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class ApiParamsUtil {
    /**
     * The version entries go in first, so the map lists curversion and resourceVersion, then the
     * common entries, then sign.
     */
    public static LinkedHashMap<String, String> getAppInitDataParams(String curversion, String resourceVersion) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("curversion", curversion);
        params.put("resourceVersion", resourceVersion);
        addCommonParameters(params);
        return params;
    }

    /**
     * isPlusCar is added only when company is non-empty. With null or "" the key is absent rather
     * than empty, so it is not part of the map that gets signed.
     */
    public static LinkedHashMap<String, String> getUserInfoParams(String cmd,String latitude, String longitude, String company) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type",cmd);
        params.put("latitude",latitude);
        params.put("longitude",longitude);
        if (!TextUtils.isEmpty(company))params.put("isPlusCar", company);
        addCommonParameters(params);
        return params;
    }

    /**
     * Values are passed through as given, with no parsing or range check; a null argument lands in
     * the map as a null value.
     */
    public static LinkedHashMap<String, String> getStationListParams(String leftLat, String leftLont, String rightLat, String rightLont) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("leftLat",leftLat);
        params.put("leftLont",leftLont);
        params.put("rightLat",rightLat);
        params.put("rightLont",rightLont);
        addCommonParameters(params);
        return params;
    }
    /**
     * Takes the same four keys as getStationListParams plus orgId, which is stored under the key
     * "stationId".
     */
    public static LinkedHashMap<String, String> getRetStationParams(String leftLat, String leftLont, String rightLat, String rightLont,String orgId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("leftLat",leftLat);
        params.put("leftLont",leftLont);
        params.put("rightLat",rightLat);
        params.put("rightLont",rightLont);
        params.put("stationId",orgId);
        addCommonParameters(params);
        return params;
    }
    /**
     * isMinCar becomes "1" when true and "0" when false under the key isPlusOrder; needRelateCar
     * is forwarded unchanged under isNeedCar.
     */
    public static LinkedHashMap<String, String> getStationDetailParams(String stationId,String needRelateCar,boolean isMinCar) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("stationId",stationId);
        params.put("isNeedCar",needRelateCar);
        params.put("isPlusOrder",isMinCar?"1":"0");
        addCommonParameters(params);
        return params;
    }

    /**
     * Here the station id goes under "stationNo", and tipType uses the same encoding as
     * getStationDetailParams: true gives "1", false gives "0".
     */
    public static LinkedHashMap<String, String> getCarTipsParams(String stationId,boolean isMinCar) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("stationNo",stationId);
        params.put("tipType",isMinCar?"1":"0");
        addCommonParameters(params);
        return params;
    }
    /**
     * Keys do not follow the parameter names: orgId is sent as "stationId", stationId as
     * "retStationId", and inputInsuranceExpense as "insuranceFee"; isPlusOrder true gives
     * orderType "1", false gives "0".
     */
    public static LinkedHashMap<String, String> getCreateOrderParams(String license, String orgId, String inputInsuranceExpense, String spId, String stationId,boolean isPlusOrder) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("license",license);
        params.put("stationId",orgId);
        params.put("insuranceFee",inputInsuranceExpense);
        params.put("spId",spId);
        params.put("retStationId",stationId);
        params.put("orderType",isPlusOrder?"1":"0");
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getSmsParams(String phoneNumber) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("phone", phoneNumber);
        // The pattern separates hours, minutes and seconds with hyphens, so the value holds no
        // colons. It uses the device's default time zone and changes from second to second, so
        // otherwise identical requests still produce different maps.
        params.put("time", new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA).format(new Date()));
        params.put("checkuser", "2");
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getLoginParams(String captcha) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("smsCode", captcha);
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getUpdateJPushTagParams(String jPushTag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("tag", jPushTag);
        addCommonParameters(params);
        return params;
    }

    /**
     * Like getAuthUserParams and getPayParams, this adds the common entries to the caller's own
     * map and returns that same instance. The caller's map is therefore modified, and any entry
     * put into it after this call is not covered by the sign.
     */
    public static LinkedHashMap<String, String> getUploadFileParams(LinkedHashMap<String, String> parameters) {
        addCommonParameters(parameters);
        return parameters;
    }
    public static LinkedHashMap<String, String> getAuthUserParams(LinkedHashMap<String, String> parameters) {
        addCommonParameters(parameters);
        return parameters;
    }

    public static LinkedHashMap<String, String> getLogoutParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("time", new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA).format(new Date()));
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getExchangeCouponParams(String convertCode) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("convertCode", convertCode);
        addCommonParameters(params);
        return params;
    }

    /**
     * fromOrder true sends type "1" together with the order amount, the station id (as "orgId")
     * and the vehicle type; false sends type "2" alone. pageNum is added only when pageNo is
     * non-null, so passing null leaves the page key out entirely.
     */
    public static LinkedHashMap<String, String> getCouponListParams(boolean fromOrder, String pageNo, String orderAmount, String stationId,String vehicleTypeId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if(fromOrder){
            params.put("type","1");
            params.put("orderAmount",orderAmount);
            params.put("orgId",stationId);
            params.put("vehicleTypeID",vehicleTypeId);
        }else {
            params.put("type","2");
        }
        if(pageNo!=null){
            params.put("pageNum",pageNo);
        }
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getBanlanceDetailParams(String pageNo) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Unlike the formatted "time" of the other builders, this value is the epoch time in
        // milliseconds as a decimal string.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("pageNum", pageNo);
        params.put("pageSize","10");
        addCommonParameters(params);
        return params;
    }

    /**
     * diffFee is converted with String.valueOf, so 150 becomes "150". cancelReason and stationId
     * (sent as "retStationId") are added only when non-null, while the other keys are always
     * present, even when their value is null.
     */
    public static LinkedHashMap<String, String> getoperateOrderParams(String orderId,String license,String latitude,String longitude,String type,long diffFee,String stationId,String cancelReason) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("orderNo",orderId);
        params.put("license",license);
        params.put("latitude",latitude);
        params.put("longitude",longitude);
        params.put("type",type);
        params.put("diffFee",String.valueOf(diffFee));
        if(cancelReason!=null)params.put("cancelReason",cancelReason);
        if(stationId!=null)params.put("retStationId",stationId);
        addCommonParameters(params);
        return params;
    }

    /**
     * Only one, two or three image URLs are mapped. For two, otherImgUrl becomes
     * "auth1ImgUrl,auth2ImgUrl" and the URLs go under auth1ImgUrl and auth2ImgUrl, so otherImgUrl
     * lists key names, not the URLs themselves. With no URLs, or with four or more, no image keys
     * are added at all.
     */
    public static LinkedHashMap<String, String> getreportCarIssueParams(String orderId, String cause, String... imageUrls) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("orderNo",orderId);
        params.put("issue",cause);
        if(imageUrls.length==1){
            params.put("otherImgUrl","auth1ImgUrl");
            params.put("auth1ImgUrl",imageUrls[0]);
        }
        if(imageUrls.length==2){
            params.put("otherImgUrl","auth1ImgUrl,auth2ImgUrl");
            params.put("auth1ImgUrl",imageUrls[0]);
            params.put("auth2ImgUrl",imageUrls[1]);
        }
        if(imageUrls.length==3){
            params.put("otherImgUrl","auth1ImgUrl,auth2ImgUrl,auth3ImgUrl");
            params.put("auth1ImgUrl",imageUrls[0]);
            params.put("auth2ImgUrl",imageUrls[1]);
            params.put("auth3ImgUrl",imageUrls[2]);
        }
        addCommonParameters(params);
        return params;
    }

    /**
     * This one-argument overload sends its value as "shareType"; the two-argument overload below
     * sends "shareChannel" and "shareStyle" instead, so the two reach the server under different
     * keys.
     */
    public static LinkedHashMap<String, String> getShareContentParams(String  shareType) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("shareType",shareType);
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getShareContentParams(String shareType,String payType) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("shareChannel",shareType);
        params.put("shareStyle",payType);
       addCommonParameters(params);
        return params;
    }

    /**
     * Order and message lists page with "pageNo", while balance, payment record and illegal lists
     * use "pageNum". All of them fix pageSize at "10".
     */
    public static LinkedHashMap<String, String> getOrderListParams(String pageNo) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pageNo",pageNo);
        params.put("pageSize","10");
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getMessageListParams(String pageNo) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pageNo",pageNo);
        params.put("pageSize","10");
        addCommonParameters(params);
        return params;
    }

    /**
     * payStatus "1001" here and "1002" in getPaymentRecordParams is what tells these two requests
     * apart; the record request also pages.
     */
    public static LinkedHashMap<String, String> getSelfPaymentParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("payStatus","1001");
        addCommonParameters(params);
        return params;
    }
    /**
     * The int page is turned into its decimal string, so 3 becomes "3".
     */
    public static LinkedHashMap<String, String> getPaymentRecordParams(int page) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("payStatus","1002");
        params.put("pageNum",String.valueOf(page));
        params.put("pageSize","10");
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getPayAdditionParams(String method, String feeId, String price, String msg) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("payType",method);
        params.put("additionalFeeIds",feeId);
        params.put("payAmount",price);
        params.put("extra",msg);
        params.put("password","");
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getIllegalListParams(String pageNo) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pageNum",pageNo);
        params.put("pageSize","10");
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getChangePhoneNoParams(String idCard,String mobile,String captcha) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("idCard",idCard);
        params.put("newPhone",mobile);
        params.put("smsCode",captcha);
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getFailAuthInfoParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("time", new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA).format(new Date()));
        addCommonParameters(params);
        return params;
    }
    public static LinkedHashMap<String, String> getMyWalletParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("time", new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA).format(new Date()));
        addCommonParameters(params);
        return params;
    }

    /**
     * Without an order id, the map carries only the common entries and the sign.
     */
    public static LinkedHashMap<String, String> getOrderDetail(String orderId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if(orderId!=null)params.put("orderNo",orderId);
        addCommonParameters(params);
        return params;
    }

    /**
     * For requests that need nothing but the common entries and the sign.
     */
    public static LinkedHashMap<String, String> needOnlyCommonParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        addCommonParameters(params);
        return params;
    }

    public static LinkedHashMap<String, String> getPayParams(LinkedHashMap<String, String> data) {
        addCommonParameters(data);
        return data;
    }

    /**
     * Appends the shared entries after the request-specific ones. If the map already holds one of
     * these keys, put replaces the value, but LinkedHashMap keeps the key at its first position.
     */
    private static void addCommonParameters(LinkedHashMap<String, String> map) {
        if (map == null) {
            map = new LinkedHashMap<>();
        }
        // A null or empty stored city code falls back to "110000", so cityCode always has a
        // non-empty value in the map.
        String code = SPUtil.getString("cityCode");
        if (TextUtils.isEmpty(code)) code = "110000";
        map.put("cityCode", code);
        map.put("source", "1002");
        map.put("urcar_sp_id", "00002");
        // Must stay the final put. The sign is computed from the map after cityCode, source and
        // urcar_sp_id are in it, so any entry added after this line would not be reflected in it.
        map.put("sign", DigestUtils.singParams(map));
    }


}
