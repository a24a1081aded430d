/*
 * Turns an asset mtl/obj pair into a 3D sticker resource. createWith copies both files into a
 * sticker folder under the disk cache, then passes the cached obj path to native code that builds
 * the resource. A class-wide set records which obj paths were already copied, so later instances
 * reuse the cached copy instead of copying again. The coordinate-material list is read by index
 * and count, and is recycled when the instance is recycled or finalized.
 */
package arcsoft.pssg.engineapi;

import android.content.res.AssetManager;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.cache.APLDiskDataCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

class FPaint3DStickerRes
{
    /**
     * Private, so instances come only from createWith, which recycles any instance whose
     * initialization fails.
     */
    private FPaint3DStickerRes(String strSrcMtl, String strSrcObj)
    {
        mSrcAssetMtlFile = strSrcMtl;
        mSrcAssetObjFile = strSrcObj;
        // Stays empty until setUidString is called.
        mModelTemplateUIdStr = "";
    }

    /**
     * Recycles every material before clearing, so no material stays alive after the list forgets
     * it; the list object itself is kept for reuse.
     */
    private void clearCoordsMtlObjs()
    {
        if (m_CoordsMtlList != null)
        {
            Iterator<FPaint3DCoordsMaterial> it = m_CoordsMtlList.iterator();
            while (it.hasNext())
            {
                FPaint3DCoordsMaterial tmpCoordsMtl = it.next();
                tmpCoordsMtl.recycle();
            }
            m_CoordsMtlList.clear();
        }
    }
    private native void createResFromFile(String strSrcPath);

    private static native boolean writeToFile(UserData userData, String strFilePath);

    /**
     * Returns null if either argument is null. An obj path already in the loaded set resolves to
     * its cached file without copying. A path already inside the disk cache is returned unchanged
     * and is not recorded. Otherwise the mtl is copied, then the obj, and the cached obj path is
     * returned. For example, the first call with "stickers/a/model.obj" yields
     * "<cache>/AplFSStickerRes/model.obj". If the mtl copy or the cache folder fails, the obj path
     * is resolved under the sticker base root from the content provider instead.
     */
    private static String copyFile2Cache(String srcMtl, String srcObj, AssetManager am)
    {
        String strSrcPath = null;
        if (srcObj != null && srcMtl != null) {
            strSrcPath = srcObj;

            // The class lock guards the shared static set and the file copies, so two callers
            // cannot copy the same model at once.
            synchronized (FPaint3DStickerRes.class)
            {
                if (m_stLoadedModel == null)
                    m_stLoadedModel = new HashSet<String>();

                if (m_stLoadedModel.contains(strSrcPath))
                {
                    File tmpFileDir = getCacheDirPath();
                    String tmpSubPath = getFileName(strSrcPath);
                    if (tmpFileDir != null && tmpSubPath != null) {
                        File mtlFile = new File(tmpFileDir, tmpSubPath);
                        strSrcPath = mtlFile.getPath();
                    } else {
                        strSrcPath = null;
                    }
                }
                else
                {
                    // paths already inside the disk cache are used as they are
                    StringBuilder diskCachePath = APLDiskDataCache.getCacheDirPath();
                    // indexOf(...) != 0 means the path does not start with the disk cache
                    // directory.
                    if (diskCachePath == null || strSrcPath.indexOf(diskCachePath.toString()) != 0)
                    {
                        File cacheDirFile = getCacheDirPath();
                        // copy mtl file
                        if (cacheDirFile != null && FPaint3DStickerRes.copyFile2Dst(am, srcMtl, cacheDirFile))
                        {
                            // copy obj file
                            if (FPaint3DStickerRes.copyFile2Dst(am, strSrcPath, cacheDirFile))
                            {
                                // The path is recorded only after both copies succeed, so a failed
                                // copy is tried again on the next call.
                                m_stLoadedModel.add(strSrcPath);
                                String tmpSubPath = getFileName(strSrcPath);
                                if (tmpSubPath != null) {
                                    strSrcPath = new File(cacheDirFile, tmpSubPath).getPath();
                                } else {
                                    strSrcPath = null;
                                }
                            }
                            else
                            {
                                strSrcPath = null;
                            }
                        }
                        else
                        {
                            // Fallback used when the mtl cannot be copied: the obj path is taken
                            // as relative to the sticker resource root.
                            String stickerPath = APLMakeupConfig.sharedInstance().resContentProvider.getStickerResPathBy(APLMakeupAppProvide.APLResPathType.APLResPathType_Base_RootPath, null);
                            if (stickerPath != null)
                            {
                                File objFile = new File(stickerPath, strSrcPath);
                                strSrcPath = objFile.getPath();
                            }
                            else
                            {
                                strSrcPath = null;
                            }
                        }
                    }
                }
            }
        }
        return strSrcPath;
    }

