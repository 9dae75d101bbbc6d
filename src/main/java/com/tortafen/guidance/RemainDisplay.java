/*
 * Builds the title, value text and icon for one remaining-trip panel from the engine's
 * remaining-route info. create picks one of four views by type and hands formatting to the static
 * helpers, which can also be called on their own.
 */
package com.tortafen.guidance;

import android.content.Context;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.FormatUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.co.evvovo.engine.struct.RG_REMAIN_INFO;

public class RemainDisplay {

    public RemainDisplay(String title, String value, int res) {
        this.title = title;
        this.value = value;
        this.iconRes = res;
    }

    String title;
    String value;
    /**
     * The constructor always overwrites this default.
     */
    int iconRes = R.drawable.icon_goal;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public static RemainDisplay create(Context context, int type, int timeMode) {
        // When the engine reports guidance is not available, the panel falls back to the current
        // clock whatever type was requested.
        if (!EngineApi.RG_IsAble()) {
            type = 3;
        }
        RG_REMAIN_INFO remain = new RG_REMAIN_INFO();
        EngineApi.RG_GetRemainInfo(remain);


        String title;
        String desc;
        int icon = R.drawable.icon_goal;

        // Type 1 is arrival time, 2 is remaining time, 3 is the current clock, and any other value
        // is remaining distance.
        switch (type) {
            case 1:
                title = context.getString(R.string.arrived_time);
                desc = formatEta(remain);
                break;
            case 2:
                title = context.getString(R.string.remain_time);
                desc = formatRemainTime(remain);
                break;
            case 3:
                Date date = Calendar.getInstance().getTime();
                title = context.getString(R.string.current_time);
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "HH:mm");
                desc = sdf.format(date);

                icon = R.drawable.icon_clock;
                break;
            default:
                title = context.getString(R.string.remain_distant);
                desc = formatDistance(remain);
        }
        return new RemainDisplay(title, desc, icon);
    }


    /**
     * etaTime is packed as hours, minutes and a trailing two-digit field, e.g. 143512 gives
     * "14:35".
     */
    public static String formatEta(RG_REMAIN_INFO remain) {
        String desc = String.format("%02d:%02d",
                remain.etaTime / 10000,
                (remain.etaTime / 100) % 100);
        return desc;
    }

    /**
     * Splits time into quotient and remainder by 60, e.g. 135 gives "02:15". The first field is
     * not capped, so 6000 gives "100:00".
     */
    public static String formatRemainTime(RG_REMAIN_INFO remain) {
        String desc = String.format("%02d:%02d",
                remain.time / 60,
                (remain.time % 60));
        return desc;
    }

    public static String formatDistance(RG_REMAIN_INFO remain) {
        return FormatUtil.formatDistance(remain.dist);
    }
}
