/*
 * Carries one basket row edit: the new item count, the item id, a signed price change and a kind
 * code.
 */
package com.jalvino.xixi.mobileapp.ui.events;

public class EditBasketEvent implements Event {

    /**
     * The argument order is count, id, price change, kind; the two leading ints are easy to swap
     * unnoticed.
     */
    public EditBasketEvent(int clothNumber, int basketId, float sumPrice,int type) {

        this.clothNumber = clothNumber;
        this.basketId = basketId;
        this.sumPrice = sumPrice;
        this.type=type;
    }

    public int getClothNumber() {
        return clothNumber;
    }

    public void setClothNumber(int clothNumber) {
        this.clothNumber = clothNumber;
    }

    public int getBasketId() {
        return basketId;
    }

    public void setBasketId(int basketId) {
        this.basketId = basketId;
    }

    public float getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(float sumPrice) {
        this.sumPrice = sumPrice;
    }
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stays false unless set, because no constructor touches it.
     */
    public boolean isNeedToUpdateSumPrice() {
        return needToUpdateSumPrice;
    }

    public void setNeedToUpdateSumPrice(boolean needToUpdateSumPrice) {
        this.needToUpdateSumPrice = needToUpdateSumPrice;
    }

    private int clothNumber;

    // 当SumPrice为负时，代表总价应减小，当SumPrice为正时，说明总价应该增加
    private float sumPrice;
    /**
     * The shown adapter posts 1 for a count change with one unit price, and 2 for a check box
     * change with the line total.
     */
    private int type;
    // 是否只需要知道已经改变了SumPrice
    private boolean needToUpdateSumPrice = false;


    private int basketId;
}
