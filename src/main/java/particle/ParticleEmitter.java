package particle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import particle.init.ParticleModifier;
import particle.init.PolarPositionInitializer;
import particle.init.ReverseFloatInitializer;
import particle.init.UniformFloatInitializer;

import modifier.ParticleCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Emitter that controls spawning rate of particles
 */
public class ParticleEmitter {

    /**
     * Update rate of particle emitter.
     */
    private static long frameInterval = 33;
    /**
     * Live particles shared with ParticleView. Its monitor keeps the timer thread's removals and
     * the UI thread's drawing apart; recycleParticles also takes it.
     */
    private final ArrayList<Particle> particles = new ArrayList<Particle>();
    private long elapsed = 0;

    /**
     * Created once per emitter. java.util.Timer accepts a given TimerTask only once, so timed mode
     * can be started once per emitter.
     */
    private final EmitterTask timerTask = new EmitterTask(this);

    private ParticleView view;
    private ViewGroup container;
    private ValueAnimator animator;
    private boolean paused;
    private boolean frozen;

    // timescale controls how quickly time passes
    private float timeScale = 1.0f;

    // how many particles to emit per millisecond
    private float durationSeconds;

    // number of particles emitted of 'particleCount' total
    private int emittedCount;

    private ArrayList<Particle> pool;
    private Timer timer;
    private int particleCount;
    private long lifetime;
    private int mode = MODE_TIMED;
    private long endTime;
    private List<ParticleCallback> initializers;
    private List<ParticleModifier> modifiers;
    private int spread;
    private int xMin;
    private int xMax;
    private int yMin;
    private int yMax;
    private Random random = new Random();
    private float density;

