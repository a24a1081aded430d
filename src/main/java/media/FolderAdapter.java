/*
 * Feeds a list of media folders to an AdapterView, one row per folder, with a cover thumbnail, the
 * folder name and a count of its items. Each row is inflated once and then recycled: the holder
 * built on first inflation is stored as the view's tag and re-bound on every getView. The
 * videoMode flag chooses the MediaStore collection the cover is loaded from and the string
 * resource used for the count.
 */
package media;

import com.jalsario.video.R;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

	/**
	 * Set at construction: true loads covers from the video collection and uses the video count
	 * text, false uses the image collection and the image count text.
	 */
	boolean videoMode;
	private Context context;
	private List<MediaFolder> folders;
	private LayoutInflater inflater;

	public FolderAdapter(Context context, List<MediaFolder> folders, boolean videoMode) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.folders = folders;
		this.videoMode = videoMode;
	}

	@Override
	public int getCount() {
		return folders != null ? folders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list behaves as an empty one, and a position at or past the end gives null.
		if (folders == null || position >= folders.size()) return null;
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder;

		// A view is inflated only when no recycled one is offered, and its holder is kept in the
		// tag, so scrolling does not repeat the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.folder_item2, null);

			holder = new FolderViewHolder();
			holder.findViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		MediaFolder folder = (MediaFolder) getItem(position);
		holder.bind(folder);

		return convertView;
	}

	private class FolderViewHolder {
		TextView countView;
		ImageView thumbnail;
		TextView nameView;

		void bind(MediaFolder folder) {
			if (videoMode) {
                // The cover is fetched by appending the folder's cover id to the video content URI
                // and cropped to fill the view. The default video drawable appears only on error;
                // there is no placeholder while loading.
                RequestBuilder
                        glide = com.bumptech.glide.Glide.with(context)
                        .load(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folder.getCoverId()))
                        .error(R.drawable.ic_default_background_video_page).centerCrop();
                glide.into(thumbnail);
			} else {
                // Images show the folder drawable both while loading and on failure.
                RequestBuilder req = com.bumptech.glide.Glide.with(context)
                        .load(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folder.getCoverId()))
                        .placeholder(R.drawable.ic_default_background_folder_page)
                        .error(R.drawable.ic_default_background_folder_page);
                        req.into(thumbnail);
            }

			nameView.setText(folder.getName());

			// The count goes into a mode-specific string resource, and a null or empty item list
			// counts as 0. A folder holding 7 videos is formatted with 7.
			String itemCountStr = String.format(videoMode ?
                    context.getString(R.string.app_with_video_units3) :
                    context.getString(R.string.app_with_images_units3),
                    folder.getItems() == null || folder.getItems().isEmpty() ? 0 : folder.getItems().size());

            countView.setText(itemCountStr);
		}

		/**
		 * Runs once per inflated row; the holder keeps these views for every later bind of that
		 * row.
		 */
		void findViews(View view) {
			thumbnail = view.findViewById(R.id.thumbnail);
			nameView = view.findViewById(R.id.name);
			countView = view.findViewById(R.id.video_count);
		}
	}
}
