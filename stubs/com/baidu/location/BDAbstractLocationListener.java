// Stand-in for the Baidu location SDK class BDAbstractLocationListener: the abstract listener that
// receives each location fix that a LocationClient delivers (on the main thread).
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
