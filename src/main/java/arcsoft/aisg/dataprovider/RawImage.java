/*
 * Keeps one image's pixels in a Java byte array, together with its size, format code and
 * orientation, and converts between that buffer and Android bitmaps. Frames come in through
 * copyDataWithMirror, resizeMirrorData, copyBitmap or the file readers, each of which sets the
 * content, size and format. Results go out as bitmaps through resample2JavaBmp, or as raw bytes
 * through imageData. The two YUV codes use a luma plane followed by an interleaved chroma plane;
 * the other formats pack pixels, and an unknown code counts as four bytes per pixel. The mask
 * helpers read the gray byte, or alpha for RGBA, as each pixel's value.
 */
package arcsoft.aisg.dataprovider;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Pixel buffer shared by the engine, the GL view and the processing steps. Holds the pixels in
 * Java: width, height, format, orientation (clockwise degrees, mirror flags) and the bytes.
 * Formats: 16 = BGR 24-bit, 18 = RGBA 32-bit, 19 = gray 8-bit, 3 = NV21, 4 = NV12.
 */
public class RawImage {

    public static final int FORMAT_NV21 = 3;
    public static final int FORMAT_NV12 = 4;
    public static final int FORMAT_BGR = 16;
    public static final int FORMAT_RGBA = 18;
    public static final int FORMAT_GRAY = 19;

    private int m_width;
    private int m_height;
    private int m_format;
    /**
     * Held in 0..359 by setOrientation. It is only tested for multiples of 180 when width and
     * height are swapped.
     */
    private int m_cwDegree;
    private boolean m_hMirror;
    private boolean m_vMirror;
    /**
     * Its length matches dataSizeOf for the current size and format. It is null before any
     * allocation and after destroyData.
     */
    private byte[] m_data;

    public RawImage() {
    }

    /** The pixel code lives in Java; nothing to load. */
    public static void loadRelatedSoLib() {
    }

    /**
     * Allocates a zero-filled buffer of the size the format needs; the orientation starts at 0.
     */
    public static RawImage createBy(int width, int height, int format) {
        RawImage img = new RawImage();
        img.allocData(width, height, format);
        return img;
    }

    /**
     * A null bitmap gives null; otherwise the result is an RGBA copy of the bitmap.
     */
    public static RawImage createBy(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        RawImage img = new RawImage();
        img.copyBitmap(bitmap);
        return img;
    }

    /**
     * YUV holds a full luma plane plus chroma for a quarter of the pixels at two bytes each, so
     * 1.5 bytes per pixel; 640x480 NV21 gives 307200*3/2 = 460800. RGBA and any unknown code fall
     * to 4 bytes per pixel.
     */
    private static int dataSizeOf(int width, int height, int format) {
        switch (format) {
            case FORMAT_NV21:
            case FORMAT_NV12:
                return width * height * 3 / 2;
            case FORMAT_BGR:
                return width * height * 3;
            case FORMAT_GRAY:
                return width * height;
            default:
                return width * height * 4;
        }
    }

    /**
     * Replaces the buffer with a new zeroed one. The orientation and mirror flags are left as they
     * were.
     */
    private void allocData(int width, int height, int format) {
        m_width = width;
        m_height = height;
        m_format = format;
        m_data = new byte[dataSizeOf(width, height, format)];
    }

    public int imageWidth() {
        return m_width;
    }

    public int imageHeight() {
        return m_height;
    }

    public int imageFormat() {
        return m_format;
    }

    public byte[] imageData() {
        return m_data;
    }

    /** Width after the clockwise orientation is applied. */
    public int afterOrientImgWidth() {
        // A quarter or three-quarter turn swaps the sides, so a 640x480 image at 90 degrees
        // reports a width of 480.
        return (m_cwDegree % 180 == 0) ? m_width : m_height;
    }

    public int afterOrientImgHeight() {
        return (m_cwDegree % 180 == 0) ? m_height : m_width;
    }

    public long getImageDataSize() {
        return m_data == null ? 0 : m_data.length;
    }

    /**
     * The format and orientation are kept. With the buffer gone, resample2JavaBmp returns null and
     * getImageDataSize returns 0 until new data is loaded.
     */
    public void destroyData() {
        m_data = null;
        m_width = 0;
        m_height = 0;
    }

