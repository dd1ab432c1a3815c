/* A working replacement of jp.tomorrowkey's GifDecoder (not served by any registry): it hands the GIF to the decoder inside the served Glide 3.7.0 and keeps every frame and its delay. */
package jp.tomorrowkey.android.gifplayer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDecoder {
    public static final int STATUS_OK = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK;
    public static final int STATUS_FORMAT_ERROR = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_FORMAT_ERROR;
    public static final int STATUS_OPEN_ERROR = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OPEN_ERROR;

    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();

    private static final com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider NEW_BITMAPS =
            new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                @Override
                public Bitmap obtain(int width, int height, Bitmap.Config config) {
                    return Bitmap.createBitmap(width, height, config);
                }

                @Override
                public void release(Bitmap bitmap) {}
            };

    /** Reads the whole GIF and decodes all its frames; returns a STATUS_ code. */
    public int read(InputStream is) {
        frames.clear();
        delays.clear();
        if (is == null) return STATUS_OPEN_ERROR;
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            for (int n; (n = is.read(buf)) != -1; ) out.write(buf, 0, n);
            data = out.toByteArray();
        } catch (IOException e) {
            return STATUS_OPEN_ERROR;
        } finally {
            try { is.close(); } catch (IOException ignored) {}
        }
        com.bumptech.glide.gifdecoder.GifHeader header = new com.bumptech.glide.gifdecoder.GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != STATUS_OK) return header.getStatus();
        if (header.getNumFrames() <= 0) return STATUS_FORMAT_ERROR;
        com.bumptech.glide.gifdecoder.GifDecoder decoder = new com.bumptech.glide.gifdecoder.GifDecoder(NEW_BITMAPS);
        decoder.setData(header, data);
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) break;
            // Each frame is kept as its own bitmap: the decoder draws the next frame over the last one.
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
            delays.add(decoder.getDelay(i));
        }
        return decoder.getStatus() == STATUS_OK || !frames.isEmpty() ? STATUS_OK : decoder.getStatus();
    }

    public int getFrameCount() { return frames.size(); }

    public Bitmap getFrame(int n) { return n >= 0 && n < frames.size() ? frames.get(n) : null; }

    /** The frame's delay in milliseconds, or -1 for no such frame. */
    public int getDelay(int n) { return n >= 0 && n < delays.size() ? delays.get(n) : -1; }
}
