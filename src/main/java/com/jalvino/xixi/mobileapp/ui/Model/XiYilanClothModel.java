/*
 * Holds one garment line for a selection list: id, selected flag, name, unit price, total price
 * and piece count. Both prices are kept as String text, so the class does no arithmetic on them.
 */
package com.jalvino.xixi.mobileapp.ui.Model;

public class XiYilanClothModel {

    /**
     * 衣物id
     */
    private int clothId;

    /**
     * 衣物是否被选中
     */
    private boolean clothIsSelected;

    /**
     * 衣物名称
     */
    private String clothName;

    /**
     * 衣物单价
     */
    private String clothUnitPrice;

    /**
     * 衣物总价
     */
    private String clothSumPrice;

    /**
     * 件数
     */
    private int clothNumber;

    /**
     * The last argument, numberOfCloth, is stored in clothNumber; every other parameter goes to
     * the field of the same name.
     */
    public XiYilanClothModel(int clothId, boolean clothIsSelected, String clothName, String clothUnitPrice, String clothSumPrice, int numberOfCloth) {
        this.clothId = clothId;
        this.clothIsSelected = clothIsSelected;
        this.clothName = clothName;
        this.clothUnitPrice = clothUnitPrice;
        this.clothSumPrice = clothSumPrice;
        this.clothNumber = numberOfCloth;
    }


    public int getClothId() {
        return clothId;
    }

    public void setClothId(int clothId) {
        this.clothId = clothId;
    }

    public boolean isClothIsSelected() {
        return clothIsSelected;
    }

    public void setClothIsSelected(boolean clothIsSelected) {
        this.clothIsSelected = clothIsSelected;
    }

    public String getClothName() {
        return clothName;
    }

    public void setClothName(String clothName) {
        this.clothName = clothName;
    }

    public String getClothUnitPrice() {
        return clothUnitPrice;
    }

    public void setClothUnitPrice(String clothUnitPrice) {
        this.clothUnitPrice = clothUnitPrice;
    }

    public String getClothSumPrice() {
        return clothSumPrice;
    }

    public void setClothSumPrice(String clothSumPrice) {
        this.clothSumPrice = clothSumPrice;
    }

    public int getClothNumber() {
        return clothNumber;
    }

    /**
     * Setting the count does not update clothSumPrice. A caller that wants the total to match, for
     * example a unit price of 5 times 3 pieces, must also call setClothSumPrice with the new text.
     */
    public void setClothNumber(int clothNumber) {
        this.clothNumber = clothNumber;
    }
}
