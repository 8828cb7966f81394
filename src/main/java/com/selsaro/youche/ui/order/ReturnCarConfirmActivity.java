/*
 * Confirms the return of a car for an order. It reads the order, car, location, return station,
 * fee difference and a flag from the starting intent, and on the confirm tap sends one
 * operateOrder request. Success shows the server message, sets RESULT_OK and closes, while a
 * server error shows its message and keeps the screen open. Back sets RESULT_CANCELED. The request
 * goes into disposable and is given the loading dialog.
 */
package com.selsaro.youche.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.selsaro.youche.R;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.views.LoadingDialog;

/**
 * 还车
 */

public class ReturnCarConfirmActivity extends BaseActivity {
    String orderId;
    String license;
    LatLng myLocation;
    LoadingDialog loadingDialog;
    String retStationId;
    long diffFee;
    boolean isPlus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_returncarconfirm);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar,R.string.title_returncarconfirm,R.drawable.ic_arrow_back_black_24dp,0,0);
        ButterKnife.bind(this);
        orderId = getIntent().getStringExtra("order_id");
        license = getIntent().getStringExtra("carLicense");
        myLocation = (LatLng) getIntent().getParcelableExtra("location");
        retStationId = getIntent().getStringExtra("stationId");
        // A missing diffFee is sent as 0, and a missing isPlus picks the "5" code below.
        diffFee = getIntent().getLongExtra("diffFee",0);
        isPlus = getIntent().getBooleanExtra("isPlus",false);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * 还车
     */
    private void returnCar(){
        // Without an order id or licence the tap does nothing and shows no message.
        if(orderId!=null&&license!=null){
            // A null location sends both coordinates as empty strings; otherwise each double is
            // turned into text, e.g. "31.2". isPlus sends code "8" instead of "5", and the last
            // argument is always null.
            disposable.add(
                    ApiService.getInstance().operateOrder(
                            ApiParamsUtil.getoperateOrderParams(
                                    orderId,
                                    license,
                                    String.valueOf((myLocation==null)?"":myLocation.latitude),
                                    String.valueOf((myLocation==null)?"":myLocation.longitude),
                                    (isPlus)?"8":"5",
                                    diffFee,
                                    retStationId,
                                    null))
                            .compose(RxSchedulers.compose(this))
                            .subscribeWith(new BaseSubscriber<Object>(this,loadingDialog) {
                                @Override
                                public void onRequestSuccess(HttpResponse<Object> t) {
                                    NetworkToast.sucess(ReturnCarConfirmActivity.this,t.msg).show();
                                    // RESULT_OK lets the starting screen tell a finished return
                                    // from a cancel.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onResponseError(HttpResponse<Object> t) {
                                    NetworkToast.otherError(ReturnCarConfirmActivity.this,t.msg).show();
                                }
                            }));
        }
    }

    @OnClick({R.id.iv_back,R.id.tv_returncarconfirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_returncarconfirm:
                returnCar();
                break;
            default:
                break;
        }
    }
}
