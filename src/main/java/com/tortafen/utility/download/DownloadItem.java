/*
 * Describes one downloadable package offered by the server: version, download URL, category, size,
 * introduction text, two mirror URLs and an optional app-version ceiling. It is filled either from
 * explicit values or from a server JSON object. Its string getters pass values through
 * DeviceUtils.getValidString.
 */
package com.tortafen.utility.download;

import com.tortafen.api.device.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadItem {
    public String version;
    public String website;
    /**
     * Category of the package; getCategory and getType both return it.
     */
    public int    type;
    public long   size;
    public String intro;
    /**
     * Filled from Website_HighSpeed, while ftpUrl2 holds Website_LowSpeed.
     */
    public String ftpUrl;
    public String ftpUrl2;
    /** Highest app version the package is meant for; null when the server gives none. */
    public String maxAppVersion;

    public DownloadItem() {
    }

    /**
     * category goes into type, highSpeedUrl into ftpUrl and lowSpeedUrl into ftpUrl2;
     * maxAppVersion stays null.
     */
    public DownloadItem(String website, int category, String version, long size, String intro,String highSpeedUrl,String lowSpeedUrl) {

        this.website = website;
        this.type = category;
        this.version = version;
        this.size = size;
        this.intro = intro;
        this.ftpUrl = highSpeedUrl;
        this.ftpUrl2 = lowSpeedUrl;
        
    }

    /**
     * A null object leaves every field at its default. Keys are read in order, and a JSONException
     * stops the rest. If Size is "abc", getLong throws, so type stays 0 and intro, both mirror
     * URLs and maxAppVersion stay null.
     */
    public DownloadItem(JSONObject json) {
        if (json != null) {
            try {
                if (!json.isNull("Version")) {
                    version = json.getString("Version");
                }
                if (!json.isNull("Website")) {
                    website = json.getString("Website");
                }
                if (!json.isNull("Size")) {
                    // Parsed as a long.
                    size = json.getLong("Size");
                }
                if (!json.isNull("Cate")) {
                    type = json.getInt("Cate");
                }
                if (!json.isNull("Intro")) {
                    intro = json.getString("Intro");
                }
                // Unlike the other fields, a missing or null mirror URL becomes "" rather than
                // staying null.
                if(!json.isNull("Website_LowSpeed")){
                	ftpUrl2 = json.getString("Website_LowSpeed");
                }else{
                	ftpUrl2 = "";
                }
                if(!json.isNull("Website_HighSpeed")){
                	ftpUrl = json.getString("Website_HighSpeed");
                }else{
                	ftpUrl = "";
                }
                if (!json.isNull("MaxAppVersion")) {
                    maxAppVersion = json.getString("MaxAppVersion");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public String getVersion() {
        return DeviceUtils.getValidString(version);
    }


    public void setWebsite(String website) {
        this.website = website;
    }

    /** The download screen's name for setWebsite: the URL the package is fetched from. */
    public void setUrl(String url) {
        setWebsite(url);
    }

    public String getUrl() {
        return DeviceUtils.getValidString(website);

    }

    public long getSize() {
        return size;
    }

    public int getCategory() {
        return type;
    }

    public int getType() {
        return type;
    }

    public String getIntroduction() {
        return DeviceUtils.getValidString(intro);
    }
    
    public String getFtpUrl(){
    	return DeviceUtils.getValidString(ftpUrl);
    }
    public String getFtpUrl2(){
    	return DeviceUtils.getValidString(ftpUrl2);
    }
}
