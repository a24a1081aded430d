/*
 * Looks up one video in MediaStore from a URL or file path and builds a MediaItem from the first
 * matching row. PROJECTION is also the column list VideoLoader uses, and it reads columns by these
 * positions.
 */
package media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

public class MediaQuery {
	public static final String[] PROJECTION = {
			MediaStore.Video.Media._ID, //0
				MediaStore.Video.Media.DISPLAY_NAME, //1
			MediaStore.Video.Media.DATE_MODIFIED, //2
			MediaStore.Video.Media.BUCKET_DISPLAY_NAME, //3
			MediaStore.Video.Media.BUCKET_ID, //4
			MediaStore.Video.Media.DURATION, //5
			MediaStore.Video.Media.DATA, // 6
			MediaStore.Video.Media.WIDTH, // 7
			MediaStore.Video.Media.HEIGHT, // 8
			MediaStore.Video.Media.DATE_ADDED // 9
	};

	public static MediaItem findItem(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		try {
			// The lookup key is the text after the last slash, or the whole string when there is
			// no slash. A key without a dot is matched as a row _ID, otherwise as DISPLAY_NAME:
			// ".../video/media/42" queries _ID 42, and "/sdcard/Movies/clip.mp4" queries the name
			// "clip.mp4".
			String lst = url.substring(url.lastIndexOf("/") +1);
			Cursor cur;
				if (lst.indexOf(".") <0) {
					cur = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							PROJECTION, MediaStore.Video.Media._ID + "= ?", new String[]{lst}, null);
				} else {
					cur = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							PROJECTION, MediaStore.Video.Media.DISPLAY_NAME + "= ?", new String[]{lst}, null);
			}

			try {
			// No match returns null. The finally block closes the cursor on every way out of this
			// block.
			if (cur.getCount() <= 0) {
				return null;
			}

			int idCol = cur.getColumnIndexOrThrow(PROJECTION[0]);
			int displayNameCol = cur.getColumnIndexOrThrow(PROJECTION[1]);
			int dateModifiedCol = cur.getColumnIndexOrThrow(PROJECTION[2]);
			int durationCol = cur.getColumnIndexOrThrow(PROJECTION[5]);
			int dataCol = cur.getColumnIndexOrThrow(PROJECTION[6]);

			// Only the first row is read, so when several files share a display name the result
			// follows the provider's row order.
			cur.moveToFirst();

			String id = cur.getString(idCol);
			String name = cur.getString(displayNameCol);
			long dateModified = cur.getLong(dateModifiedCol);
			long duration = cur.getLong(durationCol);
			String path = cur.getString(dataCol);

			return new MediaItem(id, name, dateModified, duration, path);
			} finally {
				if (cur != null) {
					cur.close();
				}
			}

		} catch (Exception exception) {
			// Any exception in the query or the reads, including one from a null cursor, ends in
			// null.
			return null;
		}

	}
}
