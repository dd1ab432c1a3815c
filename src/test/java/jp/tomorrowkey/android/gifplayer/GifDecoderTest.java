/*
 * Robolectric tests that feed GifDecoder an in-memory byte stream. A valid GIF must yield every
 * frame with its delay and pixel colours. Data without the GIF signature must fail with a format
 * error and leave no frames.
 */
package jp.tomorrowkey.android.gifplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

/** The frames and delays that the emoticon and keyboard animations are built from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifDecoderTest {
    /** A 2x1 GIF of two frames: red for 100 ms, then blue for 200 ms. */
    private static final int[] TWO_FRAMES = {
            'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, 0x80, 0, 0,
            0xFF, 0, 0, 0, 0, 0xFF,
            0x21, 0xF9, 4, 0, 10, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x04, 0x0A, 0,
            0x21, 0xF9, 4, 0, 20, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x4C, 0x0A, 0,
            0x3B};

    /**
     * Values are written as ints so those above 127 read plainly; the byte cast keeps the low
     * eight bits.
     */
    private static ByteArrayInputStream stream(int[] values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return new ByteArrayInputStream(b);
    }

    @Test
    public void readsEveryFrameWithItsDelay() {
        GifDecoder gif = new GifDecoder();
        // read returns a status code instead of throwing, and STATUS_OK is required before frames
        // are inspected.
        assertEquals(GifDecoder.STATUS_OK, gif.read(stream(TWO_FRAMES)));
        assertEquals(2, gif.getFrameCount());
        assertEquals(100, gif.getDelay(0));
        assertEquals(200, gif.getDelay(1));
        // One pixel per frame is checked, (0,0) for the first and (1,0) for the second.
        assertEquals(Color.RED, gif.getFrame(0).getPixel(0, 0));
        assertEquals(Color.BLUE, gif.getFrame(1).getPixel(1, 0));
    }

    @Test
    public void notAGifGivesNoFrames() {
        GifDecoder gif = new GifDecoder();
        // Thirteen bytes, the length of a GIF header and screen descriptor, but not starting with
        // the signature.
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR, gif.read(stream(new int[]{'P', 'N', 'G', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0})));
        assertEquals(0, gif.getFrameCount());
        // Asking for a frame past the count returns null instead of throwing.
        assertNull(gif.getFrame(0));
    }
}
