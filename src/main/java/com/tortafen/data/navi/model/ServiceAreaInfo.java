package com.tortafen.data.navi.model;

/**
 * A highway service area suggestion: the hint text (with "{0}" where replaceText goes) and the
 * page it links to.
 */
public class ServiceAreaInfo {
    private String url;
    private String suggestHint;
    private String replaceText;

    public ServiceAreaInfo(String url, String suggestHint, String replaceText) {
        this.url = url;
        this.suggestHint = suggestHint;
        this.replaceText = replaceText;
    }

    public String getUrl() {
        return url;
    }

    public String getSuggestHint() {
        return suggestHint;
    }

    public String getReplaceText() {
        return replaceText;
    }
}
