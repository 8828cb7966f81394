/*
 * Holds start-up configuration as public fields, with nested value types for version info,
 * reasons, cities, recharge items, banners and station images. Every class here implements
 * Serializable. Each nested class is a non-static inner class, so serializing one of its objects
 * also writes the enclosing AppInitEntity it refers to.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AppInitEntity implements Serializable {

    public String resourceVersion;
    public AppVersion appVersion;
    public String cancelOrderNotice;
    public List<CancelReasons> cancelReasons;
    public String servicePhone;

    /**
     * An insertion-ordered map from a string key to a list of cities, so iteration follows the
     * order in which entries were put in.
     */
    public LinkedHashMap<String, ArrayList<City>> citys;

    /**
     * Reuses the CancelReasons type, so each entry carries the same id, name, type, code and
     * isChecked fields.
     */
    public List<CancelReasons> vehicleProblems;

    public List<RechargeItem> rechargeItems;

    public String rechargeDesc;
    public String rechargeDetailDesc;
    public List<PopWindowBanner> popWindowBanners;
    /**
     * Same element type as popWindowBanners, so both lists can be handled by the same code.
     */
    public List<PopWindowBanner> startBanner;

    public StationImageUrl stationImageUrls;

    public class AppVersion implements Serializable {
        public String appType;

        public String appVersion;
        public String forceUpdate;
        public String versionPath;
        public String verDesc;
    }

    public class CancelReasons implements Serializable {
        public String id;
        public String name;
        public String type;
        public String code;
        /**
         * Defaults to false on a new instance.
         */
        public boolean isChecked;
    }

    public class City implements Serializable {
        public String cityCode;
        public String cityName;
        public String province;
        public String cityNameEn;
        /**
         * Doubles, so an unset coordinate reads 0.0 rather than null.
         */
        public double longtitude;
        public double latitude;
    }

    public class RechargeItem implements Serializable {
        public String desc;
        public long rechargeAmount;
        public long refundMoney;
        public long rechargeNo;
    }

    public class PopWindowBanner implements Serializable {
        public String bannerId;
        public String cityCode;
        public String title;
        public String bannerUrl;
        public String bannerDetailUrl;
        public String isExpired; //1已过期 0未过期
        public String bannerType;
        public String smallBannerUrl;

    }

    public class StationImageUrl implements Serializable {
        public String originalStationUrl; // 初始站
        public String diffStationUrl; // 异地还车站
        public String noVehicleStationUrl; // 无车界面

        public String chooseStationUrl; //选择并使用界面底部图标

    }
}
