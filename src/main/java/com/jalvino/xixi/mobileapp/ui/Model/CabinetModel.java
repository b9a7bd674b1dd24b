/*
 * Holds one cabinet entry as a plain mutable value: its address text, two integer equipment
 * identifiers and a float distance. The constructor sets all four, and each one can be read or
 * replaced through its own getter and setter.
 */
package com.jalvino.xixi.mobileapp.ui.Model;

public class CabinetModel {
    private String address;
    private int equipmentId;
    private int equipmentNo;
    /**
     * Stored exactly as given, with no unit conversion or rounding, so its unit is whatever the
     * caller passes in.
     */
    private float distance;

    public CabinetModel(String address, int equipmentId, int equipmentNo, float distance) {
        this.address = address;
        this.equipmentId = equipmentId;
        this.equipmentNo = equipmentNo;
        this.distance = distance;
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(int equipmentId) {
        this.equipmentId = equipmentId;
    }

    public int getEquipmentNo() {
        return equipmentNo;
    }

    public void setEquipmentNo(int equipmentNo) {
        this.equipmentNo = equipmentNo;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
