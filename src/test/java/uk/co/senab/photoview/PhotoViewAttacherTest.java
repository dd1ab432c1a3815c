/*
 * Puts a 500 by 250 drawable in a 1000 by 1000 ImageView and attaches a PhotoViewAttacher, which
 * fits the photo and reports each new display rect. The touch helpers build events on a clock the
 * test advances itself, so the gesture detector sees taps, double taps and drags with chosen time
 * gaps.
 */
package uk.co.senab.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the photo editors and the image viewer rely on: the fitted display rect, its callback, zoom, pan and taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoViewAttacherTest {
    private ImageView view;
    private PhotoViewAttacher attacher;
    /**
     * One RectF that each matrix change overwrites with the latest display rect.
     */
    private final RectF lastRect = new RectF();
    /**
     * Event time in uptime milliseconds, moved forward by hand between events.
     */
    private long time;

    @Before
    public void setUp() {
        view = new ImageView(RuntimeEnvironment.getApplication());
        ShapeDrawable photo = new ShapeDrawable();
        photo.setIntrinsicWidth(500);
        photo.setIntrinsicHeight(250);
        view.setImageDrawable(photo);
        // The view needs its 1000 by 1000 size before update() runs, or there is nothing to fit
        // the photo into.
        view.layout(0, 0, 1000, 1000);
        attacher = new PhotoViewAttacher(view);
        attacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect, Matrix matrix) {
                lastRect.set(rect);
            }
        });
        // Runs after the listener is set, so the first fit also reaches lastRect.
        attacher.update();
        time = SystemClock.uptimeMillis();
    }

    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Down and up are 50 ms apart, and a further 100 ms pass before the next tap. Two taps
        // therefore land 150 ms apart, inside the usual 300 ms double-tap window.
        time += 50;
        touch(MotionEvent.ACTION_UP, x, y);
        time += 100;
    }

    @Test
    public void updateFitsThePhotoAndReportsItsRect() {
        // Fit-center scales by min(1000/500, 1000/250) = 2, giving a 1000 by 500 rect. That rect
        // is centred vertically at top (1000 - 500) / 2 = 250.
        assertEquals(new RectF(0, 250, 1000, 750), attacher.getDisplayRect());
        assertEquals(new RectF(0, 250, 1000, 750), lastRect);
    }

    @Test
    public void doubleTapZoomsAndDragStopsAtTheEdges() {
        tap(500, 500);
        tap(500, 500);
        // Doubling the 1000 by 500 rect about the tap at (500, 500) gives 2000 by 1000, from x
        // -500 to 1500 and from y 0 to 1000.
        assertEquals(2f, attacher.getScale(), 0.001f);
        assertEquals(new RectF(-500, 0, 1500, 1000), lastRect);

        touch(MotionEvent.ACTION_DOWN, 100, 500);
        time += 20;
        touch(MotionEvent.ACTION_MOVE, 400, 500);
        time += 20;
        touch(MotionEvent.ACTION_MOVE, 900, 500);
        // The long pause before lifting keeps the release from counting as a fling, so only the
        // drag moves the photo.
        time += 2000;
        touch(MotionEvent.ACTION_UP, 900, 500);
        // Dragging 800 px right would move the left edge from -500 to 300, but it stops at 0 so
        // that no empty space shows.
        assertEquals(new RectF(0, 0, 2000, 1000), attacher.getDisplayRect());
    }

    @Test
    public void doubleTapDoesNothingWhenDisabled() {
        attacher.enableDoubleTap(false);
        tap(500, 500);
        tap(500, 500);
        // With double tap disabled, two quick taps leave the scale at 1.
        assertEquals(1f, attacher.getScale(), 0.001f);
    }

    @Test
    public void singleTapReportsWhereOnThePhoto() {
        final float[] at = new float[2];
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(android.view.View v, float x, float y) {
                at[0] = x;
                at[1] = y;
            }
        });
        // The photo spans x 0 to 1000 and y 250 to 750. The tap at (250, 375) is therefore
        // 250/1000 = 0.25 across and (375 - 250)/500 = 0.25 down.
        tap(250, 375);
        // A single tap is confirmed only once the double-tap window has passed, so the looper must
        // run on before the listener fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(attacher.getDisplayRect());
        assertEquals(0.25f, at[0], 0.001f);
        assertEquals(0.25f, at[1], 0.001f);
    }
}
