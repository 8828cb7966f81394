// Stand-in for the Baidu location SDK interface BDLocationListener: receives each location fix
// that a LocationClient delivers (on the main thread).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
