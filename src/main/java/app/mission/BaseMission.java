/*
 * Holds state shared by missions: a completion flag and a UUID set through setters, plus a status
 * starting at -1.
 */
package app.mission;

import java.util.UUID;

public abstract class BaseMission {

    private boolean completed;

    private int status = -1;

    private UUID uuid;

    public void setCompleted(boolean completed) {

        this.completed = completed;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
}
