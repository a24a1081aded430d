package com.jalsario.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.SelneTix.tools.FileUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsario.openapi.response.BannerResponse;
import com.jalsario.openapi.response.PopularToolsResponse;

import kotlinx.coroutines.Job;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.api.AppCoroutineScope;
import app.api.StorageUtils;
import app.home.HomeContentManager;

/**
 * The content service's lists are kept in files, each with the version it came with; the content versions
 * (versionConfigs) name the current version of each list. After a restart the app reads a list from its file while
 * the versions name the version the file has, and fetches a list again when they name another one (here the
 * stored banners are of an older version), replacing its file.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContentVersionTest {

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void afterARestartAListOfAnotherVersionIsFetchedAgainAndTheOthersComeFromTheirFiles() throws Exception {
        Device.prepare();
        Device.reset();
        Application app = RuntimeEnvironment.getApplication();
        File banners = new File(new StorageUtils(app).buildFilePath("/opendir/content/%s/promotion_banner.txt"));
        File tools = new File(new StorageUtils(app).buildFilePath("/opendir/content/%s/promotion_popular_tools.txt"));
        Device.waitFor(() -> HomeContentManager.getInstance().getBanners() != null
                && HomeContentManager.getInstance().getPopularTools() != null && banners.isFile() && tools.isFile());
        // The start asks for Home's lists twice (the Application and the makeup config each do): both answers are in.
        Job requests = AppCoroutineScope.INSTANCE.getCoroutineContext().get(Job.Key);
        Device.waitFor(() -> !requests.getChildren().iterator().hasNext());

        JsonObject storedTools = read(tools);
        storedTools.getAsJsonArray("result").get(0).getAsJsonObject().addProperty("title", "Lip color, kept");
        FileUtil.writeString(tools.getPath(), storedTools.toString());
        JsonObject storedBanners = read(banners);
        storedBanners.addProperty("configVersion", "0");
        storedBanners.getAsJsonArray("result").get(0).getAsJsonObject().addProperty("title", "An older banner");
        FileUtil.writeString(banners.getPath(), storedBanners.toString());

        Device.restart();
        Device.waitFor(() -> HomeContentManager.getInstance().getBanners() != null
                && HomeContentManager.getInstance().getPopularTools() != null);
        Device.waitFor(() -> !requests.getChildren().iterator().hasNext());

        List<String> toolTitles = new ArrayList<>();
        for (PopularToolsResponse.PopularToolItem tool : HomeContentManager.getInstance().getPopularTools()) {
            toolTitles.add(tool.getTitle());
        }
        assertEquals(List.of("Lip color, kept", "Eye shadow"), toolTitles);
        List<BannerResponse.BannerBean> loaded = HomeContentManager.getInstance().getBanners();
        assertEquals(1, loaded.size());
        assertEquals("New looks every week", loaded.get(0).getTitle());
        assertEquals("1", read(banners).get("configVersion").getAsString());
        assertEquals("New looks every week",
                read(banners).getAsJsonArray("result").get(0).getAsJsonObject().get("title").getAsString());
    }

    private static JsonObject read(File file) {
        JsonElement json = JsonParser.parseString(FileUtil.readFileText(file.getPath()));
        return json.getAsJsonObject();
    }
}
