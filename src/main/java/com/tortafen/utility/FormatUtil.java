/*
 * Turns raw numbers into display strings and back: distances into metres or kilometres,
 * coordinates into six-decimal east/north text, Chinese-style year-month-day strings with a
 * zero-based month, and Unix times into date strings in a chosen time zone. Every method is static
 * and builds its own formatter on each call, so the methods share no state and need no call order.
 */
package com.tortafen.utility;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FormatUtil {

    /**
     * Takes metres. For example, 850 gives " 850m" (width 4, no decimals), 12345 gives "12.3km",
     * 250000 gives " 250km", and exactly 1000 gives " 1.0km".
     */
    public static String formatDistance(int distance) {
        float d = distance / 1000.0f;
        if (d < 1) {
            // 顯示幾公尺, 公尺不帶小數點
            d *= 1000;
            String str = String.format("%4.0f", d);
            return str + "m";
        } else if (d < 100) {
            // 顯示幾km, h (小數1位)
            String str = String.format("%4.1f", d);
            return str + "km";
        } else {
            // 顯示幾km (無小數點)
            String str = String.format("%4.0f", d);
            return str + "km";
        }
    }

    public static String formatCoordinate(double lon, double lat) {
        // Six fixed decimals with an optional integer part, so 121.5 becomes "121.500000". The
        // decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("###.000000");
        return "E " + df.format(lon) + ", N " + df.format(lat);
    }

    /**
     * Returns true for null, which is also logged, or for text made only of spaces, line feeds and
     * carriage returns. Tabs and any other whitespace count as content.
     */
    public static boolean isBlank(String source) {
        if (source == null) {
            Log.e("FormalString", "source is null!");
            return true;
        }
        source = source.replace(" ", "");
        source = source.replace("\n", "");
        source = source.replace("\r", "");
        return source.length() == 0;
    }

    public static String formatChineseDate(int year, int month, int day) {
        // The month argument is zero-based, so month 0 prints as 1月.
        int m = month + 1;
        return "" + year + "年" + m + "月" + day + "日";
    }

    /**
     * Reverses formatChineseDate: the three markers become commas and the month is shifted back to
     * zero-based. Input without three numeric parts throws, because no index or number error is
     * caught here.
     */
    public static int[] parseChineseDate(String chineseDate) {
        int[] array = {0, 0, 0};
        chineseDate = chineseDate.replace("年", ",");
        chineseDate = chineseDate.replace("月", ",");
        chineseDate = chineseDate.replace("日", ",");
        String[] date = chineseDate.split(",");
        array[0] = Integer.valueOf(date[0]);
        array[1] = Integer.valueOf(date[1]) - 1;
        array[2] = Integer.valueOf(date[2]);
        return array;
    }

    /**
     * unixtime is in seconds and is multiplied by 1000 for Date. When isUtcTimeZone is false, the
     * formatter keeps the device's default zone.
     */
    public static String formatDateTime(long unixtime, boolean isUtcTimeZone) {
        final String pattern = "yyyy/MM/dd HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        Date date = new Date(unixtime * 1000);
        if (isUtcTimeZone) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    public static String formatDateTimeTaipei(long unixtime) {
        final String pattern = "yyyy/MM/dd HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Taipei");
        Date date = new Date(unixtime * 1000);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    public static String formatDate(long unixtime, boolean isUtcTimeZone) {
        final String pattern = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        // Shifts the instant forward eight hours before formatting. With isUtcTimeZone true, the
        // printed date is therefore the calendar date at UTC+8.
        Date date = new Date((unixtime + (8 * 3600L)) * 1000);
        if (isUtcTimeZone) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    /**
     * Unlike the other formatters, this one takes milliseconds and passes them to Date unchanged.
     */
    public static String formatFullDateTime(long unixTime, boolean isUtcTimeZone) {
        final String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        Date date = new Date(unixTime);
        if (isUtcTimeZone) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    /**
     * Takes seconds and always formats in UTC, whatever the device zone.
     */
    public static String formatUtcDate(long unixtime) {
        final String pattern = "yyyy/MM/dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Date date = new Date(unixtime * 1000);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

}
