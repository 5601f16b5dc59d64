/*
 * Stand-in for the yunzhisheng UniCodec speech codec (not served, and the codec itself can't be
 * had): a plain pass-through, so the "encoded" data is the PCM itself.
 */
package cn.yunzhisheng.utils.codec;

import java.util.Arrays;

public class UniCodec {

    private boolean released;

    /** @param encode true to encode PCM, false to decode to PCM; both pass the data through. */
    public UniCodec(boolean encode) {
    }

    public byte[] deal(byte[] data) {
        if (released) {
            throw new IllegalStateException("codec released");
        }
        return Arrays.copyOf(data, data.length);
    }

    public void release() {
        released = true;
    }
}
