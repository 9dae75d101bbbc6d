/*
 * Turns MediaPlayer what/extra codes into readable text for debug logs and error reports, and
 * decides which error codes count as recoverable.
 */
package com.tortafen.ads.media;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Build;

import com.tortafen.ads.util.AdDebugLogger;
import com.tortafen.ads.util.DeviceUtils;

public class MediaEventHelper {

  /**
   * Never changed in the shown code, so logMediaEvent always passes true to logIf.
   */
  private static boolean loggingEnabled = true;

  @SuppressLint("NewApi")
  public static String describeMediaEvent(int what, int extra) {
    String whatVerbose = "";
    String extraVerbose = "";
    switch (what) {
      case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
        whatVerbose = "MEDIA_ERROR_UNSUPPORTED";
        break;
      case MediaPlayer.MEDIA_ERROR_MALFORMED:
        whatVerbose = "MEDIA_ERROR_MALFORMED";
        break;
      case MediaPlayer.MEDIA_ERROR_IO:
        whatVerbose = "MEDIA_ERROR_IO";
        break;
      case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
        whatVerbose = "MEDIA_ERROR_TIMED_OUT";
        break;
      case MediaPlayer.MEDIA_ERROR_UNKNOWN:
        whatVerbose = "MEDIA_ERROR_UNKNOWN";
        break;
      case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
        whatVerbose = "MEDIA_ERROR_SERVER_DIED";
        break;
      case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
        whatVerbose = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
        break;
      default:
        break;
    }
    if (!DeviceUtils.isValidString(whatVerbose)) {
      whatVerbose = String.valueOf(what);
    }

    // extra is compared only with MEDIA_INFO_* constants, so an extra carrying an error code shows
    // up as its number.
    switch (extra) {
      case MediaPlayer.MEDIA_INFO_UNKNOWN:
        extraVerbose = "MEDIA_INFO_UNKNOWN";
        break;
      case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
        extraVerbose = "MEDIA_INFO_VIDEO_RENDERING_START";
        break;
      case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
        extraVerbose = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
        break;
      case MediaPlayer.MEDIA_INFO_BUFFERING_START:
        extraVerbose = "MEDIA_INFO_BUFFERING_START";
        break;
      case MediaPlayer.MEDIA_INFO_BUFFERING_END:
        extraVerbose = "MEDIA_INFO_BUFFERING_END";
        break;
      case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
        extraVerbose = "MEDIA_INFO_BAD_INTERLEAVING";
        break;
      case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
        extraVerbose = "MEDIA_INFO_NOT_SEEKABLE";
        break;
      case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
        extraVerbose = "MEDIA_INFO_METADATA_UPDATE";
        break;
      case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
        extraVerbose = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
        break;
      case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
        extraVerbose = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
        break;
      default:
        break;
    }
    if (!DeviceUtils.isValidString(extraVerbose)) {
      extraVerbose = String.valueOf(extra);
    }
    return "(what:" + whatVerbose + ",extra:" + extraVerbose + ")";
  }

  public static void logMediaEvent(int what, int extra) {
    // Uses the "MediaManager" tag for these debug lines.
    AdDebugLogger.logIf(loggingEnabled, "MediaManager", describeMediaEvent(what, extra));
  }

  /**
   * Produces "Device Model: <model>,Android Version: <release>,MediaErrorMsg:
   * (what:...,extra:...)", joining the three parts with commas.
   */
  public static String buildErrorReport(int what, int extra) {

    StringBuilder sb = new StringBuilder();
    sb.append("Device Model: ");
    sb.append(Build.MODEL);
    String deviceModel = sb.toString();

    sb = new StringBuilder();
    sb.append("Android Version: ");
    sb.append(Build.VERSION.RELEASE);
    String osVersion = sb.toString();

    String errorMsg = describeMediaEvent(what, extra);
    sb = new StringBuilder();
    sb.append("MediaErrorMsg: ");
    sb.append(errorMsg);

    String eventInfo = sb.toString();

    return deviceModel + "," + osVersion + "," + eventInfo;

  }

  /**
   * Server-died, unknown and IO errors count as recoverable whatever the extra is. The other case
   * needs the exact pair what 261 and extra -1003.
   */
  public static boolean isRecoverableError(int what, int extra) {
    boolean isCatagoueRecoverableError = false;

    if (
        (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
        || (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
        || (what == MediaPlayer.MEDIA_ERROR_IO)) {
      isCatagoueRecoverableError = true;
    }

    // what 261 搭配 extra -1003 也視為可恢復的錯誤
    if (what == 261 && extra == -1003) {
      isCatagoueRecoverableError = true;
    }

    return isCatagoueRecoverableError;
  }

}
