/*
 * Process-wide singleton wrapping a native segmentation processor. The constructor loads the
 * native library and reads the device's Vulkan version. prepare creates the processor when Vulkan
 * is new enough and tells listeners whether it is available. process and parsePathInfos return
 * null until that has succeeded. Methods that touch the processor are synchronized on the engine.
 */
package segment;

import android.graphics.Bitmap;
import android.text.TextUtils;

import arcsoft.aisg.dataprovider.APLVulkanVersion;
import arcsoft.aisg.dataprovider.RawImage;

import com.SelneTix.tools.Logger;

import callback.ResultCallback;

import boundary.BoundaryPath;

import segmentation.SegmentationProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SegmentEngine {

    /**
     * Holder class: the instance is built on first use of getInstance, and class initialisation
     * makes that build happen once across threads.
     */
    private static final class InstanceHolder {

        static final SegmentEngine INSTANCE = new SegmentEngine();
    }

    public static SegmentEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final AtomicBoolean ready = new AtomicBoolean();
    List<ResultCallback<Boolean>> listeners = new ArrayList<>();
    String vulkanVersion;

    /**
     * Creation is attempted only while no processor exists. A processor that reports itself
     * unavailable is released and discarded, so the next call tries again.
     */
    private synchronized SegmentationProcessor getProcessor() {

        if (isReady() && null != processor) {
            return processor;
        }

        try {
            if (null == processor) {
                Logger.logDebug("SegmentEngine", "crateSegmodelProcessor start");
                processor = SegmentationProcessor.create();
                Logger.logDebug("SegmentEngine", "crateSegmodelProcessor end[ready:" + processor.isAvailable() + "]");
                if (processor.isAvailable()) ready.set(true);
                else {
                    processor.release();
                    processor = null;
                    ready.set(false);
                }
                // Listeners are told only when a creation attempt finishes without throwing, and
                // they receive the resulting ready flag.
                notifyListeners();
            }
        } catch (Exception rs) {
            rs.printStackTrace();
        }

        return processor;
    }

    private void notifyListeners() {
        for (ResultCallback<Boolean> listener : listeners) {
            listener.accept(isReady());
        }
    }

    SegmentationProcessor processor;

    public synchronized void destroy() {
        if (null != processor) {
            Logger.logDebug("SegmentEngine", "destroySegmentProcessor start");
            processor.release();
            ready.set(false);
            processor = null;
            Logger.logDebug("SegmentEngine", "destroySegmentProcessor end");
        }
    }

    /**
     * Needs both a successful prepare and a supported Vulkan version, and returns null otherwise.
     */
    public synchronized RawImage process(RawImage inputImage) {
        return isReady() && isVulkanSupported() ? getProcessor().segment(inputImage) : null;
    }

    public boolean isReady() {
        return ready.get();
    }

    /**
     * Needs version 1.2 or later. "1.1" and "1" give false, "1.2" and "2.0" give true, and empty
     * or non-numeric text gives false through the catch.
     */
    public boolean isVulkanSupported() {
        if (TextUtils.isEmpty(vulkanVersion)) return false;
        try {
            String[] versions = vulkanVersion.split("\\.");
            if (Integer.parseInt(versions[0]) <= 1) {
                return versions.length < 2 ? false : Integer.parseInt(versions[1]) >= 2;
            } else {
                return true;
            }

        } catch (Exception ex) {

            return false;
        }
    }

    /**
     * A failed library load is only printed, so construction still completes, and the later Vulkan
     * query decides availability.
     */
    private SegmentEngine() {
        try {
            System.loadLibrary("dataprovider");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        vulkanVersion = APLVulkanVersion.getVulkanVersion();

        Logger.logDebug("SegmentEngine", "vulkanVersion:" + vulkanVersion);
    }


    /**
     * Returns null when the engine is not ready, Vulkan is too old, or no boundary points are
     * found.
     */
    public synchronized List<BoundaryPath> parsePathInfos(RawImage rawImage, Bitmap faceBitmap, long presentationTime) {
        if (!isReady() || !isVulkanSupported()) return null;
        Logger.logDebug("DIYwei", "PathInfo parePathInfos start");

        Logger.logDebug("DIYwei", "PathInfo parePathInfos getAllBoundaryPathPoints start presentationTime:" + presentationTime);
        ArrayList<int[]> points = getProcessor().extractBoundaryPoints(rawImage);
        Logger.logDebug("DIYwei", "PathInfo parePathInfos getAllBoundaryPathPoints end presentationTime:" + presentationTime);
        if (points == null || points.isEmpty()) return null;
        List<BoundaryPath> boundaryPaths = new ArrayList<>();
        // Only the first point array from the processor becomes a path. Any further arrays are
        // dropped.
        boundaryPaths.add(new BoundaryPath(points.get(0)));
        Logger.logDebug("DIYwei", "PathInfo parePathInfos end");
        return boundaryPaths;
    }


    /**
     * Must run before process or parsePathInfos can return anything, because only getProcessor
     * sets the ready flag.
     */
    public void prepare() {
        if (isVulkanSupported()) {
            Logger.logDebug("SegmentEngine", "preWork");
            getProcessor();
        }
    }

    public void addReadyListener(ResultCallback<Boolean> action) {
        listeners.add(action);
    }


}
