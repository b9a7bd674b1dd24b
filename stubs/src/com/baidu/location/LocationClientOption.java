// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the settings
// LocationClient reads (coordinate type, scan span, whether to look up an address).
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    boolean mIsNeedAddress = false;
    // Baidu's default coordinate type is gcj02.
    String mCoorType = "gcj02";
    // 0 means one fix only; 1000 ms or more means a fix every span until stop().
    int mScanSpan = 0;
    boolean mOpenGps = false;

    /**
     * Kept for the callers; the stand-in reads every provider of LocationManager whatever the mode.
     */
    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    /**
     * "bd09ll" (Baidu latitude/longitude), "gcj02" or "wgs84"; other values give gcj02.
     */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    /**
     * Kept for the callers; the stand-in reads every provider of LocationManager, GPS included.
     */
    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }
}
