package particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import modifier.ParticleCallback;

import java.util.List;

/**
 * Pooled object, reused through reset, place and init rather than reallocated.
 */
public class Particle {

    /**
     * Current x and y position
     */
    public float x, y, scale = 1.0F;
    public int alpha = 255;
    public float rotationStart = 0.0F;
    public float rotationSpeed = 0.0F;

    public float velocityX = 0.0F;
    public float velocityY = 0.0F;

    /**
     * Adjustable velocity scalar. (see {@link ParticleEmitter#setTimeScale(float)}.
     */
    public float speedFactor = 1.0F;

    /**
     * Position the Particle started at (the spawn point)
     */
    public float originX = 0.0F;
    public float originY = 0.0F;

    /**
     * The x and y acceleration.
     */
    public float accelX, accelY;
    /**
     * The embedded bitmap to draw
     */
    protected Bitmap bitmap;
    protected long startTime;
    private float rotation;
    private long lifeTime;
    private Matrix matrix = new Matrix();
    private int halfWidth;
    private int halfHeight;
    private Paint paint = new Paint();
    private int lifeFrames;
    private List<ParticleCallback> modifiers;

    protected Particle() {
    }


    public Particle(Bitmap bitmap) {
        this();
        this.bitmap = bitmap;
    }

    /**
     * Initialize the Particle with the given modifiers
     *
     * @param startTime the emitter time the Particle was emitted
     */
    public Particle init(long startTime, List<ParticleCallback> modifiers) {

        // Keeps the list it is given and calls each entry on every update. init must run before
        // update.
        this.startTime = startTime;
        this.modifiers = modifiers;
        return this;
    }

    /**
     * Center the Particle on the given point and set its lifetime.
     *
     * @param lifetime The lifetime of the particle, in millieconds.
     * @param x        The starting x position on the screen.
     * @param y        The starting y position on the screen.
     */
    public void place(long lifetime, float x, float y) {

        // The origin is the bitmap's top-left, so the bitmap is centred on (x, y). A 40×40 bitmap
        // at (100, 100) starts at (80, 80).
        halfWidth = bitmap.getWidth() / 2;
        halfHeight = bitmap.getHeight() / 2;

        this.originX = x - halfWidth;
        this.originY = y - halfHeight;

        this.x = originX;
        this.y = originY;

        this.lifeTime = lifetime;
    }

    public long getAge(long timeMillis) {
        return timeMillis - startTime;
    }

    /**
     * Draws the Particle on the given Canvas. (you should not need to call this)
     *
     */
    public void draw(Canvas canvas) {
        // Rotation and scale pivot on the bitmap centre in local space, then the result moves to
        // the top-left (x, y).
        matrix.reset();
        matrix.postRotate(rotation, halfWidth, halfHeight);
        matrix.postScale(scale, scale, halfWidth, halfHeight);
        matrix.postTranslate(x, y);
        paint.setAlpha(alpha);
        if (null != bitmap && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Only scale and alpha are reset; velocity, acceleration and rotation keep their previous
     * values unless a modifier sets them.
     */
    public void reset() {
        scale = 1;
        alpha = 255;

    }

    public void setLifeFrames(int lifeFrames) {

        this.lifeFrames = lifeFrames;
    }

    /**
     * Update a particle to the given emitter timestamp.
     */
    public boolean update(long timestamp) {

        // These bounds use the position from the previous update. Example: lifeFrames 400 drops a
        // particle once y exceeds 600.
        if (lifeFrames > 0) {
            // drop particles past the vertical limit or above their origin
            if (y > lifeFrames * 1.5f) {
                return false;
            } else if (originY > y) {
                return false;
            }
        }

        long timeMillis = getAge(timestamp);
        // An age equal to the lifetime still survives.
        if (timeMillis > lifeTime) return false;

        // Units are px per ms. speedFactor scales velocity but not acceleration. Rotation speed is
        // in degrees per second: 90 at 2000 ms adds 180.
        x = originX + velocityX * speedFactor * timeMillis + accelX * timeMillis * timeMillis;
        y = originY + velocityY * speedFactor * timeMillis + accelY * timeMillis * timeMillis;
        rotation = rotationStart + rotationSpeed * timeMillis / 1000;

        for (int i = 0; i < modifiers.size(); i++) {
            ParticleCallback modifier = modifiers.get(i);
            modifier.apply(this, timeMillis);
        }

        return true;
    }
}
