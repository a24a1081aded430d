/*
 * Base for the makeup panel fragments: it holds a shared category string and keyed cache, lets a
 * subclass join the default EventBus, and applies a fade on open and close transitions while the
 * static switch allows. register and unregister form a pair, and onDestroy always calls unregister
 * so the bus subscription and cache go with the fragment.
 */
package makeup.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalsario.video.R;

import java.util.HashMap;
import java.util.Map;

import app.common2.SubscriptionPrefs;
import app.feature.BadgeHelper;
import ui.dialog.BadgeView;
import org.greenrobot.eventbus.EventBus;

public class BaseFragment<T> extends Fragment {


    /**
     * 触发动画，可关闭
     */
    public static boolean animationsEnabled = true;

    protected String category;
    protected Map<String, T> cache;

    /**
     * Needs the fragment's view, since getView() is dereferenced. Only subscribers get the badge:
     * a badge found by BadgeHelper is shown again if hidden, otherwise BadgeHelper adds one to the
     * tab_view button.
     */
    protected void showTip(){
        if(SubscriptionPrefs.INSTANCE.isSubscribing(getContext())){
            View button = getView().findViewById(R.id.tab_view);

            if(button == null){
                return;
            }

            ViewGroup tabLayout = getView().findViewById(R.id.categoryTabLayout);
            BadgeView badgeView = BadgeHelper.findBadge(tabLayout,1);
            if(badgeView == null) {
                BadgeHelper.addOffsetBadge(getContext(),button);
            }else {
                if(!badgeView.isShown()){
                    badgeView.show();
                }
            }
        }
    }


    public boolean isUpperSelected(){
        return false;
    }

    /**
     * Can be called more than once: the cache is created only when missing, and the isRegistered
     * check keeps EventBus from registering the same subscriber twice.
     */
    protected void register() {
        if (cache == null) {
            cache = new HashMap<>();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        if (cache != null) {
            cache.clear();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    @Nullable
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {


        // Open and close transits get the same pair, fade_enter for the entering fragment and
        // fade_exit for the leaving one; any other transit returns the superclass default.
        if (animationsEnabled) {

            if (android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN == transit) {
                if (enter) {
                    return AnimationUtils.loadAnimation(getContext(), R.anim.fragment_fade_enter);
                } else {
                    return AnimationUtils.loadAnimation(getContext(), R.anim.fragment_fade_exit);
                }
            } else if (transit == android.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
                if (enter) {
                    return AnimationUtils.loadAnimation(getContext(), R.anim.fragment_fade_enter);
                } else {
                    return AnimationUtils.loadAnimation(getContext(), R.anim.fragment_fade_exit);
                }
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregister();
    }

}
