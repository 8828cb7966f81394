/*
 * Wraps one shared Baidu LocationClient. startLocation configures and starts it with a fresh
 * internal listener. Each fix goes to the current OnReceiveLoactionListener after the city name
 * and code have been saved to preferences at most once every two minutes. The callback can be
 * swapped without restarting, and stop, restart and destory do nothing until startLocation has
 * run.
 */
package com.selsaro.youche.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selsaro.youche.data.preference.SPUtil;

/**
 * 集团百度地图SDK管家类
 */
public class UrcarLocationManager {

    LocationClient mLocationClient;
    MyLocationListener myLocationListener;
    LocationClientOption option;
    /**
     * Receives every fix and is replaced by startLocation or setOnReceiveLoactionListener.
     */
    OnReceiveLoactionListener listener;

    private UrcarLocationManager() {
    }

    /**
     * Time in ms of the last city save. A value of 0 forces a save on the next fix.
     */
    long time;

    /**
     * 单例创建
     */
    private static class SingletonHolder {
        /**
         * Created lazily when newInstance first loads the holder class, and class loading makes
         * the creation thread-safe.
         */
        public static UrcarLocationManager instance = new UrcarLocationManager();
    }

    public static UrcarLocationManager newInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 开始百度定位
     *
     * @param context  上下文
     */
    public void startLocation(Context context, OnReceiveLoactionListener listener) {
        if(mLocationClient == null){
            // The client is built once, from the context of the first call, and contexts passed in
            // later calls are not used.
            mLocationClient = new LocationClient(context);
        }
        this.listener = listener;
        // Options are set only once: high accuracy, bd09ll coordinates, a fix every 1000 ms, GPS
        // on, and address lookup so that getCity can return a value.
        if (option == null) {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setScanSpan(1000);
            option.setOpenGps(true);
            option.setLocationNotify(true);
            option.setIsNeedAddress(true);
        }
        mLocationClient.setLocOption(option);
        // The listener of an earlier start goes, so each fix is reported once.
        if (myLocationListener != null) {
            mLocationClient.unRegisterLocationListener(myLocationListener);
        }
        myLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myLocationListener);
        mLocationClient.start();
        // Reset so that the first fix after a start saves the city at once.
        time = 0;
    }

    /**
     * 地图位置 listener
     */
    public void setOnReceiveLoactionListener(OnReceiveLoactionListener listener) {
        this.listener = listener;
    }

    /**
     * Desc 停止定位
     */
    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * Desc 重新开始定位
     */
    public void reStartLocation() {
        if (mLocationClient != null) {
            mLocationClient.restart();
        }
    }

    public void destory() {
        // Acts only after startLocation has registered a listener, which also means the client
        // exists.
        if (myLocationListener != null) {
            mLocationClient.unRegisterLocationListener(myLocationListener);
            mLocationClient.stop();
        }
    }

    /**
     * Desc 返回地图位置接口
     */
    public interface OnReceiveLoactionListener {
        void onLoaction(BDLocation bdLocation);
    }

    /**
     * Desc 百度地图位置监听器
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            long currentTime = System.currentTimeMillis();
            // 城市信息至多每两分钟保存一次
            if(currentTime - time > 120000L) {
                String currentCity = location.getCity();
                String cityCode = UrcarUtil.getCityCode(currentCity);
                if (!TextUtils.isEmpty(currentCity)) {
                    SPUtil.setString("locationcity", currentCity);
                    // A city with no known code still stores the fixed fallback code.
                    if (cityCode == null) {
                        cityCode = "110000";
                    }
                    SPUtil.setString("cityCode", cityCode);
                    time = currentTime;
                }
            }
            // Each fix is forwarded whether or not the city was saved.
            listener.onLoaction(location);
        }
    }
}
