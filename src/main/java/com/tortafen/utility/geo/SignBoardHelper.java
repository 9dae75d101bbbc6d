/*
 * Decides whether the highway signboard should show and builds what it shows, from the engine's
 * current signpost list. The static methods query the engine on every call: the signpost count at
 * a fixed level, plus the first entry's turn type or remaining distance. An instance wraps one
 * SIGNPOST_GUIDEINFO and turns its turn type, active flag and info text into an arrow drawable, a
 * colour and display text. Cleaned-up text is kept in a per-instance weak cache. A fixed static
 * table maps route labels to small highway icon drawables.
 */
package com.tortafen.utility.geo;

import android.os.Build;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;

import java.util.HashMap;
import java.util.WeakHashMap;

import kr.co.evvovo.engine.struct.SIGNPOST_GUIDEINFO;

/**
 * An utility helping with SIGNPOST_GUIDEINFO to provide view of highway's signboard.
 */
public class SignBoardHelper {
    static String TAG = SignBoardHelper.class.getSimpleName();
    private final static int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * The one signpost this instance describes; every instance method reads it without a null
     * check.
     */
    private SIGNPOST_GUIDEINFO guideInfo;

    /**
     * Keyed by the raw info string; entries can be dropped once a key is no longer referenced
     * elsewhere, so a miss only means the text is rebuilt.
     */
    private WeakHashMap<String, String> summaryCache = new WeakHashMap<String, String>();
    /**
     * Lookups need an exact label match: "國3甲" is its own key, separate from "國3".
     */
    private static HashMap<String, Integer> highwayIconMap = new HashMap<String, Integer>();
    static {
        highwayIconMap.put("國1", R.drawable.icon_highway1_s);
        highwayIconMap.put("國10", R.drawable.icon_highway10_s);
        highwayIconMap.put("國2", R.drawable.icon_highway2_s);
        highwayIconMap.put("國3", R.drawable.icon_highway3_s);
        highwayIconMap.put("國3甲", R.drawable.icon_highway3a_s);
        highwayIconMap.put("國4", R.drawable.icon_highway4_s);
        highwayIconMap.put("國5", R.drawable.icon_highway5_s);
        highwayIconMap.put("國6", R.drawable.icon_highway6_s);
        highwayIconMap.put("國8", R.drawable.icon_highway8_s);
        highwayIconMap.put("快61", R.drawable.icon_highway61_s);
        highwayIconMap.put("快61甲", R.drawable.icon_highway61a_s);
        highwayIconMap.put("快62", R.drawable.icon_highway62_s);
        highwayIconMap.put("快62甲", R.drawable.icon_highway62a_s);
        highwayIconMap.put("快64", R.drawable.icon_highway64_s);
        highwayIconMap.put("快65", R.drawable.icon_highway65_s);
        highwayIconMap.put("快66", R.drawable.icon_highway66_s);
        highwayIconMap.put("快68", R.drawable.icon_highway68_s);
        highwayIconMap.put("快72", R.drawable.icon_highway72_s);
        highwayIconMap.put("快74", R.drawable.icon_highway74_s);
        highwayIconMap.put("快74甲", R.drawable.icon_highway74a_s);
        highwayIconMap.put("快76", R.drawable.icon_highway76_s);
        highwayIconMap.put("快78", R.drawable.icon_highway78_s);
        highwayIconMap.put("快82", R.drawable.icon_highway82_s);
        highwayIconMap.put("快84", R.drawable.icon_highway84_s);
        highwayIconMap.put("快86", R.drawable.icon_highway86_s);
        highwayIconMap.put("快88", R.drawable.icon_highway88_s);
    }

    public SignBoardHelper(SIGNPOST_GUIDEINFO _guideInfo)
    {
        guideInfo = _guideInfo;
    }

    /**
     * Two or more signposts are enough to count; with exactly one, its turn type must be in the
     * listed set. The engine's road-sign setting and the caller's flag must also both be true.
     */
    public static boolean isSignboardVisible(boolean useUsingRoadSign) {
        int signCount = getSignpostCount();
        boolean firstSignInGuideList = false;

        if (signCount == 1) {
            SIGNPOST_GUIDEINFO guideInfo = new SIGNPOST_GUIDEINFO();
            // Index 0 is the first entry in the engine's current list; the engine fills the
            // freshly created struct.
            EngineApi.GUIDE_GetCurrSignpostInfoAt(0, guideInfo);

            int turnType = guideInfo.turn_type;
            // Types 3 and 7 are left out, so a lone signpost of either type hides the board. For
            // example, one signpost with turn type 3 gives false here, and a count below 2, so the
            // method returns false.
            firstSignInGuideList = turnType == 1
                    || turnType == 2
                    || turnType == 4
                    || turnType == 5
                    || turnType == 6
                    || turnType == 8
                    || turnType == 9
                    || turnType == 10;
        }

        boolean shouldShow = getSignpostCount() >= 2 || firstSignInGuideList;
        return EngineApi.SYS_GetUsingRoadSign() && shouldShow && useUsingRoadSign;
    }