    /**
     * Construct a particle emitter.
     *
     * @param container           The containing view. particles will be attached/removed from this view.
     * @param particleCount       How many particles to preallocate.
     * @param bitmap              The bitmap drawn by particles.
     * @param lifetimeMillis      How long each particle lives once emitted.
     * @param fadeOutMilliseconds If positive, particles are removed once their y exceeds 1.5 times this value
     *                            or they move above their origin.
     */
    public ParticleEmitter(ViewGroup container, int particleCount, Bitmap bitmap, long lifetimeMillis, int fadeOutMilliseconds) {
        this(container, particleCount, lifetimeMillis);
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle(bitmap);
            p.setLifeFrames(fadeOutMilliseconds);
            pool.add(p);
        }
    }

    /**
     * The pool starts empty; the public constructor fills it with particleCount particles. Density
     * is xdpi / 160, e.g. xdpi 320 gives 2.0.
     */
    private ParticleEmitter(ViewGroup container, int particleCount, long lifetime) {
        Context context = container.getContext();
        setContainer(container);
        initializers = new ArrayList<ParticleCallback>();
        modifiers = new ArrayList<ParticleModifier>();
        this.particleCount = particleCount;
        pool = new ArrayList<Particle>();
        this.lifetime = lifetime;
        density = (float) context.getResources().getDisplayMetrics().xdpi / 160;
    }

    /**
     * The duration argument is particles per second (see start). Dividing by 1000 gives particles
     * per millisecond, e.g. 50/s becomes 0.05.
     */
    private void startTimed(float duration) {
        emittedCount = 0;
        durationSeconds = duration / 1000;

        view = new ParticleView(container.getContext());
        // -1, -1 makes the overlay match the container in both dimensions.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // -1 means emission has no end time.
        endTime = -1;
        view.setParticles(particles);
        // Replays catch-up updates only when elapsed is already non-zero; at elapsed 0 it returns
        // at once.
        emitUpTo(duration);

        timer = new Timer();
        // Runs at once, then every frameInterval ms. The interval is read here, so
        // setUpdateInterval only affects later starts.
        timer.schedule(timerTask, 0, frameInterval);
    }

    /**
     * No timer here, so time moves only through advanceTo or tick. start passes -1, so burst
     * emission is unbounded.
     */
    private void startBurst(float rate, int endTime) {
        emittedCount = 0;
        durationSeconds = rate / 1000;
        view = new ParticleView(container.getContext());
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setParticles(particles);

        this.endTime = endTime;
    }

    private void emitUpTo(float durationMillis) {
        if (durationMillis == 0) return;

        long now = elapsed / 1000;
        // Example: elapsed 10000 and duration 5 give now 10 and ticks 2. deltaMillis is then 5000,
        // and updates run at 5001 and 10001.
        long ticks = (long) (now / durationMillis);
        if (ticks == 0) return;
        long deltaMillis = elapsed / ticks;
        for (long i = 1; i <= ticks; i++) {
            long time = deltaMillis * i + 1;
            updateParticles(time);
        }
    }

    private void emitParticle(long timeMillis) {
        // Precondition: the pool is non-empty, because remove(0) throws otherwise. updateParticles
        // checks this before calling.
        Particle p = pool.remove(0);
        p.speedFactor = timeScale;
        // reset runs before the modifiers, so the scale and alpha they set are not overwritten.
        p.reset();
        for (int i = 0; i < modifiers.size(); i++) {

            modifiers.get(i).apply(p, random);
        }

        int x = randomInRange(xMin, xMax);
        int y = randomInRange(yMin, yMax);

        // place runs after the modifiers, so the spawn point and origin always come from the emit
        // range.
        p.place(lifetime, x, y);
        p.init(timeMillis, initializers);

        synchronized (particles) {
            particles.add(p);
        }
        emittedCount++;
    }

    /**
     * Detaches the overlay and returns live particles to the pool. Only cancel calls it, in either
     * mode.
     */
    private void recycleParticles() {
        synchronized (particles) {
            container.removeView(view);
            view = null;
            container.postInvalidate();
            pool.addAll(particles);
            particles.clear();
        }
    }

    /**
     * Horizontal band of ±spread around x on a single row y. Example: x 100 and spread 20 give
     * 80..120.
     */
    private void setEmitRange(int x, int y) {
        xMin = x - spread;
        xMax = x + spread;
        yMin = y;
        yMax = y;
    }

    /**
     * Half-open: (80, 120) yields 80..119. Reversed bounds, from a negative spread, are accepted.
     */
    private int randomInRange(int min, int max) {
        if (min == max) return min;
        if (min < max) return random.nextInt(max - min) + min;
        return random.nextInt(min - max) + max;
    }

    /**
     * Particles per millisecond, scaled by the time scale
     */
    private float getRate() {
        // Despite its name, durationSeconds holds particles per millisecond. Example: 0.05 ×
        // timeScale 2 = 0.1 per ms.
        return durationSeconds * timeScale;
    }

    private void updateParticles(long timeMillis) {

        // Emits until the running total reaches rate × time, e.g. 0.05/ms at 1000 ms allows 50 in
        // all. It stops on an empty pool or once time reaches a positive endTime. endTime 0
        // disables emission entirely.
        while ((endTime > 0 && timeMillis < endTime) || endTime == -1) {
            if (pool.isEmpty() || !(emittedCount < getRate() * timeMillis)) {
                break;
            }
            emitParticle(timeMillis);
        }

        synchronized (particles) {
            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);
                p.speedFactor = timeScale;
                if (!p.update(timeMillis)) {
                    particles.remove(i);
                    // Steps back so the element shifted into slot i is not skipped. Dead particles
                    // return to the pool for reuse.
                    i--;
                    pool.add(p);
                }
            }
        }
        // The view is null after recycling. postInvalidate may be called from the timer thread.
        if (view != null) view.postInvalidate();
    }

    /**
     * Approximate update rate of particle system in milliseconds (default is 33 ms)
     */
    public static void setUpdateInterval(int millis) {
        // Static, so it applies to every emitter started afterwards.
        frameInterval = millis;
    }

    public void endNow() {
        // Stops new emission from the current time; live particles run until they die.
        endTime = elapsed;
    }

    /**
     * ms is absolute emitter time, not a delta.
     */
    public void advanceTo(long ms) {
        elapsed = ms;
        updateParticles(elapsed);
    }

    public void cancel() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        recycleParticles();
    }

    /**
     * Starts emitting particles around the given point at the given rate per second.
     */
    public void start(int x, int y, float particlesPerSecond) {
        setEmitRange(x, y);

        // Any other mode value starts nothing.
        if (mode == MODE_TIMED) startTimed(particlesPerSecond);
        else if (mode == MODE_BURST) startBurst(particlesPerSecond, -1);
    }

    public void tick() {
        updateParticles(elapsed);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public ParticleEmitter setSpread(int spread) {
        this.spread = spread;
        return this;
    }

    public ParticleEmitter setContainer(ViewGroup container) {
        this.container = container;
        // Called from the constructor after all field initializers have run, so containerLocation
        // already exists.
        if (container != null) container.getLocationInWindow(containerLocation);
        return this;
    }

    /**
     * Timed mode starts an internal timer that advances the emitter.
     * Burst mode starts without a timer, so time is advanced through {@link #advanceTo(long)}.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public ParticleEmitter addSpinModifier(float start, float end) {
        modifiers.add(new UniformFloatInitializer(start, end));
        return this;
    }

    public ParticleEmitter addScaleModifier(float start, float end) {

        modifiers.add(new ReverseFloatInitializer(start, end));
        return this;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    /**
     * Add an angle modifier to particles which determines the angle particles are emitted.
     * Angles are measured in degrees; the maximum is raised in steps of 360 until it is not below the minimum.
     *
     * @param minDegrees the minimum burst angle
     * @param maxDegrees the maximum burst angle
     */
    public ParticleEmitter addAngleModifier(float minDistance, float maxDistance, int minDegrees, int maxDegrees) {
        while (maxDegrees < minDegrees) maxDegrees += 360;
        // Example: 300..30 becomes 300..390, so the range crosses 0°.
        modifiers.add(new PolarPositionInitializer(minDistance, maxDistance, minDegrees, maxDegrees));
        return this;
    }

    private int[] containerLocation = new int[2];


    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    private static final int MODE_BURST = 2;
    private static final int MODE_TIMED = 1;

    private class EmitterTask extends TimerTask {

        private final WeakReference<ParticleEmitter> emitterRef;

        public EmitterTask(ParticleEmitter emitter) {
            emitterRef = new WeakReference<ParticleEmitter>(emitter);
        }

        @Override
        public void run() {
            // Paused or frozen skips both tick and the clock, so time stops rather than jumps on
            // resume.
            if (!paused && !frozen) {
                if (emitterRef.get() != null) {
                    ParticleEmitter emitter = emitterRef.get();
                    emitter.tick();
                    // Wraps to 0 instead of overflowing.
                    if (emitter.elapsed < (Long.MAX_VALUE - frameInterval))
                        emitter.elapsed += frameInterval;
                    else emitter.elapsed = 0;
                }
            }
        }
    }
}
