package com.jalvino.xixi.mobileapp.ui.events;

/**
 * Carries the point confirmed on the map (latitude first) and its address text.
 */
public class ConfirmAddressEvent implements Event {
    public double lat;
    public double lng;
    public String address;

    public ConfirmAddressEvent(double lat, double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }
}
