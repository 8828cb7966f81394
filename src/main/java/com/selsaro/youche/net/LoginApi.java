/*
 * Builds one JSON request per server operation and hands it, as text, to HttpHelper.post at
 * NetConstants.URL along with the caller's RequestCallBack. Every method uses the same envelope,
 * {"header":{"service":name},"body":{...}}, so the header's service string alone picks the server
 * operation, and each body defines the fields that operation receives. Most bodies also carry a
 * "key" field, which is the DES.encryptDES output under NetConstants.KEY for the request's
 * identifying value: the customer id, phone, username or tag. Some methods also pass passwords or
 * an amount through the same call. The methods share no state and can be called in any order; any
 * exception while building or posting is printed and swallowed, and the method then returns
 * without calling the callback itself.
 */
package com.selsaro.youche.net;

import cn.sharesdk.framework.Platform;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.bean.ServiceChargeBean;
import com.selsaro.youche.constants.NetConstants;
import com.selsaro.youche.util.DES;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields, so an instance carries nothing from one call to the next. Each method
 * builds a fresh header, body and envelope, serializes them once and passes the string to
 * HttpHelper.post, so the JSONObjects never outlive the call that made them.
 */
public class LoginApi {
    /**
     * 支付完成回调接口
     */
    public void apppaycallback(String orderno, String customerid, String isrecharge, String paystatus, RequestCallBack<String> requestCallBack) {
        // Sends orderno, isrecharge and paystatus as the given strings; only customerid also goes
        // through DES.encryptDES, and that result is sent as "key" beside the plain id. For
        // example, customerid "42" with paystatus "1" gives a body holding customerid "42",
        // paystatus "1" and a key equal to the encryptDES output for "42".
        try {
            // The key is computed before any JSON is built, so an exception from encryptDES ends
            // the method before anything is posted.
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            // The header holds nothing but the service name; this string is what selects the
            // server operation, so it must match exactly, letter case included.
            headerJson.put("service", "apppaycallback");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("orderno", orderno);
            bodyJson.put("isrecharge", isrecharge);
            bodyJson.put("paystatus", paystatus);
            bodyJson.put("key", key);
            // The envelope always has exactly two members, "header" and "body", and the same
            // assembly is repeated in every method of the class.
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            // toString() turns the whole envelope into one JSON string at this point, and
            // HttpHelper.post receives that string, not the JSONObjects.
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值
     */
    public void tounionrecharge(String customerid, String amount, RequestCallBack<String> requestCallBack) {
        // Unlike most calls here, both the key and the amount go through encryptDES, so the
        // "amount" field holds the encryptDES output of the given string rather than the string
        // itself, while customerid stays plain.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            // Both encryptDES calls run before the body is built, so a failure in either one means
            // no request is sent.
            String encryptedAmount = DES.encryptDES(amount, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "tounionrecharge");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("amount", encryptedAmount);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter named orderid is written under the wire key "orderno". Callers must pass the
     * value that the "orderno" field expects, whatever the Java name suggests. The body is
     * orderno, customerid and the key derived from customerid.
     */
    public void topayorder(String customerid, String orderid, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "topayorder");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("orderno", orderid);
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows topayorder but adds superpassword, which goes through encryptDES before it is placed
     * in the body; orderid again lands under "orderno". Two encryptDES calls run first, so a
     * failure in either one posts nothing.
     */
    public void accountpay(String customerid, String orderid, String superpassword, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            String encryptedSuperpassword = DES.encryptDES(superpassword, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "accountpay");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("orderno", orderid);
            bodyJson.put("customerid", customerid);
            bodyJson.put("superpassword", encryptedSuperpassword);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body carries no "key" and holds only vehicletypeid. The header's service string is the
     * all-lowercase "updatevehicletypeimg", not the camel-cased method name.
     */
    public void updateVehicleTypeimg(String vehicletypeid, RequestCallBack<String> requestCallBack) {
        try {
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "updatevehicletypeimg");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("vehicletypeid", vehicletypeid);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends vehicleid, license, stationid, gettime and rettime as strings, with no key. The times
     * go out exactly as the caller formatted them, because nothing here parses or checks them.
     */
    public void queryReserveandLimitperiods(String vehicleid, String license, String stationid, String gettime, String rettime, RequestCallBack<String> requestCallBack) {
        try {
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "queryreserveandlimitperiods");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("vehicleid", vehicleid);
            bodyJson.put("license", license);
            bodyJson.put("stationid", stationid);
            bodyJson.put("gettime", gettime);
            bodyJson.put("rettime", rettime);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * idcardurl and drivingurl are strings that the caller must already hold; this method only
     * sends those strings, next to customerid and its key, and uploads no files itself.
     */
    public void submitcertification(String customerid,
                                    String idcardurl,
                                    String drivingurl,
                                    RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "submitcertification");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("idcardurl", idcardurl);
            bodyJson.put("drivingurl", drivingurl);
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * score is an int, so JSONObject.put stores it as a JSON number: a score of 5 becomes
     * "score":5, not "score":"5", unlike the string fields around it. content goes out as given.
     */
    public void orderappraise(String orderno, String customerid, int score, String content, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "orderappraise");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("orderno", orderno);
            bodyJson.put("customerid", customerid);
            bodyJson.put("score", score);
            bodyJson.put("content", content);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same body, field for field, as SubmitReserve further down: service
     * "submitreserve", six trip and customer fields, and no key. A change to one of the two does
     * not reach the other.
     */
    public void submitReserve(String vehicleid,
                              String license,
                              String stationid,
                              String gettime,
                              String rettime,
                              String customerid,
                              RequestCallBack<String> requestCallBack) {
        try {
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "submitreserve");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("vehicleid", vehicleid);
            bodyJson.put("license", license);
            bodyJson.put("stationid", stationid);
            bodyJson.put("gettime", gettime);
            bodyJson.put("rettime", rettime);
            bodyJson.put("customerid", customerid);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is only customerid plus its key. getMyAccountMoney at the end of the class builds
     * the identical request under the same service name.
     */
    public void querymyaccount(String customerid, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "querymyaccount");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * page and pageSize are strings sent as given; the Java name pageSize becomes the lowercase
     * wire key "pagesize", as in the other paged calls. Passing "1" and "10" sends "page":"1" and
     * "pagesize":"10".
     */
    public void getVehicleinfringe(String customerid, String page, String pageSize, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getvehicleinfringe");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("page", page);
            bodyJson.put("pagesize", pageSize);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查手机号是否已经注册
     *
     * @param phone
     * @param requestCallBack
     */

    public void checkphone(String phone, RequestCallBack<String> requestCallBack) {
        // Here the key comes from phone, the only identifier this body carries, instead of from a
        // customer id.
        try {
            String key = DES.encryptDES(phone, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "checkphone");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("phone", phone);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     *
     * @param phone
     * @param requestCallBack
     */
    public void checkcode(String phone, RequestCallBack<String> requestCallBack) {
        // The body is identical to checkphone's and only the service name "checkcode" differs.
        // checkLoginCode posts to the same service and adds a "type" field.
        try {
            String key = DES.encryptDES(phone, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "checkcode");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("phone", phone);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交注册信息
     *
     * @param phone
     * @param verificationcode
     * @param password
     * @param requestCallBack
     */

    public void regist(final String phone, String verificationcode, String password, RequestCallBack<String> requestCallBack) {
        // The header service is "requestregistermsg", not the method name. password is sent as its
        // encryptDES output, while phone and checkcode (taken from the verificationcode parameter)
        // stay plain; the key is again derived from phone.
        try {
            String key = DES.encryptDES(phone, NetConstants.KEY);
            String encryptedPassword = DES.encryptDES(password, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "requestregistermsg");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("phone", phone);
            bodyJson.put("password", encryptedPassword);
            bodyJson.put("checkcode", verificationcode);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * username is sent plain and also used to derive the key; password is sent only as its
     * encryptDES output. LoginForCode posts to the same "login" service with a different body.
     */
    public void login(final String username, String password, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(username, NetConstants.KEY);
            String encryptedPassword = DES.encryptDES(password, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "login");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("username", username);
            bodyJson.put("password", encryptedPassword);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            // This log line contains only the header object, which holds just the service name,
            // followed by the text "registJson"; the body is not part of it.
            LogUtils.i(headerJson + "registJson");
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有站点
     *
     * @param requestCallBack
     */

    public void getAllStations(String station,
                               String presetstation,
                               String chargingpile,
                               String presetchargingpile,
                               String cityid,
                               RequestCallBack<String> requestCallBack) {
        // The body is filled from string literals: station, presetstation, chargingpile and
        // presetchargingpile are always "1", and cityid is always "0". No key is sent.
        try {
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getallstations");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("station", "1");
            bodyJson.put("presetstation", "1");
            bodyJson.put("chargingpile", "1");
            bodyJson.put("presetchargingpile", "1");
            bodyJson.put("cityid", "0");
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按站id获取车辆
     *
     * @param sationId
     * @param page
     * @param pageSize
     * @param requestCallBack
     */

    public void getVehiclesbyStationId(String sationId, String page, String pageSize, RequestCallBack<String> requestCallBack) {
        // The sationId parameter goes out under the key "stationid", and page and pagesize are
        // strings sent as given. No key is computed, so nothing in this request depends on a
        // customer id.
        try {
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getvehiclesbystationid");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("stationid", sationId);
            bodyJson.put("page", page);
            bodyJson.put("pagesize", pageSize);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否设置超级密码
     */
    public void hasSuperPassword(String customerid, RequestCallBack<String> requestCallBack) {
        // The body is customerid plus its key under the service "hassuperpassword", the same shape
        // as querymyaccount.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "hassuperpassword");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three encryptDES calls run before the body is built, including the one for the old
     * password when it is empty. If any of the three fails, no request is sent.
     */
    public void submitSuperPassword(String customerid, String oldsuperpassword, String newsuperpassword, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            String encryptDESoldsuperpassword = DES.encryptDES(oldsuperpassword, NetConstants.KEY);
            String encryptDESnewsuperpassword = DES.encryptDES(newsuperpassword, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "submitsuperpassword");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            // An empty old password goes out as the literal "" instead of its encryptDES output.
            // For example, oldsuperpassword "" gives "oldsuperpassword":"", while "1234" gives the
            // encryptDES output for "1234". A null old password takes the else branch, because
            // "".equals(null) is false.
            if ("".equals(oldsuperpassword)) {
                bodyJson.put("oldsuperpassword", "");
            } else {
                bodyJson.put("oldsuperpassword", encryptDESoldsuperpassword);
            }
            // The new password is always sent as its encryptDES output, even when the old one is
            // empty.
            bodyJson.put("newsuperpassword", encryptDESnewsuperpassword);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的-财务明细
     *
     * @param customerid      用户id
     * @param page            页码
     * @param pagesize        条数
     * @param requestCallBack
     */

    public void transDetail(String customerid, int page, String pagesize, RequestCallBack<String> requestCallBack) {
        // page arrives as an int and is converted with String.valueOf, so page 2 goes out as
        // "page":"2". That is the same string form the other paged calls receive ready-made, while
        // pagesize is already a string.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "transdetail");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            // Without String.valueOf, put(String, int) would store a JSON number here, 2 instead
            // of "2".
            bodyJson.put("page", String.valueOf(page));
            bodyJson.put("pagesize", pagesize);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取我的订单
     * customerid
     */

    public void getMyOrder(String customerid, int page, String pagesize, RequestCallBack<String> requestCallBack) {
        // Uses the same int-to-string page conversion as transDetail: page 3 with pagesize "20"
        // sends "page":"3" and "pagesize":"20" under the service "getmyorder".
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getmyorder");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("page", String.valueOf(page));
            bodyJson.put("pagesize", pagesize);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取订单详情
     */

    public void getOrderDetail(String customerid, String orderid, String orderno, RequestCallBack<String> requestCallBack) {
        // Sends both orderid and orderno under the service "orderdetail". JSONObject.put with a
        // null value removes that key, so a null orderid or orderno leaves the field out of the
        // body rather than sending null.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "orderdetail");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("orderid", orderid);
            bodyJson.put("orderno", orderno);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的优惠券
     *
     * @param customerid
     * @param page
     * @param pagesize
     * @param requestCallBack
     */

    public void getFavorablePowers(String customerid, String page, String pagesize, RequestCallBack<String> requestCallBack) {
        // A paged body under "getfavorablepowers": page and pagesize are strings sent as given,
        // next to customerid and its key.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getfavorablepowers");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("page", page);
            bodyJson.put("pagesize", pagesize);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的-发票报销-提交发票信息
     */

    public void getinvoice(String name,
                           String phone,
                           String orderno,
                           String invoiceamount,
                           String invoicetitle,
                           String invoiceaddress,
                           String postcode,
                           RequestCallBack<String> requestCallBack) {
        // The body carries no customerid, and the key comes from phone. All seven invoice fields
        // go out as the given strings, invoiceamount included, with no conversion to a number.
        try {
            String key = DES.encryptDES(phone, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getinvoice");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("name", name);
            bodyJson.put("phone", phone);
            bodyJson.put("orderno", orderno);
            bodyJson.put("invoiceamount", invoiceamount);
            bodyJson.put("invoicetitle", invoicetitle);
            bodyJson.put("invoiceaddress", invoiceaddress);
            bodyJson.put("postcode", postcode);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加预订
     *
     * @param vehicleid
     * @param license
     * @param stationid
     * @param gettime
     * @param rettime
     * @param customerid
     * @param requestCallBack
     */

    public void SubmitReserve(String vehicleid,
                              String license,
                              String stationid,
                              String gettime,
                              String rettime,
                              String customerid,
                              RequestCallBack<String> requestCallBack) {
        // Differs from submitReserve only in the case of the first letter of its name. The service
        // "submitreserve", the six fields and the absence of a key are the same.
        try {
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "submitreserve");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("vehicleid", vehicleid);
            bodyJson.put("license", license);
            bodyJson.put("stationid", stationid);
            bodyJson.put("gettime", gettime);
            bodyJson.put("rettime", rettime);
            bodyJson.put("customerid", customerid);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 找回密码提交手机号码
     */

    public void getPassword(String phone, String password, String checkcode, RequestCallBack<String> requestCallBack) {
        // Builds the same service and body as changePassword: phone plain, password as its
        // encryptDES output, checkcode plain, and the key derived from phone. Only local variable
        // names differ between the two.
        try {
            String encrypt = DES.encryptDES(phone, NetConstants.KEY);
            String pwdencrypt = DES.encryptDES(password, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "updatepassword");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("phone", phone);
            bodyJson.put("password", pwdencrypt);
            bodyJson.put("checkcode", checkcode);
            bodyJson.put("key", encrypt);
            JSONObject getPasswordJson = new JSONObject();
            getPasswordJson.put("header", headerJson);
            getPasswordJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, getPasswordJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 车辆指令通发送命令
     */

    public void controlCar(String customerid, int command, RequestCallBack<String> requestCallBack) {
        // command is an int, so it is sent as a JSON number: command 3 becomes "command":3. The
        // whole body is customerid, command and key under "vehiclecontrol", with no vehicle id.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "vehiclecontrol");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("command", command);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is just customerid and its key under the service "retcar". retCarConfire, which
     * follows, uses the same shape plus a stationid.
     */
    public void retCar(String customerid, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "retcar");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The service is "confirmretcar". stationid is added after key, and that placement does not
     * matter because JSON object members carry no order.
     */
    public void retCarConfire(String customerid, String stationid, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "confirmretcar");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            bodyJson.put("stationid", stationid);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取城市
     */

    public void getCityList(RequestCallBack<String> requestCallBack) {
        // The body is an empty object, so the request serializes as
        // {"header":{"service":"selectcity"},"body":{}}, keeping the usual two-part envelope.
        try {
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "selectcity");
            JSONObject bodyJson = new JSONObject();
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * latitude and longtitude are sent as the given strings, with no parsing. The wire key is
     * spelled "longtitude", exactly like the parameter, so renaming that string changes the field
     * the request carries.
     */
    public void getNearCar(String latitude, String longtitude, String page, String pagesize, RequestCallBack<String> requestCallBack) {
        try {
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getvehiclesnearly");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("latitude", latitude);
            bodyJson.put("longtitude", longtitude);
            bodyJson.put("page", page);
            bodyJson.put("pagesize", pagesize);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "couponStatus" is camel-cased, unlike the lowercase keys around it, and is sent as the given
     * string beside page, pagesize, customerid and key under "getcouponbycustomer".
     */
    public void getCoupon(String customerid, String couponStatus, String page, String pagesize, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getcouponbycustomer");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            bodyJson.put("couponStatus", couponStatus);
            bodyJson.put("page", page);
            bodyJson.put("pagesize", pagesize);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the same "login" service as login but adds a logintype field; the key is again
     * derived from username.
     */
    public void LoginForCode(String username, String password, String logintype, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(username, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "login");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("username", username);
            bodyJson.put("password", password);
            bodyJson.put("logintype", logintype);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same "checkcode" service as checkcode and adds the "type" string. Note that the
     * parameter order puts type first and phone second.
     */
    public void checkLoginCode(String type, String phone, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(phone, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "checkcode");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("phone", phone);
            bodyJson.put("type", type);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The header uses the camel-cased service "queryAttachService", which must be copied exactly.
     * The body is customerid, vehicleid and the key.
     */
    public void queryServiceChager(String customerid, String vehicleid, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "queryAttachService");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("vehicleid", vehicleid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same trip fields as submitReserve (vehicleid, license, stationid, gettime,
     * rettime) plus customerid and its key, posted under the service "calculateFee".
     */
    public void ComputeFee(String customerid, String vehicleid, String license, String stationid, String gettime, String rettime, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "calculateFee");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("vehicleid", vehicleid);
            bodyJson.put("license", license);
            bodyJson.put("stationid", stationid);
            bodyJson.put("gettime", gettime);
            bodyJson.put("rettime", rettime);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is only customerid and its key, posted under the camel-cased service
     * "queryEnergySavingRank".
     */
    public void queryRank(String customerid, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "queryEnergySavingRank");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the trip fields and the key under the service "confirmOrder", then adds up to two
     * optional arrays built from the lists.
     */
    public void submitCarOrder(String vehicleid, String license, String stationid, String gettime, String rettime,
                               String customerid,
                               List<ServiceChargeBean.ServiceItems> attatchservices,
                               List<String> coupons,
                               RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "confirmOrder");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("vehicleid", vehicleid);
            bodyJson.put("license", license);
            bodyJson.put("stationid", stationid);
            bodyJson.put("gettime", gettime);
            bodyJson.put("rettime", rettime);
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            // A null list leaves "attatchservices" out entirely, while an empty list sends [].
            // Each item becomes one object holding only its serviceid under the key
            // "serviceitemid", in list order, so two items give a two-element array.
            if (attatchservices != null) {
                JSONArray as = new JSONArray();
                for (ServiceChargeBean.ServiceItems attatchservice : attatchservices) {
                    JSONObject item = new JSONObject();
                    item.put("serviceitemid", attatchservice.serviceid);
                    as.put(item);
                }
                bodyJson.put("attatchservices", as);
            }
            // Follows the same rule for coupons: ["7","9"] becomes
            // "coupons":[{"couponId":"7"},{"couponId":"9"}], and a null list omits the field. A
            // null element becomes an empty object, because put with a null value stores nothing.
            if (coupons != null) {
                JSONArray as = new JSONArray();
                for (String coupon : coupons) {
                    JSONObject item = new JSONObject();
                    item.put("couponId", coupon);
                    as.put(item);
                }
                bodyJson.put("coupons", as);
            }
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * rentfee is sent as the given string, with no numeric conversion, beside the camel-cased
     * "vehicleTypeId", stationid, customerid and key under "getCoupon4OrderConfirm".
     */
    public void getOrderCoupons(String customerid, String rentfee, String vehicleTypeId, String stationid, RequestCallBack<String> requestCallBack) {
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getCoupon4OrderConfirm");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("rentfee", rentfee);
            bodyJson.put("vehicleTypeId", vehicleTypeId);
            bodyJson.put("stationid", stationid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取个人信息
     *
     * @param requestCallBack
     */

    public void getPersonInfo(String customerid, RequestCallBack<String> requestCallBack) {
        // The body is customerid and its key, and the server operation is "getcustomerdetail", not
        // the method name.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getcustomerdetail");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交个人信息
     *
     * @param customerid
     * @param headurl
     * @param nikeName
     * @param name
     * @param sex
     * @param phone
     * @param requestCallBack
     */

    public void commitPersonInfo(String customerid, String headurl, String nikeName, String name, String sex, String phone, RequestCallBack<String> requestCallBack) {
        // Several wire keys differ from the parameter names: headurl is sent as "headUrl" and
        // nikeName as "nickname". Because put with a null value drops the key, a null argument
        // leaves that field out rather than clearing it.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "savecustomerdetail");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("headUrl", headurl);
            bodyJson.put("nickname", nikeName);
            bodyJson.put("name", name);
            bodyJson.put("sex", sex);
            bodyJson.put("phone", phone);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 修改密码 dess加密
     *
     * @param phone
     * @param password
     * @param checkcode
     * @param requestCallBack
     */
    public void changePassword(String phone, String password, String checkcode, RequestCallBack<String> requestCallBack) {
        // password and phone each go through encryptDES before any JSON is built; the order of the
        // two calls does not affect the body. The result matches what getPassword sends.
        try {
            String passwordKey = DES.encryptDES(password, NetConstants.KEY);
            String phoneKey = DES.encryptDES(phone, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "updatepassword");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("phone", phone);
            bodyJson.put("password", passwordKey);
            bodyJson.put("checkcode", checkcode);
            bodyJson.put("key", phoneKey);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改超级密码 dess加密
     *
     * @param phone
     * @param superpassword
     * @param checkcode
     * @param requestCallBack
     */
    public void changeSuperPassword(String phone, String superpassword, String checkcode, RequestCallBack<String> requestCallBack) {
        // Mirrors changePassword but uses the service "updatesuperpassword" and the field
        // "superpassword". Identity here comes from phone and checkcode, whereas
        // submitSuperPassword uses customerid and the old password.
        try {
            String superpasswordKey = DES.encryptDES(superpassword, NetConstants.KEY);
            String phoneKey = DES.encryptDES(phone, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "updatesuperpassword");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("phone", phone);
            bodyJson.put("superpassword", superpasswordKey);
            bodyJson.put("checkcode", checkcode);
            bodyJson.put("key", phoneKey);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 取消订单
     */
    public void cancleOrder(String customerid, String orderno, String orderid, RequestCallBack<String> requestCallBack) {
        // The service string is spelled "cancleOrder" and must be sent that way. The body has the
        // same shape as getOrderDetail's: customerid, orderno, orderid and key.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "cancleOrder");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("orderno", orderno);
            bodyJson.put("orderid", orderid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 获取远程还车费用
     */
    public void getServiceFee(String customerid, RequestCallBack<String> requestCallBack) {
        // The body is customerid and its key, posted under the service "getremoteretcarfee".
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getremoteretcarfee");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取可开发票的订单
     */

    public void getInfoInvoice(String customerid, RequestCallBack<String> requestCallBack) {
        // The body is customerid and its key, posted under the service "getorderforinvoice".
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getorderforinvoice");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取分享信息
     */

    public void getShareInfo(String customerid, RequestCallBack<String> requestCallBack) {
        // The body is customerid and its key, posted under the camel-cased service "getShareDesc".
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "getShareDesc");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 成功分享信息
     */

    public void getShareSuccessInfo(String customerid, Platform platform, RequestCallBack<String> requestCallBack) {
        // Reports a share under the service "sharedSuccess", sending the platform's name as a
        // string rather than the Platform object.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "sharedSuccess");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            // getName() runs while the body is built, so a null platform throws
            // NullPointerException. The Exception branch prints it, and nothing is posted.
            bodyJson.put("platform", platform.getName());
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 提交推送id
     */
    public void updateRegistrationId(String customerid, String registrationId, RequestCallBack<String> requestCallBack) {
        // registrationId is sent under the camel-cased key "registrationId" as given, beside
        // customerid and its key.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "updateRegistrationId");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("registrationId", registrationId);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 当前服务城市
     */
    public void currentVCityToServert(String tag, RequestCallBack<String> requestCallBack) {
        // The key comes from tag, and the body carries no customer id at all: only tag and its
        // key, under the service "updateRegistTag".
        try {
            String key = DES.encryptDES(tag, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "updateRegistTag");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("tag", tag);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取个人账户金额
     */
    public void getMyAccountMoney(String customerid, RequestCallBack<String> requestCallBack) {
        // Builds exactly the request querymyaccount builds: the service "querymyaccount" with
        // customerid and its key.
        try {
            String key = DES.encryptDES(customerid, NetConstants.KEY);
            JSONObject headerJson = new JSONObject();
            headerJson.put("service", "querymyaccount");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("customerid", customerid);
            bodyJson.put("key", key);
            JSONObject registJson = new JSONObject();
            registJson.put("header", headerJson);
            registJson.put("body", bodyJson);
            HttpHelper.post(NetConstants.URL, registJson.toString(), requestCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
