/*
 * Shows an order that is in progress. On view creation it loads the order detail once behind a
 * loading dialog and fills every view. It then passes the service phone, return station, plus flag
 * and status to the host activity through OnOrderFragmetDataTransmitListener. After that first
 * load it polls every 60 seconds and refreshes only use time, mileage and fee. Location fixes from
 * UrcarLocationManager are kept in myLocation and forwarded to the host. Tapping the return
 * station opens StationNavActivity for a result, and a chosen station is sent to the server
 * through operateOrder; on success it is shown and reported to the host.
 */
package com.selsaro.youche.ui.order.orderfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.selsaro.youche.R;
import com.selsaro.youche.UrcarApp;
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
import com.selsaro.youche.util.UrcarLocationManager;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OrderProcessFragment extends BaseFragment {

  @BindView(R.id.tv_orderprocess_status) TextView statusText;
  @BindView(R.id.tv_orderprocess_cartype) TextView carTypeText;
  @BindView(R.id.tv_orderprocess_couponamount) TextView couponText;
  @BindView(R.id.tv_orderprocess_balancesum) TextView balanceText;
  @BindView(R.id.tv_orderprocess_amount) TextView currentFeeText;
  @BindView(R.id.tv_orderprocess_creattime) TextView createTimeText;
  @BindView(R.id.tv_orderprocess_usetime) TextView useTimeText;
  @BindView(R.id.tv_orderprocess_milage) TextView milageText;
  @BindView(R.id.tv_orderprocess_pickcarstation) TextView pickCarText;
  @BindView(R.id.tv_orderprocess_returncarstation) TextView returnCarText;
  @BindView(R.id.iv_orderprocess_carcover) ImageView carCoverImage;
  @BindView(R.id.layout_orderprocess_cancel) LinearLayout cancelLayout;
  @BindView(R.id.layout_orderprocess_payoption) RelativeLayout payOptionLayout;
  @BindView(R.id.layout_orderprocess) RelativeLayout parentLayout;
  @BindView(R.id.btn_orderprocess_pay) Button payButton;

  Unbinder unbinder;
  Intent intent;
  /**
   * Stays true until the first response with non-null content. It decides between a full render
   * and a partial refresh, and whether this code shows or dismisses the dialog.
   */
  boolean isFirstRequest = true;
  /**
   * Filled from orderNo on the first successful load and null before that; it is sent to
   * FeeDetailActivity.
   */
  String orderId;
  LoadingDialog loadingDialog;
  /**
   * The latest order detail; null until the first non-null response arrives.
   */
  OrderDetailEntity orderEntity;

  /**
   * Once a station has been picked in StationNavActivity, reopening the return-station screen
   * starts from it instead of the order's retStationId.
   */
  String changedStationId;
  String changedStationName;

  /**
   * Null until the first fix; until then operateOrder falls back to UrcarApp.location.
   */
  LatLng myLocation;
  OnOrderFragmetDataTransmitListener mListener;
  UrcarLocationManager locationManager;

  /**
   * Each fix replaces myLocation and is passed straight on to the host, if one is attached.
   */
  public UrcarLocationManager.OnReceiveLoactionListener OnReceiveLoactionListener = new UrcarLocationManager.OnReceiveLoactionListener() {
    @Override public void onLoaction(BDLocation locationData) {
      myLocation = new LatLng(locationData.getLatitude(),locationData.getLongitude());
      if(mListener!=null){
        mListener.getLocation(myLocation);
      }
    }
  };

  /**
   * Stores the id in the fragment arguments under "order_id".
   */
  public static OrderProcessFragment newInstance(String orderId) {

    OrderProcessFragment fragment = new OrderProcessFragment();
    Bundle bundle = new Bundle();
    bundle.putString("order_id", orderId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host activity must implement the listener; any other context is rejected here with a
      // message that names it.
      mListener = (OnOrderFragmetDataTransmitListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement OnOrderFragmetDataTransmitListener");
    }
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {

    View v = inflater.inflate(R.layout.fm_orderprocess, container, false);
    // Binding must come before initView, because the request started there writes to the bound
    // views in its callback.
    unbinder = ButterKnife.bind(this, v);
    initView();
    return v;
  }

  @Override public void onResume() {
    super.onResume();
    // A screen opened from here (a station's navigation) took the shared location client's
    // listener; it is taken back, as MainActivity does in onStart.
    locationManager.setOnReceiveLoactionListener(OnReceiveLoactionListener);
  }

  private void initView() {
    // locationManager is created here, so onResume depends on onCreateView having run first, which
    // the fragment lifecycle guarantees.
    locationManager = UrcarLocationManager.newInstance();
    locationManager.setOnReceiveLoactionListener(OnReceiveLoactionListener);
    loadingDialog = new LoadingDialog(getActivity());
    // If the view is created again after a successful load, isFirstRequest is already false: no
    // dialog is shown and the response is handled as a partial refresh.
    if (isFirstRequest) loadingDialog.show();
    getOrderInfo();
  }

  private void setViewStatus() {
    // isPlusOrder equal to 1 selects the plus background; any other value selects the other one.
    parentLayout.setBackgroundResource(orderEntity.isPlusOrder == 1 ? R.drawable.pic_plusbg : R.drawable.pic_bestbg);
    statusText.setText(orderEntity.orderStatusName);
    // Builds "type/" + seat text + box text + newline + license; vehicleTypeName must be non-null,
    // since StringBuilder(String) throws on null.
    StringBuilder stringBuilder = new StringBuilder(orderEntity.vehicleTypeName);
    stringBuilder.append("/")
        .append(UrcarUtil.getChineseSeat(orderEntity.vehicleSeats))
        .append(UrcarUtil.getChineseBox(orderEntity.vehicleRooms))
        .append("\n")
        .append(orderEntity.license);
    carTypeText.setText(stringBuilder);
    Glide.with(this).load(orderEntity.imgUrl).into(carCoverImage);
    createTimeText.setText("下单时间\n".concat(orderEntity.createTimeS));
    useTimeText.setText("用车时长\n".concat(orderEntity.rentUseTime));
    // Two decimals with a '.' separator, so 12.5 is shown as "12.50公里".
    milageText.setText(String.format(Locale.CHINA, "行驶里程\n%.2f公里", orderEntity.rentRunMiles));
    pickCarText.setText(orderEntity.stationName);
    returnCarText.setText(orderEntity.retStationName);
    // orderAmount is taken in hundredths, so 1234 is shown as "12.34元"; dividing by 100.0 rather
    // than 100 keeps the fraction.
    currentFeeText.setText(String.format(Locale.CHINA, "%.2f元", orderEntity.orderAmount / 100.0));
  }

  private void getOrderInfo() {
    // The request goes into the shared disposable container, so clearing that container cancels
    // any request still in flight.
    disposable.add(ApiService.getInstance().getOrderDetail(ApiParamsUtil.needOnlyCommonParams())
        .compose(RxSchedulers.compose(getActivity()))
        .subscribeWith(new BaseSubscriber<OrderDetailEntity>(getActivity(), null) {

          // A response with null content changes nothing; on the first request it only closes the
          // loading dialog, as an error does.
          @Override public void onRequestSuccess(HttpResponse<OrderDetailEntity> t) {
            if (t.content != null) {
              orderEntity = t.content;
              if (isFirstRequest) {
                setViewStatus();
                loadingDialog.dismiss();
                orderId = orderEntity.orderNo;
                mListener.getCustomService(orderEntity.servicePhone);
                mListener.getReturnStationId(orderEntity.retStationId);
                mListener.getIsPlus(orderEntity.isPlusOrder == 1);
                mListener.orderStatus(orderEntity.orderStatus,orderEntity.vehicleTypeName);
                // Polling starts only after the first non-null response. If the first request
                // fails, nothing polls and isFirstRequest stays true.
                getOrderInfoEvery60S();
                isFirstRequest = false;
              } else {
                // Later refreshes touch only the three fields that change while the car is in use.
                useTimeText.setText("用车时长\n".concat(orderEntity.rentUseTime));
                milageText.setText(String.format(Locale.CHINA, "行驶里程\n%.2f公里", orderEntity.rentRunMiles));
                currentFeeText.setText(String.format(Locale.CHINA, "%.2f元", orderEntity.orderAmount / 100.0));
              }
            } else if (isFirstRequest) {
              loadingDialog.dismiss();
            }
          }

          @Override public void onResponseError(HttpResponse<OrderDetailEntity> t) {
            if (isFirstRequest) loadingDialog.dismiss();
            NetworkToast.otherError(getActivity(), t.msg).show();
          }
        }));
  }

  /**
   * Ticks are emitted first after 60 s and then every 60 s; each one starts another getOrderInfo
   * call.
   */
  private void getOrderInfoEvery60S() {

    Observable.interval(60, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
      @Override public void onSubscribe(@NonNull Disposable d) {
        // Registering the subscription in disposable is what lets the polling be stopped along
        // with the requests.
        disposable.add(d);
      }

      @Override public void onNext(@NonNull Long aLong) {
        getOrderInfo();
      }

      // Errors and completion are ignored.
      @Override public void onError(@NonNull Throwable e) {

      }

      @Override public void onComplete() {

      }
    });
  }

  private void operateOrder(String retStationId) {
    // Coordinates come from the latest fix, or from UrcarApp.location if no fix has arrived yet,
    // and are passed as strings.
    disposable.add(ApiService.getInstance().operateOrder(
        ApiParamsUtil.getoperateOrderParams(orderEntity.orderNo, orderEntity.license, String.valueOf(myLocation != null ? myLocation.latitude : UrcarApp.location.latitude),
            String.valueOf(myLocation != null ? myLocation.longitude : UrcarApp.location.longitude), "1", 0L, retStationId, null))
        .compose(RxSchedulers.compose(getActivity()))
        .subscribeWith(new BaseSubscriber<Object>(getActivity(), loadingDialog) {

          @Override public void onRequestSuccess(HttpResponse<Object> t) {
            NetworkToast.sucess(
              getActivity(),"更换还车点成功").show();
            // changedStationName was stored in onActivityResult just before this request was sent.
            returnCarText.setText(changedStationName);
            mListener.getReturnStationId(retStationId);
          }

          @Override public void onResponseError(HttpResponse<Object> t) {
            NetworkToast.otherError(getActivity(), t.msg).show();
          }
        }));
  }

  /**
   * Taps on the tip and on the amount both open the fee details.
   */
  @OnClick({ R.id.tv_orderprocess_pickcarstation, R.id.tv_orderprocess_returncarstation, R.id.tv_orderprocess_amount,R.id.tv_orderprocess_tip1})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_orderprocess_pickcarstation:
        // Before the order has loaded there is no station to show, so the tap is ignored.
        if (orderEntity == null) break;
        intent = new Intent(getActivity(), StationNavActivity.class);
        intent.putExtra("stationId", orderEntity.stationId);
        intent.putExtra("isPlus", orderEntity.isPlusOrder == 1);
        // "from" tells StationNavActivity which station it is showing: 0x00 for pickup, 0x01 for
        // return.
        intent.putExtra("from", 0x00);
        startActivity(intent);
        break;
      case R.id.tv_orderprocess_returncarstation:
        if (orderEntity == null) break;
        intent = new Intent(getActivity(), StationNavActivity.class);
        intent.putExtra("from", 0x01);
        intent.putExtra("stationId", changedStationId!=null?changedStationId:orderEntity.retStationId);
        intent.putExtra("isPlus", orderEntity.isPlusOrder == 1);
        // 10101 must match the request code checked in onActivityResult.
        startActivityForResult(intent, 10101);
        break;
      case R.id.tv_orderprocess_tip1:
      case R.id.tv_orderprocess_amount:
        intent = new Intent(getActivity(), FeeDetailActivity.class);
        // orderId is null until the first load succeeds.
        intent.putExtra("order_id", orderId);
        startActivity(intent);
        break;
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 10101) {
      if (resultCode == Activity.RESULT_OK) {
        changedStationId = data.getStringExtra("stationId");
        changedStationName = data.getStringExtra("stationName");
        // A result with a null or empty station id sends no request.
        if (!TextUtils.isEmpty(changedStationId)) {
          operateOrder(changedStationId);
        }
      }
    }
  }
}
