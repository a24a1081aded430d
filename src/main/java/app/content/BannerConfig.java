/*
 * A mutable holder for the fallback banner's settings. Each setter stores one value and returns
 * the same instance, so the settings can be chained in one expression.
 * ContentConfig.getBannerConfig hands the filled object to the content assistants. Nothing is
 * validated: unset ints stay 0 and unset references stay null.
 */
package app.content;

import com.jalsario.openapi.response.BannerResponse;

/**
 * The built-in banner shown when no downloaded banner is available.
 */
public class BannerConfig {
    private String title;
    private int titleColor;
    private int leftIconRes;
    private int rightIconRes;
    /**
     * getBannerBean returns this reference as stored, so a change made through it is seen by every
     * later reader.
     */
    private BannerResponse.BannerBean bannerBean;

    public BannerConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public BannerConfig setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public BannerConfig setLeftIconRes(int leftIconRes) {
        this.leftIconRes = leftIconRes;
        return this;
    }

    public BannerConfig setRightIconRes(int rightIconRes) {
        this.rightIconRes = rightIconRes;
        return this;
    }

    public BannerConfig setBannerBean(BannerResponse.BannerBean bannerBean) {
        this.bannerBean = bannerBean;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getLeftIconRes() {
        return leftIconRes;
    }

    public int getRightIconRes() {
        return rightIconRes;
    }

    /** The fallback banner itself. */
    public BannerResponse.BannerBean getBannerBean() {
        return bannerBean;
    }
}
