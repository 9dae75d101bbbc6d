/*
 * Turns engine speed readings into drawable ids for a three-digit speed readout, its background
 * and a three-digit road limit sign. create queries the engine once and decides whether the
 * over-speed background applies. It then maps each decimal digit through getSpeedDigitRes or
 * getLimitDigitRes, which blank leading zeros. The result is a holder whose fields are read
 * through its getters. The simpleDigit flag chooses between the small and large drawable sets for
 * the readout and background.
 */
package com.tortafen.guidance;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugHelper;

public class SpeedDigits {
    public SpeedDigits(int currentDigit100, int currentDigit10, int currentDigit1,
                       int bkgRes, int limitDigit100, int limitDigit10, int limitDigit1,
                       boolean alert) {
        this.currentHundreds = currentDigit100;
        this.currentTens = currentDigit10;
        this.currentOnes = currentDigit1;
        this.currentBackground = bkgRes;

        this.limitHundreds = limitDigit100;
        this.limitTens = limitDigit10;
        this.limitOnes = limitDigit1;

        this.alert = alert;
    }

    /**
     * simpleDigit is unboxed, so passing null throws a NullPointerException.
     */
    public static SpeedDigits create(int navVoiceMode, Boolean simpleDigit) {
        int accelerate = EngineApi.ApiProxy_getInteger(5, 0);
        int curAvgSpeed_3sec = EngineApi.ApiProxy_getInteger(7, 0);
        int curRoadLimit = EngineApi.MM_GetCurrentRoadSpeed();

        int edmSpeedLimit = EngineApi.ApiProxy_getInteger(4, 0);
        // Values outside 0 to 999 become 0 so that three digit slots always suffice.
        if (edmSpeedLimit > 999 || edmSpeedLimit < 0)
            edmSpeedLimit = 0;


        // the over-speed check used depends on the engine's extended settings
        boolean isSpeedOver = false;
        if (EngineApi.Setting.SYS_GetExtInfo(4, 0)) {
            // With this setting, the check compares the shown value against the current road limit
            // and needs a known limit.
            isSpeedOver = curRoadLimit > 0 && edmSpeedLimit > curRoadLimit;
        } else if (EngineApi.Setting.SYS_GetExtInfo(3, 0)) {
            // Otherwise it compares against the three-second average speed and needs both that
            // average and the acceleration reading above zero. With neither setting the flag stays
            // false.
            isSpeedOver = curAvgSpeed_3sec > 0 && accelerate > 0 && edmSpeedLimit > curAvgSpeed_3sec;
        }

        int resBackground = getBackgroundRes(isSpeedOver, simpleDigit);


        int curHundreds;
        int curTens;
        int curOnes;
        int limitHundred, limitTen, limitOne;
        boolean alert = false;

        // Digits are drawn only while the engine is active or navVoiceMode is 1; otherwise the
        // readout shows a lone 0.
        boolean hasSpeed = EngineApi.getIsActive() != 0 || navVoiceMode == 1;

        if (hasSpeed) {

            // Splits the value into decimal digits, e.g. 65 gives 0, 6, 5.
            int digit100 = edmSpeedLimit / 100;
            int digit10 = (edmSpeedLimit % 100) / 10;
            int digit1 = edmSpeedLimit % 10;


            // A zero hundreds digit is blanked, and the tens digit is blanked only when both
            // higher digits are zero, so 65 shows " 65" and 5 shows "  5". The ones digit is never
            // blanked, so 0 still shows "0".
            curHundreds = getSpeedDigitRes(digit100, digit100 == 0, simpleDigit);
            curTens = getSpeedDigitRes(digit10, digit100 == 0 && digit10 == 0, simpleDigit);
            curOnes = getSpeedDigitRes(digit1, false, simpleDigit);
        } else {
            if (!simpleDigit) {
                curHundreds = R.drawable.navi_speed_digit_none_large;
                curTens = R.drawable.navi_speed_digit_none_large;
                curOnes = R.drawable.navi_speed_digit_0_large;
            } else {
                curHundreds = R.drawable.navi_speed_digit_none;
                curTens = R.drawable.navi_speed_digit_none;
                curOnes = R.drawable.navi_speed_digit_0;
            }
        }


        // A limit of 0 or less, or above 999, counts as unknown: the sign shows a lone 0 and
        // hasLimit stays false.
        if (curRoadLimit > 999 || curRoadLimit <= 0) {
            limitHundred = R.drawable.navi_speedlimit_digit_alert_none;
            limitTen = R.drawable.navi_speedlimit_digit_alert_none;
            limitOne = R.drawable.navi_speedlimit_digit_alert_0;
        } else {
            // alert is set only here, so hasLimit is true exactly when a usable road limit was
            // read.
            alert = true;

            int roadLimitDigit100 = curRoadLimit / 100;
            int roadLimitDigit10 = (curRoadLimit % 100) / 10;
            int roadLimitDigit1 = curRoadLimit % 10;


            // Follows the same leading-zero rule as the speed digits, e.g. a limit of 100 gives 1,
            // 0, 0 with no blanks.
            limitHundred = getLimitDigitRes(roadLimitDigit100, roadLimitDigit100 == 0);
            limitTen = getLimitDigitRes(roadLimitDigit10, roadLimitDigit100 == 0 && roadLimitDigit10 == 0);
            limitOne = getLimitDigitRes(roadLimitDigit1, false);

        }


        return new SpeedDigits(curHundreds, curTens, curOnes,
                resBackground,
                limitHundred, limitTen, limitOne,
                alert);
    }


