package com.tortafen.n5.ui.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prilaren.engine.CNaviPro;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.info.scenes.Scenes;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.voice.VoiceFilePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The voice control of the local engine, opened from the home hub's voice button. */
@RunWith(RobolectricTestRunner.class)
public class LocalVoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The carrier edition, which comes with voice control; its data is installed. */
    @Before
    public void installVoiceData() throws Exception {
        DebugHelper.FeatureFlags.flagA = true;
        DebugHelper.FeatureFlags.flagF = true;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        for (String name : new String[]{"VRMTO.bin", "TalkWavFile.bin", "VRRoadJunc.bin", "TurnWavFile.bin"}) {
            File file = new File(VoiceFilePaths.getVrDataDir(app), name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
    }

    @After
    public void standardEdition() {
        DebugHelper.FeatureFlags.flagA = false;
        DebugHelper.FeatureFlags.flagF = false;
    }

    /** Taps the home hub's voice button and returns the screen it opens. */
    private static Intent voiceFromHome() {
        UIHome home = Robolectric.buildActivity(UIHome.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) { }
        assertTrue(home.findViewById(R.id.btn_vr_control).isShown());
        home.findViewById(R.id.btn_vr_control).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Runs the screen's prompts, recogniser and timers until it starts another screen. */
    static Intent nextScreen(Activity from) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        throw new AssertionError("no screen started");
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** A command heard by the local recogniser is parsed and leads to its screen. */
    @Test
    public void spokenCommandLeadsBackToTheMap() throws Exception {
        NaviSettings.setVrIntroduceShown(app, false);
        Intent voice = voiceFromHome();
        assertEquals(UiVoiceMain.class.getName(), name(voice));

        CNaviPro.handText("返回導航");
        UiVoiceMain main = Robolectric.buildActivity(UiVoiceMain.class, voice).setup().get();
        assertEquals(MapViewActivity.class.getName(), name(nextScreen(main)));
    }

    /** Without the voice data on the device, the voice button leads to its download instead. */
    @Test
    public void withoutVoiceDataTheButtonDownloadsIt() {
        new File(VoiceFilePaths.getVrDataDir(app), "VRMTO.bin").delete();
        assertEquals(UIDBDownloadActivity.class.getName(), name(voiceFromHome()));
    }

    /** The spoken intro goes on to the help on first use, and a phrase that finds nothing gives a hint. */
    @Test
    public void introThenHelpThenHint() throws Exception {
        Intent intro = voiceFromHome();
        assertEquals(UIVoiceIntro.class.getName(), name(intro));
        UIVoiceIntro introScreen = Robolectric.buildActivity(UIVoiceIntro.class, intro).setup().get();
        Intent help = nextScreen(introScreen);
        assertEquals(UIVoiceHelp.class.getName(), name(help));

        UIVoiceHelp helpScreen = Robolectric.buildActivity(UIVoiceHelp.class, help).setup().get();
        helpScreen.findViewById(R.id.btn_next).performClick();
        Intent main = shadowOf(helpScreen).getNextStartedActivity();
        assertEquals(UiVoiceMain.class.getName(), name(main));

        CNaviPro.handText("台北車站");
        UiVoiceMain mainScreen = Robolectric.buildActivity(UiVoiceMain.class, main).setup().get();
        assertEquals(UIVoiceHint.class.getName(), name(nextScreen(mainScreen)));
    }

    /** In NaviKing's old voice scenes: the intro plays its animation, then goes on to the help on first use. */
    @Test
    public void sceneIntroGoesOnToTheHelp() {
        Scenes.start();
        SceneManager.setUIView(R.layout.vr_intro);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.layout.vr_help, SceneManager.getCurrentViewLayoutResId());
    }

    /** The local recogniser's first answer picks the action: command words by their code, names by their kind. */
    @Test
    public void recognitionKindsPickTheAction() {
        UiVoiceMain main = Robolectric.buildActivity(UiVoiceMain.class).get();
        assertEquals(0, main.mapReturnType(new Integer[]{0}, new Integer[]{55}));
        assertEquals(55, main.cmdType);
        // Codes 3, 4 and 5 are the favourite, contact and n-best lists.
        assertEquals(3, main.mapReturnType(new Integer[]{0}, new Integer[]{3}));
        assertEquals(2, main.mapReturnType(new Integer[]{3}, new Integer[]{0}));
        assertEquals(1, main.mapReturnType(new Integer[]{2}, new Integer[]{0}));
        assertEquals(-1, main.cmdType);
        assertEquals(7, main.mapReturnType(new Integer[]{5}, new Integer[]{0}));
    }
}
