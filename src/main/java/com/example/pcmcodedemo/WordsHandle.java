/*
 * Java side of the native library, which is loaded once when the class initializes. encodeWords
 * has native code encode a string into encode.pcm in the app cache directory, and getPCMData reads
 * that whole file back as bytes. The decoder calls are used by MyRecorder in this order: prepare,
 * write each block, read the result, reset, and destroy at the end. The context is kept in a
 * static field, so every instance uses the one given most recently.
 */
package com.example.pcmcodedemo;

import android.content.Context;
import android.media.AudioFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class WordsHandle {

    private static int bytelen;
    private ByteBuffer bytebuffer;
    private static String TAG = "WordsHandle";

    private static int sampleRateInHz = 16000;
    private static int channelConfig = 4;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * It is static, so each new WordsHandle replaces the context that all instances use.
     */
    private static Context mcontext;

    static {
        System.loadLibrary("jni-pcmcode2");
    }

    public WordsHandle(Context context){
        mcontext = context;
    }

    public int encodeWords(String words, int type, int mFrequency)
    {
        File cacheDir = mcontext.getCacheDir();
        String filePath = cacheDir.getPath();

        // type and mFrequency are passed as the native index and block_size arguments, and the
        // native int result is returned unchanged.
        return JNIencodeStr(words, filePath + "/encode.pcm", type, mFrequency);
    }

    public byte[] getPCMData() {
        /* 取的数据 */
        File file = new File(mcontext.getCacheDir().getPath() + File.separator + "encode.pcm");
        FileInputStream inStream;
        try {
            inStream = new FileInputStream(file);
            if (inStream != null) {
                /* 一个byte数据占一个字节 */
                long file_len = file.length();
                // The buffer is sized to the file length, cast to int, and filled by a single read
                // call.
                byte[] data_pack = new byte[(int) file_len];
                try {
                    inStream.read(data_pack);
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        inStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Null is returned on a read error as well as on a missing file.
                    return null;
                }
                try {
                    inStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return data_pack;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public native String JNIdecodePcm(byte[] pcmbuffer, int rate, int channelconfig, int audioformat);

    public native int JNIencodeStr(String source, String soFilePath, int index, int block_size);
    /**
     * Returns the block size in bytes that MyRecorder uses to cut PCM.
     */
    public native int JNIdecoderPrepare(int index, int samprate);
    /**
     * Returns one of the RET_DEC codes that MyRecorder checks.
     */
    public native int JNIdecoderWrite(byte[] pcmblkbuffer);
    public native String JNIgetDecordResult();
    public native int JNIdecoderReset();
    public native int JNIdecorderDestoy();




}
