package com.jalsario.video;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalsario.video.activity.GalleryActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.video.feature.home.visual.HomeActivity;
import com.jalsario.video.trim.RangeSliderBar;
import com.jalsario.video.trim.TrimVideoNewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * The device's media: a media store (the "media" provider) whose rows a test puts there over real files, and the
 * answers Robolectric's media classes give for those files. The clip is the repo's own one-second 90x160 H.264 MP4;
 * Robolectric decodes nothing, so its extractor, metadata retriever and codecs are told what the file holds.
 */
final class Media {

    static final File CLIP = new File("src/main/res/raw/bg_video.mp4");

    private static final Set<String> KNOWN = new HashSet<>();
    private static final Map<FileDescriptor, String> OPENED = Collections.synchronizedMap(new WeakHashMap<>());
    private static SQLiteDatabase rows;

    /** Installs the media store and an H.264 decoder and encoder. */
    static void prepare() {
        KNOWN.clear();
        rows = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "images"}) {
            rows.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _display_name TEXT, date_modified INTEGER,"
                    + " date_added INTEGER, bucket_display_name TEXT, bucket_id TEXT, duration INTEGER, _data TEXT,"
                    + " width INTEGER, height INTEGER, mime_type TEXT)");
        }
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        MediaCodecInfo avc = MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(videoFormat(1000)).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build();
        ShadowMediaCodecList.addCodec(avc);
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
    }

    /** Puts a copy of the clip into the bucket (a DCIM folder) and a video row with the given duration over it. */
    static String addVideo(String bucket, String name, long durationMs, long modified) {
        File file = copyClip(bucket, name);
        long id = insert("video", bucket, file, modified, durationMs);
        KNOWN.add(file.getPath());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), videoFormat(durationMs), read(file));
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
        String[] values = {String.valueOf(durationMs), "90", "160", "0"};
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), keys[i], values[i]);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    keys[i], values[i]);
        }
        for (int i = 0; i < 8; i++) {
            Bitmap frame = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(30 * i, 100, 200));
            long timeUs = durationMs * 1000 * i / 8;
            ShadowMediaMetadataRetriever.addFrame(file.getPath(), timeUs, frame);
            ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), uri, timeUs, frame);
        }
        return file.getPath();
    }

    /** Puts a small PNG into the bucket and an image row over it. */
    static String addImage(String bucket, String name, long modified) {
        File file = new File(bucketDir(bucket), name);
        Bitmap image = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        insert("images", bucket, file, modified, 0);
        return file.getPath();
    }

    /** The user allows the app to read photos and videos. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    }

    /** Home's "edit video" button opens the gallery: the gallery started with Home's intent, once it has loaded. */
    static GalleryActivity galleryFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();
        home.findViewById(R.id.btn_edit_video).performClick();
        Device.run(1);
        return openGallery(Device.nextScreen());
    }

    static GalleryActivity openGallery(Intent intent) {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.media_list);
        View prompt = gallery.findViewById(R.id.permission_layout);
        waitFor(() -> grid.getCount() > 0 || prompt.isShown());
        return gallery;
    }

    /**
     * Picks the gallery's first video: the trim screen started with the gallery's intent, once its thumbnails are
     * drawn and its preview plays (the player has read the video's format).
     */
    static TrimVideoNewActivity trimFromHome() {
        GalleryActivity gallery = galleryFromHome();
        ((GridView) gallery.findViewById(R.id.media_list)).performItemClick(null, 0, 0);
        Device.run(1);
        TrimVideoNewActivity trim = Robolectric.buildActivity(TrimVideoNewActivity.class, Device.nextScreen())
                .setup().get();
        RecyclerView strip = trim.findViewById(R.id.thumbnail_list);
        ImageView play = trim.findViewById(R.id.play_switch);
        waitFor(() -> strip.getAdapter().getItemCount() == 8 && icon(play) == R.drawable.ic_pause_white_24dp);
        return trim;
    }

    /**
     * The whole 30 s gallery clip, played as {@code clipMs} long, trimmed from Home by a user who has not paid: its
     * range dragged to the clip's end and "Done" tapped, which offers the long trim's options.
     */
    static TrimVideoNewActivity longTrimFromHome(int clipMs) {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(clipMs, 0));
        prepare();
        addVideo("Trips", "beach.mp4", 30000, 200);
        grantStorage();
        TrimVideoNewActivity trim = trimFromHome();
        RangeSliderBar range = trim.findViewById(R.id.seek_bar);
        drag(range, 1, range.getWidth());
        tap(trim, "Done");
        return trim;
    }

    /** The drawable resource the image view shows. */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The next screen the app starts while it works on its own threads, waited for at most 10 s. */
    static Intent awaitNextScreen() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Device.nextScreen()) != null);
        return next[0];
    }

    /** Taps the visible text (a button of the screen). */
    static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Drags a thumb of the range bar (its child view) by dx pixels and lets go. */
    static void drag(RangeSliderBar bar, int thumb, int dx) {
        View view = bar.getChildAt(thumb);
        float x = view.getX() + 1;
        float y = (view.getTop() + view.getBottom()) / 2f;
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Runs the main looper while the app works on its own threads, until done or for at most 10 s. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static MediaFormat videoFormat(long durationMs) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 90, 160);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        return format;
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static File bucketDir(String bucket) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), bucket);
        dir.mkdirs();
        return dir;
    }

    private static File copyClip(String bucket, String name) {
        File file = new File(bucketDir(bucket), name);
        try {
            Files.copy(CLIP.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    private static long insert(String table, String bucket, File file, long modified, long durationMs) {
        ContentValues row = new ContentValues();
        row.put("_display_name", file.getName());
        row.put("date_modified", modified);
        row.put("date_added", modified);
        row.put("bucket_display_name", bucket);
        row.put("bucket_id", String.valueOf(bucket.hashCode()));
        row.put("duration", durationMs);
        row.put("_data", file.getPath());
        row.put("width", 90);
        row.put("height", 160);
        row.put("mime_type", "images".equals(table) ? "image/png" : "video/mp4");
        return rows.insert(table, null, row);
    }

    /**
     * The device's extractor reads every other existing file, such as the app's own exports, as one H.264 track of
     * the file's bytes, one second long; a file descriptor is read as the file it stands for.
     */
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            File file = new File(path);
            if (file.isFile() && !KNOWN.contains(path)) {
                KNOWN.add(path);
                addTrack(DataSource.toDataSource(path), videoFormat(1000), read(file));
            }
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected void setDataSource(FileDescriptor fd, long offset, long length) {
            setDataSource(OPENED.get(fd));
        }
    }

    /** Remembers which file each opened descriptor stands for, so the extractor can read it. */
    @Implements(ParcelFileDescriptor.class)
    public static class Descriptors extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor open(File file, int mode) throws FileNotFoundException {
            ParcelFileDescriptor descriptor = ShadowParcelFileDescriptor.open(file, mode);
            OPENED.put(descriptor.getFileDescriptor(), file.getPath());
            return descriptor;
        }
    }

    /**
     * The device's codec input surfaces, which Robolectric's codecs lack: an encoder's input surface takes each frame
     * that a decoder configured with it renders (its bytes and time), and the encoder's end of input goes in as the
     * last buffer.
     */
    @Implements(MediaCodec.class)
    public static class Surfaces extends ShadowMediaCodec {
        private static final Map<Surface, MediaCodec> INPUTS = Collections.synchronizedMap(new WeakHashMap<>());
        private Surface output;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface();
            INPUTS.put(surface, ReflectionHelpers.getField(this, "realCodec"));
            return surface;
        }

        @Implementation
        @Override
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                        @ClassName("android.os.IHwBinder") Object descrambler, int flags) {
            output = surface;
            super.native_configure(keys, values, surface, crypto, descrambler, flags);
        }

        @Implementation
        @Override
        protected void releaseOutputBuffer(int index, boolean render) {
            MediaCodec encoder = output == null ? null : INPUTS.get(output);
            if (render && encoder != null) {
                MediaCodec.BufferInfo info = ((MediaCodec.BufferInfo[]) ReflectionHelpers.getField(this, "outputBufferInfos"))[index];
                ByteBuffer frame = ((ByteBuffer[]) ReflectionHelpers.getField(this, "outputBuffers"))[index].duplicate();
                frame.position(info.offset).limit(info.offset + info.size);
                int input = encoder.dequeueInputBuffer(1_000_000);
                encoder.getInputBuffer(input).put(frame);
                encoder.queueInputBuffer(input, 0, info.size, info.presentationTimeUs, 0);
            }
            super.releaseOutputBuffer(index, render);
        }

        @Implementation
        protected void signalEndOfInputStream() {
            MediaCodec encoder = ReflectionHelpers.getField(this, "realCodec");
            encoder.queueInputBuffer(encoder.dequeueInputBuffer(1_000_000), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /** The media store: answers queries on content://media/external/{video,images}/media[/id] from the rows. */
    public static class Store extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String table = uri.getPathSegments().get(1);
            if (uri.getPathSegments().size() > 3) {
                selection = "_id = ?";
                args = new String[]{uri.getLastPathSegment()};
            }
            return rows.query(table, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
