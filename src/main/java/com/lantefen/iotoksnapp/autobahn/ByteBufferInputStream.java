/*
 * Exposes the remaining bytes of a ByteBuffer as an InputStream. Reads use the buffer's own
 * position, so each read advances the shared buffer, and both reads are synchronized.
 */
package com.lantefen.iotoksnapp.autobahn;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {
    private final ByteBuffer mBuffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        mBuffer = buffer;
    }

    public synchronized int read() throws IOException {
        if (!mBuffer.hasRemaining()) {
            return -1;
        }
        // Masking returns 0 to 255, so a byte of -1 reads as 255 and cannot be mistaken for end of
        // stream.
        return mBuffer.get() & 0xFF;
    }

    public synchronized int read(byte[] bytes, int off, int len)
            throws IOException {
        if (bytes == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > bytes.length - off)
        {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // Read only what's left
        len = Math.min(mBuffer.remaining(), len);
        if (len == 0) {
            return -1;
        }

        mBuffer.get(bytes, off, len);
        return len;
    }
}
