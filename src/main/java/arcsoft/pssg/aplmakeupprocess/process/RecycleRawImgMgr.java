/*
 * Pools spare RawImage buffers for reuse while refusing to pool the source image, the background
 * image and mid-result images. pushRawImage adds an image that holds data. pickupRawImageBy
 * removes and returns a pooled image with the same width, height and orientation.
 * destroyPoolObjects frees the data of every pooled image. The source, background and mid-result
 * manager are held weakly, so their protection lapses once they are collected. pushRawImage,
 * removeObject, pickupRawImageBy and destroyPoolObjects synchronize on this object.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.session.APLMidResultMgr;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class RecycleRawImgMgr {


    private WeakReference<RawImage> m_srcImgWeakRef; // 不保持 srcImg 实体，防止引用循环
    private WeakReference<RawImage> bgSrcImageWeakRef; // 背景图像弱引用 可能为空

    private WeakReference<APLMidResultMgr> m_midResultMgr;

    /**
     * Created on the first accepted push and null until then, which every reader checks.
     */
    private HashSet<RawImage>   m_recycledImgSet  ;


    public RecycleRawImgMgr(RawImage srcImg, APLMidResultMgr midMgr){
        this.m_recycledImgSet = null;
        this.m_srcImgWeakRef = new WeakReference<RawImage>( srcImg);
        this.m_midResultMgr = new  WeakReference<APLMidResultMgr>( midMgr);
    }

    /**
     * The source image and mid results are protected only while the mid-result manager is still
     * reachable; the background image is protected whenever it is still reachable.
     */
    private boolean isProtected( RawImage img){
        RawImage srcImg = this.getSrcImage();
        APLMidResultMgr midMgr = this.m_midResultMgr.get();

        boolean    retFlag = false;
        // For MidResultMgr,
        if((img != null) && (midMgr != null)){
            if((srcImg == img) || midMgr.isMidRsltImage(img)){
                retFlag = true;
            }
        }

        RawImage bgImg = this.getBackgroundImage();
        if(bgImg != null)
        {
            retFlag = ((retFlag ) || (img == bgImg));
        }

        return  retFlag;
    }

    // rela obj 的解绑
    public void  destroySelf(){
        // Once the source link is cleared, getSrcImage returns null, so pickupRawImageBy hands out
        // nothing after this.
        if(this.m_srcImgWeakRef != null)
        {   this.m_srcImgWeakRef.clear();}

        if (this.bgSrcImageWeakRef != null)
        {
            this.bgSrcImageWeakRef.clear();
        }

        this.destroyPoolObjects();

        if (this.m_midResultMgr != null) {
            this.m_midResultMgr.clear();
        }
    }

    public synchronized  void     destroyPoolObjects() {
        if (this.m_recycledImgSet != null) {
            Iterator<RawImage> itr = this.m_recycledImgSet.iterator();
            if ( itr != null) {
                while(itr.hasNext())
                {
                    RawImage  img = itr.next()  ;
                    if(img != null){
                        img.destroyData();
                    }
                }
            }

            this.m_recycledImgSet.clear();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        destroySelf();
        super.finalize();
    }

// 添加到 recycleImages
//1) srcImage 和 中间结果，不能进入 incycled container
//2) 原始背景图像，不能进入 recycled container
    public synchronized void pushRawImage(RawImage img){
        // Only non-null, unprotected images with a positive data size enter the pool; pushing the
        // same object again leaves the HashSet unchanged.
        if((isProtected(img) == false) && (img != null) && (img.getImageDataSize() > 0)) {
            if ( this.m_recycledImgSet == null){
                this.m_recycledImgSet = new HashSet<RawImage>();
            }
            // 基于 RawImage 对象的HashCode()，只要不塞同一个对象，这里就永远不重复
            this.m_recycledImgSet.add(img);
        }
    }

    /**
     * Takes an image out of the pool without destroying its data, and returns whether it was
     * there.
     */
    public  synchronized boolean  removeObject (RawImage img)
    {
        boolean ret = false;
        if ((this.m_recycledImgSet != null) && (img != null)){
           ret = this.m_recycledImgSet.remove(img);
        }
        return  ret;
    }

    public void setBackgroundImage( RawImage backgroundImg){
        this.bgSrcImageWeakRef = new WeakReference<RawImage>(backgroundImg);
    }
    private RawImage getBackgroundImage(){
        RawImage bgImg = null;
        if (this.bgSrcImageWeakRef != null){
            bgImg = this.bgSrcImageWeakRef.get();
        }
        return bgImg;
    }

    public RawImage getSrcImage(){
        return this.m_srcImgWeakRef.get();
    }

    public synchronized RawImage pickupRawImageBy(RawImage logicalImg) {
        // 该函数，就是要在 recycledImageSet 中，对于 每一个 image，通过逐一匹配 orientation，width，height ，
        // 匹配出一个 rawImage，返回给调用者，调用者就会重用这个 rawImage，不许要new 新 rawImage
        // 所以我们需要在 这个 image list 中，删除该元素！！！
        RawImage       retRawImg = null;
        // Nothing is handed out once the source image has been collected or cleared.
        if( (logicalImg != null)  && ( this.getSrcImage() != null ) &&
        (this.m_recycledImgSet != null) ){
            Iterator<RawImage> itor = this.m_recycledImgSet.iterator();
            while(itor != null && itor.hasNext()){
                RawImage img = itor.next();
                // The first pooled image with equal width, height and orientation wins: a
                // 1080x1920 request takes a pooled 1080x1920 image of the same orientation. That
                // image is removed so it cannot be handed out twice, and the loop breaks right
                // after removing it.
                if ((img.imageWidth() == logicalImg.imageWidth()) &&
                        (img.imageHeight() == logicalImg.imageHeight()) ){
                    if (img.getOrientation() == logicalImg.getOrientation() ) {
                        // 删除成功，就break
                        if(this.m_recycledImgSet.remove(img)){
                            retRawImg = img;
                            break;
                        }
                    }
                }
            }

        }
        return  retRawImg;
    }

}
