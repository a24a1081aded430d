/*
 * Checks under Robolectric that starting the application downloads the remote settings and then
 * each list they version, and that a later settings fetch downloads again only the list whose
 * saved version no longer matches. Both tests follow the same order: Device.prepare, Device.reset,
 * then RuntimeEnvironment.getApplication to create the lazily loaded application, then
 * Device.waitFor polls until the saved versions and files appear. The path and savedVersion
 * helpers build file paths and preference keys through the same UuidFormatUtils.formatWithLanguage
 * call.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.UuidFormatUtils;
import com.jalsario.video.app.VideoApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;


import app.config.PathConfig;
import app.config.PrefHelper;
import app.popup.PopupVideoManager;
import app.server.VideoServerApi;

/**
 * The remote settings (services operation 30002) name a version for each server list; at its start the app fetches
 * them and then each list whose saved version differs or whose file is missing (40012 features, 40010 templates,
 * 30008 looks, 30009 popups), from the local server's stubs/server/data/services.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteSettingsTest {

    @After
    public void tearDown() throws Exception {
        // Runs after each test, passed or failed, so the next test starts from a reset device.
        Device.reset();
    }

    @Test
    public void theAppsStartFetchesTheRemoteSettingsAndEachList() throws Exception {
        // With LazyApplication ON the application, and with it the start's fetch, is only created
        // by getApplication, so prepare and reset must come first.
        Device.prepare();
        Device.reset();
        RuntimeEnvironment.getApplication();

        // Each list's version is saved just before its file is written: both are waited for.
        Device.waitFor(() -> "1".equals(savedVersion("feature")) && "1".equals(savedVersion("template"))
                && "1".equals(savedVersion("look")) && "1".equals(savedVersion("popup_video"))
                && String.valueOf(FileUtil.readFileText(path(PathConfig.templateFileFormat))).contains("template_701")
                && String.valueOf(FileUtil.readFileText(path(PathConfig.lookFileFormat))).contains("look_801")
                && String.valueOf(FileUtil.readFileText(path(PathConfig.featureFileFormat))).contains("lip_602"));

        // Repeats the waited-for versions as assertions; the first argument is the message, so a
        // mismatch names the list, e.g. "look".
        for (String list : new String[] {"feature", "template", "look", "popup_video"}) {
            assertEquals(list, "1", savedVersion(list));
        }
        assertTrue(FileUtil.readFileText(path(PathConfig.templateFileFormat)).contains("template_701"));
        assertTrue(FileUtil.readFileText(path(PathConfig.lookFileFormat)).contains("look_801"));
        assertTrue(FileUtil.readFileText(path(PathConfig.featureFileFormat)).contains("lip_602"));
        // The popup list's version 1 leaves a pending popup whose title the test checks.
        assertEquals("AI enhance", PopupVideoManager.getInstance().getPendingItem().title);
    }

    @Test
    public void aChangedVersionFetchesThatListAgainAndOnlyThatOne() throws Exception {
        Device.prepare();
        Device.reset();
        RuntimeEnvironment.getApplication();
        // Waits for the start's own fetch to finish both lists first, so it cannot later overwrite
        // the marker texts written below.
        Device.waitFor(() -> "1".equals(savedVersion("template")) && "1".equals(savedVersion("feature"))
                && new File(path(PathConfig.featureFileFormat)).isFile());
        String template = path(PathConfig.templateFileFormat);
        String feature = path(PathConfig.featureFileFormat);
        // Marker texts replace both files, and only the template version is set to "0". The next
        // fetch sees "0" differ from "1" and downloads templates again; the feature file exists
        // and its version still matches, so its text must survive.
        FileUtil.writeString(template, "older templates");
        FileUtil.writeString(feature, "features of version 1");
        PrefHelper.setString(VideoApplication.getInstance(), "record",
                UuidFormatUtils.formatWithLanguage("template_version"), "0");

        // Runs the same settings fetch that the app's start runs.
        VideoServerApi.fetchConfig(null);
        Device.waitFor(() -> "1".equals(savedVersion("template")));
        // The version is saved before the file is written, so a "1" alone does not mean the new
        // template file has landed.
        Device.waitFor(() -> FileUtil.readFileText(template).contains("template_701"));

        assertTrue(FileUtil.readFileText(template).contains("template_701"));
        assertEquals("features of version 1", FileUtil.readFileText(feature));
        assertFalse(FileUtil.readFileText(feature).contains("lip_602"));
        assertNotNull(savedVersion("look"));
    }

    /**
     * Turns a PathConfig file format into the path that the assertions read.
     */
    private static String path(String format) {
        return UuidFormatUtils.formatWithLanguage(format);
    }

    /**
     * Reads the "record" preference under the key "<list>_version", passed through
     * formatWithLanguage, with "" as the default, which is why the waits test for "1".equals
     * rather than for null.
     */
    private static String savedVersion(String list) {
        return PrefHelper.getString(VideoApplication.getInstance(), "record",
                UuidFormatUtils.formatWithLanguage(list + "_version"), "");
    }
}
