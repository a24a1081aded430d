/*
 * Draws the emitter's shared particle list onto an overlay view. onDraw does nothing until
 * setParticles has supplied a list.
 */
package particle;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

class ParticleView extends View {

    private ArrayList<Particle> particles;

    public ParticleView(Context context) {
        super(context);
        setupView(context);

    }

    private void setupView(Context context) {
        setWillNotDraw(false);
    }

    public void setParticles(ArrayList<Particle> particles) {
        this.particles = particles;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (particles == null) return;
        // Takes the same lock the emitter holds while adding, removing and recycling particles, so
        // a frame never draws a list that is being changed.
        synchronized (particles) {
            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);
                if (p != null) p.draw(canvas);
            }
        }


    }
}
