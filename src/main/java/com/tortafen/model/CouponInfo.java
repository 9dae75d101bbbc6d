/*
 * Parcelable value object for a coupon: an integer id, three time values, and the button text and
 * type shown with it. CouponResult builds it from the server JSON, and the CREATOR and parcel
 * constructor rebuild it when it crosses an Android Parcel.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponInfo implements Parcelable {
    public static final Creator<CouponInfo> CREATOR = new Creator<CouponInfo>() {

        @Override
        public CouponInfo createFromParcel(Parcel source) {
            return new CouponInfo(source);
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };

    int couponId;
    String buttonMessage;
    int buttonType;
    double endTime;
    double releaseTime;
    double activeTime;

    /**
     * The id is rendered in decimal, so 42 becomes "42".
     */
    public String getCouponIdText() {
        return String.valueOf(couponId);
    }

    public String getButtonMessage() {
        return buttonMessage;
    }

    public CouponInfo(int couponId, double endTime, double releaseTime, double activeTime, String buttonMessage, int buttonType) {
        this.couponId = couponId;
        this.endTime = endTime;
        this.releaseTime = releaseTime;
        this.activeTime = activeTime;
        this.buttonMessage = buttonMessage;
        this.buttonType = buttonType;
    }

    /**
     * Leaves every field at its Java default: 0, 0.0 or null.
     */
    public CouponInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: int, three doubles, string,
     * int. Reordering either side silently shifts values into the wrong fields.
     */
    public CouponInfo(Parcel source) {
        couponId = source.readInt();
        endTime = source.readDouble();
        releaseTime = source.readDouble();
        activeTime = source.readDouble();
        buttonMessage = source.readString();
        buttonType = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(couponId);
        dest.writeDouble(endTime);
        dest.writeDouble(releaseTime);
        dest.writeDouble(activeTime);
        dest.writeString(buttonMessage);
        dest.writeInt(buttonType);
    }

    /**
     * True only for button type 1. Every other value, including 0 from the empty constructor,
     * gives false.
     */
    public boolean isButtonTypeOne() {
        return buttonType == 1;
    }
}
