package modifier;

import particle.Particle;

/**
 * Changes a live particle as time goes on; called on every update with the particle's age in
 * milliseconds.
 */
public interface ParticleCallback {
    void apply(Particle particle, long timeMillis);
}
