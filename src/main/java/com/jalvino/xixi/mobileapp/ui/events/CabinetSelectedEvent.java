package com.jalvino.xixi.mobileapp.ui.events;

/**
 * Carries the cabinet chosen on the cabinet list back to the ordering screen.
 */
public class CabinetSelectedEvent implements Event {
    private String address;
    private String stationNo;
    private int equipmentId;

    public CabinetSelectedEvent(String address, String stationNo, int equipmentId) {
        this.address = address;
        this.stationNo = stationNo;
        this.equipmentId = equipmentId;
    }

    public String getAddress() {
        return address;
    }

    public String getStationNo() {
        return stationNo;
    }

    public int getEquipmentId() {
        return equipmentId;
    }
}
