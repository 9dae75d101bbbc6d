package com.tortafen.navi;

/**
 * The weather forecast of one city, as parsed from the weather web service.
 */
public class WeatherMap {
    public int cityId;
    public int weatherIconId;
    public int rainProbability;
    public int maxTemp;
    public int minTemp;
    public String updateMonthDay;
}
