package com.tortafen.vr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.vr.HciService;
import com.tortafen.vr.RecognizeCallback;
import com.tortafen.vr.recog.RecordConstants;
import com.tortafen.vr.VoiceServiceManager;
import com.velvalia.hcicloudsdk.api.asr.HciCloudAsr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudseed.multirecogrecorder.ASRCommonRecorder;
import com.velvalia.hcicloudseed.multirecogrecorder.ASRRecorder;
import com.velvalia.hcicloudseed.multirecogrecorder.ASRRecorderListener;
import com.velvalia.hcicloudseed.multithread.ContinueRecogTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/** The cloud voice control: its engine service and its main screen. */
@RunWith(RobolectricTestRunner.class)
public class CloudVoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HciService service;

    /** Binds and starts the engine service the way VoiceServiceManager does; true once its init succeeded. */
    private boolean startService() throws InterruptedException {
        Intent intent = new Intent(app, HciService.class);
        IBinder binder = Robolectric.buildService(HciService.class, intent).create().get().onBind(intent);
        ComponentName name = new ComponentName(app, HciService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        final Boolean[] result = new Boolean[1];
        service = ((HciService.HciBinder) binder).getService();
        service.startInit(app, new HciService.HciInitListener() {
            @Override
            public void onInitSucceeded() {
                result[0] = true;
            }

            @Override
            public void onInitFailed() {
                result[0] = false;
            }
        });
        for (int i = 0; i < 250 && result[0] == null; i++) Thread.sleep(20);
        return Boolean.TRUE.equals(result[0]);
    }

    /** The service brings up the cloud system, the recogniser and the player. */
    @Test
    public void engineServiceInitialises() throws Exception {
        assertTrue(startService());
    }

    /** The service records from the microphone and hands on what the recogniser heard. */
    @Test
    public void recordingIsRecognised() throws Exception {
        startService();
        HciCloudAsr.handText("回家");
        final String[] heard = new String[1];
        service.setHciListener(new RecognizeCallback() {
            @Override
            public void onState(int event) {
            }

            @Override
            public void onVolume(int volume) {
            }

            @Override
            public void onRecognized(String result, String score, boolean isLocalCmd) {
                heard[0] = result;
            }

            @Override
            public void onError(int error) {
            }
        });
        service.startRecord(0, RecordConstants.STATE_RUNNING);
        for (int i = 0; i < 250 && heard[0] == null; i++) Thread.sleep(20);
        assertEquals("回家", heard[0]);
    }

    /** A command that the cloud recogniser returns is dispatched: "back to navigation" opens the map. */
    @Test
    public void cloudCommandLeadsBackToTheMap() throws Exception {
        startService();
        HciCloudAsr.handText("{\"result\":\"返回導航\",\"answer\":{\"intention\":{\"action\":\"command\",\"mode\":\"55\"}}}");
        HciVoiceMainActivity main = Robolectric.buildActivity(HciVoiceMainActivity.class,
                VoiceServiceManager.createLaunchIntent(app, false)).setup().get();
        assertEquals(MapViewActivity.class.getName(), VrVoiceMainActivityTest.nextStarted(main).getComponent().getClassName());
    }

    /** A screen of the app opened over the voice screen (its help) leaves the voice screen open beneath it. */
    @Test
    public void voiceScreenStaysUnderAnotherScreenOfTheApp() throws Exception {
        startService();
        ActivityController<HciVoiceMainActivity> main = Robolectric.buildActivity(HciVoiceMainActivity.class,
                VoiceServiceManager.createLaunchIntent(app, false)).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(main.get().isFinishing());
    }

    /** "The second one" said over a list of one result shows the not-understood hint. */
    @Test
    public void secondResultOfAOneResultListIsNotUnderstood() throws Exception {
        startService();
        HciCloudAsr.handText("{\"result\":\"第二個\"}");
        NDB_RESULT only = new NDB_RESULT();
        only.name1 = "Taipei 101";
        ArrayList<NDB_RESULT> results = new ArrayList<>(Collections.singletonList(only));
        HciVoiceListActivity list = Robolectric.buildActivity(HciVoiceListActivity.class,
                HciVoiceListActivity.createIntent(app, results, null, 2020)).setup().get();
        assertEquals(HciVoiceHintActivity.class.getName(), VrVoiceMainActivityTest.nextStarted(list).getComponent().getClassName());
    }

    /** A result outside the map shown as a hint carries its address onto the hint screen. */
    @Test
    public void resultHintShowsItsAddress() throws Exception {
        HciVoiceHintActivity hint = Robolectric.buildActivity(HciVoiceHintActivity.class,
                HciVoiceHintActivity.createIntent(app, 5, false)).setup().get();
        hint.showResultHint("Tokyo Tower", "Minato, Tokyo");
        HciVoiceHintActivity shown = Robolectric.buildActivity(HciVoiceHintActivity.class,
                VrVoiceMainActivityTest.nextStarted(hint)).setup().get();
        assertTrue(shown.hintMessageView.getText().toString().contains("Minato, Tokyo"));
    }

    /** Recognition cancelled before its task has begun ends at once instead of waiting for audio. */
    @Test
    public void taskCancelledBeforeItBeginsEnds() throws Exception {
        ContinueRecogTask task = new ContinueRecogTask("single", new Session(), "", new LinkedBlockingQueue<byte[]>(), null);
        task.cancel();
        assertNotNull(Executors.newSingleThreadExecutor().submit(task).get(2, TimeUnit.SECONDS));
    }

    /** The speech sample's recorder in single (not continuous) recognition hands on what was heard. */
    @Test
    public void singleRecognitionIsRecognised() throws Exception {
        HciCloudAsr.handText("回家");
        final String[] heard = new String[1];
        ASRRecorder recorder = new ASRRecorder();
        recorder.initRecord(new AsrInitParam(), new ASRRecorderListener() {
            public void onRecogEventRecogFinsh(AsrRecogResult result) {
                heard[0] = result.getRecogItemList().get(0).getRecogResult();
            }

            public void onRecorderEvent(ASRCommonRecorder.RecorderEvent event) {
            }

            public void onRecorderEventError(int errorType, String detail) {
            }

            public void onRecorderRecording(byte[] buffer, int volume) {
            }
        });
        AsrConfig config = new AsrConfig();
        config.addParam("realtime", "yes");
        recorder.startRecord(config);
        for (int i = 0; i < 250 && heard[0] == null; i++) Thread.sleep(20);
        assertEquals("回家", heard[0]);
    }
}
