/* Stand-in for the image loading library (obfuscated name com.b.a.g_2): one request class that loads a URL, an image file or a video frame into an ImageView. Not the real library. */
package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class g_2 {
    private String source;
    private int placeholder;

    public static g_2 a(Context context) {
        return new g_2();
    }

    public static g_2 b(Context context) {
        return new g_2();
    }

    public g_2 a(String source) {
        this.source = source;
        return this;
    }

    public g_2 a(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public g_2 a() {
        return this;
    }

    public g_2 c() {
        return this;
    }

    public g_2 h() {
        return this;
    }

    /**
     * Shows the placeholder (when set) at once, then decodes off the main thread and puts the
     * bitmap into the view on the main thread. A failed load leaves the placeholder.
     */
    public void a(final ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        final String path = source;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = decode(path);
                } catch (Exception e) {
                    return;
                }
                if (bitmap != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    /** An http(s) URL is downloaded; a file is decoded as an image, else as a video's first frame. */
    private static Bitmap decode(String path) throws Exception {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(0);
        }
        return bitmap;
    }
}
