package com.tortafen.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortafen.naviking.std.R;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.service.EngineAidl;
import com.tortafen.utility.FormatUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import kr.co.evvovo.engine.struct.RG_REMAIN_INFO;

/** What the map shows from the engine's guidance: remaining route figures and the speed digits. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceDisplayTest {
    /** Engine answers by method name, and by name:firstArgument for keyed getters. */
    private final Map<String, Object> answers = new HashMap<>();

    private void useEngine() {
        EngineApi.setEngine((EngineAidl) Proxy.newProxyInstance(EngineAidl.class.getClassLoader(),
                new Class<?>[]{EngineAidl.class}, (proxy, method, args) -> {
                    if (method.getName().equals("rgGetRemainInfo")) {
                        RG_REMAIN_INFO info = (RG_REMAIN_INFO) args[0];
                        info.dist = 1234;
                        info.time = 135;
                        info.etaTime = 143205;
                        return true;
                    }
                    Object answer = args != null && args.length > 0 ? answers.get(method.getName() + ":" + args[0]) : null;
                    if (answer == null) answer = answers.get(method.getName());
                    if (answer != null) return answer;
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    return type == float.class ? (Object) 0f : null;
                }));
    }

    @After
    public void tearDown() {
        EngineApi.clearEngine();
    }

    @Test
    public void remainDisplayShowsTheChosenFigureWhileARouteIsGuided() {
        Context context = RuntimeEnvironment.getApplication();
        answers.put("rgIsAble", true);
        useEngine();
        assertEquals("14:32", RemainDisplay.create(context, 1, 0).getValue());
        assertEquals("02:15", RemainDisplay.create(context, 2, 0).getValue());
        RemainDisplay distance = RemainDisplay.create(context, 0, 0);
        assertEquals(FormatUtil.formatDistance(1234), distance.getValue());
        assertEquals(context.getString(R.string.remain_distant), distance.getTitle());

        answers.put("rgIsAble", false);
        assertEquals(context.getString(R.string.current_time), RemainDisplay.create(context, 0, 0).getTitle());
    }

    @Test
    public void speedDigitsBlankLeadingZerosAndAlertAboveTheRoadLimit() {
        answers.put("getIsActive", 1);
        answers.put("sysGetExtInfo:4", true);
        answers.put("mmGetCurrentRoadSpeed", 60);
        answers.put("apiProxyGetInteger:4", 85);
        useEngine();
        SpeedDigits digits = SpeedDigits.create(0, true);
        assertEquals(R.drawable.navi_speed_digit_none, digits.getFirstDigitRes());
        assertEquals(R.drawable.navi_speed_digit_8, digits.getSecondDigitRes());
        assertEquals(R.drawable.navi_speed_digit_5, digits.getThirdDigitRes());
        assertEquals(R.drawable.navi_speed_digit_alert_bg, digits.getBackgroundRes());
        assertEquals(R.drawable.navi_speedlimit_digit_alert_none, digits.getFirstLimitDigitRes());
        assertEquals(R.drawable.navi_speedlimit_digit_alert_6, digits.getSecondLimitDigitRes());
        assertEquals(R.drawable.navi_speedlimit_digit_alert_0, digits.getThirdLimitDigitRes());
        assertTrue(digits.alert);

        answers.put("apiProxyGetInteger:4", 105);
        answers.put("mmGetCurrentRoadSpeed", 0);
        digits = SpeedDigits.create(0, true);
        assertEquals(R.drawable.navi_speed_digit_1, digits.getFirstDigitRes());
        assertEquals(R.drawable.navi_speed_digit_0, digits.getSecondDigitRes());
        assertEquals(R.drawable.navi_speed_digit_bg_none, digits.getBackgroundRes());
        assertFalse(digits.alert);

        answers.put("getIsActive", 0);
        digits = SpeedDigits.create(0, false);
        assertEquals(R.drawable.navi_speed_digit_none_large, digits.getSecondDigitRes());
        assertEquals(R.drawable.navi_speed_digit_0_large, digits.getThirdDigitRes());
    }
}
