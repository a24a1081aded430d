/*
 * Base for the MediaStore loaders. It holds the activity, the LoaderManager obtained for it, the
 * FoldersCallback that receives grouped folders, and the callbacks object a subclass creates on
 * its first startLoading. setCallback must run before results are delivered, or they are dropped.
 * ImageLoader and VideoLoader override startLoading.
 */
package media;

import app.insets.BaseActivity;

import java.util.List;

public class MediaLoader {
    BaseActivity
 activity;
    final androidx.loader.app.LoaderManager
	 loaderManager;

	FoldersCallback callback;
	androidx.loader.app.LoaderManager
	.LoaderCallbacks loaderCallbacks;

	int loaderId;

	public MediaLoader(BaseActivity
						   activity) {
		this.activity = activity;
		loaderManager = androidx.loader.app.LoaderManager
		.getInstance(this.activity);

	}

	public void setCallback(FoldersCallback callback) { //Adiciona Callback a return callback do loader
		this.callback = callback;

	}


	public void startLoading() {
		// implementado pelas subclasses
		throw null;
	}

	public interface FoldersCallback {

		void onFoldersLoaded(List<MediaFolder> folders);
	}
}
