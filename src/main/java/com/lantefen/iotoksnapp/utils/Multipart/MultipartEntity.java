/*
 * Builds a multipart/form-data body in memory. Each text field is appended as a part under a
 * random boundary, and toByteArray returns those parts followed by the closing delimiter.
 * getContentType carries the same boundary, so the header and the body must come from one
 * instance.
 */
package com.lantefen.iotoksnapp.utils.Multipart;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * multipart/form-data 请求体
 */
public class MultipartEntity {
    /**
     * Removing the dashes from the UUID leaves 32 hex characters after the four-dash prefix.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public void addStringPart(String name, String value) {
        write("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                + value + "\r\n");
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // body is copied rather than consumed, so more parts can be added and toByteArray called
        // again.
        out.write(body.toByteArray(), 0, body.size());
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(end, 0, end.length);
        return out.toByteArray();
    }

    private void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }
}
