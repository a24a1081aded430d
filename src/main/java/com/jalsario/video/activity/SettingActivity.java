/*
 * Shows the settings screen: onCreate inflates the layout, initViews attaches one shared click
 * listener to every row and fills the subscription rows, and onClick dispatches by view id,
 * logging a tracking event before acting on every row except close. Two rows reflect subscription
 * state read from SubscriptionPrefs. expiryView's hint shows a future expiry date, and noticeView
 * is visible only while a subscription with a non-empty item is active. Both rows are computed at
 * creation and again when the subscribe flow reports back through onSubscriptionResult. The manage
 * row asks for confirmation in a dialog before handing off to SubscriptionPrefs.
 */
package com.jalsario.video.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.SelneTix.tools.DateUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.feature.route.RouteResult;
import com.jalsario.video.widget.LineInfoView;

import app.analytics.TrackingManager;
import app.insets.BaseActivity;
import app.click.SafeClickListener;
import app.config.StorageConfig;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import util.StoreUtil;

@Route(
        path = "/feature/makeup/setting"
)
public class SettingActivity extends BaseActivity {
    /**
     * Subscribe row, whose hint carries the text built by updateExpiryHint; it is assigned in
     * initViews, so it is null until onCreate has run.
     */
    LineInfoView expiryView;
    /**
     * Manage-subscription row, shown or hidden by updateNoticeVisibility.
     */
    LineInfoView noticeView;

