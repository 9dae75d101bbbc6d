/*
 * A plain record of a station entry with public fields, built either with defaults or from a
 * positional array of 16 or 17 strings.
 */
package com.tortafen.model;

import android.text.format.Time;

public class GasStationRecord {
    public int stationId;
    public String key, title, address, phone, zone, category, subject, note;
    public double latitude, longitude;
    public int typeCode;
    public int statusCode;
    public int rank;
    public long timeMillis, startTime, endTime;
    public int countValue;
    public int pending, version, extraCode;
    public String jsonList, tag;

    /**
     * Defaults mark the record as unset. stationId and extraCode are -1 and the timestamp is the
     * current time in milliseconds. key, address, phone, zone, category, subject and note stay
     * null, and jsonList starts as an empty JSON array.
     */
    public GasStationRecord() {
        stationId = -1;
        typeCode = 0;
        statusCode = 0;
        latitude = 0;
        longitude = 0;

        Time time = new Time();
        time.setToNow();

        timeMillis = time.toMillis(true);
        countValue = 0;
        title = "";
        pending = 0;
        extraCode = -1;

        tag = "";
        startTime = 0;
        endTime = 0;
        version = 0;

        tag = "";
        startTime = 0;
        endTime = 0;
        version = 0;
        jsonList = "[]";
    }

    /**
     * Any other length leaves every field at its Java default (0 or null), so stationId is 0 here
     * rather than -1. A numeric slot that fails to parse throws NumberFormatException.
     */
    public GasStationRecord(String[] attributes) {
        if (attributes.length == 16 || attributes.length == 17) {
            key = attributes[0];
            stationId = Integer.parseInt(attributes[1]);
            category = attributes[2];
            title = attributes[3];
            address = attributes[4];
            phone = attributes[5];
            zone = attributes[6];
            latitude = Double.parseDouble(attributes[7]);
            longitude = Double.parseDouble(attributes[8]);
            subject = attributes[9];
            rank = Integer.parseInt(attributes[10]);
            typeCode = Integer.parseInt(attributes[11]);
            statusCode = Integer.parseInt(attributes[12]);
            note = attributes[13];

            // Slot 15 is read only when slot 14 holds a time. For example, a trailing "" then "7"
            // gives the current time and count 0, and the 7 is ignored.
            if (attributes[14] != null && attributes[14].length() > 0) {
                timeMillis = Long.parseLong(attributes[14]);
                countValue = Integer.parseInt(attributes[15]);
            } else {
                // no timestamp given, use now
                Time time = new Time();
                time.setToNow();

                timeMillis = time.toMillis(true);
                countValue = 0;
            }
            pending = 0;
            // Slot 16 is optional: a 16-element array, or a null in slot 16, gives extraCode -1.
            if (attributes.length > 16 && attributes[16] != null)
                extraCode = Integer.parseInt(attributes[16]);
            else
                extraCode = -1;
        }
    }
}
