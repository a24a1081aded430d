package arcsoft.pssg.aplmakeupprocess;

/**
 * Undo/redo of an edit session's steps.
 */
public interface APLUndoRedo {
    boolean canUndo();

    boolean canRedo();

    boolean canReset();

    void undo();

    void redo();

    /** Back to the first step, dropping the others. */
    void reset();
}
