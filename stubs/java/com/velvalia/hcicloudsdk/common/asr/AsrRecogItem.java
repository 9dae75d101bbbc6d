// Stand-in for one recognition candidate of the cloud speech SDK.
package com.velvalia.hcicloudsdk.common.asr;

public class AsrRecogItem {
    private final String recogResult;
    private final int score;

    public AsrRecogItem(String recogResult, int score) {
        this.recogResult = recogResult;
        this.score = score;
    }

    public String getRecogResult() {
        return recogResult;
    }

    public int getScore() {
        return score;
    }

    @Override
    public String toString() {
        return recogResult;
    }
}
