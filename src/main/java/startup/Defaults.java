/*
 * Holds a shared boxed false constant, assigned once in a static initializer.
 */
package startup;

public final class Defaults
{
    public static final Boolean FALSE_VALUE;
    
    static {
        FALSE_VALUE = false;
    }
}
