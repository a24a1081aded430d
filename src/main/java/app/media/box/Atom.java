/*
 * Common type for parsed header boxes, each reporting a fixed int tag.
 */
package app.media.box;

@Deprecated
interface Atom {
    int getType();
}
