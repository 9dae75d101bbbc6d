/*
 * Keeps a local cache of video ads: server tasks fetch the ad list and schedule into
 * AdPreferences, and downloadAds saves each ad's video as <adId>.mp4 in the video cache directory
 * through one shared DownloadQueue. Per-ad DownloadState objects live in a static map that is
 * saved to preferences as JSON and read back by needsDownload, removeUnusedFiles and the next
 * downloadAds call. Play records pile up as a JSON list under the ad count key and are cleared
 * only when a report task answers with code 1. Helpers for user info, the playlist URL and a
 * device blacklist sit alongside.
 */
package com.tortafen.ads.media;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortafen.ads.AdsUtils;
import com.tortafen.ads.api2.AdDetail;
import com.tortafen.ads.api2.AdDetailResponse;
import com.tortafen.ads.api2.AdLogEntry;
import com.tortafen.ads.api2.AdSlot;
import com.tortafen.ads.api2.AdSlotResponse;
import com.tortafen.ads.api2.DownloadState;
import com.tortafen.ads.api2.EmptyResponse;
import com.tortafen.ads.util.download.DownloadListener;
import com.tortafen.ads.util.download.DownloadOptions;
import com.tortafen.ads.util.download.DownloadQueue;
import com.tortafen.ads.util.download.DownloadRequest;
import com.tortafen.ads.request.task.AdInfoTask;
import com.tortafen.ads.request.task.AdReportTask;
import com.tortafen.ads.request.task.AdStatusTask;
import com.tortafen.ads.request.task.AdUrlReportTask;
import com.tortafen.ads.request.task.ResultCallback;
import com.tortafen.ads.request.task.SingleAdReportTask;
import com.tortafen.ads.util.AdDebugLogger;
import com.tortafen.ads.util.AdPreferences;
import com.tortafen.ads.util.AdRefresher;
import com.tortafen.ads.util.CacheDirectoryHelper;
import com.tortafen.ads.util.DeviceUtils;
import com.tortafen.ads.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class AdsManager {

    /**
     * Created on the first downloadAds call that passes its guard, then reused by every later
     * call, so all ad downloads go through this one queue.
     */
    static DownloadQueue downloadQueue;
    /**
     * In-memory download states keyed by ad id. downloadAds reloads the map from preferences on
     * each call, and listener callbacks change it under the AdsManager.class lock. Only onComplete
     * writes it back to preferences.
     */
    static HashMap<String, DownloadState> downloadStates;

    public static String aaplFormatSuffix = "(format=m3u8-aapl)";
    /**
     * Appended to a version string by getPlaylistUrl.
     */
    public static String m3u8PlaylistName = "(format=m3u8-aapl-v3).m3u8";

    /**
     * Returns true when the saved states have no entry for the ad, the entry is not complete, or
     * <cacheDir><adId>.mp4 is missing. For example, a complete state whose file was deleted still
     * returns true, so the ad is fetched again.
     */
    public static boolean needsDownload(Context context, String adId) {

        HashMap<String, DownloadState> downloadStates = loadDownloadStates(context);
        // A fresh DownloadState is used when the ad has no entry. The result then depends on that
        // object's own isDownloadComplete value.
        DownloadState d = new DownloadState();
        if (downloadStates != null && downloadStates.containsKey(adId) && downloadStates.get(adId) != null) {
            d = downloadStates.get(adId);
        }
        // The file check covers files removed outside this class even when the saved state says
        // the download is done.
        return d == null || !d.isDownloadComplete() || !(new File(CacheDirectoryHelper.getVideoCacheDir(context) + adId + ".mp4").exists());
    }

    /**
     * Deletes cached .mp4 files unless their base name matches an ad in the cached list whose
     * saved state is complete. If either the ad list or the saved states are null or empty, it
     * returns before deleting anything.
     */
    public static void removeUnusedFiles(Context context) {

        ArrayList<AdDetail> videoAdList = getAdList(context);
        if (videoAdList == null || videoAdList.size() <= 0)
            return;

        HashMap<String, DownloadState> downloadStates = loadDownloadStates(context);
        if (downloadStates == null || downloadStates.size() <= 0)
            return;

        String localFileName = "";
        ArrayList<String> arr_LocalFileName = listLocalAdFiles(context);
        if (arr_LocalFileName != null && arr_LocalFileName.size() > 0) {
            for (int j = 0; j < arr_LocalFileName.size(); j++) {
                localFileName = arr_LocalFileName.get(j);
                AdDebugLogger.logDebug("AdsManager", "localFileName:" + localFileName);
                // keep becomes true if at least one ad in the list has this id and a completed
                // state. Every other combination leaves it false.
                boolean keep = false;
                for (int k = 0; k < videoAdList.size(); k++) {
                    if (!(videoAdList.get(k).getAdId().equals(localFileName)) || downloadStates.get(localFileName) == null || !(downloadStates.get(localFileName).isDownloadComplete()))
                        continue;
                    AdDebugLogger.logDebug("AdsManager", "本機端的FileName有存在VideoAdList(待播放列表)上,而且下載完成");
                    keep = true;
                }
                if (!keep) {
                    AdDebugLogger.logDebug("AdsManager", "localFileName:" + localFileName + " 不在待播放的List上或下載未完成");
                    try {
                        if (localFileName != null) {
                            // Base names come from listLocalAdFiles, which has already dropped
                            // .nomedia, so the marker file is never deleted here.
                            deleteFile(CacheDirectoryHelper.getVideoCacheDir(context) + localFileName + ".mp4");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void deleteFile(String filePath) {
        final File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Lists the cache directory and strips ".mp4" from each name, skipping .nomedia. If the
     * directory cannot be listed, File.list returns null, the loop throws, and the catch makes the
     * method return null.
     */
    public static ArrayList<String> listLocalAdFiles(Context context) {
        String videoAdPath = CacheDirectoryHelper.getVideoCacheDir(context);
        File videoAdDirectory = null;
        try {
            videoAdDirectory = new File(videoAdPath);
            String[] videoAdFileNames = videoAdDirectory.list();
            ArrayList<String> videoAdFileNameList = new ArrayList<String>();
            for (int i = 0; i < videoAdFileNames.length; i++) {
                String videoAdFileName = videoAdFileNames[i];
                if (!videoAdFileName.equals(".nomedia")) {
                    // replace removes every ".mp4" occurrence in the name, not just the suffix.
                    videoAdFileName = videoAdFileName.replace(".mp4", "");
                    videoAdFileNameList.add(videoAdFileName);
                }
            }
            return videoAdFileNameList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the raw response string cached by cacheAdList. It returns the items only when the
     * response code is 1, and null in every other case.
     */
    public static ArrayList<AdDetail> getAdList(Context context) {
        String videoAdCache = AdPreferences.AdCache.getVideoAdCache(context);
        if (DeviceUtils.isValidString(videoAdCache)) {
            AdDetailResponse response = new AdDetailResponse(videoAdCache);
            if (response.getCode() == 1) {
                return response.getItems();
            }
        }
        return null;
    }

    /**
     * The timestamp saved here is what fetchAdConfig checks to decide whether to fetch again.
     */
    public static void cacheAdList(Context context, String videoAdCache) {
        AdPreferences.AdCache.setVideoAdCache(context, videoAdCache);
        AdPreferences.AdCache.setVideoAdCacheLastUpdated(context);
    }

    /**
     * Serializes the whole state map with Gson into one preference value, which loadDownloadStates
     * reads back.
     */
    public static void saveDownloadStates(Context context, HashMap<String, DownloadState> downloadStates) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(downloadStates);
        AdPreferences.AdCache.setVideoAdStatusCacheKey(context, jsonStr);
    }

    /**
     * Returns null, not an empty map, when nothing valid is stored, so callers must check for
     * null.
     */
    public static HashMap<String, DownloadState> loadDownloadStates(Context context) {
        String jsonStr = AdPreferences.AdCache.getVideoAdStatusCacheKey(context);
        if (DeviceUtils.isValidString(jsonStr)) {
            Gson gson = new Gson();
            TypeToken<HashMap<String, DownloadState>> typeToken = new TypeToken<HashMap<String, DownloadState>>() {
            };
            return gson.fromJson(jsonStr, typeToken.getType());
        } else {
            return null;
        }
    }

    /**
     * Does nothing for a null or empty list; the schedule timestamp is not touched then. Each slot
     * is saved with replace set to true.
     */
    public static void saveSchedule(Context context, ArrayList<AdSlot> schedules) {
        if (schedules != null && schedules.size() > 0) {
            AdPreferences.AdCache.setVideoScheduleLastUpdated(context);
            for (AdSlot schedule : schedules) {
                saveScheduleItem(context, schedule, true);
            }
        }
    }

    public static void saveAdConfig(Context context, String videoScheduleConfig) {
        AdPreferences.AdCache.setVideoSchedule(context, videoScheduleConfig);
    }

    /**
     * Stores the slot as JSON under "date-startTime-endTime". For example, date D, start S and end
     * E give the key "D-S-E". Slots missing any of the three fields are skipped. With replace
     * false, a key that already holds a valid value is left as it is.
     */
    public static void saveScheduleItem(Context context, AdSlot item, boolean replace) {

        if (item != null && DeviceUtils.isValidString(item.getDate()) && DeviceUtils.isValidString(item.getStartTime()) && DeviceUtils.isValidString(item.getEndTime())) {
            String key = item.getDate() + "-" + item.getStartTime() + "-" + item.getEndTime();

            if (replace) {
                AdDebugLogger.logDebug("AdsManager", "ScheduleToLocal 直接覆蓋存入");
                AdPreferences.AdCache.setVideoScheduleForKey(context, key, new Gson().toJson(item));
            } else {
                String json = AdPreferences.AdCache.getVideoScheduleForKey(context, key);
                if (!DeviceUtils.isValidString(json))
                    AdPreferences.AdCache.setVideoScheduleForKey(context, key, new Gson().toJson(item));
            }
        }
    }

    /**
     * Builds a log entry for the ad, then reads, appends to and rewrites the stored JSON list. If
     * nothing valid is stored yet, a new one-element list is written instead.
     */
    public static void appendScheduleEntry(Context context, String adId) {
        if (context != null && DeviceUtils.isValidString(adId)) {
            AdLogEntry adLog = new AdLogEntry();
            adLog.populate(context, adId);

            String json = AdPreferences.AdCache.getAdCount(context);

            if (DeviceUtils.isValidString(json)) {
                ArrayList<AdLogEntry> adLogEntryList = new Gson().fromJson(json, new TypeToken<ArrayList<AdLogEntry>>() {
                }.getType());
                adLogEntryList.add(adLog);

                AdPreferences.AdCache.setAdCount(context, new Gson().toJson(adLogEntryList));
            } else {
                ArrayList<AdLogEntry> adLogEntryList = new ArrayList<>();
                adLogEntryList.add(adLog);

                AdPreferences.AdCache.setAdCount(context, new Gson().toJson(adLogEntryList));
            }
        }
    }

    /**
     * Returns null when the context is null or no valid JSON is stored.
     */
    public static ArrayList<AdLogEntry> loadScheduleEntries(Context context) {
        if (context != null) {
            String json = AdPreferences.AdCache.getAdCount(context);
            if (DeviceUtils.isValidString(json)) {
                return new Gson().fromJson(json, new TypeToken<ArrayList<AdLogEntry>>() {
                }.getType());
            }
        }
        return null;
    }

    /**
     * Blanking the key is how successful reports discard the entries already sent.
     */
    public static void clearScheduleEntries(Context context) {
        if (context != null) {
            AdPreferences.AdCache.setAdCount(context, "");
        }
    }

    // 獲取AD列表
    public static void fetchAdConfig(final Context context, final boolean downloadAfterFetch) {
        // The ad list is fetched again only after the 1800000L window given to
        // AdsUtils.isNotExpired has run out since the last cacheAdList call.
        long lastUpdated = AdPreferences.AdCache.getVideoAdCacheLastUpdated(context);
        boolean cacheIsDirty = !AdsUtils.isNotExpired(lastUpdated, 1800000L);

        if (cacheIsDirty) {
            // Each call runs the task on a new cached thread pool. The callback caches the raw
            // response before any download starts, and only when the code is 1.
            new AdStatusTask(context, false, new ResultCallback() {
                @Override
                public void onResult(String response) {

                    if (DeviceUtils.isValidString(response)) {
                        AdDetailResponse res = new AdDetailResponse(response);
                        if (res.getCode() == 1) {
                            cacheAdList(context, response);

                            if (downloadAfterFetch) {
                                ArrayList<AdDetail> adItems = res.getItems();
                                downloadAds(context, adItems);
                            }
                        }
                    }
                }
            }).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Same expiry check as fetchAdConfig, but it uses the schedule timestamp that saveSchedule
     * updates.
     */
    public static void fetchVideoConfig(final Context context) {
        long lastUpdated = AdPreferences.AdCache.getVideoScheduleLastUpdated(context);
        boolean cacheIsDirty = !AdsUtils.isNotExpired(lastUpdated, 1800000L);

        if (cacheIsDirty) {
            new AdInfoTask(context, false, new ResultCallback() {
                @Override
                public void onResult(String response) {

                    if (DeviceUtils.isValidString(response)) {
                        AdSlotResponse res = new AdSlotResponse(response);
                        if (res.getCode() == 1) {
                            // Each slot is saved under its own key, and the full raw response is
                            // also kept as the schedule config.
                            saveSchedule(context, res.getItems());
                            saveAdConfig(context, response);
                        }
                    }
                }
            }).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Records a play for adId, then reports only when the network is up. The stored list was just
     * appended to, so it is normally not empty at that point.
     */
    public static void processScheduleResponse(Context context, String adId) {
        if (DeviceUtils.isValidString(adId)) {
            appendScheduleEntry(context, adId);

            if (DeviceUtils.isNetworkConnected(context)) {
                ArrayList<AdLogEntry> adLogEntryList = loadScheduleEntries(context);
                if (adLogEntryList != null && adLogEntryList.size() > 0) {
                    fetchScheduleUpdate(context);
                }
            }
        }

    }

    /**
     * Same report path as processScheduleResponse without adding an entry, so stored entries can
     * be sent once the network is back.
     */
    public static void refreshSchedule(Context context) {
        if (DeviceUtils.isNetworkConnected(context)) {
            ArrayList<AdLogEntry> adLogEntryList = loadScheduleEntries(context);
            if (adLogEntryList != null && adLogEntryList.size() > 0) {
                fetchScheduleUpdate(context);
            }
        }
    }

    /**
     * Reports through the given URL. A code-1 response also clears the stored play entries.
     */
    public static void sendAdEvent(final Context context, String reportUrl) {
        if (DeviceUtils.isNetworkConnected(context) && DeviceUtils.isValidString(reportUrl)) {
            new AdUrlReportTask(context, false, reportUrl, new ResultCallback() {
                @Override
                public void onResult(String response) {
                    if (DeviceUtils.isValidString(response)) {
                        EmptyResponse res = new EmptyResponse(response);
                        int code = res.getCode();
                        if (code == 1) {
                            clearScheduleEntries(context);
                        }
                    }
                }
            }).executeOnExecutor(Executors.newCachedThreadPool());
        }


    }

    /**
     * Runs AdReportTask without checking the network itself; callers in this class check it first.
     * Entries stay stored on any response other than code 1.
     */
    public static void fetchScheduleUpdate(final Context context) {


        new AdReportTask(context, false, new ResultCallback() {
            @Override
            public void onResult(String response) {
                if (DeviceUtils.isValidString(response)) {
                    EmptyResponse res = new EmptyResponse(response);
                    int code = res.getCode();
                    if (code == 1) {
                        clearScheduleEntries(context);
                    }
                }
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());


    }

    /**
     * Sends one entry on its own and leaves the stored list as it is.
     */
    public static void reportAdPlayed(final Context context, AdLogEntry adLog) {
        new SingleAdReportTask(context, false, adLog, new ResultCallback() {
            @Override
            public void onResult(String response) {
                if (DeviceUtils.isValidString(response)) {
                    EmptyResponse res = new EmptyResponse(response);
                    res.getCode();
                }
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Enqueues a download for each ad that needsDownload reports as missing, and records a fresh
     * incomplete state for it. The listener callbacks below find the ad by the downloadId saved on
     * its AdDetail after enqueue.
     */
    public static void downloadAds(final Context context, final ArrayList<AdDetail> adDetails) {
        String adPath = CacheDirectoryHelper.getVideoCacheDir(context);

        AdDebugLogger.logDebug("AdsManager", "adPath:" + adPath);
        //避免媒體掃描器掃描到廣告.
        FileUtils.createNoMediaFile(adPath);

        //Cache取下載狀態
        synchronized (AdsManager.class) {
            // Reloading from preferences replaces the in-memory map, so progress or error updates
            // that were never saved are dropped here.
            downloadStates = loadDownloadStates(context);
            if (downloadStates == null) {
                downloadStates = new HashMap<>();
            }
        }

        if (DeviceUtils.isValidString(adPath) && adDetails != null && adDetails.size() > 0) {
            if (downloadQueue == null) {
                downloadQueue = new DownloadQueue(1);
            }

            for (int i = 0; i < adDetails.size(); i++) {

                //adDetail.getAdId() 如果沒有下載過，或未下載完成，進入下載程序
                if (AdsManager.needsDownload(context, adDetails.get(i).getAdId())) {

                    AdDebugLogger.logDebug("AdsManager", "若該ADID 還沒下載 就要走下載流程:" + adDetails.get(i).getAdId());

                    final Uri downloadUri = Uri.parse(adDetails.get(i).getUrl());
                    final Uri destinationUri = Uri.parse(adPath + adDetails.get(i).getAdId() + ".mp4");
                    final int downloadId;

                    DownloadRequest request = new DownloadRequest(downloadUri)
                            .setOptions(new DownloadOptions())
                            .setDestination(destinationUri)
                            .setPriority(DownloadRequest.DownloadPriority.HIGH)
                            .setListener(new DownloadListener() {
                                @Override
                                public void onProgress(int downloadId, long maxProgress, long progress, int progressMode) {

                                    // The loop matches on the downloadId that is set on the
                                    // AdDetail only after enqueue returns.
                                    for (int i = 0; i < adDetails.size(); i++) {
                                        if (adDetails.get(i).getDownloadId() == downloadId) {
                                            synchronized (AdsManager.class) {
                                                DownloadState state = downloadStates.get(adDetails.get(i).getAdId());
                                                if (state != null) {
                                                    state.setDownloadedBytes(progress);
                                                    state.setTotalBytes(maxProgress);
                                                    state.setProgress(progressMode);
                                                }
                                            }
                                        }
                                    }

                                }

                                @Override
                                public void onError(int downloadId, int errorCode, String errorMessage) {
                                    for (int j = 0; j < adDetails.size(); j++) {
                                        if (adDetails.get(j).getDownloadId() == downloadId) {
                                            synchronized (AdsManager.class) {
                                                DownloadState state = downloadStates.get(adDetails.get(j).getAdId());
                                                if (state != null) {
                                                    // The failure is recorded only in memory; the saved
                                                    // states change only when another download
                                                    // completes.
                                                    state.setDownloadComplete(false);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onComplete(int downloadId) {
                                    for (int j = 0; j < adDetails.size(); j++) {
                                        if (adDetails.get(j).getDownloadId() == downloadId) {
                                            synchronized (AdsManager.class) {
                                                DownloadState state = downloadStates.get(adDetails.get(j).getAdId());
                                                if (state != null) {
                                                    state.setDownloadComplete(true);
                                                }

                                                //存入快取裡.
                                                AdsManager.saveDownloadStates(context, downloadStates);
                                            }
                                        }
                                    }
                                }
                            });

                    // Enqueue the request; returns a downloadId for the request.
                    AdDebugLogger.logDebug("AdsManager", "開始下載:" + adDetails.get(i).getAdId());
                    downloadId = downloadQueue.enqueue(request);
                    // Without this id on the AdDetail, none of the listener callbacks could find
                    // the ad's state.
                    adDetails.get(i).setDownloadId(downloadId);

                    DownloadState downloadState = new DownloadState();
                    downloadState.setAdId(adDetails.get(i).getAdId());
                    downloadState.setCount(adDetails.get(i).getCount());
                    downloadState.setDownloadId(downloadId);
                    downloadState.setFilePath(destinationUri.toString());
                    downloadState.setDownloadComplete(false);

                    synchronized (AdsManager.class) {
                        // The new entry replaces any earlier state for the same ad id.
                        downloadStates.put(adDetails.get(i).getAdId(), downloadState);
                    }
                }
            }
        }
    }

    /**
     * The Facebook id plus app id take priority over the member id and name; with neither pair
     * complete, the stored ad user state is reset.
     */
    public static void handleAdInfo(Context context, String memberId, String memberName, String facebookId, String appId) {
        if (context != null) {
            if (DeviceUtils.isValidString(facebookId) && DeviceUtils.isValidString(appId)) {
                saveAdInfoRemote(context, facebookId, appId);
            } else {
                if (DeviceUtils.isValidString(memberId) && DeviceUtils.isValidString(memberName)) {
                    saveAdInfoLocal(context, memberId, memberName);
                } else {
                    clearAdInfo(context);
                }
            }
        }
    }

    public static void saveAdInfoLocal(Context context, String memberId, String memberName) {
        if (context != null) {
            // Temp user mode 2 stores member id and name, with the Facebook fields empty.
            AdPreferences.saveTempUser(context, memberId, memberName, "", "", 2);
        }

    }

    public static void saveAdInfoRemote(Context context, String facebookId, String appId) {
        if (context != null) {
            // Temp user mode 1 stores the Facebook id and app id, and the same pair is also saved
            // as the Facebook user.
            AdPreferences.saveTempUser(context, "", "", facebookId, appId, 1);
            AdPreferences.saveFacebookUser(context, facebookId, "", "", "", appId);
        }
    }

    public static void clearAdInfo(Context context) {
        if (context != null) {
            AdRefresher.resetAdState(context);
        }
    }

    /**
     * For example, a version "v" returns "v(format=m3u8-aapl-v3).m3u8". An invalid version returns
     * the empty string.
     */
    public static String getPlaylistUrl(String version) {
        if (DeviceUtils.isValidString(version) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return version + AdsManager.m3u8PlaylistName;
        }
        return "";
    }

    // 部分 4.4.x 機型列入黑名單
    public static boolean isBlacklistedDevice(Context context) {
        // Checks the release string for an exact match, then looks for model substrings with a
        // case-sensitive indexOf.
        boolean isBlacklist = false;

        if (Build.VERSION.RELEASE.equals("4.4.2")) {
            if (Build.MODEL.indexOf("ASUS") >= 0 || Build.MODEL.indexOf("Acer") >= 0 || Build.MODEL.indexOf("B1-711") >= 0) {
                isBlacklist = true;
            }
        } else if (Build.VERSION.RELEASE.equals("4.4.4")) {
            if (Build.MODEL.indexOf("rkpx3") >= 0) {
                isBlacklist = true;
            }
        }

        return isBlacklist;
    }

}
