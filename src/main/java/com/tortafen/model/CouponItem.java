/*
 * Parcelable value object for a redeemed coupon code with its end time, button text and button
 * type. CouponCodeResult builds it from JSON, and the CREATOR restores it from a Parcel.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponItem implements Parcelable {
    public static final Creator<CouponItem> CREATOR = new Creator<CouponItem>() {

        @Override
        public CouponItem createFromParcel(Parcel source) {
            return new CouponItem(source);
        }

        @Override
        public CouponItem[] newArray(int size) {
            return new CouponItem[size];
        }
    };
    /**
     * Fields are package-private, so only getButtonMessage exposes a value outside this package.
     */
    int buttonType;
    String couponCode;
    String buttonMessage;
    double endTime;

    public String getButtonMessage() {
        return buttonMessage;
    }

    public CouponItem(String cpCode, double endTime, String btnMessage, int btnType) {
        this.couponCode = cpCode;
        this.endTime = endTime;
        this.buttonMessage = btnMessage;
        this.buttonType = btnType;
    }

    public CouponItem() {
    }

    /**
     * Read order must mirror writeToParcel (string, double, string, int). Any mismatch corrupts
     * the following fields instead of failing.
     */
    public CouponItem(Parcel source) {
        couponCode = source.readString();
        endTime = source.readDouble();
        buttonMessage = source.readString();
        buttonType = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(couponCode);
        dest.writeDouble(endTime);
        dest.writeString(buttonMessage);
        dest.writeInt(buttonType);
    }


}
