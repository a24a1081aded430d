/*
 * Checks that the app's image loader shows an image without alpha as RGB_565. A 40×30 opaque PNG
 * is written with ImageIO into the app's cache directory and loaded through ImageLoader.loadFile
 * into an ImageView sized to match. The test waits until the view holds a BitmapDrawable, then
 * checks its bitmap config.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import imageloader.ImageLoader;

/** The app's images load through Glide with the app's Glide module (common.glide.MyAppModuleLoader). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ImageLoadTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void anImageWithoutAlphaIsShownAsRgb565() throws Exception {
        Device.prepare();
        Application app = RuntimeEnvironment.getApplication();
        File opaque = new File(app.getCacheDir(), "opaque.png");
        // TYPE_INT_RGB has no alpha channel, so the written PNG is opaque, which is what makes
        // RGB_565 the expected config.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", opaque);
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 30));

        ImageLoader.getInstance().loadFile(app, opaque.getPath(), view, null);
        // Loading ends later than this call, so the assertion waits until the drawable is a
        // BitmapDrawable; a drawable of any other type keeps the wait going.
        Device.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);

        assertEquals(Bitmap.Config.RGB_565, ((BitmapDrawable) view.getDrawable()).getBitmap().getConfig());
    }
}
