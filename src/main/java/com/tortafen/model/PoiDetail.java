/*
 * Holds the detail fields of a place, filled by parseData from the first object of a server reply
 * and carried between components as a Parcelable. Getters pass stored strings through nullIfEmpty,
 * so absent and empty values both read as null. hasGuideInfo and hasGasInfo build on those getters
 * to decide whether a section has any content. The key given to the string constructor is what
 * getJsonSource returns and what isKeyChanged compares.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.tortafen.naviking.std.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiDetail extends ServerResponse implements Parcelable {
    private String businessHours, restTime, creditCardInfo, url, intro, shuttleBusGuide, driveGuide, trafficGuide;
    private String localKingUrl, key;
    private ArrayList<String> equipment;
    private String gasBrand, gasBusiness, gasPayment, gasService, gasType, gasSelf, fee, note, stallInfo, parkType;
    /**
     * Bound from the nested booking_info object with Gson; null when that object is missing.
     */
    private RatingInfo bookingInfo;

    /**
     * Stores keyId as key, which getJsonSource returns; the other constructors leave key null.
     */
    public PoiDetail(String keyId) {
        super(keyId);
        key = keyId;
    }

    public PoiDetail(JSONObject gson){super(gson);}

    /**
     * key and bookingInfo are not read from the parcel. A restored object therefore has neither,
     * and isKeyChanged reports it as changed against any other detail.
     */
    public PoiDetail(Parcel in){
        super(in);
        businessHours = in.readString();
        restTime = in.readString();
        creditCardInfo = in.readString();
        url = in.readString();
        intro = in.readString();
        shuttleBusGuide = in.readString();
        driveGuide = in.readString();
        trafficGuide = in.readString();
        equipment = in.createStringArrayList();
        localKingUrl = in.readString();
        gasBrand = in.readString();
        gasBusiness = in.readString();
        gasPayment = in.readString();
        gasService = in.readString();
        gasType = in.readString();
        gasSelf = in.readString();
        fee = in.readString();
        note = in.readString();
        stallInfo = in.readString();
        parkType = in.readString();
    }

    /**
     * The first nine keys use getString, so a missing one throws and skips everything after it,
     * leaving equipment and the gas fields null. The later keys use optString and fall back to an
     * empty string, which the getters then report as null.
     */
    @Override
    public void parseData(JSONArray result) {
        try {
            JSONObject outputData = result.getJSONObject(0);

            businessHours = outputData.getString("time");
            restTime = outputData.getString("resttime");
            creditCardInfo = outputData.getString("credit_card_info");
            url = outputData.getString("url");
            intro = outputData.getString("intro");
            shuttleBusGuide = outputData.getString("shuttleBus_guide");
            driveGuide = outputData.getString("drive_guide");
            trafficGuide = outputData.getString("traffic_guide");
            localKingUrl = outputData.getString("url_localking");

            // A missing "equipment" array gives an empty list.
            JSONArray equipMentJsonArray = outputData.optJSONArray("equipment");
            equipment = parseEquipment(equipMentJsonArray);

            gasBrand = outputData.optString("gasbrand","");
            gasBusiness = outputData.optString("gasbusiness","");
            gasPayment = outputData.optString("gaspayment","");
            gasService = outputData.optString("gasservice","");
            gasType = outputData.optString("gastype","");
            gasSelf = outputData.optString("gasself","");
            fee = outputData.optString("fee","");
            note = outputData.optString("note","");
            stallInfo = outputData.optString("stallinfo","");
            parkType = outputData.optString("parktype","");

            bookingInfo = parseBookingInfo(outputData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the object to its JSON text so Gson can bind it onto RatingInfo.
     */
    private RatingInfo parseBookingInfo(JSONObject rawData) {
        RatingInfo parsedInfo;
        JSONObject bookingInfo = rawData.optJSONObject("booking_info");
        if(bookingInfo != null) parsedInfo = new Gson().fromJson(bookingInfo.toString(), RatingInfo.class);
        else{
            parsedInfo = null;
        }
        return parsedInfo;
    }

    /**
     * Returns an empty list for a null array. An element that getString rejects is skipped, so the
     * list can be shorter than the array.
     */
    private ArrayList<String> parseEquipment(JSONArray equipmentJsonArray) {
        ArrayList<String> equipmentResult = new ArrayList<String>();
        if(equipmentJsonArray != null) {
            for (int i = 0; i < equipmentJsonArray.length(); i++) {
                try {
                    equipmentResult.add(equipmentJsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return equipmentResult;
    }

    public RatingInfo getBookingInfo() {
        return bookingInfo;
    }

    public String getBusinessHours() {
        return nullIfEmpty(businessHours);
    }

    public String getRestTime() {
        return nullIfEmpty(restTime);
    }

    public String getCreditCardInfo() {
        return nullIfEmpty(creditCardInfo);
    }

    public String getUrl() {
        return nullIfEmpty(url);
    }

    public String getIntro() {
        return nullIfEmpty(intro);
    }

    public String getShuttleBusGuide() {
        return nullIfEmpty(shuttleBusGuide);
    }

    public String getDriveGuide() {
        return nullIfEmpty(driveGuide);
    }

    public String getTrafficGuide() {
        return nullIfEmpty(trafficGuide);
    }

    /**
     * Each present guide adds its label resource, then its text and a newline, in shuttle, drive,
     * transit order. With none present it returns null rather than an empty string.
     */
    public String getTransportGuide(Context context) {
        StringBuffer transportBuffer = new StringBuffer();

        if (getShuttleBusGuide() != null) {
            transportBuffer.append(context.getString(R.string.go_by_shuttle_bus));
            transportBuffer.append(shuttleBusGuide + "\n");
        }
        if (getDriveGuide() != null) {
            transportBuffer.append(context.getString(R.string.go_by_drive_car));
            transportBuffer.append(driveGuide + "\n");
        }
        if (getTrafficGuide() != null) {
            transportBuffer.append(context.getString(R.string.go_by_transit));
            transportBuffer.append(trafficGuide + "\n");
        }

        return (transportBuffer.length() > 0) ? transportBuffer.toString() : null;
    }

    public String getLocalKingUrl() {
        return nullIfEmpty(localKingUrl);
    }

    /**
     * Joins the list with slashes, so [A, B, C] gives "A/B/C"; an empty or null list gives null.
     */
    public String getEquipmentText() {
        String equipText = null;

        if (equipment != null && equipment.size() > 0) {
            StringBuffer equipmentBuffer = new StringBuffer();
            equipmentBuffer.append(equipment.get(0));
            for (int i = 1; i < equipment.size(); i++) {
                equipmentBuffer.append("/" + equipment.get(i));
            }
            equipText = equipmentBuffer.toString();
        }
        return equipText;
    }

    public String getGasBusiness() {
        return nullIfEmpty(gasBusiness);
    }

    /**
     * Commas become the ideographic comma U+3001, so "a,b" gives "a、b"; an empty result still
     * becomes null.
     */
    public String getGasService() {
        if(gasService == null) return null;
        else return nullIfEmpty(gasService.replaceAll(",","\u3001"));
    }

    public String getGasType() {
        return nullIfEmpty(gasType);
    }

    public String getGasSelf() {
        return nullIfEmpty(gasSelf);
    }

    public String getFee() {
        return nullIfEmpty(fee);
    }

    public String getParkType() {
        return nullIfEmpty(parkType);
    }

    @Override
    public String toString() {
        return "Credit_card_info:" + creditCardInfo;
    }

    /**
     * Lets callers treat missing and empty values alike: "" becomes null, and anything else is
     * returned as is.
     */
    String nullIfEmpty(String s) {
        return (s != null && s.length() == 0) ? null : s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must stay in step with PoiDetail(Parcel), which reads the same fields in this
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessHours);
        dest.writeString(restTime);
        dest.writeString(creditCardInfo);
        dest.writeString(url);
        dest.writeString(intro);
        dest.writeString(shuttleBusGuide);
        dest.writeString(driveGuide);
        dest.writeString(trafficGuide);
        dest.writeStringList(equipment);
        dest.writeString(localKingUrl);
        dest.writeString(gasBrand);
        dest.writeString(gasBusiness);
        dest.writeString(gasPayment);
        dest.writeString(gasService);
        dest.writeString(gasType);
        dest.writeString(gasSelf);
        dest.writeString(fee);
        dest.writeString(note);
        dest.writeString(stallInfo);
        dest.writeString(parkType);
    }

    public static final Parcelable.Creator<PoiDetail> CREATOR = new Parcelable.Creator<PoiDetail>() {
        public PoiDetail createFromParcel(Parcel in) {
            return new PoiDetail(in);
        }

        public PoiDetail[] newArray(int size) {
            return new PoiDetail[size];
        }
    };

    /**
     * True as soon as one guide getter returns non-null. Because the getters map empty strings to
     * null, a detail whose guide fields are all empty counts as having no info.
     */
    public boolean hasGuideInfo(Context context) {
        boolean hasInfo = ((getBusinessHours() != null)
                || (getRestTime() != null)
                || (getCreditCardInfo() != null)
                || (getUrl() != null)
                || (getIntro() != null)
                || (getTransportGuide(context) != null)
                || (getEquipmentText() != null)
        );
        return hasInfo;
    }

    /**
     * Only gasType, gasService, gasSelf, gasBusiness, fee and parkType count; gasBrand,
     * gasPayment, note and stallInfo don't affect the result.
     */
    public boolean hasGasInfo(Context context){
        boolean hasInfo = ((getGasType() != null)
                        || (getGasService() != null)
                        || (getGasSelf() != null)
                        || (getGasBusiness() != null)
                        || (getFee() != null)
                        || (getParkType() != null)
        );
        return hasInfo;
    }

    @Override
    public String getJsonSource(){
        return key;
    }

    /**
     * Reports a change unless both details exist and both keys are non-null and equal. A null
     * detail or null key on either side counts as changed, while two details built from the same
     * keyId give false.
     */
    public static boolean isKeyChanged(PoiDetail lastDetail, PoiDetail newDetail){
        boolean isChanged = true;
        if(lastDetail != null && newDetail != null){
            String lastKey = lastDetail.getJsonSource();
            String newKey = newDetail.getJsonSource();
            if(lastKey != null && newKey != null){
                isChanged = (lastKey.equals(newKey)) ? false : true;
            }
        }
        return isChanged;
    }

}
