/*
 * Base for filter processing. It can hold an engine provider, reached weakly, that supplies the
 * APLFilter engine, and it declares the live and photo processing entry points, which return false
 * in this class.
 */
package arcsoft.pssg.aplmakeupprocess.filter.process;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.filter.engine.APLFilter;
import arcsoft.pssg.aplmakeupprocess.filter.makeupItem.APLFilterMakeupItem;

import java.lang.ref.WeakReference;

/**
 * Filter处理Base类
 */

public class APLFilterProcessBase {

    public interface APLFilterEngineProvider {
        APLFilter getFilterEngine();
    }

    /**
     * Null until setEngineProvider is called; until then getEngineProvider also returns null.
     */
    private WeakReference<APLFilterProcessBase.APLFilterEngineProvider> providerWeakReference;

    private String processName;

    APLFilterProcessBase(String name) {
        this.processName = name;
    }

    /**
     * Uses the fixed name "base"; createProcessWith accepts any name.
     */
    public static APLFilterProcessBase createProcess() {
        return new APLFilterProcessBase("base");
    }

    public static APLFilterProcessBase createProcessWith(String name) {

        return new APLFilterProcessBase(name);
    }

    public APLFilterEngineProvider getEngineProvider() {
        APLFilterEngineProvider provider = null;
        if (this.providerWeakReference != null)
            provider = this.providerWeakReference.get();

        return provider;
    }

    public boolean processLiveFilter(RawImage inImage, boolean beauty, APLFilterMakeupItem item) {

        boolean ret = false;



        return ret;
    }

    /**
     * 照片Filter单独处理接口
     */
    public boolean processPhotoFilter(RawImage inImage, RawImage outImage, APLFilterMakeupItem item) {
        boolean ret = false;

        return ret;
    }

    /**
     * A null provider is ignored, so an earlier provider stays in place and cannot be cleared
     * through this method.
     */
    public void setEngineProvider(APLFilterProcessBase.APLFilterEngineProvider provider) {
        if (provider != null)
            this.providerWeakReference = new WeakReference<>(provider);
    }
}
