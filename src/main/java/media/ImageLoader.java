/*
 * Loads every image in MediaStore's external collection through the activity's LoaderManager and
 * groups the images into folders by bucket id. The folder list then goes to the registered
 * FoldersCallback. startLoading creates the callbacks object on first use and restarts the same
 * loader on later calls, so a second call runs the query again. Rows arrive newest first, so each
 * folder's cover is its most recently modified image.
 */
package media;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.insets.BaseActivity;

public class ImageLoader extends MediaLoader {

	// construtor ImageLoader
	public ImageLoader(@NonNull BaseActivity
						   activity) {
		super(activity);
		loaderId = 1;
	}

	@Override
	public void startLoading() {
		// The loader is keyed by the hash of the callbacks class, so every call reaches the same
		// loader entry in the activity's LoaderManager.
		int lIndex = ImageLoaderCallbacks.class.hashCode();

		// se ainda não houver callbacks, cria e inicia o loader; senão reinicia
		if (loaderCallbacks == null) {
			loaderCallbacks = new ImageLoaderCallbacks();
			loaderManager.initLoader(lIndex, null, loaderCallbacks);
		} else {
			loaderManager.restartLoader(lIndex, null, loaderCallbacks);
		}
	}


	private class ImageLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

		/**
		 * Column order matters here: onCreateLoader sorts on index 2, and onLoadFinished reads
		 * each column by its index in this array.
		 */
		private final String[] projection = {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.DATA
		};

		// vai retornar um CursorLoader com todas as imagens.
		@Override
		@NonNull
		public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
			// There is no selection, so every image is returned, ordered by modification date with
			// the newest first.
			return new androidx.loader.content.CursorLoader(
					activity,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection,
					null,
					null,
					projection[2] + " DESC"
			);
		}

		@Override
		public void onLoadFinished(@NonNull androidx.loader.content.Loader<Cursor> loader, Cursor data) {
			// On an empty cursor the do-while below is skipped, and the callback still receives an
			// empty list.
			if (data == null) return;

			try {
				data.moveToFirst();

				// getColumnIndexOrThrow throws if a column is missing. The catch below then prints
				// the trace, and the callback is not called.
				int idCol = data.getColumnIndexOrThrow(projection[0]);
				int displayNameCol = data.getColumnIndexOrThrow(projection[1]);
				int dateModifiedCol = data.getColumnIndexOrThrow(projection[2]);
				int bucketNameCol = data.getColumnIndexOrThrow(projection[3]);
				int bucketIdCol = data.getColumnIndexOrThrow(projection[4]);
				int dataCol = data.getColumnIndexOrThrow(projection[5]);
                ArrayList<MediaFolder> mediaFolders = new ArrayList<>();
				if (data.getCount() > 0) {
					do {
						String id = data.getString(idCol);
						String name = data.getString(displayNameCol);
						long dateModified = data.getLong(dateModifiedCol);
						String folderName = data.getString(bucketNameCol);
						String folderId = data.getString(bucketIdCol);
						String path = data.getString(dataCol);

                        final MediaItem mediaItem = new MediaItem(id, name, dateModified, path);

						// pastas são iguais quando têm o mesmo bucketId
                        MediaFolder mediaFolder = new MediaFolder(folderId, folderName);

						// contains and indexOf use MediaFolder.equals, a case-insensitive
						// bucket-id match, and scan the list once for each row. For example, rows
						// a in bucket X, b in Y and c in x give [X: a, c] and [Y: b], with a as
						// X's cover.
						if (!mediaFolders.contains((mediaFolder))) {
                            ArrayList<MediaItem> items = new ArrayList<>();

                            items.add(mediaItem);
                            mediaFolder.setItems(items);
                            // The first row seen for a bucket becomes its cover, and with the
                            // descending sort that is its newest image.
                            mediaFolder.setCover(mediaItem);

                            mediaFolders.add(mediaFolder);
						} else {
                            final int index = mediaFolders.indexOf((mediaFolder));
                            final MediaFolder addIndexFolder = mediaFolders.get(index);
                            // The temporary folder built for the comparison is dropped; the row is
                            // added to the instance already in the list.
                            addIndexFolder.getItems().add(mediaItem);
                        }

					} while (data.moveToNext());
				}

                // The callback is read when results are delivered, so one set after startLoading
                // but before delivery still receives the list.
                FoldersCallback callback = ImageLoader.this.callback;
				if (callback != null) {
					callback.onFoldersLoaded(mediaFolders);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoaderReset(@NonNull androidx.loader.content.Loader<Cursor> loader) {

		}


	}


}