    /**
     * Deep copy. If this image has no data, copyDataFrom refuses and the clone stays empty.
     */
    public RawImage cloneRawImg() {
        RawImage img = new RawImage();
        img.copyDataFrom(this);
        return img;
    }

    public boolean copyDataFrom(RawImage src) {
        // Returns false and leaves this image unchanged when there is nothing to copy.
        if (src == null || src.m_data == null) {
            return false;
        }
        m_width = src.m_width;
        m_height = src.m_height;
        m_format = src.m_format;
        m_cwDegree = src.m_cwDegree;
        m_hMirror = src.m_hMirror;
        m_vMirror = src.m_vMirror;
        // The array is cloned, so writing to one image afterwards leaves the other unchanged.
        m_data = src.m_data.clone();
        return true;
    }

    /**
     * Copies a frame; mirror 1 flips it left-right, 2 top-bottom (planar luma/chroma rows for NV21/NV12).
     */
    public boolean copyDataWithMirror(byte[] data, int width, int height, int format, int mirror) {
        // Input longer than needed is accepted; only its first size bytes are read.
        int size = dataSizeOf(width, height, format);
        if (data == null || data.length < size || width <= 0 || height <= 0) {
            return false;
        }
        // The existing buffer is reused when its length already matches, so repeated frames of one
        // size allocate nothing new.
        if (m_data == null || m_data.length != size) {
            m_data = new byte[size];
        }
        m_width = width;
        m_height = height;
        m_format = format;
        if (mirror == 0) {
            System.arraycopy(data, 0, m_data, 0, size);
            return true;
        }
        boolean yuv = format == FORMAT_NV21 || format == FORMAT_NV12;
        // For packed formats, bytes per pixel come from the total size: 3 for BGR, 1 for gray, 4
        // otherwise. The YUV luma plane has one byte per sample.
        int bpp = yuv ? 1 : size / (width * height);
        // A mirror value other than 0, 1 or 2 goes through mirrorPlane as a straight copy.
        mirrorPlane(data, 0, m_data, 0, width, height, bpp, mirror);
        // Chroma rows hold byte pairs, so flipping moves each pair as one unit and a pixel's two
        // chroma bytes stay together. The chroma plane starts right after the width*height luma
        // bytes.
        if (yuv) {
            // interleaved chroma: pairs of bytes, half width, half height
            mirrorPlane(data, width * height, m_data, width * height, width / 2, height / 2, 2, mirror);
        }
        return true;
    }

    /**
     * Copies a w x h grid of bpp-byte cells, reading source row h-1-y for a vertical flip or
     * source column w-1-x for a horizontal one. For w=4 with mirror 1, destination column 0 takes
     * source column 3. Rows are w*bpp bytes with no padding.
     */
    private static void mirrorPlane(byte[] src, int srcOff, byte[] dst, int dstOff, int w, int h, int bpp, int mirror) {
        int stride = w * bpp;
        for (int y = 0; y < h; y++) {
            int sy = (mirror == 2) ? (h - 1 - y) : y;
            for (int x = 0; x < w; x++) {
                int sx = (mirror == 1) ? (w - 1 - x) : x;
                System.arraycopy(src, srcOff + sy * stride + sx * bpp, dst, dstOff + y * stride + x * bpp, bpp);
            }
        }
    }

    /**
     * Copies a frame resized (nearest neighbour) to dstWidth x dstHeight, mirrored, and sets the orientation.
     */
    public boolean resizeMirrorData(byte[] data, int width, int height, int format, int dstWidth, int dstHeight,
                                    int mirror, int orientation) {
        // Mirroring goes into a temporary image, so the caller's array is only read and the
        // scaling step reads a full-size flipped frame.
        RawImage tmp = new RawImage();
        if (!tmp.copyDataWithMirror(data, width, height, format, mirror)) {
            return false;
        }
        boolean yuv = format == FORMAT_NV21 || format == FORMAT_NV12;
        if (yuv) {
            // YUV needs even sizes because each chroma sample covers a 2x2 block; a request of
            // 101x75 becomes 100x74.
            dstWidth &= ~1;
            dstHeight &= ~1;
        }
        // Checked after rounding, so a YUV request 1 pixel wide becomes 0 and fails here, before
        // allocData, leaving this image as it was.
        if (dstWidth <= 0 || dstHeight <= 0) {
            return false;
        }
        allocData(dstWidth, dstHeight, format);
        // dataSizeOf for one pixel gives 1 for gray, 3 for BGR and 4 for the rest.
        int bpp = yuv ? 1 : dataSizeOf(1, 1, format);
        scalePlane(tmp.m_data, 0, width, height, m_data, 0, dstWidth, dstHeight, bpp);
        if (yuv) {
            // Chroma is scaled as its own half-size plane and written after the destination luma
            // plane.
            scalePlane(tmp.m_data, width * height, width / 2, height / 2,
                    m_data, dstWidth * dstHeight, dstWidth / 2, dstHeight / 2, 2);
        }
        // The mirror flags are cleared because the flip is already applied to the pixels.
        setOrientation(orientation, false, false);
        return true;
    }