    /**
     * Callback passed to SubscribeRouter; the result value is ignored and both rows are recomputed
     * from SubscriptionPrefs, so a change made inside the flow shows up on return.
     */
    private void onSubscriptionResult(RouteResult result) {
        this.updateExpiryHint();
        this.updateNoticeVisibility();
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Positive dialog action: hands off to SubscriptionPrefs to open subscription management, then
     * closes the dialog.
     */
    private void onManageConfirmed(DialogInterface dialog, int which) {
        SubscriptionPrefs.INSTANCE.openSubscriptionManagement(this);
        dialog.dismiss();
    }

    /**
     * Shows a confirmation before leaving for subscription management; the anchor view is not
     * used.
     */
    private void showConfirmDialog(View anchor) {
        (new AlertDialog.Builder(this)).setMessage(R.string.setting_manage_message).setNegativeButton(R.string.setting_cancel, (dialog, index) -> {
            onCancelClicked(dialog, index);
        }).setPositiveButton(R.string.setting_manage_confirm, (dialog, index) -> {
            this.onManageConfirmed(dialog, index);
        }).show();
    }

    /**
     * Builds the expiry hint from the stored expiry time. A stored value of 0, a negative value or
     * a time already in the past leaves the label empty; a future time becomes the prefix string
     * followed by the date formatted as dd-MM-yyyy.
     */
    private void updateExpiryHint() {
        SubscriptionPrefs prefs = SubscriptionPrefs.INSTANCE;
        long expireTime = prefs.getExpireTime(this);
        String expireLabel = "";
        if (expireTime > 0L && expireTime > System.currentTimeMillis()) {
            expireLabel = DateUtils.formatDate("dd-MM-yyyy", expireTime);
        }

        String hintText = expireLabel;
        // The prefix is added only when a date was formatted, so a missing or expired subscription
        // sets an empty hint instead of a bare prefix.
        if (!TextUtils.isEmpty(expireLabel)) {
            hintText = this.getString(R.string.setting_expire_prefix) + expireLabel;
        }

        this.expiryView.setHint(hintText);
    }

    /**
     * Both conditions must hold to show the row; if either fails the row is set to GONE, so it
     * takes no layout space.
     */
    private void updateNoticeVisibility() {
        SubscriptionPrefs prefs = SubscriptionPrefs.INSTANCE;
        if (prefs.isSubscribing(this) && !TextUtils.isEmpty(prefs.getSubItem(this))) {
            this.noticeView.setVisibility(View.VISIBLE);
        } else {
            this.noticeView.setVisibility(View.GONE);
        }

    }

    /**
     * Runs from onCreate after setContentView, because every findViewById here needs the inflated
     * layout.
     */
    protected void initViews() {
        // A single SafeClickListener instance is shared by all rows and forwards to onClick, so
        // every click passes through the same listener and the same switch.
        SafeClickListener listener = new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                SettingActivity.this.onClick(view);
            }
        };
        this.expiryView = (LineInfoView) this.findViewById(R.id.setting_subscribe);
        this.expiryView.setOnClickListener(listener);
        this.noticeView = (LineInfoView) this.findViewById(R.id.setting_manage_subscription);
        this.noticeView.setOnClickListener(listener);
        this.findViewById(R.id.setting_feedback).setOnClickListener(listener);
        this.findViewById(R.id.setting_privacy).setOnClickListener(listener);
        this.findViewById(R.id.setting_about).setOnClickListener(listener);
        this.findViewById(R.id.setting_terms).setOnClickListener(listener);
        this.findViewById(R.id.setting_rate).setOnClickListener(listener);
        ((TextView) this.findViewById(R.id.setting_title)).setText(R.string.setting_page_title);
        this.findViewById(R.id.setting_close).setOnClickListener(listener);
        // Initial fill of the subscription rows; onSubscriptionResult makes the same two calls
        // after the subscribe flow returns.
        this.updateExpiryHint();
        this.updateNoticeVisibility();
    }

    public void onAbout(View v) {
        (new RouteNavigator.PostcardBuilder("/feature/makeup/about")).build().launch(this);
    }

    /**
     * Calls super.onClick first, then dispatches by view id. Every branch except close logs a
     * setting event with the adjust action and a value naming the row before acting; an id not
     * listed does nothing here.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting_close:
                this.onCloseSetting(v);
                break;
            case R.id.setting_about:
                TrackingManager.getInstance().logEvent(this.getString(R.string.ev_setting), this.getString(R.string.event_action_adjust), this.getString(R.string.val_about));
                this.onAbout(v);
                break;
            case R.id.setting_feedback:
                TrackingManager.getInstance().logEvent(this.getString(R.string.ev_setting), this.getString(R.string.event_action_adjust), this.getString(R.string.val_feedback));
                this.onFeedback(v);
                break;
            case R.id.setting_privacy:
                TrackingManager.getInstance().logEvent(this.getString(R.string.ev_setting), this.getString(R.string.event_action_adjust), this.getString(R.string.val_privacy));
                this.onPrivacy(v);
                break;
            case R.id.setting_rate:
                TrackingManager.getInstance().logEvent(this.getString(R.string.ev_setting), this.getString(R.string.event_action_adjust), this.getString(R.string.val_rate));
                this.onRateApp(v);
                break;
            case R.id.setting_subscribe:
                TrackingManager.getInstance().logEvent(this.getString(R.string.ev_setting), this.getString(R.string.event_action_adjust), this.getString(R.string.val_subscribe));
                this.onSubscribe(v);
                break;
            case R.id.setting_manage_subscription:
                TrackingManager.getInstance().logEvent(this.getString(R.string.ev_setting), this.getString(R.string.event_action_adjust), this.getString(R.string.val_manage_subscription));
                // The manage row does not navigate directly; it opens the confirmation dialog.
                showConfirmDialog(v);
                break;
            case R.id.setting_terms:
                TrackingManager.getInstance().logEvent(this.getString(R.string.ev_setting), this.getString(R.string.event_action_adjust), this.getString(R.string.val_terms));
                this.onTermsApp(v);
        }

    }

    /**
     * Close only finishes this activity; no result is set.
     */
    public void onCloseSetting(View v) {
        this.finish();
    }

    /**
     * Order matters: layout first, then initViews binding the views, then the screen view is
     * logged.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);
        this.initViews();
        TrackingManager.getInstance().logScreen(this.getString(R.string.view_setting));
    }

    public void onFeedback(View view) {
        (new RouteNavigator.PostcardBuilder("/feature/makeup/feedback")).build().launch(this);
    }

    public void onPrivacy(View view) {
        (new RouteNavigator.PostcardBuilder("/feature/makeup/privacy")).build().launch(this);
    }

    public void onRateApp(View view) {
        StoreUtil.openRateApp(this);
    }

    /**
     * Nothing is refreshed here; the subscription rows change only at creation and after the
     * subscribe callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts the subscribe flow tagged with the settings source value; the lambda reruns both row
     * updates when the flow reports a result.
     */
    public void onSubscribe(View view) {
        SubscribeRouter.launchSubscribe(this, this.getString(R.string.val_setting), (result) -> {
            this.onSubscriptionResult(result);
        });
    }

    /**
     * Opens the webview route with the terms title and the URL from StorageConfig passed as the
     * "title" and "url" string extras.
     */
    public void onTermsApp(View view) {
        (new RouteNavigator.PostcardBuilder("/feature/makeup/webview")).putString("title", this.getString(R.string.setting_terms_title)).putString("url", StorageConfig.getTermsUrl()).build().launch(this);
    }
}
