/*
 * Encodes text into PCM with WordsHandle and plays it with MyAudioPlayer, while Robolectric's
 * AudioTrack shadow captures the bytes. Those bytes, resampled to the recording rate, are then fed
 * to MyRecorder through the AudioRecord shadow. The test expects the same text back through a
 * main-looper handler. Playback must finish before recording starts, because the recorder reads
 * only what was captured.
 */
package com.example.pcmcodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.altemex.unikar.karlibrary.util.AudioParamUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    /** The air between speaker and microphone: 16-bit PCM played at one rate, heard at another. */
    private static byte[] resample(byte[] pcm, int from, int to) {
        // m scales the sample count by to / from, so 1000 samples at 16000 Hz become 2000 at 32000
        // Hz. Sample j is taken at source position j * from / to and interpolated linearly; from
        // 16000 to 24000, j = 1 falls at 0.667 between samples 0 and 1. Past the last source
        // sample, that sample is repeated. Each result lies between two 16-bit samples, so it
        // fits, and it is written little-endian.
        int n = pcm.length / 2, m = (int) ((long) n * to / from);
        byte[] out = new byte[m * 2];
        for (int j = 0; j < m; j++) {
            double t = (double) j * from / to;
            int i = (int) t;
            int a = sample(pcm, i), b = i + 1 < n ? sample(pcm, i + 1) : a;
            int v = (int) Math.round(a + (b - a) * (t - i));
            out[2 * j] = (byte) v;
            out[2 * j + 1] = (byte) (v >> 8);
        }
        return out;
    }

    private static int sample(byte[] pcm, int i) {
        // Reads little-endian signed samples: the low byte is masked to stay unsigned, the high
        // byte keeps its sign, and the short cast restores the sign of the 16-bit value.
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    @Test
    public void encodedWordsPlayToTheEndAndDecodeBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String words = "HomeNet-5G\nsecret pass 密码";
        AudioParam param = AudioParamUtils.getAudioParam();
        WordsHandle handle = new WordsHandle(app);
        // A return of 0 is taken as success before the PCM is read.
        assertEquals(0, handle.encodeWords(words, param.getType(), param.getmFrequency()));

        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        CountDownLatch complete = new CountDownLatch(1);
        MyAudioPlayer player = new MyAudioPlayer(new Handler(Looper.getMainLooper()));
        player.setAudioParam(param);
        player.setPlayCompleteListener(complete::countDown);
        player.setDataSource(handle.getPCMData());
        assertTrue(player.prepare());
        assertTrue(player.play());
        assertTrue(complete.await(10, TimeUnit.SECONDS));
        player.release();

        // The captured bytes are treated as 16000 Hz and converted to the recorder's rate.
        byte[] heard = resample(played.toByteArray(), 16000, AudioParamUtils.getRecordParam().mFrequency);
        // One-element arrays let the anonymous class and the handler update a value that the test
        // then reads.
        int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                int n = Math.max(0, Math.min(size, heard.length - at[0]));
                System.arraycopy(heard, at[0], buf, offset, n);
                Arrays.fill(buf, offset + n, offset + size, (byte) 0); // silence after
                at[0] += n;
                // Always reports a full read, so once the heard audio runs out the recorder keeps
                // getting zero samples rather than an end of stream.
                return size;
            }
        });
        String[] decoded = new String[1];
        MyRecorder recorder = new MyRecorder(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MyRecorder.DECODE_MSG_ID) {
                    decoded[0] = (String) msg.obj;
                }
            }
        }, app);
        recorder.setRecorderParam(AudioParamUtils.getRecordParam());
        assertTrue(recorder.prepare());
        assertTrue(recorder.start());
        // Tries up to 500 rounds of 10 ms; idling the main looper delivers the DECODE_MSG_ID
        // message that the recorder posts to the handler.
        for (int i = 0; i < 500 && decoded[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        recorder.release();
        assertEquals(words, decoded[0]);
    }
}