    /**
     * Returns the sticker subfolder of the disk cache and creates it if missing. Returns null when
     * there is no cache path or the folder cannot be created.
     */
    private static File getCacheDirPath()
    {
        File retDirPath = null;
        StringBuilder strCachePath = APLDiskDataCache.getCacheDirPath();
        if (strCachePath != null)
        {
            strCachePath.append("/AplFSStickerRes//");
            File tmpDirPath = new File(strCachePath.toString());
            if ((tmpDirPath.exists() || tmpDirPath.mkdirs()))
                retDirPath = tmpDirPath;
        }
        return retDirPath;
    }

    /**
     * Text after the last '/', e.g. "a/b/model.obj" gives "model.obj". A path with no slash is
     * returned whole, and null gives null.
     */
    private static String getFileName(String strFilePath)
    {
        String retName = null;
        if (strFilePath != null)
        {
            int lastSep = strFilePath.lastIndexOf('/');
            retName = lastSep >= 0 ? strFilePath.substring(lastSep+1) : strFilePath;
        }
        return retName;
    }

    /**
     * Reads the asset into UserData, then writes it natively under dstDirPath with the same file
     * name. Returns false if either step fails.
     */
    private static boolean copyFile2Dst(AssetManager am, String filePath, File dstDirPath)
    {
        boolean suc = false;
        String fileName = getFileName(filePath);

        UserData userData = new UserData();
        suc = userData.readFileData(am, filePath);
        if (suc)
            suc = writeToFile(userData, new File(dstDirPath, fileName).getPath());

        return suc;
    }

    private static FPaint3DCoordsMaterial createCoordsMtlJObj(String mtlFilePath)
    {
        return new FPaint3DCoordsMaterial(mtlFilePath);
    }

    /**
     * Returns null when either path is null or the cached obj path cannot be resolved.
     */
    public static FPaint3DStickerRes createWith(AssetManager am, String strSrcMtl, String strSrcObj)
    {
        FPaint3DStickerRes retSticker = null;

        if (strSrcObj != null && strSrcMtl != null)
        {
            FPaint3DStickerRes tmpSticker = new FPaint3DStickerRes(strSrcMtl, strSrcObj);
            if (!tmpSticker.initMtlObjRes(am))
                tmpSticker.recycle();
            else
                retSticker = tmpSticker;
        }

        return retSticker;
    }

    /**
     * Success depends only on resolving the cached path. The native createResFromFile returns
     * nothing, so its own outcome is not checked here.
     */
    private boolean initMtlObjRes(AssetManager am)
    {
        boolean suc = false;
        // copy obj-mtl file to cache dir
        String tmpGLMtlFilePath = copyFile2Cache(mSrcAssetMtlFile, mSrcAssetObjFile, am);
        if (tmpGLMtlFilePath != null)
        {
            createResFromFile(tmpGLMtlFilePath);
            suc = true;
        }

        return suc;
    }

    /**
     * Creates the list on first use and ignores null materials.
     */
    private void pushCoordsMtlJObj(FPaint3DCoordsMaterial theMtlObj)
    {
        if (theMtlObj != null)
        {
            if (m_CoordsMtlList == null)
                m_CoordsMtlList = new ArrayList<FPaint3DCoordsMaterial>();
            m_CoordsMtlList.add(theMtlObj);
        }
    }

    /**
     * Drops the source paths and recycles the materials. The uid string is left as it is.
     */
    private void recycle()
    {
        mSrcAssetMtlFile = null;
        mSrcAssetObjFile = null;
        clearCoordsMtlObjs();
    }

    protected void finalize() throws Throwable
    {
        recycle();
        super.finalize();
    }

    /**
     * Returns null when there is no list or the index is outside 0..size-1.
     */
    public FPaint3DCoordsMaterial getCoordsMtlObjsByIndex(int index)
    {
        FPaint3DCoordsMaterial retCoordsMtlObj = null;
        if (m_CoordsMtlList != null && index >= 0 && index < m_CoordsMtlList.size())
            retCoordsMtlObj = m_CoordsMtlList.get(index);
        return retCoordsMtlObj;
    }

    public int getCoordsMtlObjsNum()
    {
        int ret = 0;
        if (m_CoordsMtlList != null)
            ret = m_CoordsMtlList.size();
        return ret;
    }

    /**
     * Null parts get defaults before formatting. For example, uid "abc" with a null objName gives
     * "abc>>##None##".
     */
    public void setUidString(String uid, String objName)
    {
        if (uid == null)
            uid = "";
        if (objName == null)
            objName = "##None##";
        mModelTemplateUIdStr = DataStyleParser.ENStrFormat("%s>>%s", uid, objName);
    }

    private String mSrcAssetMtlFile;
    private String mSrcAssetObjFile;

    private String mModelTemplateUIdStr;
    private ArrayList<FPaint3DCoordsMaterial> m_CoordsMtlList;
    /**
     * Shared by all instances and only touched inside copyFile2Cache's class lock.
     */
    private static HashSet<String> m_stLoadedModel;
}