    boolean alert;
    int limitHundreds;
    int limitTens;
    int limitOnes;


    int currentHundreds;
    int currentTens;
    int currentOnes;

    int currentBackground;


    public int getFirstDigitRes() {
        return currentHundreds;
    }

    public int getSecondDigitRes() {
        return currentTens;
    }

    public int getThirdDigitRes() {
        return currentOnes;
    }

    public int getBackgroundRes() {
        return currentBackground;
    }

    /**
     * Returns a boxed value, which is never null since it wraps the primitive field.
     */
    public Boolean hasLimit() {
        return alert;
    }

    public int getFirstLimitDigitRes() {
        return limitHundreds;
    }

    public int getSecondLimitDigitRes() {
        return limitTens;
    }

    public int getThirdLimitDigitRes() {
        return limitOnes;
    }


    /**
     * There are four outcomes: the small or large set, each with an alert or normal background.
     * Only the large set logs which one was chosen.
     */
    public static int getBackgroundRes(boolean isSpeedOver, boolean simpleDigit) {
        if (simpleDigit) {
            if (isSpeedOver) {
                return R.drawable.navi_speed_digit_alert_bg;
            }
            return R.drawable.navi_speed_digit_bg_none;
        }

        if (isSpeedOver) {
            DebugHelper.logDebug("SpeedDigit", "直版+超速");
            return R.drawable.navi_speed_digit_alert_bg_large;
        }
        DebugHelper.logDebug("SpeedDigit", "直版+沒超速");
        return R.drawable.navi_speed_digit_bg_large;
    }

    /**
     * shouldBeEmpty takes priority over digitVal, and any digitVal outside 0 to 9 also yields the
     * blank image.
     */
    public static int getLimitDigitRes(int digitVal, boolean shouldBeEmpty) {
        if (shouldBeEmpty)
            return R.drawable.navi_speedlimit_digit_alert_none;

        switch (digitVal) {
            case 0:
                return R.drawable.navi_speedlimit_digit_alert_0;
            case 1:
                return R.drawable.navi_speedlimit_digit_alert_1;
            case 2:
                return R.drawable.navi_speedlimit_digit_alert_2;
            case 3:
                return R.drawable.navi_speedlimit_digit_alert_3;
            case 4:
                return R.drawable.navi_speedlimit_digit_alert_4;
            case 5:
                return R.drawable.navi_speedlimit_digit_alert_5;
            case 6:
                return R.drawable.navi_speedlimit_digit_alert_6;
            case 7:
                return R.drawable.navi_speedlimit_digit_alert_7;
            case 8:
                return R.drawable.navi_speedlimit_digit_alert_8;
            case 9:
                return R.drawable.navi_speedlimit_digit_alert_9;
        }

        return R.drawable.navi_speedlimit_digit_alert_none;
    }


    /**
     * Uses the same mapping as getLimitDigitRes but over the readout images, with simpleUI true
     * choosing the small set and false the large one.
     */
    public static int getSpeedDigitRes(int digit, boolean shouldBeNone, boolean simpleUI) {
        if (simpleUI) {
            if (shouldBeNone)
                return R.drawable.navi_speed_digit_none;
            else {

                switch (digit) {
                    case 0:
                        return R.drawable.navi_speed_digit_0;
                    case 1:
                        return R.drawable.navi_speed_digit_1;
                    case 2:
                        return R.drawable.navi_speed_digit_2;
                    case 3:
                        return R.drawable.navi_speed_digit_3;
                    case 4:
                        return R.drawable.navi_speed_digit_4;
                    case 5:
                        return R.drawable.navi_speed_digit_5;
                    case 6:
                        return R.drawable.navi_speed_digit_6;
                    case 7:
                        return R.drawable.navi_speed_digit_7;
                    case 8:
                        return R.drawable.navi_speed_digit_8;
                    case 9:
                        return R.drawable.navi_speed_digit_9;
                }
                return R.drawable.navi_speed_digit_none;
            }
        }

        if (shouldBeNone)
            return R.drawable.navi_speed_digit_none_large;
        else {
            switch (digit) {
                case 0:
                    return R.drawable.navi_speed_digit_0_large;
                case 1:
                    return R.drawable.navi_speed_digit_1_large;
                case 2:
                    return R.drawable.navi_speed_digit_2_large;
                case 3:
                    return R.drawable.navi_speed_digit_3_large;
                case 4:
                    return R.drawable.navi_speed_digit_4_large;
                case 5:
                    return R.drawable.navi_speed_digit_5_large;
                case 6:
                    return R.drawable.navi_speed_digit_6_large;
                case 7:
                    return R.drawable.navi_speed_digit_7_large;
                case 8:
                    return R.drawable.navi_speed_digit_8_large;
                case 9:
                    return R.drawable.navi_speed_digit_9_large;
            }
            return R.drawable.navi_speed_digit_none_large;
        }
    }
}
