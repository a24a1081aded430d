/*
 * Sets a particle's rotation speed to min plus a random fraction in [0, 1) of the span from min to
 * max.
 */
package particle.init;

import java.util.Random;

import particle.Particle;

public class UniformFloatInitializer implements ParticleModifier {
    private float min;
    private float max;

    public UniformFloatInitializer(float min, float max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void apply(Particle p, Random r) {
        p.rotationSpeed = this.min + r.nextFloat() * (this.max - this.min);
    }
}
