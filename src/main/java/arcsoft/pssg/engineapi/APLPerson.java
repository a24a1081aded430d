package arcsoft.pssg.engineapi;

/**
 * A person chosen for face tracking; the tracker keeps no per-person data in Java.
 */
public class APLPerson {
}
