/*
 * Volley POST request whose body and content type both come from the one MultipartEntity it owns.
 * Callers fill that entity through getMultiPartEntity before adding the request to a queue. The
 * reply bytes are decoded to a String using the charset named in the response headers and
 * delivered to the listener.
 */
package com.lantefen.iotoksnapp.utils.Multipart;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 以 multipart/form-data 方式 POST 的 Volley 请求，返回字符串
 */
public class MultipartRequest extends Request<String> {
    private final MultipartEntity mMultiPartEntity = new MultipartEntity();
    private final Response.Listener<String> mListener;

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
    }

    public MultipartEntity getMultiPartEntity() {
        return mMultiPartEntity;
    }

    @Override
    public String getBodyContentType() {
        // Returns the type carrying the boundary, which must match the delimiters in the bytes
        // getBody returns.
        return mMultiPartEntity.getContentType();
    }

    @Override
    public byte[] getBody() {
        return mMultiPartEntity.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the headers name a charset the
            // runtime does not support.
            parsed = new String(response.data);
        }
        // parseCacheHeaders lets Volley cache the reply according to its HTTP headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
