// Stand-in for the Baidu location SDK (a device): the listener that LocationClient calls with each result.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
