/*
 * Shows the about screen: a description line joined with the app's version name, under a title bar
 * whose back action closes the activity.
 */
package com.jalsario.video.activity;

import app.feature.MediaUtils;
import app.insets.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.video.R;
import com.jalsario.video.widget.TitleView;

@Route(path = "/feature/makeup/about")
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    protected void initViews() {
        TextView about_des = findViewById(R.id.about_des);
        String des1 = getString(R.string.about_des1);
        String versionName = MediaUtils.getAppVersionName(activity);

        // A single space separates the two parts: description "Video editor" and version "2.1"
        // display as "Video editor 2.1".
        about_des.setText(des1 + " " + versionName);

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleListener(new TitleView.TitleListener() {
            @Override
            public String getTitle() {
                return getString(R.string.about_title);
            }

            @Override
            public void onBackClick(int tag) {
                // Only tag 0 closes the screen; the title bar's other tags are ignored.
                if (tag == 0) {
                    onClosePopup(null);
                }
            }
        });
    }


    public void onClosePopup(View view) {
        finish();
    }
}
