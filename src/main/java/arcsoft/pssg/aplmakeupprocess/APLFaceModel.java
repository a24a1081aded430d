/*
 * Immutable record of one detected face: a private copy of its rectangle plus a whole-degree roll
 * and float roll, yaw and pitch. The shorter constructors chain to the full one, filling the float
 * roll from the degree and yaw and pitch with zero.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Rect;

/**
 * A detected face: rectangle, roll in whole degrees, and roll/yaw/pitch angles.
 */
public class APLFaceModel {

    private final Rect m_faceRect;
    private final int m_rollDegree;
    private final float m_roll;
    private final float m_yaw;
    private final float m_pitch;

    public APLFaceModel(Rect faceRect) {
        this(faceRect, 0);
    }

    public APLFaceModel(Rect faceRect, int rollDegree) {
        this(faceRect, rollDegree, rollDegree, 0, 0);
    }

    public APLFaceModel(Rect faceRect, int rollDegree, float roll, float yaw, float pitch) {
        // A null rectangle becomes an empty Rect, so getFaceRect never returns null.
        m_faceRect = faceRect == null ? new Rect() : new Rect(faceRect);
        m_rollDegree = rollDegree;
        m_roll = roll;
        m_yaw = yaw;
        m_pitch = pitch;
    }

    public Rect getFaceRect() {
        return m_faceRect;
    }

    public int getRollDegree() {
        return m_rollDegree;
    }

    public float getmRoll() {
        return m_roll;
    }

    public float getmYaw() {
        return m_yaw;
    }

    public float getmPitch() {
        return m_pitch;
    }
}
