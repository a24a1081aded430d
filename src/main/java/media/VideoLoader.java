/*
 * Loads MediaStore videos of at least 1000 ms through the activity's LoaderManager and keeps only
 * .mp4 files and the .mov files that MediaUtils reports as having a supported track. The kept
 * videos are grouped into folders by bucket id. A further folder holding every kept video goes
 * first in the list, and the result goes to the registered FoldersCallback. The first startLoading
 * creates the callbacks and initialises the loader, and later calls restart it.
 */
package media;

import com.jalsario.video.R;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.feature.MediaUtils;
import app.insets.BaseActivity;

public class VideoLoader extends MediaLoader {

	public VideoLoader(@NonNull BaseActivity
						   activity) {
		super(activity);
		loaderId = 2;
	}

	@Override
	public void startLoading() { //criaçao do loader.
		// The loader is keyed by the hash of this callbacks class, so repeated calls reach the
		// same loader entry in the LoaderManager.
		int lIndex = VideoLoaderCallbacks.class.hashCode();
		if (loaderCallbacks == null) {
			loaderCallbacks = new VideoLoaderCallbacks();
			// caso não exista loader callback, inicia uma nova instância
			loaderManager.initLoader(lIndex, null, loaderCallbacks);
		} else {
			loaderManager.restartLoader(lIndex, null, loaderCallbacks);
		}
	}

	private class VideoLoaderCallbacks implements androidx.loader.app.LoaderManager
	.LoaderCallbacks<Cursor> {

		@Override
		public void onLoaderReset(@NonNull androidx.loader.content.Loader<Cursor> loader) {
		}

		@Override
		@NonNull
		public androidx.loader.content.Loader<Cursor> onCreateLoader(
		 // vídeos com pelo menos 1000 ms, mais recentes primeiro
		int id, @Nullable Bundle args) {

			// The bound value 1000 drops clips shorter than one second, and sorting on
			// PROJECTION[2], the modification date, puts the newest first.
			return new
			androidx.loader.content.CursorLoader(
					activity
					,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					MediaQuery.PROJECTION,
					"duration >= ? ",
					new String[]{
						String.valueOf(1000)
					},
					MediaQuery.PROJECTION[2] + " DESC"
					);
		}


		@Override
		public void onLoadFinished(
		@NonNull androidx.loader.content.Loader<Cursor> loader, Cursor data) {
			// On an empty cursor the do-while is skipped and the callback receives an empty list,
			// with no recent folder.
			if (data == null) return;

			try {
				data.moveToFirst();

				// fetch all columns indices
				int idCol = data.getColumnIndexOrThrow(MediaQuery.PROJECTION[0]);
				int displayNameCol = data.getColumnIndexOrThrow(MediaQuery.PROJECTION[1]);
				int dateModifiedCol = data.getColumnIndexOrThrow(MediaQuery.PROJECTION[2]);
				int bucketNameCol = data.getColumnIndexOrThrow(MediaQuery.PROJECTION[3]);
				int bucketIdCol = data.getColumnIndexOrThrow(MediaQuery.PROJECTION[4]);
				int durationCol = data.getColumnIndexOrThrow(MediaQuery.PROJECTION[5]);
				int dataCol = data.getColumnIndexOrThrow(MediaQuery.PROJECTION[6]);
				int widthCol = data.getColumnIndexOrThrow(MediaQuery.PROJECTION[7]);
				int heightCol = data.getColumnIndexOrThrow(MediaQuery.PROJECTION[8]);

                List<MediaFolder> mediaFolders = new ArrayList<>();
                // The map finds a bucket's folder in constant time, while mediaFolders keeps the
                // order in which buckets were first seen. Keys here match case-sensitively, unlike
                // MediaFolder.equals.
                Map<String, MediaFolder> mapByFolderName = new HashMap<>();
                // Flat list of every kept video in cursor order, newest first, used for the recent
                // folder.
                List<MediaItem> mediaItemList = new ArrayList<>();

				if (data.getCount() > 0) {
					do {
                        String path = data.getString(dataCol);
                            // The extension checks use the lower-cased path, so "CLIP.MOV" counts
                            // as .mov. A null path throws here, and the catch ends the whole load
                            // without calling the callback.
                            boolean isVideo = path.toLowerCase().endsWith(".mp4") || path.toLowerCase().endsWith(".mov");
                            // .mp4 files pass without this check; only .mov paths go through
                            // MediaUtils.hasSupportedTrack.
                            boolean isReproducible = !path.toLowerCase().endsWith(".mov") || MediaUtils.hasSupportedTrack(path);
                        if (!isVideo || !isReproducible) { //ignora o que não for .mp4 ou .mov reproduzível
                            // In a do-while, continue jumps to the moveToNext condition, so a
                            // skipped row still advances the cursor.
                            continue;
                        }

						String id = data.getString(idCol);
						String name = data.getString(displayNameCol);
						long dateModified = data.getLong(dateModifiedCol);
						String folderName = data.getString(bucketNameCol);
						String folderId = data.getString(bucketIdCol);
						long duration = data.getLong(durationCol);

                        MediaItem mediaItem = new MediaItem(id, name, dateModified, duration, path);

						// Dimensions are copied only when their column index is positive;
						// otherwise width and height stay 0.
						if (widthCol > 0) {
							mediaItem.setWidth(data.getInt(widthCol));
						}
						if (heightCol > 0) {
							mediaItem.setHeight(data.getInt(heightCol));
						}

                        // For example, rows a in bucket 7, b in bucket 9 and c in bucket 7 give
                        // folders [7: a, c] and [9: b], each with its first row, the newest, as
                        // cover.
                        MediaFolder mediaFolder = mapByFolderName.get(folderId);

						if (mediaFolder == null) {
                            mediaFolder = new MediaFolder(folderId, folderName);
                            mapByFolderName.put(folderId, mediaFolder);
                            List<MediaItem> items = new ArrayList<>();
                            items.add(mediaItem);
                            mediaFolder.setItems(items);
                            mediaFolder.setCover(mediaItem);

                            mediaFolders.add(mediaFolder);
						} else {
                            mediaFolder.getItems().add(mediaItem);
						}

                        mediaItemList.add(mediaItem);

					} while (data.moveToNext());
				}

				// The recent folder is added only when at least one video passed the filters. It
				// shares MediaItem instances with the bucket folders, so a change to an item, such
				// as its selected flag, shows in both. Its id is a fixed literal and its name
				// comes from a string resource.
				if (!mediaFolders.isEmpty() && !mediaItemList.isEmpty()) {
                    MediaFolder allMedias = new MediaFolder("recent_folder", activity.getString(R.string.app_recent_web_activity));
                    allMedias.setItems(mediaItemList);
                    allMedias.setCover(mediaItemList.get(0));
                    mediaFolders.add(0, allMedias);
				}

                // The callback is read at delivery time, so one set after startLoading still gets
                // the result. An exception anywhere above skips it.
                FoldersCallback callback = VideoLoader.this.callback;
				if (callback != null) {
					callback.onFoldersLoaded(mediaFolders);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
