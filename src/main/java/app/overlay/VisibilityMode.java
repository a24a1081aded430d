/*
 * Selects how TouchOverlayView.handleTouch hides, fades or restores the overlay during a gesture.
 */
package app.overlay;

public enum VisibilityMode {
    ALWAYS,
    LAST,
    FADE
}
