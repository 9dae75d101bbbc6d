/*
 * A parcelable snapshot of fuel prices for four grades plus a price change, with a type that marks
 * it as a forecast (0) or an announcement (anything else). getDisplayText combines formatDate and
 * getChangeText into one localized line. The Parcel constructor mirrors writeToParcel field for
 * field. The value constructor doesn't set fetchTime and flagged, so they stay 0 until their
 * setters run.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.naviking.std.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class OilPrice implements Parcelable {
    double regularPrice, premiumPrice, dieselPrice, superPrice, priceChange;
    int type, flagged;
    long dateSeconds, updateSeconds, fetchTime;

    public String formatDate(boolean isFullDate) {
        // dateSeconds is in seconds and is shifted by eight hours before converting to
        // milliseconds. A time 16 hours past a UTC midnight therefore prints as the following day.
        long localTime = (dateSeconds + 8 * 3600) * 1000;

        String format;
        if (isFullDate)
            format = "yyyy/MM/dd";
        else
            format = "MM/dd";

        SimpleDateFormat formatter = new SimpleDateFormat(format);

        // Shifted to UTC+8 and formatted as GMT, independent of the device time zone
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Date date = new Date(localTime);
        formatter.setTimeZone(tz);
        return formatter.format(date);
    }

    public boolean isFlagged() {
        return (flagged != 0) ? true : false;
    }

    public void setFlagged(int isFlagged) {
        this.flagged = isFlagged;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    /**
     * updateSeconds is stored in seconds, and multiplying by 1000 gives epoch milliseconds; for
     * example, 1000 becomes 1000000.
     */
    public long getUpdateTimeMillis() {
        return updateSeconds * 1000;
    }

    public double getRegularPrice() {
        return regularPrice;
    }

    public double getPremiumPrice() {
        return premiumPrice;
    }

    public double getDieselPrice() {
        return dieselPrice;
    }

    public double getSuperPrice() {
        return superPrice;
    }

    /**
     * The sign picks the up, down or unchanged string, and the magnitude fills the placeholder.
     * For example, -0.3 gives the down text with "0.3", and exactly 0 gives the no-adjustment text
     * with no number.
     */
    public String getChangeText(Context context) {
        String text = "";
        if (priceChange > 0)
            text = context.getString(R.string.real_oil_up, String.valueOf(Math.abs(priceChange)));
        else if (priceChange < 0)
            text = context.getString(R.string.real_oil_down, String.valueOf(Math.abs(priceChange)));
        else
            text = context.getString(R.string.real_oil_not_adjust);
        return text;
    }

    /**
     * Both variants pass the short month/day date and the change text as format arguments; only
     * the string resource differs, chosen by isForecast.
     */
    public String getDisplayText(Context context) {
        String text = "";
        if (isForecast()) {
            text = context.getString(R.string.real_oil_forecast_oil_price, formatDate(false), getChangeText(context));
        } else {
            text = context.getString(R.string.real_oil_announcement_oil_price, formatDate(false), getChangeText(context));
        }
        return text;
    }

    public OilPrice() {
    }

    public OilPrice(double regularPrice, double premiumPrice, double dieselPrice,
                    double superPrice, double priceChange, int type, long dateSeconds, long updateSeconds) {
        this.regularPrice = regularPrice;
        this.premiumPrice = premiumPrice;
        this.dieselPrice = dieselPrice;
        this.superPrice = superPrice;
        this.priceChange = priceChange;
        this.type = type;
        this.dateSeconds = dateSeconds;
        this.updateSeconds = updateSeconds;
    }

    public boolean isForecast() {
        return type == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in OilPrice(Parcel), so adding a field means
     * adding it at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(regularPrice);
        dest.writeDouble(premiumPrice);
        dest.writeDouble(dieselPrice);
        dest.writeDouble(superPrice);
        dest.writeDouble(priceChange);
        dest.writeInt(type);
        dest.writeLong(dateSeconds);
        dest.writeLong(updateSeconds);
        dest.writeLong(fetchTime);
        dest.writeInt(flagged);
    }

    public static final Parcelable.Creator<OilPrice> CREATOR = new Parcelable.Creator<OilPrice>() {
        public OilPrice createFromParcel(Parcel in) {
            return new OilPrice(in);
        }

        public OilPrice[] newArray(int size) {
            return new OilPrice[size];
        }
    };

    public OilPrice(Parcel in) {
        regularPrice = in.readDouble();
        premiumPrice = in.readDouble();
        dieselPrice = in.readDouble();
        superPrice = in.readDouble();
        priceChange = in.readDouble();
        type = in.readInt();
        dateSeconds = in.readLong();
        updateSeconds = in.readLong();
        fetchTime = in.readLong();
        flagged = in.readInt();
    }
}
