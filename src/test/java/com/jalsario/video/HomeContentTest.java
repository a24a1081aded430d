/*
 * Checks that Home shows the popular tools and banners loaded from the content service, and that a
 * long numeric content version parses without losing digits. The two screen tests build
 * HomeActivity and poll with waitFor until the tools RecyclerView has two items. They then compare
 * HomeContentManager's loaded data with the texts that texts gathers from the drawn views.
 * Device.prepare runs before the activity is built, and Device.reset runs after each test.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.GsonUtil;
import com.jalsario.openapi.response.BannerResponse;
import com.jalsario.openapi.response.PopularToolsResponse;
import com.jalsario.video.feature.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.home.HomeContentManager;
import ui.popular.PopularToolsAdapter;

/**
 * Home's banners and popular tools come from the content service: here the local server (stubs/server), which
 * serves stubs/server/data/content/getBanner.json and getPopularTools.json. The Application is created lazily, so
 * the server runs and the app's addresses point at it before the app starts and asks for its content.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeContentTest {

    /**
     * Runs after every test, pass or fail.
     */
    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void homeShowsThePopularToolsTheContentServiceServes() throws InterruptedException {
        Device.prepare();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView tools = home.findViewById(R.id.rv_popular_tools);

        // Waits until an adapter exists, holds two items and a drawn view shows "Eye shadow"; the
        // text list is rebuilt on every poll.
        waitFor(() -> tools.getAdapter() != null && tools.getAdapter().getItemCount() == 2
                && texts(tools, new ArrayList<>()).contains("Eye shadow"));

        // A null list here means nothing was loaded, which the assertion message reports.
        List<PopularToolsResponse.PopularToolItem> loaded = HomeContentManager.getInstance().getPopularTools();
        assertNotNull("no popular tools came from the content service", loaded);
        List<String> titles = new ArrayList<>();
        for (PopularToolsResponse.PopularToolItem item : loaded) {
            titles.add(item.getTitle());
        }
        // The order matters: Lip color comes first and Eye shadow second.
        assertEquals(List.of("Lip color", "Eye shadow"), titles);
        List<String> shown = texts(tools, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Lip color") && shown.contains("Eye shadow"));

        // One banner is expected, with id 101 and the given title.
        List<BannerResponse.BannerBean> banners = HomeContentManager.getInstance().getBanners();
        assertNotNull("no banners came from the content service", banners);
        assertEquals(1, banners.size());
        assertEquals(101, banners.get(0).getId());
        assertEquals("New looks every week", banners.get(0).getTitle());
    }

    @Test
    public void aProToolShowsItsBadge() throws InterruptedException {
        Device.prepare();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView tools = home.findViewById(R.id.rv_popular_tools);
        waitFor(() -> tools.getAdapter() != null && tools.getAdapter().getItemCount() == 2);
        PopularToolsResponse.PopularToolItem lip = HomeContentManager.getInstance().getPopularTools().get(0);

        ((PopularToolsAdapter) tools.getAdapter()).setTools(List.of(new PopularToolsResponse.PopularToolItem(203,
                lip.getFile(), "Blush", lip.getLink(), 2, lip.getFileCover(), "local_tool_203", true)));
        // Waiting for "Blush" to be drawn ensures the new list is bound before the badge on child
        // 0 is read.
        waitFor(() -> texts(tools, new ArrayList<>()).contains("Blush"));

        assertEquals(View.VISIBLE, tools.getChildAt(0).findViewById(R.id.popular_tool_pro).getVisibility());
    }

    @Test
    public void aContentVersionGivenAsALongNumberKeepsEveryDigit() {
        // Read as the banner assistant reads the content service's list: past 2^53 a double would round it.
        BannerResponse response = GsonUtil.getGson().fromJson(
                "{\"configVersion\": 20261217110602123, \"result\": []}", BannerResponse.class);
        // 2^53 is 9007199254740992, only 16 digits; this 17-digit value must come back as exactly
        // the same string.
        assertEquals("20261217110602123", response.getConfigVersion());
    }

    /** Runs the main looper while the app's network calls answer on their own threads, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so a condition already true returns at once
        // without idling; on timeout the method returns quietly and the caller's assertions fail
        // instead.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Idling the main looper runs whatever those threads posted back, such as adapter
            // updates.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Walks the tree depth-first, adding each non-empty TextView text before its children's, and
     * returns the same list it was given; visibility is not checked, so hidden text is included.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
