/*
 * Offers navigation between two points through either the Baidu Maps library or the AMap app, plus
 * a cancel button. The constructor stores the points in Baidu coordinates. The Baidu path uses
 * them unchanged, while startAMap converts both before building a route URI. Failures either show
 * an error toast or are printed, and the dialog stays open after a navigation choice; only cancel
 * dismisses it.
 */
package com.selsaro.youche.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.selsaro.youche.R;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.util.GPSConvertor;
import com.selsaro.youche.util.GPSPoint;

import java.io.File;

public class MapNavDialog extends AlertDialog {
    Context mContext;
    LatLng mFrom, mTo;

    /**
     * from and to must be non-null, because startAMap reads their latitude and longitude directly.
     */
    public MapNavDialog(Context context, LatLng from, LatLng to) {
        this(context, R.style.Theme_AdDialog);
        mContext = context;
        mFrom = from;
        mTo = to;
    }

    public MapNavDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nav);
        ButterKnife.bind(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @OnClick({R.id.tv_navdialog_baidu, R.id.tv_navdialog_amap, R.id.tv_navdialog_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_navdialog_baidu:
                NaviParaOption para = new NaviParaOption().startPoint(mFrom).endPoint(mTo);
                try {
                    // A false result and a thrown exception both end in the same not-installed
                    // toast.
                    boolean isSucess = BaiduMapNavigation.openBaiduMapWalkNavi(para, mContext);
                    if (!isSucess) {
                        NetworkToast.otherError(mContext, "您尚未安装百度地图").show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NetworkToast.otherError(mContext, "您尚未安装百度地图").show();
                }
                break;
            case R.id.tv_navdialog_amap:
                startAMap();
                break;
            case R.id.tv_navdialog_cancel:
                this.dismiss();
                break;
            default:
        }
    }

    /**
     * Builds an androidamap route URI with the converted start and end points and fixed labels,
     * then starts it only when the AMap package directory exists; otherwise it shows a toast.
     */
    private void startAMap() {
        // AMap expects GCJ-02 coordinates, so convert from Baidu's BD-09
        GPSPoint startPoint = GPSConvertor.bd_google_encrypt(mFrom.latitude, mFrom.longitude);
        GPSPoint mPoint = GPSConvertor.bd_google_encrypt(mTo.latitude, mTo.longitude);
        try {
            // slat/slon and dlat/dlon carry the converted points; dev, t and showType are passed
            // as fixed values.
            Intent intent = new Intent("android.intent.action.VIEW",
                    android.net.Uri.parse("androidamap://route?sourceApplication=softname" +
                            "&slat=" + startPoint.getLat() + "&slon=" + startPoint.getLng() + "&sname=当前位置" +
                            "&dlat=" + mPoint.getLat() + "&dlon=" + mPoint.getLng() + "&dname=目的地" +
                            "&dev=0&t=4&showType=1"));
            intent.setPackage("com.autonavi.minimap");
            // NEW_TASK lets the start work from a non-activity Context. CLEAR_TOP removes any
            // activities above an existing instance of the target.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            boolean install = new File("/data/data/com.autonavi.minimap").exists();
            if (install) {
                mContext.startActivity(intent);

            } else {
                NetworkToast.otherError(mContext, "您尚未安装高德地图").show();
            }
        } catch (Exception e) {
            // Any exception here, including one from startActivity, is only printed and no toast
            // is shown.
            e.printStackTrace();
        }
    }
}
