/*
 * Gson payload pairing a garment id with its piece count.
 */
package com.jalvino.xixi.mobileapp.net.request;

import com.google.gson.annotations.Expose;

public class ClothId {
    @Expose
    public int clothesId;
    @Expose
    public int count;
}
