// Stand-in for the yeelens camera kit (outside code that can't be had here).
package com.example.yeelens.network;

import java.util.Arrays;

/** A fixed-size buffer filled one byte at a time. */
public class BufferOut {

    private final byte[] buffer;
    private int length;

    public BufferOut(int size) {
        buffer = new byte[size];
    }

    /** Appends one byte. */
    public void SetbyteToByteBuffer(byte b) {
        buffer[length++] = b;
    }

    /** The bytes appended so far. */
    public byte[] getBytes() {
        return Arrays.copyOf(buffer, length);
    }
}
