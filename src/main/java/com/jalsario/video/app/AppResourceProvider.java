/*
 * Router-registered provider that exposes app-level objects to other modules: the current activity
 * from ActivityTracker, the VideoApplication instance, the AppPaths store flag and a fixed false
 * debug mode. Consent changes are passed to both PrivacyConsent and ConsentManager.
 */
package com.jalsario.video.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;

import app.base.ResourceProvider;
import app.common.PrivacyConsent;
import app.config.AppPaths;
import app.consent.ConsentManager;
import app.core.ActivityTracker;

@Route(path = "/base/resource")
public class AppResourceProvider implements IProvider, ResourceProvider {

    @Override
    public void init(Context context) {
    }

    @Override
    public Activity getCurrentActivity() {
        return ActivityTracker.getInstance().getCurrentActivity();
    }

    @Override
    public Application getApplication() {
        return VideoApplication.getInstance();
    }

    @Override
    public boolean isAppGallery() {
        return AppPaths.instance.isAppGallery();
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public void onConsentChanged(boolean consent, @Nullable String policyVersion) {
        // ConsentManager is read before it is updated, so PrivacyConsent receives both the
        // previous and the new consent; swapping these two lines would pass the new value twice.
        PrivacyConsent.setConsent(policyVersion, consent, ConsentManager.isConsent());
        ConsentManager.setConsent(consent);
    }
}
