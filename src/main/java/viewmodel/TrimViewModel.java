package viewmodel;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;

/**
 * Unlock flow of the trim screen for a range longer than the free limit.
 * Dialog events: 1 show the waiting dialog, 2 go to the subscription page, 3 open the unlock page.
 * Unlock events: 2 unlocked (the trim goes on), 3 not unlocked.
 */
public class TrimViewModel {

    private final Activity activity;
    private final MutableLiveData<ViewEvent> dialogEvents = new MutableLiveData<>();
    private final MutableLiveData<ViewEvent> unlockEvents = new MutableLiveData<>();
    private boolean unlocking;

    public TrimViewModel(Activity activity) {
        this.activity = activity;
    }

    public LiveData<ViewEvent> getDialogEvents() {
        return dialogEvents;
    }

    public LiveData<ViewEvent> getUnlockEvents() {
        return unlockEvents;
    }

    /** Unlocks this trim: shows the waiting dialog, then opens the unlock page. */
    public void startPurchase(Activity host) {
        dialogEvents.setValue(new ViewEvent(1));
        dialogEvents.setValue(new ViewEvent(3));
    }

    /** Opens the subscription page; a subscription active on return unlocks. */
    public void startSubscription(Activity host) {
        unlocking = true;
        SubscribeRouter.launchSubscribe(host, "trim", result -> {
            if (unlocking) {
                unlockEvents.setValue(new ViewEvent(
                        SubscriptionPrefs.INSTANCE.isSubscribing(host) ? 2 : 3));
            }
        });
    }

    /** Ends one unlock round; the next long trim asks again. */
    public void completeUnlock(Activity host) {
        unlocking = false;
    }
}
