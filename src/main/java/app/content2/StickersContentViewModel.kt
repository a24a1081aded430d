/*
 * Adds nothing to ContentViewModel and behaves exactly like it, as a separate type.
 */
package app.content2

class StickersContentViewModel : ContentViewModel() {
}
