/*
 * Checks the engine's public behaviour under Robolectric. Each test builds its own engine with
 * create(), drives it through public calls and checks return codes, Android service state or the
 * files it writes. The one event handler appends last-mile probe results to probes, and the probe
 * test reads that list right after the start call returns. Host supplies the permitted application
 * and the channel event recorder.
 */
package com.rz.paas;

import android.content.Context;
import android.media.AudioManager;

import com.rz.paas.internal.BuildInfo;
import com.rz.paas.internal.LastmileProbeConfig;
import com.rz.paas.stats.LastmileProbeResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The engine's own jobs: creation and release, version and error texts, argument checks, the
 * last-mile probe, the speakerphone route, the engine's log settings and BuildInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * TemporaryFolder gives each test a fresh directory, removed afterwards, to hold the log file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Per test instance, so it starts empty for each test; only the handler in create() appends to
     * it.
     */
    private final List<LastmileProbeResult> probes = new ArrayList<>();
    /**
     * The shared Robolectric application with camera, microphone, audio-settings and internet
     * permissions granted.
     */
    private final Context app = Host.appWithAllPermissions();

    /**
     * Builds a fresh engine bound to app; only onLastmileProbeResult is overridden, so every other
     * callback keeps the base handler's behaviour.
     */
    private RtcEngine create() {
        return RtcEngine.create(new RtcEngineContext(app, "app", new IRtcEngineEventHandler() {
            @Override
            public void onLastmileProbeResult(LastmileProbeResult result) {
                probes.add(result);
            }
        }));
    }

    @Test
    public void createVersionErrorTextAndRelease() {
        // A missing context object and a context holding a null Android context both make create
        // answer null rather than throw.
        assertNull(RtcEngine.create(null));
        assertNull(RtcEngine.create(new RtcEngineContext(null, "app", null)));
        RtcEngine engine = create();
        assertNotNull(engine);
        // The expected version is a fixed prefix joined to the module's build version name by a
        // hyphen.
        assertEquals("12324-" + BuildConfig.VERSION_NAME, RtcEngine.getVersion());
        assertEquals("ERR_INVALID_ARGUMENT", engine.getErrorDescription(-2));
        // A live engine makes channels; compare with the released engine below.
        assertNotNull(engine.createChannel(0, "room", new Host.ChannelEvents()));

        // release is static, so the instance held in engine outlives it, and the later calls show
        // the released state: -4 from startPreview and null from createChannel.
        RtcEngine.release(true);
        assertEquals(-4, engine.startPreview());
        assertNull("a released engine makes no channel", engine.createChannel(0, "room", new Host.ChannelEvents()));
    }

    @Test
    public void argumentChecksAnswerMinusTwoOrThrow() {
        RtcEngine engine = create();
        // Invalid values come back as -2 instead of an exception; only the channel and render-view
        // factories further down throw.
        assertEquals(-2, engine.setupLocalVideo(null));
        assertEquals(-2, engine.setVideoEncoderConfiguration(null));
        assertEquals(-2, engine.setLocalVideoSink(null));
        // Each of the two render-mode arguments is rejected on its own when negative.
        assertEquals(-2, engine.setLocalRenderMode(-1, 0));
        assertEquals(-2, engine.setLocalRenderMode(0, -1));
        assertEquals(-2, engine.setAudioProfile(0, -1));
        assertEquals(-2, engine.enableAudioVolumeIndication(0, -1, false));
        assertEquals(-2, engine.setLogFile(""));
        assertEquals(-2, engine.startLastmileProbeTest(null));
        // The same call with 0 as the second argument succeeds, so the -1 alone made the earlier
        // call fail.
        assertEquals(0, engine.enableAudioVolumeIndication(0, 0, false));
        // Null and empty channel ids both throw NullPointerException; fail is reached only if
        // createChannel returns normally.
        for (String id : new String[] {null, ""}) {
            try {
                engine.createChannel(0, id, new Host.ChannelEvents());
                fail("channel id " + id);
            } catch (NullPointerException expected) {
            }
        }
        try {
            engine.createChannel(0, "room", null);
            fail("no handler");
        } catch (NullPointerException expected) {
        }
        try {
            RtcEngine.createRenderView(null);
            fail("no context");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void lastmileProbeReportsTheProbedDirections() {
        RtcEngine engine = create();
        // Only uplink probing is switched on; the downlink bitrate is set to show that an unprobed
        // direction reports nothing.
        LastmileProbeConfig config = new LastmileProbeConfig();
        config.probeUplink = true;
        config.expectedUplinkBitrate = 500000;
        config.expectedDownlinkBitrate = 800000;
        assertEquals(0, engine.startLastmileProbeTest(config));
        // The count is checked right after the start call, so the result must reach the handler
        // before startLastmileProbeTest returns.
        assertEquals(1, probes.size());
        // The uplink report echoes the expected bitrate, 500000, while the downlink stays 0 even
        // though 800000 was asked.
        assertEquals(500000, probes.get(0).uplinkReport.availableBandwidth);
        assertEquals(0, probes.get(0).downlinkReport.availableBandwidth);
        assertEquals(0, engine.stopLastmileProbeTest());
    }

    @Test
    public void speakerphoneRoute() {
        RtcEngine engine = create();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Turning the speaker on reaches the platform AudioManager, not just the engine's own
        // flag.
        assertEquals(0, engine.setEnableSpeakerphone(true));
        assertTrue(audioManager.isSpeakerphoneOn());
        assertTrue(engine.isSpeakerphoneEnabled());
        // Setting the default route away from the speaker also clears the flag set by the explicit
        // enable above.
        assertEquals(0, engine.setDefaultAudioRouteToSpeakerphone(false));
        assertFalse(engine.isSpeakerphoneEnabled());
    }

    @Test
    public void logFileGetsALineForEachCall() throws Exception {
        RtcEngine engine = create();
        File log = new File(folder.getRoot(), "engine.log");
        // The later calls are written into this file, so the file must be set first.
        assertEquals(0, engine.setLogFile(log.getPath()));
        assertEquals(0, engine.setLogFilter(15));
        assertEquals(0, engine.setLogFileSize(1024));
        // The file is read back whole, and the assertion message carries its text when a line is
        // missing.
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("setLogFilter 15") && text.contains("setLogFileSize 1024"));
    }

    @Test
    public void buildInfoStrings() {
        // A null context gives empty strings instead of an exception.
        assertEquals("", BuildInfo.getApplicationInfo(null));
        assertEquals("", BuildInfo.getAppVersion(null));
        assertTrue(BuildInfo.getApplicationInfo(app).startsWith(app.getPackageName()));
        // Mixed-case values with a space and an underscore show how getDeviceInfo normalizes what
        // it reads.
        ShadowBuild.setManufacturer("ACME Devices");
        ShadowBuild.setProduct("Acme_Phone");
        String device = BuildInfo.getDeviceInfo();
        // The whole string is lowercased, and the pattern fixes the field order and the slash
        // separators, keeps the space and the underscore, and requires systemversion to be digits.
        assertEquals(device.toLowerCase(), device);
        assertTrue(device, device.matches("manufacturer=acme devices/mode=.*/product=acme_phone/device=.*/systemversion=\\d+"));
        // getProduct answers the same string as getDeviceInfo.
        assertEquals(BuildInfo.getDeviceInfo(), BuildInfo.getProduct());
    }
}
