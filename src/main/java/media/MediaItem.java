/*
 * Holds one MediaStore entry: its id, display name, modification date and data path, plus a
 * duration and dimensions for videos and a mutable selection flag. Items are equal when their ids
 * match ignoring case, and an object of another type falls back to identity comparison.
 */
package media;

import java.io.Serializable;

public class MediaItem implements Serializable {

	private String id;
	private String displayName;
	private long dateModified;
	private long duration;
	private int width;
	private int height;
	/**
	 * -1 marks an orientation that has not been set.
	 */
	private int orientation = -1;
	private String dataPath;
	private boolean selected;

    // Construtores
	public MediaItem(String id, String displayName, long dateModified, long duration, String dataPath) {
		this.id = id;
		this.displayName = displayName;
		this.dateModified = dateModified;
		this.duration = duration;
		this.dataPath = dataPath;
	}

	/**
	 * Leaves duration at 0. The image loader builds its items with this constructor, while video
	 * items pass their duration in milliseconds.
	 */
	public MediaItem(String id, String displayName, long dateModified, String dataPath) {
		this.id = id;
		this.displayName = displayName;
		this.dateModified = dateModified;
        this.dataPath = dataPath;
	}

	public long getDuration() {
		return duration;
	}

	public int getHeight() {
		return height;
	}

	public String getId() {
		return id;
	}

	public int getOrientation() {
		return orientation;
	}

	public String getDataPath() {
		return dataPath;
	}

	@Override
	public boolean equals(Object obj) {
		// Tenta retornar a comparaçao de ids em String (ignora case)
		try {
			MediaItem another = ((MediaItem) obj);
			return id.equalsIgnoreCase(another.id);
		} catch (ClassCastException exception) {
			exception.printStackTrace();
		}
		return super.equals(obj);
	}

	public int getWidth() {
		return width;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * The selection flag belongs to this instance and plays no part in equality.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
