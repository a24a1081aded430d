/*
 * A plain progress snapshot for one mission, holding its UUID, display name and progress value as
 * public mutable fields.
 */
package app.mission;

import java.util.UUID;

public class MissionReport {


    public UUID uuid;
    public float progress;
    public String name;

    public MissionReport(UUID uuid, String name, float progress) {
        this.name = name;
        this.progress = progress;
        this.uuid = uuid;
    }
}
