/*
 * Exposes the share screen's nineteen views as typed, final fields and builds the binding from the
 * share layout. inflate forwards the library's default component to inflateWithComponent, which
 * inflates the layout detached and constructs ShareBindingImpl. That subclass locates each view by
 * id and passes them to the protected constructor, which stores them in parameter order. Callers
 * then use the fields and getRoot().
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.video.R;
import com.jalsario.video.activity.share.SaveSelectorPopup;
import com.jalsario.video.widget.ThumbnailPlayBar;
import com.jalsario.video.widget.hintseekbar.SimpleHorizontalSeekBarLayout;

public abstract class ShareBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView backImage;

  @NonNull
  public final AppCompatTextView saveButton;

  @NonNull
  public final AppCompatTextView resolution720;

  @NonNull
  public final AppCompatTextView advancedButton;

  @NonNull
  public final AppCompatTextView captionText;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final AppCompatImageView playImage;

  @NonNull
  public final LinearLayout resolution1080;

  @NonNull
  public final LinearLayout audioLayout;

  @NonNull
  public final LinearLayout audioButton;

  @NonNull
  public final LinearLayout exportLayout;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final LinearLayout shareButton;

  @NonNull
  public final LinearLayout instagramLayout;

  @NonNull
  public final SimpleHorizontalSeekBarLayout volumeSeekBar;

  /**
   * previewLayout and recordLayout share the GLLayout type, so swapping their arguments would
   * still compile and quietly exchange the two views.
   */
  @NonNull
  public final GLLayout previewLayout;

  @NonNull
  public final GLLayout recordLayout;

  @NonNull
  public final SaveSelectorPopup subscribeSuccessView;

  @NonNull
  public final ThumbnailPlayBar playBar;

  /**
   * Arguments are positional, and ShareBindingImpl passes the nineteen views in exactly this
   * order. Because of the long runs of LinearLayout and AppCompatTextView arguments, a mismatch
   * compiles and runs but wires the wrong view to a field.
   */
  protected ShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView backImage, AppCompatTextView saveButton, AppCompatTextView resolution720,
      AppCompatTextView advancedButton, AppCompatTextView captionText, ImageView backButton,
      AppCompatImageView playImage, LinearLayout resolution1080, LinearLayout audioLayout,
      LinearLayout audioButton, LinearLayout exportLayout, LinearLayout emailLayout,
      LinearLayout shareButton, LinearLayout instagramLayout,
      SimpleHorizontalSeekBarLayout volumeSeekBar, GLLayout previewLayout, GLLayout recordLayout,
      SaveSelectorPopup subscribeSuccessView, ThumbnailPlayBar playBar) {
    // ShareBindingImpl gives 0 for _localFieldCount, as the layout observes no variables.
    super(_bindingComponent, _root, _localFieldCount);
    this.backImage = backImage;
    this.saveButton = saveButton;
    this.resolution720 = resolution720;
    this.advancedButton = advancedButton;
    this.captionText = captionText;
    this.backButton = backButton;
    this.playImage = playImage;
    this.resolution1080 = resolution1080;
    this.audioLayout = audioLayout;
    this.audioButton = audioButton;
    this.exportLayout = exportLayout;
    this.emailLayout = emailLayout;
    this.shareButton = shareButton;
    this.instagramLayout = instagramLayout;
    this.volumeSeekBar = volumeSeekBar;
    this.previewLayout = previewLayout;
    this.recordLayout = recordLayout;
    this.subscribeSuccessView = subscribeSuccessView;
    this.playBar = playBar;
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater) {
    // The default component is null unless it was set through DataBindingUtil.setDefaultComponent,
    // so this usually builds the binding without a component.
    return inflateWithComponent(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ShareBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object dataBindingComponent) {
    // A null component is accepted, but any other object must be a DataBindingComponent or the
    // cast throws. Inflating with a null parent leaves the root detached and without
    // parent-derived layout params.
    return new ShareBindingImpl((androidx.databinding.DataBindingComponent) dataBindingComponent,
        inflater.inflate(R.layout.activity_share, null, false));
  }

}
