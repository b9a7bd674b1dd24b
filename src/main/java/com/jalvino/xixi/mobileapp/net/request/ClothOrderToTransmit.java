/*
 * Carries a garment id and count between Android components as a Parcelable. writeToParcel writes
 * both ints, and CREATOR reads them back in the same order into a fresh instance.
 */
package com.jalvino.xixi.mobileapp.net.request;

import android.os.Parcel;
import android.os.Parcelable;

public class ClothOrderToTransmit implements Parcelable {
    public int clothesId;
    public int count;

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel, clothesId then count; swapping
        // one side would exchange the two values.
        dest.writeInt(this.clothesId);
        dest.writeInt(this.count);
    }
    public static final Creator<ClothOrderToTransmit> CREATOR = new Creator<ClothOrderToTransmit>() {
        @Override
        public ClothOrderToTransmit createFromParcel(Parcel source) {
            ClothOrderToTransmit result = new ClothOrderToTransmit();
            result.clothesId = source.readInt();
            result.count = source.readInt();
            return result;
        }

        @Override
        public ClothOrderToTransmit[] newArray(int size) {
            return new ClothOrderToTransmit[size];
        }
    };
}
