package com.tortafen.utility.download;

import com.tortafen.api.device.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One downloadable package entry as described by the server JSON.
 */
public class DownloadItem {
    public String version;
    public String website;
    public int    category;
    public long   size;
    public String intro;
    public String highSpeedUrl;
    public String lowSpeedUrl;

    public DownloadItem() {
    }

    /**
     * Argument order (website, category, version) differs from the field order above.
     */
    public DownloadItem(String website, int category, String version, long size, String intro,String highSpeedUrl,String lowSpeedUrl) {

        this.website = website;
        this.category = category;
        this.version = version;
        this.size = size;
        this.intro = intro;
        this.highSpeedUrl = highSpeedUrl;
        this.lowSpeedUrl = lowSpeedUrl;
        
    }

    /**
     * Null or missing keys leave a field at its default (null or 0), except both URLs, which
     * become "". A JSONException stops parsing and leaves later fields unset. A null json leaves
     * everything at defaults.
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
                    // Parsed as an int and widened to long.
                    size = json.getInt("Size");
                }
                if (!json.isNull("Cate")) {
                    category = json.getInt("Cate");
                }
                if (!json.isNull("Intro")) {
                    intro = json.getString("Intro");
                }
                if(!json.isNull("Website_LowSpeed")){
                	lowSpeedUrl = json.getString("Website_LowSpeed");
                }else{
                	lowSpeedUrl = "";
                }
                if(!json.isNull("Website_HighSpeed")){
                	highSpeedUrl = json.getString("Website_HighSpeed");
                }else{
                	highSpeedUrl = "";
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

    public String getWebsite() {
        return DeviceUtils.getValidString(website);

    }

    public long getSize() {
        return size;
    }

    public int getCategory() {
        return category;
    }

    public String getIntro() {
        return DeviceUtils.getValidString(intro);
    }
    
    public String getHighSpeedUrl(){
    	return DeviceUtils.getValidString(highSpeedUrl);
    }
    public String getLowSpeedUrl(){
    	return DeviceUtils.getValidString(lowSpeedUrl);
    }
}
