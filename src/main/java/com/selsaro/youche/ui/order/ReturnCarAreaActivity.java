/*
 * Shows on a map the areas where a car may be returned, with the return fee. initView hides some
 * of the map's child views and its scale and zoom controls, then getReturnArea fetches the areas
 * once. The request is added to disposable and is given the loading dialog. Each area's point
 * string becomes a list of LatLng drawn by MapUtil, and the fee text is rebuilt from each area's
 * fee. The activity's resume, pause and destroy calls are passed on to the map view.
 */
package com.selsaro.youche.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.ReturnCarAreaEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.MapUtil;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.views.LoadingDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 还车区域
 */

public class ReturnCarAreaActivity extends BaseActivity {
    @BindView(R.id.map_returncararea)
    MapView mapView;
    @BindView(R.id.tv_returncararea_tip4)
    TextView areaText;
    @BindView(R.id.tv_returncararea_tip5)
    TextView feeText;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_returncararea);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar,R.string.title_returncararea,R.drawable.ic_arrow_back_black_24dp,0,0);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void initView() {
        // The second call sees indices already shifted by the first removal, so it removes the
        // child that started at index 3, not 2.
        mapView.removeViewAt(1);
        mapView.removeViewAt(2);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        // The dialog must exist before getReturnArea, which hands it to the subscriber.
        loadingDialog = new LoadingDialog(this);
        getReturnArea();
    }

    private void getReturnArea(){
        disposable.add(ApiService.getInstance().getReturnCarArea(ApiParamsUtil.needOnlyCommonParams())
                .compose(RxSchedulers.<ArrayList<ReturnCarAreaEntity>>compose(this))
                .subscribeWith(new BaseSubscriber<ArrayList<ReturnCarAreaEntity>>(this,loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<ArrayList<ReturnCarAreaEntity>> t) {
                        if(t.content!=null){
                            for(ReturnCarAreaEntity e:t.content){
                                ArrayList<LatLng> latLngs = new ArrayList<>();
                                String[] andArray;
                                String[] locArray;
                                // Points are joined by "&" and each is "x,y" with the second field
                                // as latitude, so "a,b&c,d" gives LatLng(b,a) then LatLng(d,c).
                                andArray = e.serviceAreaPoints.split("&");
                                for(String s:andArray){
                                    locArray = s.split(",");
                                    LatLng latLng = new LatLng(
                                            Double.parseDouble(locArray[1]),
                                            Double.parseDouble(locArray[0]));
                                    latLngs.add(latLng);
                                }
                                // retVehicleFee is in hundredths: 500 gives "收费5.00元", and the
                                // span from 2 to length-1 colours only "5.00", leaving the
                                // two-character prefix and the final 元 as they are.
                                SpannableStringBuilder builder = new SpannableStringBuilder(
                                       String.format(
                                               Locale.CHINA,
                                               "收费%.2f元",
                                               (double)e.retVehicleFee/(double)100
                                               )
                                );
                                builder.setSpan(
                                        new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                                        2,
                                        builder.length()-1
                                ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                                // The text is set once per area, so with several areas the last
                                // one's fee is what stays shown, while every area is drawn.
                                feeText.setText(builder);
                                MapUtil.drawStationArea(mapView.getMap(),latLngs);
                            }
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<ArrayList<ReturnCarAreaEntity>> t) {

                    }
                }));
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }
}
