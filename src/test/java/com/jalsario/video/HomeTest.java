package com.jalsario.video;

import static org.junit.Assert.assertEquals;

import com.jalsario.video.activity.GalleryActivity;
import com.jalsario.video.activity.SettingActivity;
import com.jalsario.video.feature.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void editVideoOpensTheGallery() {
        Device.prepare();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();

        home.findViewById(R.id.btn_edit_video).performClick();
        Device.run(1);

        assertEquals(GalleryActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
    }

    @Test
    public void settingsMenuOpensSettings() {
        Device.prepare();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();

        home.findViewById(R.id.menu_setting).performClick();
        Device.run(1);

        assertEquals(SettingActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
    }
}
