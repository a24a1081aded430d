/*
 * Wraps a native segmentation engine behind a long handle. The static block loads two native
 * libraries, and create() then obtains the engine handle. loadSize() asks the engine for the
 * model's width, height and channel count and caches them. segment() passes those cached values
 * and the handle to the native call. release() destroys the engine, so the intended order is
 * create, loadSize, segment as often as needed, then release.
 */
package com.jalsario.apllivesegmodel;

import arcsoft.aisg.dataprovider.RawImage;

public class APLLiveSegmodel {
    static {
        // Catching Throwable lets the class load even when a library is missing; the first native
        // call then throws UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("dataprovider");
            System.loadLibrary("apllivesegmodel");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    private long width;
    private long height;
    private long channels;
    private long engineHandle;

    APLLiveSegmodel() {
    }

    public static APLLiveSegmodel create() {
        APLLiveSegmodel segmodel = new APLLiveSegmodel();
        segmodel.initEngine();
        return segmodel;
    }

    private void initEngine() {
        // The zero check keeps a second call from creating another engine and losing the first
        // handle.
        if (engineHandle == 0) {
            engineHandle = createSegmodelEngine();
        }
    }

    public void release() {
        if (engineHandle != 0) {
            destroySegmodelEngine(engineHandle);
            // Resetting the handle to 0 makes a second release() do nothing.
            engineHandle = 0;
        }
    }

    public boolean loadSize() {
        // The native call fills the array in this order: index 0 is width, 1 is height, 2 is
        // channels.
        int[] wha = new int[3];
        boolean loaded = getSegmodelWidthHeightChannel(wha, engineHandle);
        if (loaded) {
            width = wha[0];
            height = wha[1];
            channels = wha[2];
        }
        return loaded;
    }

    public boolean segment(RawImage input, RawImage results) {
        // If loadSize() was never called or returned false, width, height and channels are all 0
        // here.
        return doSegmodel(input, results, width, height, channels, engineHandle);
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    /**
     * 创建引擎
     *
     * @return 引擎句柄
     */
    private static native long createSegmodelEngine();

    private static native void destroySegmodelEngine(long engineHandle);

    /**
     * 获取模型的宽、高和通道数
     *
     * @param wh           获取的宽高
     * @param engineHandle 引擎
     * @return 状态
     */
    private static native boolean getSegmodelWidthHeightChannel(int[] wh, long engineHandle);

    /**
     * 处理抠图的算法
     *
     * @param inImg        传入的照片
     * @param outImg       传出的照片
     * @param mWidth       模型的宽
     * @param mHeight      模型的高
     * @param mChannel     模型的通道数
     * @param engineHandle 引擎
     * @return 状态
     */
    private static native boolean doSegmodel(RawImage inImg, RawImage outImg,
                                             long mWidth, long mHeight, long mChannel, long engineHandle);
}
