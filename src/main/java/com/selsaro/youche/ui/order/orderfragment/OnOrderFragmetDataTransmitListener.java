package com.selsaro.youche.ui.order.orderfragment;

import com.baidu.mapapi.model.LatLng;

/**
 * What the order fragments hand to their host activity (OrderActivity). Each fragment casts its
 * context to this in onAttach.
 */
public interface OnOrderFragmetDataTransmitListener {

    /**
     * The customer service phone of the order, e.g. "400-000-0000".
     */
    void getCustomService(String phone);

    /**
     * The return station of the order, again after the user changed it.
     */
    void getReturnStationId(String stationId);

    /**
     * True for a "plus" order (isPlusOrder == 1).
     */
    void getIsPlus(boolean isPlus);

    /**
     * The order status (OrderDetailEntity.orderStatus) and the car type name.
     */
    void orderStatus(int status, String vehicleTypeName);

    /**
     * The user's latest location fix.
     */
    void getLocation(LatLng location);
}
