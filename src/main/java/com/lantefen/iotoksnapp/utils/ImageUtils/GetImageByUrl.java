/*
 * Downloads an image over HTTP on a new thread for each call. When decoding yields a bitmap, it
 * hands the bitmap to the main thread through a Handler bound to the main Looper, because views
 * may only be changed there. Failures are only logged, and the ImageView keeps whatever it showed
 * before.
 */
package com.lantefen.iotoksnapp.utils.ImageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载图片，在主线程显示
 */
public class GetImageByUrl {
    private static final String TAG = "GetImageByUrl";
    /**
     * The handler is bound to the main looper when the object is built, so posted work runs on the
     * UI thread whichever thread creates the object.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void setImage(final ImageView imageView, final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    final Bitmap bitmap;
                    try (InputStream in = conn.getInputStream()) {
                        // decodeStream returns null for data it cannot decode, and the null check
                        // below then skips the update without any message.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // disconnect runs after the stream is closed, whether decoding succeeded
                        // or threw.
                        conn.disconnect();
                    }
                    if (bitmap != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d(TAG, "image load failed: " + url + " " + e);
                }
            }
        }.start();
    }
}
