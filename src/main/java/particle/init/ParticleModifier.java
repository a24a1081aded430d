package particle.init;

import java.util.Random;

import particle.Particle;

/**
 * Sets one start value of a new particle (speed, rotation, position...), drawn from a range with
 * the emitter's random source.
 */
public interface ParticleModifier {
    void apply(Particle p, Random r);
}
