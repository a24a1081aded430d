/*
 * Feeds media items to an AdapterView as square thumbnails sized to fit three per row, recycling
 * row views through a holder kept in each view's tag. In video mode each thumbnail is the video's
 * frame at time zero and a duration label is shown. In image mode the image itself is loaded and
 * the label is hidden.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import app.feature.MediaUtils;
import app.feature.TimeFormatter;

public class MediaAdapter extends BaseAdapter {

	private final Context context;
	boolean videoMode;
	private final List<MediaItem> items;
	private final LayoutInflater inflater;
	/**
	 * Computed once per adapter: the screen width minus 25 dp, divided by three with integer
	 * division. On a 1080 px screen where 25 dp is 75 px, each side is (1080 − 75) / 3 = 335 px.
	 */
	private final int thumbSize = (MediaUtils.getScreenWidth() - MediaUtils.dpToPx(25)) / 3;


	public MediaAdapter(Context context, List<MediaItem> items, boolean videoMode) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.videoMode = videoMode;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list behaves as an empty one, and a position at or past the end gives null.
		if (items == null || position >= items.size()) return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.media_item2, null);

			holder = new MediaViewHolder();
			holder.findViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MediaViewHolder) convertView.getTag();
		}

		MediaItem item = (MediaItem) getItem(position);
		holder.bind(item);

		return convertView;
	}

	private class MediaViewHolder {
		RoundedImageView thumbnail;
		TextView durationView;

		void bind(MediaItem item) {
			// Ajusta o tamanho ideal da thumb
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
			// The size is applied on every bind because recycled views also pass through here. The
			// cast requires the thumbnail's parent to be a RelativeLayout.
			params.width = thumbSize;
			params.height = thumbSize;
			thumbnail.setLayoutParams(params);
            if (videoMode) { //video
                // frameOf(0L), set as a default request option, asks Glide for the frame at time 0
                // of the video addressed by the item id appended to the video content URI.
                RequestBuilder request = com.bumptech.glide.Glide.with(context)
                        .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions.frameOf(0L))
						.load(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.getId()))
						.placeholder(R.drawable.ic_default_background_video_page)
						.error(R.drawable.ic_default_background_video_page);
				request.into(thumbnail);

				// Duration is stored in milliseconds and handed to the formatter in whole seconds;
				// for example, 125400 ms becomes 125.
				durationView.setText(TimeFormatter.formatClockHms(item.getDuration() / 1000L));
				} else {

				com.bumptech.glide.Glide.with(context)
						.load(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getId()))
						.placeholder(R.drawable.ic_default_background_folder_page)
						.error(R.drawable.ic_default_background_folder_page)
						.into(thumbnail);
			}
		}

		void findViews(View view) {
			thumbnail = view.findViewById(R.id.media_thumbnail);
			durationView = view.findViewById(R.id.duration);
			// Visibility is set only when the view is inflated, not on each bind.
			durationView.setVisibility(videoMode ? View.VISIBLE : View.GONE);
		}
	}
}
