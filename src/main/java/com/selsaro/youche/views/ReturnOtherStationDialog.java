/*
 * Shows a full-screen dialog that can't be cancelled by the back key or an outside tap. It
 * previews a return station on a locked map with its name and fee, and on confirmation sends an
 * order operation and then opens ReturnCarConfirmActivity. The caller builds it with an Activity,
 * shows it so that onCreate binds the views and prepares the map, and then calls setDialogStyle to
 * fill in the station. The confirm button relies on that order, because the request and the next
 * screen read the fields that setDialogStyle stores.
 */
package com.selsaro.youche.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.LocationEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.order.ReturnCarConfirmActivity;
import com.selsaro.youche.util.MapUtil;

import java.util.List;
import java.util.Locale;

public class ReturnOtherStationDialog extends AlertDialog {
    @BindView(R.id.tv_otherstationdialog_headmid)
    TextView addressText;
    @BindView(R.id.tv_otherstationdialog_headright)
    TextView backFeeText;
    @BindView(R.id.map_otherstationdialog)
    TextureMapView mapView;
    @BindView(R.id.tv_otherstationdialog_left)
    TextView cancelText;
    @BindView(R.id.tv_otherstationdialog_right)
    TextView backHereText;
    /**
     * Only the Activity constructor assigns this field; it is the context for the loading dialog,
     * the map marker, the toasts and startActivityForResult.
     */
    Activity mContext;
    BaiduMap baiduMap;

    String orderId;
    LatLng location;
    String license;
    String retStationId;
    /**
     * Fee in hundredths, exactly as passed to setDialogStyle; it is forwarded unchanged to the
     * confirm screen.
     */
    long diffFee;
    boolean isPlus;
    LoadingDialog loadingDialog;
    Intent intent;
    public ReturnOtherStationDialog(Activity context) {
        this(context, R.style.Theme_AdDialog);
        // Runs after the themed constructor has finished, so the activity is stored before the
        // dialog is ever shown.
        mContext = context;
    }

    public ReturnOtherStationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_otherstation);
        ButterKnife.bind(this);
        // With this off, only the two buttons can close the dialog: cancel, or a successful
        // request.
        setCancelable(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initMap();
    }

    private void initMap() {
        // The second removal takes index 2 after index 1 is already gone, so together they drop
        // what were the second and fourth children; the map view needs at least four children or
        // this throws.
        mapView.removeViewAt(1);
        mapView.removeViewAt(2);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // Turns the map into a static preview with no panning, zooming or rotating.
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
    }

    /**
     * Must run after show(), because the text views and baiduMap are only set in onCreate; called
     * earlier, it throws NullPointerException.
     */
    public void setDialogStyle(long backfee, String station, String oId,String stationId,String carlicense, LatLng stationLatlng,
                               List<LocationEntity> stationArea,boolean plus) {
        orderId = oId;
        license = carlicense;
        location = stationLatlng;
        retStationId =  stationId;
        diffFee = backfee;
        isPlus = plus;
        loadingDialog = new LoadingDialog(mContext);

        // Names longer than nine characters keep their first eight and gain "..."; for example, a
        // 12-character name shows 8 characters plus the ellipsis, while a name of exactly nine
        // shows whole.
        addressText.setText(station.length() > 9 ? station.substring(0, 8).concat("...") : station);
        // The fee is divided by 100 and printed to two decimals, so 1250 becomes 12.50.
        backFeeText.setText(String.format(Locale.CHINA, "%.2f元异地还车费", (double) backfee / 100));

        MapUtil.setMapCenter(baiduMap, stationLatlng);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(stationLatlng, 16));
        MapUtil.addStationMarker(baiduMap, mContext, stationLatlng);
        MapUtil.drawStationArea(baiduMap, stationArea);
    }

    @OnClick({R.id.tv_otherstationdialog_left, R.id.tv_otherstationdialog_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_otherstationdialog_left:
                dismiss();
                break;
            case R.id.tv_otherstationdialog_right:
                operateOrder();
                break;
        }
    }

    /**
     * Sends the stored order id, plate, the station's latitude and longitude as strings, and the
     * return station id; the subscriber gets the loading dialog built in setDialogStyle.
     */
    private void operateOrder() {
        ApiService.getInstance().operateOrder(ApiParamsUtil.getoperateOrderParams(orderId,license,
                String.valueOf(location.latitude),String.valueOf(location.longitude),"1",0L,
                retStationId,null))
                .compose(RxSchedulers.<Object>compose(mContext))
                .subscribeWith(new BaseSubscriber<Object>(mContext,loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<Object> response) {
                        // Every stored value is passed on to the confirm screen, and its result
                        // comes back to mContext's onActivityResult under request code 10104.
                        intent = new Intent(mContext, ReturnCarConfirmActivity.class);
                        intent.putExtra("order_id",orderId);
                        intent.putExtra("carLicense",license);
                        intent.putExtra("location",location);
                        intent.putExtra("stationId",retStationId);
                        intent.putExtra("diffFee",diffFee);
                        intent.putExtra("isPlus",isPlus);
                        mContext.startActivityForResult(intent,10104);
                        // Closes only after the next screen has been started; on an error response
                        // the dialog stays open so the user can retry or cancel.
                        dismiss();
                    }

                    @Override
                    public void onResponseError(HttpResponse<Object> response) {
                        NetworkToast.otherError(mContext,response.msg).show();
                    }
                });
    }
}
