/*
 * Carries one garment row of a list: image URL, row id, cloth id, name, current and original unit
 * price, piece count, selection flag and a key string. Gson's @Expose marks every field except
 * tagId, so a Gson set to honour only exposed fields reads and writes all of them but that tag,
 * which stays on the client. Objects come either from the full constructor or from the empty one,
 * and change afterwards through setters.
 */
package com.jalvino.xixi.mobileapp.ui.Model;

import com.google.gson.annotations.Expose;

/**
 * 用于表示衣物列表中的每条衣物
 */
public class ClothWithNameAndPrice {
    //====标签字段====
    private int tagId;
    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }
    //====end====

    @Expose
    private String url;//衣物完整的图片URL
    @Expose
    private int id;//服务器数据库中cloth表的自增列的id
    @Expose
    private int clothId;//衣物的id
    @Expose
    private String clothName;//衣物名称
    @Expose
    /**
     * 单价区分为原价和现价
     */
    private float clothCurrentPrice;//衣物现价
    @Expose
    private float clothOriginalPrice;//衣物原价
    @Expose
    private int clothNumber;//衣物件数
    @Expose
    private boolean clothIsSelected;//对应的衣物是否选中

    @Expose
    private String clothKey;

    public String getClothKey() {
        return clothKey;
    }

    public void setClothKey(String clothKey) {
        this.clothKey = clothKey;
    }

    /**
     * Sets every exposed field except url, and leaves tagId unset, so url stays null and tagId 0
     * until their setters run.
     */
    public ClothWithNameAndPrice(int id, int clothId, String clothName, float clothCurrentPrice, float clothOriginalPrice, int clothNumber, boolean clothIsSelected, String clothKey) {
        this.id = id;
        this.clothId = clothId;
        this.clothName = clothName;
        this.clothCurrentPrice = clothCurrentPrice;
        this.clothOriginalPrice = clothOriginalPrice;
        this.clothNumber = clothNumber;
        this.clothIsSelected = clothIsSelected;
        this.clothKey = clothKey;
    }

    /**
     * Leaves every field at its default (null, 0, 0f, false); Gson can create an instance through
     * this constructor and then fill the exposed fields.
     */
    public ClothWithNameAndPrice() {
    }

    public int getClothId() {
        return clothId;
    }

    public void setClothId(int clothId) {
        this.clothId = clothId;
    }

    public String getClothName() {
        return clothName;
    }

    public void setClothName(String clothName) {
        this.clothName = clothName;
    }

    public float getClothCurrentPrice() {
        return clothCurrentPrice;
    }

    public void setClothCurrentPrice(float clothCurrentPrice) {
        this.clothCurrentPrice = clothCurrentPrice;
    }

    public float getClothOriginalPrice() {
        return clothOriginalPrice;
    }

    public void setClothOriginalPrice(float clothOriginalPrice) {
        this.clothOriginalPrice = clothOriginalPrice;
    }

    public int getClothNumber() {
        return clothNumber;
    }

    public void setClothNumber(int clothNumber) {
        this.clothNumber = clothNumber;
    }

    public boolean isClothIsSelected() {
        return clothIsSelected;
    }

    public void setClothIsSelected(boolean clothIsSelected) {
        this.clothIsSelected = clothIsSelected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
