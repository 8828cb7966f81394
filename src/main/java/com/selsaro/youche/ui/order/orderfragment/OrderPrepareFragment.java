/*
 * Shows the details of the current order: car plate and type, creation time, time used, fee so
 * far, pick-up and return stations, and a map with the car and the user's position. Creating the
 * view binds the views, sets up the map and the location listener, and asks the server for the
 * order. The first answer with content fills the page, reports the service phone, return station
 * and status to the host activity, and starts a request every 60 seconds that refreshes time used
 * and fee. Tapping the fee or a station opens other screens, and a return station picked there is
 * sent to the server as a change. All requests and the poll are added to disposable, and each
 * location fix updates the map's dot, reports the position to the host and frames car and user
 * once.
 */
package com.selsaro.youche.ui.order.orderfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.bumptech.glide.Glide;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.OrderDetailEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseFragment;
import com.selsaro.youche.ui.order.FeeDetailActivity;
import com.selsaro.youche.ui.order.StationNavActivity;
import com.selsaro.youche.util.MapUtil;
import com.selsaro.youche.util.UrcarLocationManager;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.views.MapNavDialog;
import com.selsaro.youche.views.TopImageSpan;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OrderPrepareFragment extends BaseFragment {

    @BindView(R.id.tv_order_status)
    TextView orderStatusText;
    @BindView(R.id.tv_order_cartype)
    TextView carTypeText;

    @BindView(R.id.tv_order_creattime)
    TextView createTimeText;
    @BindView(R.id.tv_order_usetime)
    TextView usedTimeText;
    @BindView(R.id.tv_order_fee)
    TextView feeText;

    @BindView(R.id.tv_order_pickcarstation)
    TextView pickCarStationText;
    @BindView(R.id.tv_order_returncarstation)
    TextView returnCarStationText;
    @BindView(R.id.iv_order_carcover)
    ImageView carCoverImage;
    @BindView(R.id.iv_order_closestation)
    ImageView closeStationInfoImage;

    @BindView(R.id.map_order)
    MapView mapView;
    @BindView(R.id.layout_order_carinfo)
    RelativeLayout titleBgLayout;
    @BindView(R.id.layout_order_station)
    LinearLayout stationLayout;
    /**
     * Null until the first order response with content; later responses replace it. Every tap
     * handler that reads it checks for null first.
     */
    OrderDetailEntity orderEntity;
    BaiduMap baiduMap;
    /**
     * User position from the latest location fix; null until the first fix arrives.
     */
    LatLng myLocation;
    /**
     * Car position taken from the order when the page is filled. The map framing in the location
     * listener waits until it is set.
     */
    LatLng carLocation;
    UrcarLocationManager locationManager;
    MapNavDialog mapNavDialog;
    LoadingDialog loadingDialog;
    Intent intent;
    /**
     * Stays true until a response with content arrives. It decides between filling the whole page
     * and updating only time and fee, and whether the loading dialog is shown and closed.
     */
    boolean isFirstRequest = true;
    /**
     * Set to true once the map has been framed on car and user; later fixes then leave the camera
     * alone.
     */
    boolean isFirstLocation;
    /**
     * Return station picked on the station screen. Once set, it is sent instead of the order's own
     * return station when that screen is opened again.
     */
    String changedStationId;
    String changedStationName;
    OnOrderFragmetDataTransmitListener mListener;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_orderprepare, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws with a message if the host doesn't implement the listener, so the fragment
            // fails at attach rather than at its first callback.
            mListener = (OnOrderFragmetDataTransmitListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnOrderFragmetDataTransmitListener");
        }
    }

    private void initView() {
        // Child views are removed by position. After the first removal the later children shift
        // down one place, so the second call removes what was at index 3 before.
        mapView.removeViewAt(1);
        mapView.removeViewAt(2);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // Gestures are off, so the user cannot pan or zoom; the map only moves through the
        // one-time framing in the location listener.
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
        baiduMap.setMyLocationEnabled(true);
        locationManager = UrcarLocationManager.newInstance();
        locationManager.setOnReceiveLoactionListener(OnReceiveLoactionListener);

        loadingDialog = new LoadingDialog(getActivity());
        // Only the first request shows the dialog. Either callback of getOrderInfo closes it while
        // isFirstRequest is still true.
        if (isFirstRequest) {
            loadingDialog.show();
        }
        getOrderInfo();
    }

    /**
     * 初始化页面
     */
    private void setViewStatus() {
        orderStatusText.setText(orderEntity.orderStatusName);
        carTypeText.setText(getCarTypeString(orderEntity.license, orderEntity.vehicleTypeName,
                orderEntity.vehicleSeats, orderEntity.vehicleRooms));
        // A missing image URL is passed to Glide as an empty string instead of null.
        Glide.with(this)
                .load(orderEntity.imgUrl == null ? "" : orderEntity.imgUrl)
                .into(carCoverImage);
        // An isPlusOrder equal to 1 picks one small background; any other value picks the other.
        titleBgLayout.setBackgroundResource(orderEntity.isPlusOrder == 1 ? R.drawable.ic_plusbg_small : R.drawable.ic_bestbg_small);

        createTimeText.setText("下单时间\n".concat(orderEntity.createTimeS));
        usedTimeText.setText("用车时长\n".concat(orderEntity.rentUseTime));

        // The text ends in two spaces, six characters in all. The span on the last character, from
        // 5 to 6, draws the red question icon in its place.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("产生费用  ");
        spannableStringBuilder.setSpan(new TopImageSpan(getActivity(), R.drawable.ic_question_red), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The amount is divided by 100 and shown with two decimals: 12345 becomes a second line of
        // 123.45元. Locale.CHINA fixes the decimal point.
        spannableStringBuilder.append(String.format(Locale.CHINA, "\n%.2f元", orderEntity.orderAmount / 100.0));
        feeText.setText(spannableStringBuilder);

        pickCarStationText.setText(orderEntity.stationName);
        returnCarStationText.setText(orderEntity.retStationName);
        // The station panel starts hidden; the close icon toggles it in onClick.
        stationLayout.setVisibility(View.GONE);

        carLocation = new LatLng(orderEntity.vehicleCurLatitude, orderEntity.vehicleCurLongtitude);
        // Marks the car. Tapping its info window opens the navigation dialog through
        // onInfoWindowsClick.
        MapUtil.addSearchResultMarker(baiduMap, getActivity(), carLocation, true, onInfoWindowsClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view is driven by the fragment's lifecycle: resume, pause and destroy-view are
        // forwarded to it.
        mapView.onResume();
        // A screen opened from here (a station's navigation) took the shared location client's
        // listener; it is taken back, as MainActivity does in onStart.
        locationManager.setOnReceiveLoactionListener(OnReceiveLoactionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @OnClick({R.id.tv_order_pickcarstation, R.id.tv_order_returncarstation, R.id.tv_order_fee, R.id.iv_order_closestation})
    public void onClick(View view) {
        // All four bound views share this handler and are told apart by id.
        switch (view.getId()) {
            case R.id.tv_order_fee:
                //费用明细
                // Before the order has loaded there is nothing to show, so the tap is ignored.
                if (orderEntity == null) break;
                intent = new Intent(getActivity(), FeeDetailActivity.class);
                intent.putExtra("order_id", orderEntity.orderNo);
                startActivity(intent);
                break;
            case R.id.tv_order_pickcarstation:
                //导航到取车点
                if (orderEntity == null) break;
                intent = new Intent(getActivity(), StationNavActivity.class);
                intent.putExtra("stationId", orderEntity.stationId);
                intent.putExtra("isPlus", orderEntity.isPlusOrder == 1);
                // Pick-up opens the station screen with from set to 0 and expects no result.
                // Return opens it with from set to 1 and waits for a result.
                intent.putExtra("from", 0);
                startActivity(intent);
                break;
            case R.id.tv_order_returncarstation:
                //导航到换还车点
                if (orderEntity == null) break;
                intent = new Intent(getActivity(), StationNavActivity.class);
                intent.putExtra("from", 1);
                // A return station changed earlier takes precedence over the one in the order.
                intent.putExtra("stationId", changedStationId != null ? changedStationId : orderEntity.retStationId);
                intent.putExtra("isPlus", orderEntity.isPlusOrder == 1);
                // Request code 10101 is matched in onActivityResult to apply the station picked
                // there.
                startActivityForResult(intent, 10101);
                break;
            case R.id.iv_order_closestation:
                // Toggles the station panel and swaps the icon to match its new state.
                if (stationLayout.getVisibility() == View.VISIBLE) {
                    stationLayout.setVisibility(View.GONE);
                    closeStationInfoImage.setImageResource(R.drawable.ic_open);
                } else {
                    stationLayout.setVisibility(View.VISIBLE);
                    closeStationInfoImage.setImageResource(R.drawable.ic_close_down);
                }
                break;
        }
    }

    /**
     * 请求订单详情，首次请求时初始化页面，之后更新已用时间和产生费用
     */
    private void getOrderInfo() {
        // The first successful response fills the whole page, reports to the host and starts
        // polling. Later responses only update used time and fee. A response with null content
        // changes nothing; on the first request it only closes the loading dialog, as an error
        // does.
        disposable.add(ApiService.getInstance()
                .getOrderDetail(ApiParamsUtil.needOnlyCommonParams())
                .compose(RxSchedulers.compose(getActivity()))
                .subscribeWith(new BaseSubscriber<OrderDetailEntity>(getActivity(), null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<OrderDetailEntity> baseBean) {
                        if (baseBean.content != null) {
                            orderEntity = baseBean.content;
                            if (isFirstRequest) {
                                setViewStatus();
                                loadingDialog.dismiss();
                                mListener.getCustomService(orderEntity.servicePhone);
                                mListener.getReturnStationId(orderEntity.retStationId);
                                mListener.orderStatus(orderEntity.orderStatus, orderEntity.vehicleTypeName);
                                // Polling starts only after the first full fill, so it is started
                                // once per fragment. Its ticks come back through this method and
                                // take the else branch.
                                getOrderInfoEvery60S();
                                isFirstRequest = false;
                            } else {
                                usedTimeText.setText("用车时长\n".concat(orderEntity.rentUseTime));
                                // Later updates rewrite the fee as a plain string in the same
                                // two-decimal format.
                                feeText.setText(String.format(Locale.CHINA,"产生费用\n%.2f元", orderEntity.orderAmount / 100.0));
                            }
                        } else if (isFirstRequest) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<OrderDetailEntity> baseBean) {
                        if (isFirstRequest) {
                            loadingDialog.dismiss();
                        }
                        // Every error toasts the server's message, including errors on polled
                        // requests.
                        NetworkToast.otherError(getActivity(), baseBean.msg).show();
                    }
                }));
    }

    private void getOrderInfoEvery60S() {
        // interval first fires after 60 seconds and then every 60. Ticks are moved to the main
        // thread because getOrderInfo ends up touching views.
        Observable.interval(60, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Adding the subscription to disposable lets it be cancelled with the
                        // requests; errors and completion are ignored.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        getOrderInfo();
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {}
                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * 更换还车点
     * @param rentStationId 还车点Id
     */
    private void operateOrder(final String rentStationId) {
        // Before the first location fix no position is sent.
        disposable.add(ApiService.getInstance()
                .operateOrder(ApiParamsUtil.getoperateOrderParams(orderEntity.orderNo, orderEntity.license, myLocation == null ? "" : String.valueOf(myLocation.latitude), myLocation == null ? "" : String.valueOf(myLocation.longitude)
                        , "1", 0L, rentStationId, null))
                .compose(RxSchedulers.compose(getActivity()))
                .subscribeWith(new BaseSubscriber<Object>(getActivity(), loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<Object> baseBean) {
                        NetworkToast.sucess(getActivity(), "更换还车点成功").show();
                        // changedStationName was stored in onActivityResult before this request,
                        // so it names the station just sent.
                        returnCarStationText.setText(changedStationName);
                        // The host is told about the new return station only after the server
                        // accepts it.
                        mListener.getReturnStationId(rentStationId);
                    }

                    @Override
                    public void onResponseError(HttpResponse<Object> baseBean) {
                        NetworkToast.otherError(getActivity(), baseBean.msg).show();
                    }
                }));
    }

    private SpannableStringBuilder getCarTypeString(String license, String carTypeName, int carSeat, int carRoom) {
        // For example, with license A12345 the plate and its newline take 7 characters and get the
        // first color, from 0 to 7. The second span runs from 7 to the end over type name, four
        // spaces, box and seat text.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(license);
        spannableStringBuilder.append("\n");
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_666666)), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int length = spannableStringBuilder.length();
        spannableStringBuilder.append(carTypeName).append("    ").append(UrcarUtil.getChineseBox(carRoom)).append(UrcarUtil.getChineseSeat(carSeat));
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), length, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    private InfoWindow.OnInfoWindowClickListener onInfoWindowsClick = new InfoWindow.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick() {
            // myLocation is passed as it is, so before the first fix the dialog receives null for
            // the user's position.
            mapNavDialog = new MapNavDialog(getActivity(), myLocation, carLocation);
            mapNavDialog.show();
        }
    };

    /**
     * Called for each location fix. It updates the map's dot, stores and reports the position, and
     * frames the map once.
     */
    public UrcarLocationManager.OnReceiveLoactionListener OnReceiveLoactionListener = new UrcarLocationManager.OnReceiveLoactionListener() {
        @Override
        public void onLoaction(BDLocation bdLocation) {
            MyLocationData locData = new MyLocationData.Builder().direction(bdLocation.getDirection())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            baiduMap.setMyLocationData(locData);
            myLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            if (mListener != null) {
                mListener.getLocation(myLocation);
            }
            // Framing needs both points. Fixes before the order loads only move the dot, and the
            // first fix after carLocation is set frames car and user together.
            if (!isFirstLocation && carLocation != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.include(myLocation).include(carLocation).build(), 100, 900);
                baiduMap.setMapStatus(mapStatusUpdate);
                isFirstLocation = true;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10101:
                if (resultCode == Activity.RESULT_OK) {

                    // Both extras are stored before the request. An empty or missing id skips the
                    // server call.
                    changedStationId = data.getStringExtra("stationId");
                    changedStationName = data.getStringExtra("stationName");
                    if (!TextUtils.isEmpty(changedStationId)) {
                        operateOrder(changedStationId);
                    }
                }
                break;
        }
    }
}
