/*
 * A 2D vector on LayoutPoint; subtract returns a new vector, and dot gives x1*x2+y1*y2, e.g.
 * (3,4)·(1,2)=11.
 */
package com.jalsario.layout.data;

public class LayoutVector extends LayoutData.LayoutPoint {
    public LayoutVector(float X, float Y) {
        super(X, Y);
    }

    public LayoutVector subtract(LayoutVector right) {
        return new LayoutVector(this.x - right.x, this.y - right.y);
    }

    public float dot(LayoutVector right) {
        return this.x * right.x + this.y * right.y;
    }
}
