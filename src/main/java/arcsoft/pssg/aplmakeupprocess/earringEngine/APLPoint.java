package arcsoft.pssg.aplmakeupprocess.earringEngine;

/**
 * A point of the earring engine: a face landmark or an anchor. Points sort by x, then y, as the
 * convex hull scan needs.
 */
public class APLPoint implements Comparable<APLPoint> {
    private final float x;
    private final float y;

    public APLPoint() {
        this(0f, 0f);
    }

    public APLPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public int compareTo(APLPoint other) {
        int byX = Float.compare(x, other.x);
        return byX != 0 ? byX : Float.compare(y, other.y);
    }
}
