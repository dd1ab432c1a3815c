package soldelia.forum.ui;

import android.graphics.PointF;

/**
 * A point used as a 2D vector by the decoration views: position, difference and length.
 */
public class Vector2D extends PointF {

    public Vector2D() {
        super();
    }

    public Vector2D(float x, float y) {
        super(x, y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getLength() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /** The vector from b to a. */
    public static Vector2D subtract(Vector2D a, Vector2D b) {
        return new Vector2D(a.x - b.x, a.y - b.y);
    }

    /** The diagonal of a width x height box. */
    public static float calDistance(int width, int height) {
        return (float) Math.sqrt((double) width * width + (double) height * height);
    }
}
