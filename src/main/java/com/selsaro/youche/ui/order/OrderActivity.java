package com.selsaro.youche.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.selsaro.youche.R;
import com.selsaro.youche.UrcarApp;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.data.beans.LocationEntity;
import com.selsaro.youche.data.beans.OrderDetailEntity;
import com.selsaro.youche.data.beans.ReturnCarAreaEntity;
import com.selsaro.youche.data.beans.StationEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.ui.order.orderfragment.OnOrderFragmetDataTransmitListener;
import com.selsaro.youche.ui.order.orderfragment.OrderEndFragment;
import com.selsaro.youche.ui.order.orderfragment.OrderPrepareFragment;
import com.selsaro.youche.ui.order.orderfragment.OrderProcessFragment;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.views.CancelOrderDialog;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.views.ReturnCarProblemDialog;
import com.selsaro.youche.views.ReturnOtherStationDialog;
import com.selsaro.youche.views.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程: one order, shown by the fragment that fits its status (see {@link #kindOf(int)}):
 * OrderPrepareFragment before the car is in use, OrderProcessFragment while it is, and
 * OrderEndFragment once the order is returned, paid or cancelled. Extras (all optional):
 * "order_id", "orderStatus" (int) and "carLicense". Without "order_id" the user's current order is
 * shown. The bottom bar offers cancel (before use), issue report and return, and share once the
 * order is finished; the toolbar's right text calls customer service.
 */
public class OrderActivity extends BaseActivity implements OnOrderFragmetDataTransmitListener {

    private static final int KIND_NONE = 0;
    private static final int KIND_PREPARE = 1;
    private static final int KIND_PROCESS = 2;
    private static final int KIND_END = 3;

    /**
     * Request code of ReturnCarConfirmActivity, also used by ReturnCarProblemDialog.
     */
    private static final int RETURN_CAR = 10104;
    /**
     * operateOrder type that cancels an order; it carries the reason code as cancelReason.
     */
    private static final String OPERATE_CANCEL = "6";
    /**
     * Half the side, in degrees, of the box around the user in which return stations are looked up.
     */
    private static final double NEAR = 0.01;

    @BindView(R.id.layout_order_actions)
    LinearLayout actionsLayout;
    @BindView(R.id.tv_order_cancel)
    TextView cancelText;
    @BindView(R.id.tv_order_issue)
    TextView issueText;
    @BindView(R.id.tv_order_return)
    TextView returnText;
    @BindView(R.id.tv_order_share)
    TextView shareText;

    String orderId;
    String license;
    int orderStatus;
    OrderDetailEntity orderEntity;

    String servicePhone;
    String returnStationId;
    boolean isPlus;
    LatLng myLocation;

    /**
     * Which fragment is in the container, one of the KIND_ values.
     */
    int shownKind = KIND_NONE;
    LoadingDialog loadingDialog;
    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_order, R.drawable.ic_arrow_back_black_24dp, 0, R.string.order_customservice);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);

        orderId = getIntent().getStringExtra("order_id");
        license = getIntent().getStringExtra("carLicense");
        orderStatus = getIntent().getIntExtra("orderStatus", 0);
        AppInitEntity initEntity = UrcarApp.getAppInitData();
        servicePhone = initEntity == null ? null : initEntity.servicePhone;
        actionsLayout.setVisibility(View.GONE);

        // A status handed over (new order) shows its fragment at once; the order itself is loaded
        // in any case, for its number, plate and return station.
        if (orderStatus != 0) {
            showOrderStatus(orderStatus);
        }
        loadOrder();
    }

    /**
     * @return KIND_END for 1005 (paid), 1006 (cancelled), 1010 (returned, to pay) and 1011
     * (cancelled, fee to pay); KIND_PROCESS for 1003 (in use); KIND_PREPARE for any other status
     * (booked, car not yet in use).
     */
    private static int kindOf(int status) {
        switch (status) {
            case 1005:
            case 1006:
            case 1010:
            case 1011:
                return KIND_END;
            case 1003:
                return KIND_PROCESS;
            default:
                return KIND_PREPARE;
        }
    }

    private static int titleOf(int status) {
        switch (status) {
            case 1005:
                return R.string.title_order_finished;
            case 1006:
                return R.string.title_order_cancelled;
            case 1010:
            case 1011:
                return R.string.title_order_topay;
            case 1003:
                return R.string.title_order_process;
            default:
                return R.string.title_order_prepare;
        }
    }

    /**
     * Shows the fragment for the status, replacing the one shown if it is of another kind, and sets
     * the title and the bottom bar.
     */
    private void showOrderStatus(int status) {
        orderStatus = status;
        int kind = kindOf(status);
        if (kind != shownKind) {
            Fragment fragment;
            if (kind == KIND_END) {
                fragment = OrderEndFragment.newInstance(orderId);
            } else if (kind == KIND_PROCESS) {
                fragment = OrderProcessFragment.newInstance(orderId);
            } else {
                fragment = new OrderPrepareFragment();
            }
            // Replies arrive asynchronously, possibly after the state was saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_order_content, fragment)
                    .commitAllowingStateLoss();
            shownKind = kind;
        }
        setTitleText(getString(titleOf(status)));
        actionsLayout.setVisibility(kind == KIND_END && status != 1005 ? View.GONE : View.VISIBLE);
        cancelText.setVisibility(kind == KIND_PREPARE ? View.VISIBLE : View.GONE);
        issueText.setVisibility(kind == KIND_END ? View.GONE : View.VISIBLE);
        returnText.setVisibility(kind == KIND_END ? View.GONE : View.VISIBLE);
        shareText.setVisibility(status == 1005 ? View.VISIBLE : View.GONE);
    }

    private void setOrder(OrderDetailEntity entity) {
        orderEntity = entity;
        if (!TextUtils.isEmpty(entity.orderNo)) orderId = entity.orderNo;
        if (!TextUtils.isEmpty(entity.license)) license = entity.license;
        if (!TextUtils.isEmpty(entity.servicePhone)) servicePhone = entity.servicePhone;
        if (!TextUtils.isEmpty(entity.retStationId)) returnStationId = entity.retStationId;
        isPlus = entity.isPlusOrder == 1;
    }

    /**
     * Loads the order (the current one while no number is known) and shows the fragment for its
     * status. With nothing to show yet, a failure closes the screen.
     */
    private void loadOrder() {
        disposable.add(ApiService.getInstance().getOrderDetail(ApiParamsUtil.getOrderDetail(orderId))
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<OrderDetailEntity>(this, shownKind == KIND_NONE ? loadingDialog : null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<OrderDetailEntity> t) {
                        if (t.content != null) {
                            setOrder(t.content);
                            showOrderStatus(t.content.orderStatus);
                        } else if (shownKind == KIND_NONE) {
                            NetworkToast.otherError(OrderActivity.this, TextUtils.isEmpty(t.msg) ? "暂无行程" : t.msg).show();
                            finish();
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<OrderDetailEntity> t) {
                        NetworkToast.otherError(OrderActivity.this, t.msg).show();
                        if (shownKind == KIND_NONE) finish();
                    }
                }));
    }

    private LatLng currentLocation() {
        return myLocation != null ? myLocation : UrcarApp.location;
    }

    @OnClick({R.id.iv_back, R.id.tv_right, R.id.tv_order_cancel, R.id.tv_order_issue, R.id.tv_order_return, R.id.tv_order_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                callCustomService();
                break;
            case R.id.tv_order_cancel:
                if (orderEntity == null) {
                    NetworkToast.otherError(this, "正在加载订单").show();
                    break;
                }
                new CancelOrderDialog(this, new CancelOrderDialog.OnConfirmCancelOrderListener() {
                    @Override
                    public void getCancelReason(String reasonCode) {
                        cancelOrder(reasonCode);
                    }
                }).show();
                break;
            case R.id.tv_order_issue:
                intent = new Intent(this, IssueReportActivity.class);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
                break;
            case R.id.tv_order_return:
                returnCar();
                break;
            case R.id.tv_order_share:
                new ShareDialog(this).show();
                break;
        }
    }

    private void callCustomService() {
        String tel = servicePhone == null ? "" : servicePhone.replaceAll("-", "");
        if (TextUtils.isEmpty(tel)) {
            NetworkToast.otherError(this, "暂无客服电话").show();
            return;
        }
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        startActivity(intent);
    }

    private void cancelOrder(String reasonCode) {
        LatLng location = currentLocation();
        disposable.add(ApiService.getInstance().operateOrder(ApiParamsUtil.getoperateOrderParams(orderId, license,
                location == null ? "" : String.valueOf(location.latitude),
                location == null ? "" : String.valueOf(location.longitude),
                OPERATE_CANCEL, 0L, null, reasonCode))
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<Object>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<Object> t) {
                        NetworkToast.sucess(OrderActivity.this, TextUtils.isEmpty(t.msg) ? "订单已取消" : t.msg).show();
                        // The server decides the new status (cancelled, or a fee to pay).
                        loadOrder();
                    }

                    @Override
                    public void onResponseError(HttpResponse<Object> t) {
                        NetworkToast.otherError(OrderActivity.this, t.msg).show();
                    }
                }));
    }

    /**
     * Reloads the order first, so the status, plate, return station and return fee are current,
     * then returns it where the user is (see {@link #startReturn()}). Every way ends in
     * ReturnCarConfirmActivity, answered in onActivityResult.
     */
    private void returnCar() {
        disposable.add(ApiService.getInstance().getOrderDetail(ApiParamsUtil.getOrderDetail(orderId))
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<OrderDetailEntity>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<OrderDetailEntity> t) {
                        if (t.content == null) {
                            NetworkToast.otherError(OrderActivity.this, t.msg).show();
                            return;
                        }
                        setOrder(t.content);
                        showOrderStatus(t.content.orderStatus);
                        if (kindOf(t.content.orderStatus) != KIND_END) {
                            startReturn();
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<OrderDetailEntity> t) {
                        NetworkToast.otherError(OrderActivity.this, t.msg).show();
                    }
                }));
    }

    /**
     * Looks up the stations around the user where this order may end (each with its fence and
     * return fee) and chooses the way back from the one whose fence the user is in:
     * <ul>
     * <li>a standard order at its return station: the confirmation screen (operate type 5);</li>
     * <li>a standard order at another station: ReturnOtherStationDialog with that station and its
     * fee (it moves the return station there, then confirms);</li>
     * <li>a plus order at any station: the confirmation screen (operate type 8);</li>
     * <li>a plus order elsewhere: the 随意还 notice with the fee of the free-return area the user is
     * in, see {@link #returnInArea(LatLng)};</li>
     * <li>otherwise: the notice that the station is too far.</li>
     * </ul>
     */
    private void startReturn() {
        final LatLng location = currentLocation();
        if (location == null) {
            NetworkToast.otherError(this, "正在定位，请稍后再试").show();
            return;
        }
        disposable.add(ApiService.getInstance().getRetStations(ApiParamsUtil.getRetStationParams(
                String.valueOf(location.latitude + NEAR), String.valueOf(location.longitude - NEAR),
                String.valueOf(location.latitude - NEAR), String.valueOf(location.longitude + NEAR), orderEntity.stationId))
                .compose(RxSchedulers.<ArrayList<StationEntity>>compose(this))
                .subscribeWith(new BaseSubscriber<ArrayList<StationEntity>>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<ArrayList<StationEntity>> t) {
                        StationEntity here = stationAt(t.content, location);
                        if (here == null) {
                            if (isPlus) {
                                returnInArea(location);
                            } else {
                                showTooFar();
                            }
                        } else if (isPlus || here.id.equals(returnStationId)) {
                            confirmReturn(here.id, isPlus ? 0 : orderEntity.diffStationRetFee, location);
                        } else {
                            ReturnOtherStationDialog dialog = new ReturnOtherStationDialog(OrderActivity.this);
                            dialog.show();
                            dialog.setDialogStyle(here.diffFee, here.stationName, orderId, here.id, license,
                                    new LatLng(here.latitude, here.longtitude), here.electricFenceList, false);
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<ArrayList<StationEntity>> t) {
                        NetworkToast.otherError(OrderActivity.this, t.msg).show();
                    }
                }));
    }

    /**
     * A plus order away from the stations: the free-return area the user is in decides the fee;
     * outside every area the station is too far.
     */
    private void returnInArea(final LatLng location) {
        disposable.add(ApiService.getInstance().getReturnCarArea(ApiParamsUtil.needOnlyCommonParams())
                .compose(RxSchedulers.<ArrayList<ReturnCarAreaEntity>>compose(this))
                .subscribeWith(new BaseSubscriber<ArrayList<ReturnCarAreaEntity>>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<ArrayList<ReturnCarAreaEntity>> t) {
                        ReturnCarAreaEntity area = null;
                        if (t.content != null) {
                            for (ReturnCarAreaEntity e : t.content) {
                                // serviceAreaPoints: "longitude,latitude" points joined by '&'.
                                List<LatLng> points = new ArrayList<>();
                                for (String point : e.serviceAreaPoints.split("&")) {
                                    String[] lngLat = point.split(",");
                                    points.add(new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])));
                                }
                                if (inside(location, points)) {
                                    area = e;
                                    break;
                                }
                            }
                        }
                        if (area == null) {
                            showTooFar();
                            return;
                        }
                        ReturnCarProblemDialog dialog = new ReturnCarProblemDialog(OrderActivity.this);
                        dialog.show();
                        dialog.setDialogStyle(1, area.retVehicleFee, orderId, returnStationId, license, location, true);
                    }

                    @Override
                    public void onResponseError(HttpResponse<ArrayList<ReturnCarAreaEntity>> t) {
                        NetworkToast.otherError(OrderActivity.this, t.msg).show();
                    }
                }));
    }

    private void showTooFar() {
        ReturnCarProblemDialog dialog = new ReturnCarProblemDialog(this);
        dialog.show();
        dialog.setDialogStyle(2, 0, orderId, returnStationId, license, currentLocation(), isPlus);
    }

    private void confirmReturn(String stationId, long diffFee, LatLng location) {
        intent = new Intent(this, ReturnCarConfirmActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("carLicense", license);
        intent.putExtra("location", location);
        intent.putExtra("stationId", stationId);
        intent.putExtra("diffFee", diffFee);
        intent.putExtra("isPlus", isPlus);
        startActivityForResult(intent, RETURN_CAR);
    }

    /**
     * @return the first station whose fence holds the point, or null
     */
    private static StationEntity stationAt(List<StationEntity> stations, LatLng point) {
        if (stations == null) return null;
        for (StationEntity station : stations) {
            if (station.electricFenceList == null) continue;
            List<LatLng> fence = new ArrayList<>();
            for (LocationEntity e : station.electricFenceList) {
                fence.add(new LatLng(e.latitude, e.longitude));
            }
            if (inside(point, fence)) return station;
        }
        return null;
    }

    /**
     * Whether the point lies inside the polygon (ray casting over its edges).
     */
    static boolean inside(LatLng point, List<LatLng> polygon) {
        boolean in = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i), b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                in = !in;
            }
        }
        return in;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the fragments' own requests (stations, coupons) are passed on to them here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RETURN_CAR && resultCode == Activity.RESULT_OK) {
            // Returned: the order now waits for payment.
            loadOrder();
        }
        // The UnionPay plug-in started by PayDialog answers here.
        if (data != null && data.getExtras() != null && data.getExtras().containsKey("pay_result")) {
            String payResult = data.getExtras().getString("pay_result");
            if ("success".equalsIgnoreCase(payResult)) {
                NetworkToast.sucess(this, "支付成功").show();
                // A fresh end fragment reloads the paid order and reports its status.
                if (shownKind == KIND_END) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layout_order_content, OrderEndFragment.newInstance(orderId))
                            .commitAllowingStateLoss();
                }
            } else if ("cancel".equalsIgnoreCase(payResult)) {
                NetworkToast.otherError(this, "已取消支付").show();
            } else {
                NetworkToast.otherError(this, "支付失败").show();
            }
        }
    }

    @Override
    public void getCustomService(String phone) {
        if (!TextUtils.isEmpty(phone)) servicePhone = phone;
    }

    @Override
    public void getReturnStationId(String stationId) {
        returnStationId = stationId;
    }

    @Override
    public void getIsPlus(boolean plus) {
        isPlus = plus;
    }

    @Override
    public void orderStatus(int status, String vehicleTypeName) {
        showOrderStatus(status);
    }

    @Override
    public void getLocation(LatLng location) {
        myLocation = location;
    }
}
