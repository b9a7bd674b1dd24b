/*
 * Gson-serialized garment line for an order: a clothes id and a count, set by the two-argument
 * constructor or by the setters. The no-argument constructor leaves both fields at zero.
 */
package com.jalvino.xixi.mobileapp.net.request;

import com.google.gson.annotations.Expose;

public class ClothOrderRequest {
    @Expose
    private int clothesId;
    @Expose
    private int count;

    /**
     * The id parameter is stored as clothesId, which is the key written to JSON.
     */
    public ClothOrderRequest(int id, int count) {
        this.clothesId = id;
        this.count = count;
    }

    public ClothOrderRequest() {

    }

    public int getClothesId() {
        return clothesId;
    }

    public void setClothesId(int clothesId) {
        this.clothesId = clothesId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
