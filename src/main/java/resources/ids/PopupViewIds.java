package resources.ids;

import com.jalsario.video.R;

/**
 * View ids inside the loading popup layout ({@link LayoutResources#loadingPopupLayout}).
 */
public final class PopupViewIds {
    public static final int spinnerView = R.id.loading_spinner;
    public static final int progressText = R.id.loading_progress;
    public static final int overlayLayout = R.id.loading_overlay;
}
