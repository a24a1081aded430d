/*
 * Groups media items under a MediaStore bucket id and display name, with one item marked as the
 * cover. Folders are equal when their bucket ids match ignoring case, and the image loader relies
 * on this to find an existing folder in its list.
 */
package media;

import java.util.List;

public class MediaFolder {

	private String bucketId;
	private String name;
	MediaItem cover;
	private List<MediaItem> items;

	public MediaFolder(String bucketId, String name) {
		this.bucketId = bucketId;
		this.name = name;
	}

	public String getCoverId() {
		// Returns an empty string instead of null when no cover is set, and getCoverPath does the
		// same.
		return cover != null ? cover.getId() : "";
	}

	public String getCoverPath() {
		return cover != null ? cover.getDataPath() : "";
	}

	public String getBucketId() {
		return bucketId;
	}

    public List<MediaItem> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		try {
			MediaFolder another = ((MediaFolder) obj);
			return bucketId.equalsIgnoreCase(another.bucketId);
		} catch (ClassCastException exception) {
			exception.printStackTrace();
		}

		// An object of any other type falls back to identity comparison, after the cast failure is
		// printed.
		return super.equals(obj);
	}

	public void setCover(MediaItem cover) {
		this.cover = cover;
	}

	public void setItems(List<MediaItem> items) {
		this.items = items;
	}
}
