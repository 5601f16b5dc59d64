/*
 * Checks two helpers under Robolectric. AudioPlayer must write a PCM file's bytes to the
 * AudioTrack unchanged and report completion, with the played bytes taken from the AudioTrack
 * shadow's listener. RecordUtils.isHasPermission must see the microphone permission and both
 * storage permissions granted.
 */
package com.hyphenate.easeui.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioFormat;

import com.hyphenate.easeui.utils.audiotrack.AudioParam;
import com.hyphenate.easeui.utils.audiotrack.AudioPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class EaseUtilsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void audioPlayerPlaysFileThroughCodecToTheEnd() throws Exception {
        byte[] voice = new byte[4 * 2048]; // whole write chunks: twice the track's minimum buffer
        // A fixed seed gives the same bytes on every run, and random data makes any reordered or
        // dropped chunk show in the comparison.
        new Random(7).nextBytes(voice);
        File file = dir.newFile("voice.pcm");
        Files.write(file.toPath(), voice);

        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        CountDownLatch complete = new CountDownLatch(1);
        // The completion callback counts down the latch, which await then waits on for at most 10
        // s.
        AudioPlayer player = new AudioPlayer(complete::countDown);
        AudioParam param = new AudioParam();
        param.mFrequency = 16000;
        param.mChannel = AudioFormat.CHANNEL_OUT_MONO;
        param.mSampBit = AudioFormat.ENCODING_PCM_16BIT;
        player.setAudioParam(param);
        player.setFilePath(file);
        assertTrue(player.prepare());
        assertTrue(player.play());
        assertTrue(complete.await(10, TimeUnit.SECONDS));
        // Exact equality means the player passes the file through with no header, conversion or
        // padding.
        assertArrayEquals(voice, played.toByteArray());
    }

    @Test
    public void recordPermissionNeedsMicrophoneAndStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants add up on the shadow application, so the second check sees all three permissions.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The microphone and read-storage permissions alone are not enough.
        assertFalse(RecordUtils.isHasPermission(app));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(RecordUtils.isHasPermission(app));
    }
}
