/*
 * Declares the app's HTTP endpoints as a Retrofit interface, and each call becomes a request only
 * when the returned stream is subscribed. All but two methods send one map as URL-encoded form
 * fields by POST and emit a single HttpResponse, whose content type is fixed by the method and
 * sits beside the status fields ret and msg. Paths start with a slash, so Retrofit resolves them
 * against the host of the base URL and drops any path the base URL carries. The other two methods,
 * downloadFile and uploadFiles, take a full URL and return the raw ResponseBody with no envelope.
 */
package com.selsaro.youche.data.network;

import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.data.beans.BalanceDetailEntity;
import com.selsaro.youche.data.beans.CouponEntity;
import com.selsaro.youche.data.beans.IllegalRecord;
import com.selsaro.youche.data.beans.MessageEntity;
import com.selsaro.youche.data.beans.OrderDetailEntity;
import com.selsaro.youche.data.beans.OrderListEntity;
import com.selsaro.youche.data.beans.PaymentEntity;
import com.selsaro.youche.data.beans.PaymentRecordEntity;
import com.selsaro.youche.data.beans.RechargeEntity;
import com.selsaro.youche.data.beans.ReturnCarAreaEntity;
import com.selsaro.youche.data.beans.ShareInfo;
import com.selsaro.youche.data.beans.StationDetailEntity;
import com.selsaro.youche.data.beans.StationEntity;
import com.selsaro.youche.data.beans.UserInfoEntity;
import com.selsaro.youche.data.beans.WalletEntity;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Api {

    @POST("/urcar/v4/appInit/getAppStartInitData")
    @FormUrlEncoded
    Flowable<HttpResponse<AppInitEntity>> appInitData(@FieldMap Map<String, String> user);

    /**
     * Sends only string form fields. A request carrying binary file parts goes through
     * uploadFiles, which accepts any RequestBody.
     */
    @POST("/urcar/v4/file/uploadFile")
    @FormUrlEncoded
    Flowable<HttpResponse<Object>> uploadFile (@FieldMap Map<String, String> user);

    /**
     * Paths under /User/app use a capital U, while getMyWallet uses /user/app. Retrofit sends each
     * path exactly as written, so keep the casing when editing.
     */
    @POST("/User/app/sendsms")
    @FormUrlEncoded
    Flowable<HttpResponse<Object>> sendSMS (@FieldMap Map<String, String> user);

    @POST("/User/app/loginsms")
    @FormUrlEncoded
    Flowable<HttpResponse<UserInfoEntity>> login (@FieldMap Map<String, String> user);

    /**
     * Content is typed String here and in calls such as authUser and refundDeposit, and typed Long
     * in getShouldDeposit, so these expect a scalar content value rather than an object.
     */
    @POST("/User/app/logout")
    @FormUrlEncoded
    Flowable<HttpResponse<String>> logout(@FieldMap Map<String, String> user);

    @POST("/urcar/v4/file/authuser")
    @FormUrlEncoded
    Flowable<HttpResponse<String>> authUser (@FieldMap Map<String, String> user);

    @FormUrlEncoded
    @POST("/urcar/v4/user/getUserInfo")
    Flowable<HttpResponse<UserInfoEntity>> getUserInfo (@FieldMap Map<String, String> user);

    /**
     * Returns the same element type as getRetStations, so StationEntity has to fit both station
     * lists.
     */
    @POST("/urcar/v4/station/getStationList")
    @FormUrlEncoded
    Flowable<HttpResponse<ArrayList<StationEntity>>> getStationList (@FieldMap Map<String, String> user);

    @POST("/user/app/queryCustomerWallet")
    @FormUrlEncoded
    Flowable<HttpResponse<WalletEntity>> getMyWallet(@FieldMap Map<String, String> user);

    @POST("/User/app/recharge")
    @FormUrlEncoded
    Flowable<HttpResponse<RechargeEntity>> recharge(@FieldMap Map<String, String> user);

    @POST("/User/app/getFailAuthInfo")
    @FormUrlEncoded
    Flowable<HttpResponse<UserInfoEntity>> getFailAuthInfo(@FieldMap Map<String, String> user);

    /**
     * Returns a wrapper bean, whereas getDepositRecord returns a bare list of the wrapper's nested
     * AccountInfo entries.
     */
    @POST("/User/app/queryAccountLog")
    @FormUrlEncoded
    Flowable<HttpResponse<BalanceDetailEntity>> getBalanceDetail(@FieldMap Map<String, String> user);

    @POST("/urcar/v4/coupon/queryCoupon")
    @FormUrlEncoded
    Flowable<HttpResponse<ArrayList<CouponEntity>>> getCouponList(@FieldMap Map<String, String> user);

    /**
     * This path lacks the /v4 segment that the coupon query uses, as do several order and share
     * paths, so each path carries its own version prefix and must be copied exactly.
     */
    @POST("/urcar/coupon/convertCoupon")
    @FormUrlEncoded
    Flowable<HttpResponse<Object>> exchangeCoupon(@FieldMap Map<String, String> user);

    @POST("/urcar/jpush/queryAllMessageByPage")
    @FormUrlEncoded
    Flowable<HttpResponse<ArrayList<MessageEntity>>> getMessageList(@FieldMap Map<String, String> user);

    @POST("/urcar/order/queryOrderPagesByUserId")
    @FormUrlEncoded
    Flowable<HttpResponse<OrderListEntity>> getOrderList(@FieldMap Map<String, String> user);

    @POST("/urcar/order/queryUserCurrentOrder")
    @FormUrlEncoded
    Flowable<HttpResponse<OrderDetailEntity>> getOrderDetail(@FieldMap Map<String, String> user);

    @POST("/urcar/order/create")
    @FormUrlEncoded
    Flowable<HttpResponse<OrderDetailEntity>> createOrder (@FieldMap Map<String, String> user);

    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

    @POST ("/urcar/share/getShareInfo")
    @FormUrlEncoded
    Flowable<HttpResponse<ShareInfo>> getShareContent (@FieldMap Map<String, String> user);

    @POST ("/urcar/share/shareInfoSuccess")
    @FormUrlEncoded
    Flowable<HttpResponse<WalletEntity>> shareInfoSuccess (@FieldMap Map<String, String> user);

    /**
     * Content is a boxed Long, so unboxing it throws NullPointerException if the response leaves
     * content out.
     */
    @POST ("/urcar/v4/deposit/queryDepositAmount")
    @FormUrlEncoded
    Flowable<HttpResponse<Long>> getShouldDeposit (@FieldMap Map<String, String> user);

    @POST ("/urcar/v4/deposit/queryCustomerDeposit")
    @FormUrlEncoded
    Flowable<HttpResponse<WalletEntity>> getPaidDeposit (@FieldMap Map<String, String> user);

    @POST ("/urcar/v4/deposit/depositRecharge")
    @FormUrlEncoded
    Flowable<HttpResponse<RechargeEntity>> rechargeDeposit (@FieldMap Map<String, String> user);

    @POST ("/urcar/v4/deposit/queryDepositAccountLog")
    @FormUrlEncoded
    Flowable<HttpResponse<ArrayList<BalanceDetailEntity.AccountInfo>>> getDepositRecord(@FieldMap Map<String, String> user);

    @POST ("/urcar/v4/order/vehicleIssueCommit")
    @FormUrlEncoded
    Flowable<HttpResponse<String>> reportCarIssue(@FieldMap Map<String, String> user);

    @POST ("/urcar/v4/order/operate")
    @FormUrlEncoded
    Flowable<HttpResponse<Object>> operateOrder(@FieldMap Map<String, String> user);

    @POST ("/urcar/tip/carTips")
    @FormUrlEncoded
    Flowable<HttpResponse<String>> setCarTip(@FieldMap Map<String, String> user);

    @POST ("/urcar/jpush/updateCustomerRegisterTag")
    @FormUrlEncoded
    Flowable<HttpResponse<Object>> updateJPushTag(@FieldMap Map<String, String> user);

    @POST ("/urcar/v4/user/changePhone")
    @FormUrlEncoded
    Flowable<HttpResponse<Object>> changePhoneNumber(@FieldMap Map<String, String> user);

    /**
     * Both payment calls return RechargeEntity, the same type as recharge and rechargeDeposit, so
     * one bean covers all four responses.
     */
    @POST ("/urcar/order/orderPay")
    @FormUrlEncoded
    Flowable<HttpResponse<RechargeEntity>> payOrder (@FieldMap Map<String, String> user);

    @POST ("/urcar/order/additionalFeePay")
    @FormUrlEncoded
    Flowable<HttpResponse<RechargeEntity>> payAdditionFee(@FieldMap Map<String, String> user);

    @POST ("/urcar/v4/area/getRetAreas")
    @FormUrlEncoded
    Flowable<HttpResponse<ArrayList<ReturnCarAreaEntity>>> getReturnCarArea(@FieldMap Map<String, String> user);

    @POST("/urcar/v4/station/getRetStations")
    @FormUrlEncoded
    Flowable<HttpResponse<ArrayList<StationEntity>>> getRetStations(@FieldMap Map<String, String> user);

    @POST("/urcar/v4/station/getStationDetailV4")
    @FormUrlEncoded
    Flowable<HttpResponse<StationDetailEntity>> getStationDetail(@FieldMap Map<String, String> user);

    /**
     * querySelfPayment and querySelfPaymenRecord post to the same path. Which bean the list is
     * mapped onto depends only on the method called, not on anything in the request.
     */
    @POST ("/urcar/v4/user/queryAdditionFee")
    @FormUrlEncoded
    Flowable<HttpResponse<ArrayList<PaymentEntity>>> querySelfPayment(@FieldMap Map<String, String> user);

    @POST ("/urcar/v4/user/queryAdditionFee")
    @FormUrlEncoded
    Flowable<HttpResponse<ArrayList<PaymentRecordEntity>>> querySelfPaymenRecord(@FieldMap Map<String, String> user);

    @POST ("/urcar/vehicle/queryUserInfringeBypage")
    @FormUrlEncoded
    Flowable<HttpResponse<IllegalRecord>> getIllegalList(@FieldMap Map<String, String> user);

    @POST ("/urcar/v4/deposit/requestRefundDeposit")
    @FormUrlEncoded
    Flowable<HttpResponse<String>> refundDeposit(@FieldMap Map<String, String> user);

    @POST
    Observable<ResponseBody> uploadFiles(@Url String url, @Body RequestBody map);

}
