/*
 * Sets a particle's scale to min plus a random fraction in [0, 1) of the span from min to max.
 */
package particle.init;

import java.util.Random;

import particle.Particle;

public class ReverseFloatInitializer implements ParticleModifier {
    private float min;
    private float max;

    public ReverseFloatInitializer(float min, float max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void apply(Particle p, Random r) {
        p.scale = this.min + r.nextFloat() * (this.max - this.min);
    }
}
