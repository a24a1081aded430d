package model;

import java.util.HashMap;
import java.util.Map;

/**
 * One clip of the trim screen: the source video (size already turned by its orientation), the
 * selected range in ms, the extra rotation the user chose and the export options.
 */
public class ClipInfo {

    /** The latest clip made for each media id (the trim screen's ratio list reads it). */
    private static final Map<String, ClipInfo> CLIPS = new HashMap<>();
    private static ClipInfo latest;

    private final String id;
    private final String path;
    private final int duration;
    private final int width;
    private final int height;
    private final int orientation;
    private int start;
    private int end;
    private int rotation;
    private boolean selected;
    private boolean reencode;

    public ClipInfo(String id, String path, int duration, int width, int height, int orientation) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.end = duration;
        CLIPS.put(id, this);
        latest = this;
    }

    /** The clip made last (the trim screen edits one clip at a time). */
    public static ClipInfo latest() {
        return latest;
    }

    public static ClipInfo find(String id) {
        return CLIPS.get(id);
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The source file's name, which labels the clip. */
    public String getLabel() {
        return new java.io.File(path).getName();
    }

    public int getOrientation() {
        return orientation;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isReencode() {
        return reencode;
    }

    public void setReencode(boolean reencode) {
        this.reencode = reencode;
    }
}
