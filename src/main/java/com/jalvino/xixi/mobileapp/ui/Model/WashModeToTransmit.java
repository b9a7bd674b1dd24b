/*
 * Holds one wash or delivery option (id, name, description, discount amount, threshold price,
 * recommend flag and tips) in public fields, so Android components can pass it around as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel handle the same seven fields in the same
 * order. That order must stay in step on both sides, because a Parcel is read back in sequence and
 * carries no field names.
 */
package com.jalvino.xixi.mobileapp.ui.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 洗衣模式Model
 */
public class WashModeToTransmit implements Parcelable{
    public int id;
    public String deliveryName;
    public String deliveryDesc;
    public float discountMoney;//优惠金额（元）
    public float limitedPrice;//满多少减（元）
    /**
     * Kept as an int rather than a boolean, and parcelled with writeInt and readInt just like id.
     */
    public int isRecommand;
    public String tips;

    public WashModeToTransmit() {
    }



    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.deliveryName);
        dest.writeString(this.deliveryDesc);
        dest.writeFloat(this.discountMoney);
        dest.writeFloat(this.limitedPrice);
        dest.writeInt(this.isRecommand);
        dest.writeString(this.tips);
    }

    public static final Creator<WashModeToTransmit> CREATOR = new Creator<WashModeToTransmit>() {
        @Override
        public WashModeToTransmit createFromParcel(Parcel source) {
            WashModeToTransmit washModeToTransmit = new WashModeToTransmit();
            washModeToTransmit.id = source.readInt();
            washModeToTransmit.deliveryName = source.readString();
            washModeToTransmit.deliveryDesc = source.readString();
            washModeToTransmit.discountMoney = source.readFloat();
            washModeToTransmit.limitedPrice = source.readFloat();
            washModeToTransmit.isRecommand = source.readInt();
            washModeToTransmit.tips = source.readString();

            return washModeToTransmit;
        }

        @Override
        public WashModeToTransmit[] newArray(int size) {
            return new WashModeToTransmit[size];
        }
    };
}
