/*
 * Gives typed, final references to the three views of the onboarding layout, plus static factories
 * that build them. inflate passes the library's default component to inflateWithComponent. That
 * method inflates the layout detached and lets OnboardingBindingImpl find the views by id and hand
 * them to the protected constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalsario.base.widget.CustomIndicator;
import com.jalsario.video.R;
import com.jalsario.video.activity.onboarding.NoScrollViewPager;

public abstract class OnboardingBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final NoScrollViewPager viewPager;

  @NonNull
  public final CustomIndicator indicator;

  protected OnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout container, NoScrollViewPager viewPager, CustomIndicator indicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.viewPager = viewPager;
    this.indicator = indicator;
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateWithComponent(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OnboardingBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object dataBindingComponent) {
    // The layout is inflated with no parent and is not attached, so the caller must add getRoot()
    // to a hierarchy. A non-null component of the wrong type fails the cast.
    return new OnboardingBindingImpl((androidx.databinding.DataBindingComponent) dataBindingComponent,
        inflater.inflate(R.layout.activity_on_boarding, null, false));
  }

}
