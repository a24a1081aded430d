/*
 * Runs a segmentation model on a RawImage to get a grayscale mask, and turns such a mask into a
 * list of boundary points. The constructor creates the model and loads its size; release frees it,
 * and isAvailable reports whether the size load succeeded.
 */
package segmentation;

import arcsoft.aisg.dataprovider.RawImage;

import com.jalsario.apllivesegmodel.APLLiveSegmodel;

import java.util.ArrayList;

/**
 * 封装 APLLiveSegmodel 分割模型
 */
public class SegmentationProcessor {
    private APLLiveSegmodel model;
    private boolean available;

    SegmentationProcessor() {
        model = APLLiveSegmodel.create();
        // A failed size load does not throw; callers must check isAvailable.
        available = model.loadSize();
    }

    public static SegmentationProcessor create() {
        return new SegmentationProcessor();
    }

    public void release() {
        model.release();
    }

    /**
     * 执行分割
     * @param input 输入图像
     * @return 分割结果图像，失败时返回null
     */
    public synchronized RawImage segment(RawImage input) {
        // The mask takes the model's width and height, not the input's; on failure its data is
        // destroyed here and null returned.
        RawImage output = RawImage.createBy(
            (int) model.getWidth(),
            (int) model.getHeight(),
            RawImage.FORMAT_GRAY
        );

        boolean success = model.segment(input, output);
        if (success) {
            return output;
        } else {
            output.destroyData();
            return null;
        }
    }

    /**
     * 提取边界点
     * @param alphaImage 输入图像
     * @return 边界点坐标列表，失败时返回null
     */
    public ArrayList<int[]> extractBoundaryPoints(RawImage alphaImage) {
        // Null input or images under 2 by 2 pixels yield null rather than an empty list.
        if (alphaImage == null ||
            alphaImage.imageWidth() < 2 ||
            alphaImage.imageHeight() < 2) {
            return null;
        }

        ArrayList<int[]> boundaryPoints = new ArrayList<>();
        long startTime = System.currentTimeMillis();

        boolean success = alphaImage.validPixelByThreshold(boundaryPoints, 60);

        if (success) {
            long elapsed = System.currentTimeMillis() - startTime;
            return boundaryPoints;
        }

        return null;
    }

    public boolean isAvailable() {
        return available;
    }
}
