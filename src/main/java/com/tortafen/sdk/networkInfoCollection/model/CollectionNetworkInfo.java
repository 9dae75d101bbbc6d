package com.tortafen.sdk.networkInfoCollection.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public final class CollectionNetworkInfo {

    /**
     * Boxed so it can remain null until setRecordId assigns it.
     */
    @SerializedName(value = "id") private Integer recordId;

    @SerializedName(value = "mmc")
    private String mmc;

    @SerializedName(value = "operator_name")
    private String operatorName;


    @SerializedName(value = "network_type")
    private int networkType;

    @SerializedName(value = "connected_cell_id")
    private String connectedCellId;

    @SerializedName(value = "connected_lac")
    private String connectedLac;

    @SerializedName(value = "connected_type")
    private int connectedType;


    /**
     * transient keeps the raw signal object out of JSON. Its values reach the payload only when
     * updateLteMetrics copies them into the lte_* int fields.
     */
    private transient SignalInfo hideCellLteSignalStrength;


    @SerializedName(value = "upload_speed")
    private Integer uploadSpeed;

    @SerializedName(value = "download_speed")
    private Integer downloadSpeed;



    @SerializedName(value = "success_rate")
    private Float successRate;

    @SerializedName(value = "latency")
    private Float latency;

    @SerializedName(value = "lat")
    private Double lat;

    @SerializedName(value = "lon")
    private Double lon;

    @SerializedName(value = "accuracy")
    private Float accuracy;


    @SerializedName(value = "current_time_millis")
    private long currentTimeMillis;

    @SerializedName(value = "date")
    private String date;


    /**
     * The lte_* fields stay 0 until updateLteMetrics or their setters run, so a 0 here cannot be
     * told apart from an unset value.
     */
    @SerializedName(value = "lte_signal_strength")
    private int lteSignalStrength;

    /**
     * updateLteMetrics fills this field from SignalInfo.getRsrp.
     */
    @SerializedName(value = "lte_esrp")
    private int lteEsrp;

    @SerializedName(value = "lte_rsrq")
    private int lteRsrq;

    @SerializedName(value = "lte_rssnr")
    private int lteRssnr;

    @SerializedName(value = "lte_cqi")
    private int lteCqi;

    @SerializedName(value = "lte_timing_advance")
    private int lteTimingAdvance;

    @SerializedName(value = "device_id")
    private String deviceId;



    /**
     * Measurement and location fields start at -1, meaning not yet measured. The timestamp and
     * date are captured at construction, not at upload.
     */
    public CollectionNetworkInfo(String mmc, String operatorName,
                                 int networkType, String connectedCellId,
                                 String connectedLac, int connectedType,
                                 SignalInfo hideCellLteSignalStrength,
                                 String deviceId) {

        this.mmc = mmc;
        this.operatorName = operatorName;
        this.networkType = networkType;
        this.connectedCellId = connectedCellId;
        this.connectedLac = connectedLac;
        this.connectedType = connectedType;
        this.hideCellLteSignalStrength = hideCellLteSignalStrength;
        this.deviceId = deviceId;


        uploadSpeed = -1;
        downloadSpeed = -1;
        successRate = -1f;
        latency = -1f;
        lat = -1d;
        lon = -1d;
        accuracy = -1f;
        currentTimeMillis = System.currentTimeMillis();
        // This is Date.toString text in the device's default time zone. It is read separately from
        // currentTimeMillis, so the two can differ by a few milliseconds.
        date = new Date().toString();
    }

    public final Integer getRecordId() {
        return recordId;
    }

    public final void setLteSignalStrength(int lteSignalStrength) {
        this.lteSignalStrength = lteSignalStrength;
    }

    public final void setCurrentTimeMillis(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public final void setLat(Double lat) {
        this.lat = lat;
    }

    public final void setSuccessRate(Float successRate) {
        this.successRate = successRate;
    }

    public final void setRecordId(Integer id) {
        this.recordId = id;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final Integer getUploadSpeed() {
        return this.uploadSpeed;
    }

    public final void setLteEsrp(int lteEsrp) {
        this.lteEsrp = lteEsrp;
    }

    public final void setLon(Double lon) {
        this.lon = lon;
    }

    public final void setLatency(Float latency) {
        this.latency = latency;
    }

    public final void setUploadSpeed(Integer uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public final Integer getDownloadSpeed() {
        return this.downloadSpeed;
    }

    public final void setLteRsrq(int lteRsrq) {
        this.lteRsrq = lteRsrq;
    }

    public final void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public final void setDownloadSpeed(Integer downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public final Float getSuccessRate() {
        return this.successRate;
    }

    public final void setLteRssnr(int lteRssnr) {
        this.lteRssnr = lteRssnr;
    }

    public final Float getLatency() {
        return this.latency;
    }

    public final void setLteCqi(int lteCqi) {
        this.lteCqi = lteCqi;
    }

    public final Double getLat() {
        return this.lat;
    }

    public final void setLteTimingAdvance(int lteTimingAdvance) {
        this.lteTimingAdvance = lteTimingAdvance;
    }

    public final Double getLon() {
        return this.lon;
    }

    public final Float getAccuracy() {
        return this.accuracy;
    }

    public final long getCurrentTimeMillis() {
        return this.currentTimeMillis;
    }

    public final String getDate() {
        return this.date;
    }

    public final int getLteSignalStrength() {
        return this.lteSignalStrength;
    }

    public final int getLteEsrp() {
        return this.lteEsrp;
    }

    public final int getLteRsrq() {
        return this.lteRsrq;
    }

    public final int getLteRssnr() {
        return this.lteRssnr;
    }

    public final int getLteCqi() {
        return this.lteCqi;
    }

    public final int getLteTimingAdvance() {
        return this.lteTimingAdvance;
    }

    // Copies the values of the transient LTE signal info into the serialized fields.
    public final void updateLteMetrics() {
        // Throws NullPointerException if the constructor received a null SignalInfo. Calling it
        // again simply recopies the current values.
        this.lteSignalStrength = this.hideCellLteSignalStrength.getSignalStrength();
        this.lteEsrp = this.hideCellLteSignalStrength.getRsrp();
        this.lteRsrq = this.hideCellLteSignalStrength.getRsrq();
        this.lteRssnr = this.hideCellLteSignalStrength.getSnr();
        this.lteCqi = this.hideCellLteSignalStrength.getCqi();
        this.lteTimingAdvance = this.hideCellLteSignalStrength.getTimingAdvance();
    }


    public final String getMmc() {
        return mmc;
    }

    public final String getOperatorName() {
        return operatorName;
    }

    public final int getNetworkType() {
        return networkType;
    }

    /**
     * Includes only the id, operator and cell fields and the signal object. Measurements, location
     * and the device id are left out.
     */
    @Override
    public String toString() {

        return "CollectionNetworkInfo{" +
                "id=" + recordId +
                ", mmc='" + mmc + '\'' +
                ", operatorName='" + operatorName + '\'' +
                ", networkType='" + networkType + '\'' +
                ", connectedCellId='" + connectedCellId + '\'' +
                ", connectedLac='" + connectedLac + '\'' +
                ", hideCellLteSignalStrength=" + hideCellLteSignalStrength +
                '}';
    }

    public final String getConnectedCellId() {
        return connectedCellId;
    }

    public final String getConnectedLac() {
        return connectedLac;
    }

    public final int getConnectedType() {
        return connectedType;
    }

    public final SignalInfo getHideCellLteSignalStrength() {
        return hideCellLteSignalStrength;
    }

    public final String getDeviceId() {
        return deviceId;
    }
}
