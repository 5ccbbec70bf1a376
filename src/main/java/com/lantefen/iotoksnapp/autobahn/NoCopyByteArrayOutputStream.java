/*
 * Exposes the internal buffer of a ByteArrayOutputStream without copying. getInputStream reads
 * only the first count bytes, while getByteArray returns the whole backing array, which may be
 * longer.
 */
package com.lantefen.iotoksnapp.autobahn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class NoCopyByteArrayOutputStream extends ByteArrayOutputStream {
    public NoCopyByteArrayOutputStream() {
        super();
    }

    public NoCopyByteArrayOutputStream(int size) {
        super(size);
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(buf, 0, count);
    }

    public byte[] getByteArray() {
        return buf;
    }
}