    /**
     * Nearest neighbour: each destination cell takes the source cell at x*sw/dw, y*sh/dh, rounded
     * down. Halving a width of 4 to 2 samples columns 0 and 2, and doubling 2 to 4 repeats each
     * column twice.
     */
    private static void scalePlane(byte[] src, int srcOff, int sw, int sh, byte[] dst, int dstOff, int dw, int dh, int bpp) {
        for (int y = 0; y < dh; y++) {
            int sy = y * sh / dh;
            for (int x = 0; x < dw; x++) {
                int sx = x * sw / dw;
                System.arraycopy(src, srcOff + (sy * sw + sx) * bpp, dst, dstOff + (y * dw + x) * bpp, bpp);
            }
        }
    }

    public void setOrientation(int cwDegree, boolean hMirror, boolean vMirror) {
        // Negative and large values are also wrapped: -90 gives (-90 + 360) % 360 = 270, and 450
        // gives 90.
        m_cwDegree = ((cwDegree % 360) + 360) % 360;
        m_hMirror = hMirror;
        m_vMirror = vMirror;
    }

    public int getOrientation() {
        return m_cwDegree;
    }

    public int getCWDegree() {
        return m_cwDegree;
    }

    /**
     * Builds one ARGB int for a bitmap. Gray is repeated into all three channels, and BGR bytes
     * are reordered. Packed four-byte data is read as R, G, B, A. YUV combines the pixel's luma
     * with the chroma pair of its 2x2 block, V first for NV21 and U first for NV12.
     */
    private int pixelAt(int x, int y) {
        int i = y * m_width + x;
        switch (m_format) {
            case FORMAT_GRAY: {
                int g = m_data[i] & 0xFF;
                return 0xFF000000 | (g << 16) | (g << 8) | g;
            }
            case FORMAT_BGR: {
                int o = i * 3;
                return 0xFF000000 | ((m_data[o + 2] & 0xFF) << 16) | ((m_data[o + 1] & 0xFF) << 8) | (m_data[o] & 0xFF);
            }
            case FORMAT_NV21:
            case FORMAT_NV12: {
                int yv = m_data[i] & 0xFF;
                // Chroma row y/2 has m_width bytes. Clearing the low bit of x finds the pair's
                // first byte, so x=4 and x=5 share offset 4.
                int c = m_width * m_height + (y / 2) * m_width + (x & ~1);
                int v = (m_format == FORMAT_NV21 ? m_data[c] : m_data[c + 1]) & 0xFF;
                int u = (m_format == FORMAT_NV21 ? m_data[c + 1] : m_data[c]) & 0xFF;
                // Neutral chroma leaves only luma: Y=128 with U=V=128 gives R=G=B=128. Each
                // channel is clamped to 0..255.
                int r = clamp(yv + (int) (1.402f * (v - 128)));
                int g = clamp(yv - (int) (0.344f * (u - 128) + 0.714f * (v - 128)));
                int b = clamp(yv + (int) (1.772f * (u - 128)));
                return 0xFF000000 | (r << 16) | (g << 8) | b;
            }
            default: {
                int o = i * 4;
                return ((m_data[o + 3] & 0xFF) << 24) | ((m_data[o] & 0xFF) << 16) | ((m_data[o + 1] & 0xFF) << 8) | (m_data[o + 2] & 0xFF);
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** An ARGB bitmap of the whole image; the argument (a target config) may be null. */
    public Bitmap resample2JavaBmp(Bitmap.Config config) {
        // An image with no data gives null before any bitmap is created.
        if (m_data == null || m_width <= 0 || m_height <= 0) {
            return null;
        }
        int[] pixels = new int[m_width * m_height];
        for (int y = 0; y < m_height; y++) {
            for (int x = 0; x < m_width; x++) {
                pixels[y * m_width + x] = pixelAt(x, y);
            }
        }
        // The pixels are always built as ARGB ints; the config only chooses how the bitmap stores
        // them.
        return Bitmap.createBitmap(pixels, m_width, m_height, config == null ? Bitmap.Config.ARGB_8888 : config);
    }

    /** The region rect of the image scaled to width x height. */
    public Bitmap resample2JavaBmp(int width, int height, Rect rect) {
        // The whole image is converted first, then cropped and scaled. A null rect means the full
        // image, and a rect outside the image makes the crop throw.
        Bitmap full = resample2JavaBmp(null);
        if (full == null) {
            return null;
        }
        Rect r = rect != null ? rect : new Rect(0, 0, m_width, m_height);
        Bitmap part = Bitmap.createBitmap(full, r.left, r.top, r.width(), r.height());
        // With filtering on, the scale smooths pixels instead of copying the nearest one.
        return Bitmap.createScaledBitmap(part, width, height, true);
    }

    /** Replaces the content with the bitmap's pixels as RGBA. */
    public boolean copyBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // getPixels fills ARGB ints row by row with stride w.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        allocData(w, h, FORMAT_RGBA);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Each ARGB int is split into R, G, B, A bytes. The unsigned shift brings the alpha
            // byte down with no sign bits, and the byte casts drop the higher bits of the other
            // channels.
            m_data[i * 4] = (byte) (p >> 16);
            m_data[i * 4 + 1] = (byte) (p >> 8);
            m_data[i * 4 + 2] = (byte) p;
            m_data[i * 4 + 3] = (byte) (p >>> 24);
        }
        return true;
    }

    /**
     * Shared by both file readers. When width and height are both positive and differ from the
     * bitmap, the bitmap is rescaled first; then its pixels are packed into the requested format.
     * Any code other than gray or BGR is written as four bytes per pixel in R, G, B, A order.
     */
    private boolean fromBitmap(Bitmap bmp, int format, int width, int height) {
        if (bmp == null) {
            return false;
        }
        if (width > 0 && height > 0 && (bmp.getWidth() != width || bmp.getHeight() != height)) {
            bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        allocData(w, h, format);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            if (format == FORMAT_GRAY) {
                // Integer luma weights; white (255,255,255) gives 255*1000/1000 = 255.
                m_data[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
            } else if (format == FORMAT_BGR) {
                m_data[i * 3] = (byte) b;
                m_data[i * 3 + 1] = (byte) g;
                m_data[i * 3 + 2] = (byte) r;
            } else {
                m_data[i * 4] = (byte) r;
                m_data[i * 4 + 1] = (byte) g;
                m_data[i * 4 + 2] = (byte) b;
                m_data[i * 4 + 3] = (byte) (p >>> 24);
            }
        }
        return true;
    }

    /** Decodes an image file into the given format; width/height 0 keep the file's size. */
    public boolean readGeneralFile(String path, int format, int width, int height) {
        // A path that cannot be decoded gives a null bitmap, which fromBitmap turns into false.
        return fromBitmap(BitmapFactory.decodeFile(path), format, width, height);
    }

    public boolean readAssetFile(AssetManager am, String path, int format, int width, int height) {
        // try-with-resources closes the asset stream; a missing asset or a decode error is caught
        // and returned as false.
        try (InputStream in = am.open(path)) {
            return fromBitmap(BitmapFactory.decodeStream(in), format, width, height);
        } catch (Exception e) {
            return false;
        }
    }

    /** Bounding rect of the mask's non-zero pixels (gray, or alpha for RGBA); empty when there are none. */
    public Rect getRawImageOriginalMaskRect() {
        // Uses threshold 1, so any non-zero value counts. Right and bottom are exclusive: a single
        // set pixel at (3,5) gives the rect (3,5,4,6).
        Rect rect = new Rect();
        if (m_data == null) {
            return rect;
        }
        // The start values lie beyond any pixel, so the first hit sets all four. If right is still
        // -1 afterwards, nothing was found and the rect stays empty.
        int left = m_width, top = m_height, right = -1, bottom = -1;
        for (int y = 0; y < m_height; y++) {
            for (int x = 0; x < m_width; x++) {
                if (isValid(x, y, 1)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right >= 0) {
            rect.set(left, top, right + 1, bottom + 1);
        }
        return rect;
    }

    /** Sets every gray pixel to 0. */
    public void cleanGrayData() {
        // Only gray images are cleared; any other format is left as it is, and no result is
        // returned.
        if (m_data != null && m_format == FORMAT_GRAY) {
            java.util.Arrays.fill(m_data, (byte) 0);
        }
    }

    /** this = this * rate + other * (1 - rate), for images of the same size and format. */
    public boolean mixRawImageByRawImage(RawImage other, float rate) {
        if (other == null || other.m_data == null || m_data == null || other.m_format != m_format
                || other.m_width != m_width || other.m_height != m_height) {
            return false;
        }
        for (int i = 0; i < m_data.length; i++) {
            // Blends every byte, alpha and chroma included. With rate 0.25, bytes 200 and 100 give
            // 200*0.25 + 100*0.75 = 125. A rate outside 0..1 can produce a value outside 0..255,
            // which the byte cast wraps.
            m_data[i] = (byte) Math.round((m_data[i] & 0xFF) * rate + (other.m_data[i] & 0xFF) * (1 - rate));
        }
        return true;
    }

    /** Makes this an RGBA image from a BGR image and a gray image (alpha). */
    public boolean combine2RGBAImageOfBGRImageAndGrayImage(RawImage bgr, RawImage gray) {
        if (bgr == null || gray == null || bgr.m_data == null || gray.m_data == null
                || bgr.m_format != FORMAT_BGR || gray.m_format != FORMAT_GRAY
                || bgr.m_width != gray.m_width || bgr.m_height != gray.m_height) {
            return false;
        }
        // Only the size and format come from the inputs; the orientation keeps its previous value.
        allocData(bgr.m_width, bgr.m_height, FORMAT_RGBA);
        int n = m_width * m_height;
        for (int i = 0; i < n; i++) {
            // BGR is reversed into RGB, and the gray byte becomes alpha.
            m_data[i * 4] = bgr.m_data[i * 3 + 2];
            m_data[i * 4 + 1] = bgr.m_data[i * 3 + 1];
            m_data[i * 4 + 2] = bgr.m_data[i * 3];
            m_data[i * 4 + 3] = gray.m_data[i];
        }
        return true;
    }

    /**
     * Adds the boundary pixels of the region whose value (gray, or alpha for RGBA) is at least threshold:
     * each such pixel with a 4-neighbour below threshold or on the image edge, as {x, y}.
     */
    public boolean validPixelByThreshold(ArrayList<int[]> points, int threshold) {
        // A null buffer or list gives false with nothing added. Points are appended, so entries
        // already in the list remain.
        if (m_data == null || points == null) {
            return false;
        }
        for (int y = 0; y < m_height; y++) {
            for (int x = 0; x < m_width; x++) {
                if (!isValid(x, y, threshold)) {
                    continue;
                }
                // The edge tests come first, so the neighbour checks never read outside the image.
                // A filled 3x3 block inside a larger image adds its 8 outer pixels but not its
                // centre.
                if (x == 0 || y == 0 || x == m_width - 1 || y == m_height - 1
                        || !isValid(x - 1, y, threshold) || !isValid(x + 1, y, threshold)
                        || !isValid(x, y - 1, threshold) || !isValid(x, y + 1, threshold)) {
                    points.add(new int[]{x, y});
                }
            }
        }
        return true;
    }

    /**
     * Every format except RGBA reads one byte at index y*width+x; RGBA reads that pixel's alpha
     * byte.
     */
    private boolean isValid(int x, int y, int threshold) {
        int i = y * m_width + x;
        int v = (m_format == FORMAT_RGBA) ? (m_data[i * 4 + 3] & 0xFF) : (m_data[i] & 0xFF);
        return v >= threshold;
    }
}