    public static int getRemainDistance() {
        // -1 is returned when the engine reports no signposts; otherwise the first entry's
        // remain_dist is cast to int.
        int remainDist = -1;

        if (SignBoardHelper.getSignpostCount() >= 1) {
            SIGNPOST_GUIDEINFO guideInfo = new SIGNPOST_GUIDEINFO();
            EngineApi.GUIDE_GetCurrSignpostInfoAt(0, guideInfo);
            remainDist = (int)guideInfo.remain_dist;
        }

        return remainDist;
    }

    // The map screen's names: whether the board shows, the distance to it, and the posts to draw.
    public static boolean isAvailable(boolean useUsingRoadSign) {
        return isSignboardVisible(useUsingRoadSign);
    }

    public static int getRemainDist() {
        return getRemainDistance();
    }

    public static int getImage() {
        return getSignpostCount();
    }

    public static int getSignpostCount() {
        // The engine call takes this fixed level on every count query.
        final int signpostLevel = 1000;
        return EngineApi.GUIDE_GetCurrSignpostInfoCount(signpostLevel);
    }

    public static HashMap<String, Integer> getHighwayIconMap() {
        // Returns the shared static map itself, so any change made by a caller is seen by every
        // later lookup.
        return highwayIconMap;
    }

    public boolean isNoTurn() {
        return (guideInfo.turn_type == 0);
    }

    public int getExitArrowResId() {
        int arrowResId;

        // Types 1 to 9 each get their matching arrow; every other value, including 0, 10 and
        // negatives, falls to arrow 10.
        switch (guideInfo.turn_type) {
            case 1:
                arrowResId = R.drawable.exit_panel_arrow_01;
                break;
            case 2:
                arrowResId = R.drawable.exit_panel_arrow_02;
                break;
            case 3:
                arrowResId = R.drawable.exit_panel_arrow_03;
                break;
            case 4:
                arrowResId = R.drawable.exit_panel_arrow_04;
                break;
            case 5:
                arrowResId = R.drawable.exit_panel_arrow_05;
                break;
            case 6:
                arrowResId = R.drawable.exit_panel_arrow_06;
                break;
            case 7:
                arrowResId = R.drawable.exit_panel_arrow_07;
                break;
            case 8:
                arrowResId = R.drawable.exit_panel_arrow_08;
                break;
            case 9:
                arrowResId = R.drawable.exit_panel_arrow_09;
                break;
            default:
                arrowResId = R.drawable.exit_panel_arrow_10;
                break;
        }

        return arrowResId;
    }

    public int getColorResId() {
        return guideInfo.is_active ? R.color.navi_signborad_is_active : R.color.navi_signborad_is_not_active;
    }

    public String getSignboardText() {
        // Turns the info text into display lines. '&', '/' and '\' each become a line break, the
        // two fixed phrases are deleted, and one leading and one trailing break are trimmed. For
        // example, "A&B/C" becomes "A\nB\nC".
        String info = String.valueOf(guideInfo.info);
        String textToDraw = summaryCache.get(info);

        if (textToDraw != null)
            return textToDraw;

        if (info != null) {
            // Change splitter from "&" to "\n"
            textToDraw = info.replace("&", "\n");

            // Remove "高速公路" & "快速公路"
            textToDraw = textToDraw.replace("高速公路", "");
            textToDraw = textToDraw.replace("快速公路", "");
            textToDraw = textToDraw.replace("/","\n");
            textToDraw = textToDraw.replace("\\","\n");

            // Only one break is trimmed from each end: "&&A" becomes "\n\nA", then "\nA".
            if (textToDraw.startsWith("\n"))
                textToDraw = textToDraw.substring(1, textToDraw.length());
            if (textToDraw.endsWith("\n"))
                textToDraw = textToDraw.substring(0, (textToDraw.length() - 1));

            // The raw text is the key, so the same sign text is processed once per instance while
            // its entry lasts.
            summaryCache.put(info, textToDraw);
        }

        return textToDraw;
    }
}
