package app.content;

/**
 * How the home "popular tools" cards look: a custom text colour, the name shown while a card's
 * image is missing, and placeholder, overlay and pro-icon resources (-1 = keep the layout's own).
 */
public class PopularToolStyle {
    private boolean customTextColor;
    private int textColor;
    private String name;
    private int placeholderRes = -1;
    private int overlayBackgroundRes = -1;
    private int proIconRes = -1;

    public PopularToolStyle setTextColor(int textColor) {
        this.textColor = textColor;
        this.customTextColor = true;
        return this;
    }

    public PopularToolStyle setName(String name) {
        this.name = name;
        return this;
    }

    public PopularToolStyle setPlaceholderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
        return this;
    }

    public PopularToolStyle setOverlayBackgroundRes(int overlayBackgroundRes) {
        this.overlayBackgroundRes = overlayBackgroundRes;
        return this;
    }

    public PopularToolStyle setProIconRes(int proIconRes) {
        this.proIconRes = proIconRes;
        return this;
    }

    public boolean hasCustomTextColor() {
        return customTextColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getName() {
        return name;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getOverlayBackgroundRes() {
        return overlayBackgroundRes;
    }

    public int getProIconRes() {
        return proIconRes;
    }
}
