/*
 * Gives each particle a random outward velocity in polar form, with the speed taken from a radius
 * range and the direction from a range in degrees, and sets its starting rotation to match.
 */
package particle.init;

import java.util.Random;

import particle.Particle;

public class PolarPositionInitializer implements ParticleModifier {
    private float radiusMin;
    private float radiusMax;
    private int angleMin;
    private int angleMax;

    public PolarPositionInitializer(float radiusMin, float radiusMax, int angleMin, int angleMax) {
        this.radiusMin = radiusMin;
        this.radiusMax = radiusMax;
        this.angleMin = angleMin;
        this.angleMax = angleMax;

        // Negative angles are raised by whole turns, so -90 becomes 270; the swap below keeps min
        // at or under max, which keeps the bound passed to nextInt positive.
        while(this.angleMin < 0) {
            this.angleMin += 360;
        }

        while(this.angleMax < 0) {
            this.angleMax += 360;
        }

        if (this.angleMin > this.angleMax) {
            int temp = this.angleMin;
            this.angleMin = this.angleMax;
            this.angleMax = temp;
        }

    }

    @Override
    public void apply(Particle p, Random r) {
        float radius = this.radiusMin + r.nextFloat() * (this.radiusMax - this.radiusMin);
        int angle = this.angleMin;
        if (this.angleMin != this.angleMax) {
            // nextInt excludes its bound, so angleMax itself is drawn only when both ends are
            // equal.
            angle = this.angleMin + r.nextInt(this.angleMax - this.angleMin);
        }

        double radians = Math.toRadians(angle);
        p.velocityX = (float)(radius * Math.cos(radians));
        p.velocityY = (float)(radius * Math.sin(radians));
        p.rotationStart = angle - 90;
    }
}
