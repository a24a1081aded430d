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

import com.jalsario.video.activity.share.SaveSelectorPopup;
import com.jalsario.video.widget.ThumbnailPlayBar;
import com.jalsario.video.widget.hintseekbar.SimpleHorizontalSeekBarLayout;

/**
 * Typed access to the share screen's views. Fields are final and set once by the constructor,
 * whose parameter order the subclass must follow.
 */
public abstract class ShareBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView backImage;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView actionText;

  @NonNull
  public final AppCompatTextView captionText;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final AppCompatImageView playImage;

  @NonNull
  public final LinearLayout toolbarLayout;

  @NonNull
  public final LinearLayout shareLayout;

  @NonNull
  public final LinearLayout saveLayout;

  @NonNull
  public final LinearLayout exportLayout;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final LinearLayout facebookLayout;

  @NonNull
  public final LinearLayout instagramLayout;

  @NonNull
  public final SimpleHorizontalSeekBarLayout seekBarLayout;

  @NonNull
  public final GLLayout leftGlLayout;

  @NonNull
  public final GLLayout rightGlLayout;

  @NonNull
  public final SaveSelectorPopup savePopup;

  @NonNull
  public final ThumbnailPlayBar thumbnailBar;

  /**
   * Parameters are positional: ShareBindingImpl passes casts in exactly this order, so reordering
   * here without changing it there mixes up views of the same type, such as the four text views,
   * seven linear layouts or two GL layouts.
   */
  protected ShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView backImage, AppCompatTextView titleText, AppCompatTextView subtitleText,
      AppCompatTextView actionText, AppCompatTextView captionText, ImageView thumbImage,
      AppCompatImageView playImage, LinearLayout toolbarLayout, LinearLayout shareLayout,
      LinearLayout saveLayout, LinearLayout exportLayout, LinearLayout emailLayout,
      LinearLayout facebookLayout, LinearLayout instagramLayout,
      SimpleHorizontalSeekBarLayout seekBarLayout, GLLayout leftGlLayout, GLLayout rightGlLayout,
      SaveSelectorPopup savePopup, ThumbnailPlayBar thumbnailBar) {
    // _localFieldCount is the number of observed variables; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.backImage = backImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.actionText = actionText;
    this.captionText = captionText;
    this.thumbImage = thumbImage;
    this.playImage = playImage;
    this.toolbarLayout = toolbarLayout;
    this.shareLayout = shareLayout;
    this.saveLayout = saveLayout;
    this.exportLayout = exportLayout;
    this.emailLayout = emailLayout;
    this.facebookLayout = facebookLayout;
    this.instagramLayout = instagramLayout;
    this.seekBarLayout = seekBarLayout;
    this.leftGlLayout = leftGlLayout;
    this.rightGlLayout = rightGlLayout;
    this.savePopup = savePopup;
    this.thumbnailBar = thumbnailBar;
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component, so callers need not pass one.
    return inflateWithComponent(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ShareBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object dataBindingComponent) {
    // Inflated without a parent and not attached; the caller adds the returned root view.
    return ViewDataBinding.<ShareBinding>inflateInternal(inflater, 2131558443, null, false, dataBindingComponent);
  }

}
