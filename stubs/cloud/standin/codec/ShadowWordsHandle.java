/*
 * Stand-in for the native sound codec library jni-pcmcode2 that WordsHandle loads (the library
 * can't be had): a Robolectric shadow of WordsHandle's static loader and the native methods the
 * app calls, registered in robolectric.properties. It is a plain tone code of its own, not the
 * real one: text (UTF-8, then one sum-of-bytes check byte) goes out as 4-bit symbols, each 40 ms of
 * one of 16 tones (1000 Hz + 200 Hz * value); a symbol equal to the one before is sent as the
 * REPEAT tone, so neighbours always differ. START opens a message, END closes it, with silence
 * around it. The decoder takes 10 ms blocks of 16-bit mono PCM at the rate it was prepared for,
 * finds each block's tone (Goertzel) and keeps tones that last two blocks or more.
 */
package standin.codec;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@Implements(className = "com.example.pcmcodedemo.WordsHandle")
public class ShadowWordsHandle {

    private static final int REPEAT = 16, START = 17, END = 18, TONES = 19;
    private static final int SYMBOL_MS = 40, SILENCE_MS = 300;
    private static final int RET_ERROR = -1, RET_NORMAL = 0, RET_NOTREADY = 1, RET_END = 2;

    private int rate;
    private int blockSamples;
    private int runSymbol = -1, runLength, lastKept = -1;
    private boolean inMessage;
    private int lastNibble;
    private final ByteArrayOutputStream nibbles = new ByteArrayOutputStream();
    private String result = "";

    @Implementation
    protected static void __staticInitializer__() {
        // the stand-in needs no native library
    }

    private static double tone(int symbol) {
        return 1000 + 200 * symbol;
    }

    /** Writes the words as 16-bit little-endian mono PCM at sampleRate Hz; 0 when written. */
    @Implementation
    protected int JNIencodeStr(String source, String path, int index, int sampleRate) {
        byte[] text = source.getBytes(StandardCharsets.UTF_8);
        int sum = 0;
        ByteArrayOutputStream symbols = new ByteArrayOutputStream();
        symbols.write(START);
        int previous = START;
        for (int i = 0; i <= text.length; i++) {
            int b = i < text.length ? text[i] & 0xff : sum & 0xff;
            sum += b;
            for (int nibble : new int[]{b >> 4, b & 0xf}) {
                int symbol = nibble == previous ? REPEAT : nibble;
                symbols.write(symbol);
                previous = symbol == REPEAT ? -1 : nibble;
            }
        }
        symbols.write(END);
        int symbolSamples = sampleRate * SYMBOL_MS / 1000, silence = sampleRate * SILENCE_MS / 1000;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        writeSamples(pcm, silence, -1, sampleRate);
        for (byte symbol : symbols.toByteArray()) {
            writeSamples(pcm, symbolSamples, symbol, sampleRate);
        }
        writeSamples(pcm, silence, -1, sampleRate);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(pcm.toByteArray());
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void writeSamples(ByteArrayOutputStream pcm, int count, int symbol, int sampleRate) {
        for (int i = 0; i < count; i++) {
            int v = symbol < 0 ? 0 : (int) (12000 * Math.sin(2 * Math.PI * tone(symbol) * i / sampleRate));
            pcm.write(v & 0xff);
            pcm.write((v >> 8) & 0xff);
        }
    }

    /** Readies the decoder for PCM at samprate Hz; returns the bytes it takes per write. */
    @Implementation
    protected int JNIdecoderPrepare(int index, int samprate) {
        rate = samprate;
        blockSamples = samprate / 100;
        JNIdecoderReset();
        return blockSamples * 2;
    }

    @Implementation
    protected int JNIdecoderWrite(byte[] block) {
        if (blockSamples == 0 || block.length < blockSamples * 2) {
            return RET_ERROR;
        }
        int symbol = detect(block);
        runLength = symbol == runSymbol ? runLength + 1 : 1;
        runSymbol = symbol;
        if (runLength != 2 || symbol < 0 || symbol == lastKept) {
            return inMessage ? RET_NORMAL : RET_NOTREADY;
        }
        lastKept = symbol;
        if (symbol == START) {
            inMessage = true;
            nibbles.reset();
            return RET_NORMAL;
        }
        if (!inMessage) {
            return RET_NOTREADY;
        }
        if (symbol != END) {
            lastNibble = symbol == REPEAT ? lastNibble : symbol;
            nibbles.write(lastNibble);
            return RET_NORMAL;
        }
        inMessage = false;
        byte[] n = nibbles.toByteArray();
        if (n.length < 2 || n.length % 2 != 0) {
            return RET_ERROR;
        }
        byte[] text = new byte[n.length / 2 - 1];
        int sum = 0;
        for (int i = 0; i < text.length; i++) {
            text[i] = (byte) (n[2 * i] << 4 | n[2 * i + 1]);
            sum += text[i] & 0xff;
        }
        if ((sum & 0xff) != (n[n.length - 2] << 4 | n[n.length - 1])) {
            return RET_ERROR;
        }
        result = new String(text, StandardCharsets.UTF_8);
        return RET_END;
    }

    /** The block's tone, or -1 for silence or noise. */
    private int detect(byte[] block) {
        double[] x = new double[blockSamples];
        double energy = 0;
        for (int i = 0; i < blockSamples; i++) {
            x[i] = (short) ((block[2 * i] & 0xff) | (block[2 * i + 1] << 8));
            energy += x[i] * x[i];
        }
        if (energy / blockSamples < 1e5) {
            return -1;
        }
        int best = -1;
        double bestPower = 0;
        for (int symbol = 0; symbol < TONES; symbol++) {
            double k = 2 * Math.cos(2 * Math.PI * tone(symbol) / rate), s1 = 0, s2 = 0;
            for (double v : x) {
                double s = v + k * s1 - s2;
                s2 = s1;
                s1 = s;
            }
            double power = s1 * s1 + s2 * s2 - k * s1 * s2;
            if (power > bestPower) {
                bestPower = power;
                best = symbol;
            }
        }
        // a pure tone gives 1: a block mostly of one tone passes, one split between two does not
        return 2 * bestPower / (blockSamples * energy) > 0.5 ? best : -1;
    }

    @Implementation
    protected String JNIgetDecordResult() {
        return result;
    }

    @Implementation
    protected int JNIdecoderReset() {
        runSymbol = -1;
        runLength = 0;
        lastKept = -1;
        inMessage = false;
        nibbles.reset();
        return 0;
    }

    @Implementation
    protected int JNIdecorderDestoy() {
        JNIdecoderReset();
        blockSamples = 0;
        return 0;
    }
}
