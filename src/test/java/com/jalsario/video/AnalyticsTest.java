package com.jalsario.video;

import static org.junit.Assert.assertTrue;

import com.jalsario.video.feature.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's analytics facade (app.analytics.TrackingManager) hands its events to the tracking service registered under
 * /partial/tracking, which sends them to Firebase Analytics: here its stand-in, which writes them to the device log.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void homeMenuEventsReachAnalytics() {
        Device.prepare();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();

        home.findViewById(R.id.menu_setting).performClick();
        Device.run(1);

        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        assertTrue(events.toString(), events.contains("event Home_Button Bundle[{button=Setting_Open}]"));
    }
}
