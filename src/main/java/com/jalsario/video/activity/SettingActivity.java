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
    LineInfoView expiryView;
    LineInfoView noticeView;

    private void onSubscriptionResult(RouteResult result) {
        this.updateExpiryHint();
        this.updateNoticeVisibility();
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onManageConfirmed(DialogInterface dialog, int which) {
        SubscriptionPrefs.INSTANCE.openSubscriptionManagement(this);
        dialog.dismiss();
    }

    private void showConfirmDialog(View anchor) {
        (new AlertDialog.Builder(this)).setMessage(2131952509).setNegativeButton(2131951839, (dialog, index) -> {
            onCancelClicked(dialog, index);
        }).setPositiveButton(2131952510, (dialog, index) -> {
            this.onManageConfirmed(dialog, index);
        }).show();
    }

    private void updateExpiryHint() {
        SubscriptionPrefs prefs = SubscriptionPrefs.INSTANCE;
        long expireTime = prefs.getExpireTime(this);
        String expireLabel = "";
        if (expireTime > 0L && expireTime > System.currentTimeMillis()) {
            expireLabel = DateUtils.formatDate("dd-MM-yyyy", expireTime);
        }

        String hintText = expireLabel;
        if (!TextUtils.isEmpty(expireLabel)) {
            hintText = this.getString(2131952073) + expireLabel;
        }

        this.expiryView.setHint(hintText);
    }

    private void updateNoticeVisibility() {
        SubscriptionPrefs prefs = SubscriptionPrefs.INSTANCE;
        if (prefs.isSubscribing(this) && !TextUtils.isEmpty(prefs.getSubItem(this))) {
            this.noticeView.setVisibility(View.VISIBLE);
        } else {
            this.noticeView.setVisibility(View.GONE);
        }

    }

    protected void initViews() {
        SafeClickListener listener = new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                SettingActivity.this.onClick(view);
            }
        };
        this.expiryView = (LineInfoView) this.findViewById(2131362546);
        this.expiryView.setOnClickListener(listener);
        this.noticeView = (LineInfoView) this.findViewById(2131362547);
        this.noticeView.setOnClickListener(listener);
        this.findViewById(2131362542).setOnClickListener(listener);
        this.findViewById(2131362544).setOnClickListener(listener);
        this.findViewById(2131362540).setOnClickListener(listener);
        this.findViewById(2131362548).setOnClickListener(listener);
        this.findViewById(2131362545).setOnClickListener(listener);
        ((TextView) this.findViewById(2131361956)).setText(2131952474);
        this.findViewById(2131361866).setOnClickListener(listener);
        this.updateExpiryHint();
        this.updateNoticeVisibility();
    }

    public void onAbout(View v) {
        (new RouteNavigator.PostcardBuilder("/feature/makeup/about")).build().launch(this);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case 2131361866:
                this.onCloseSetting(v);
                break;
            case 2131362540:
                TrackingManager.getInstance().logEvent(this.getString(2131952009), this.getString(2131952189), this.getString(2131952564));
                this.onAbout(v);
                break;
            case 2131362542:
                TrackingManager.getInstance().logEvent(this.getString(2131952009), this.getString(2131952189), this.getString(2131952572));
                this.onFeedback(v);
                break;
            case 2131362544:
                TrackingManager.getInstance().logEvent(this.getString(2131952009), this.getString(2131952189), this.getString(2131952588));
                this.onPrivacy(v);
                break;
            case 2131362545:
                TrackingManager.getInstance().logEvent(this.getString(2131952009), this.getString(2131952189), this.getString(2131952590));
                this.onRateApp(v);
                break;
            case 2131362546:
                TrackingManager.getInstance().logEvent(this.getString(2131952009), this.getString(2131952189), this.getString(2131952603));
                this.onSubscribe(v);
                break;
            case 2131362547:
                TrackingManager.getInstance().logEvent(this.getString(2131952009), this.getString(2131952189), this.getString(2131952604));
                showConfirmDialog(v);
                break;
            case 2131362548:
                TrackingManager.getInstance().logEvent(this.getString(2131952009), this.getString(2131952189), this.getString(2131952608));
                this.onTermsApp(v);
        }

    }

    public void onCloseSetting(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131558442);
        this.initViews();
        TrackingManager.getInstance().logScreen(this.getString(2131952622));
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onSubscribe(View view) {
        SubscribeRouter.launchSubscribe(this, this.getString(2131952597), (result) -> {
            this.onSubscriptionResult(result);
        });
    }

    public void onTermsApp(View view) {
        (new RouteNavigator.PostcardBuilder("/feature/makeup/webview")).putString("title", this.getString(2131952473)).putString("url", StorageConfig.getTermsUrl()).build().launch(this);
    }
}
