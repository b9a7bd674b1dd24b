// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one fix as LocationClient
// reports it. A failed fix carries 4.9E-324 (Double.MIN_VALUE) on both axes, Baidu's failure value,
// and no address.
package com.baidu.location;

public class BDLocation {

    private final double mLatitude;
    private final double mLongitude;
    private final String mAddrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * The address of the fix, or null when none was asked for or none could be found.
     */
    public String getAddrStr() {
        return mAddrStr;
    }
}
