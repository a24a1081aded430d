/*
 * Read-only model of a style set: each part sits in a private field behind a getter, with no
 * setters or constructors. A part left unset reads as null from its getter, and unset numbers read
 * as 0, so callers check each part before applying it. Sticker and text parts keep one width and
 * height per group next to their list of placed layers.
 */
package com.jalsario.video.feature.stylesets.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A style set (preset): the frame, overlay, animation, filter, quavivik, background, adjust
 * values, makeup (.mba), stickers and text it puts on the video, as read from its style.json.
 */
@Keep
public class StyleSetsBean {
    private Frame frame;
    private Overlay overlay;
    private Animation animation;
    private Filter filter;
    private Quavivik quavivik;
    private Background background;
    /**
     * Typed AdjustItemBean rather than a class named Adjust; its eleven int values each read 0
     * when unset.
     */
    private AdjustItemBean adjust;
    /**
     * Holds url, key and intensity; this intensity reads 0 when unset, unlike LookInfo, whose
     * intensity starts at 100.
     */
    private Mba mba;
    private Stickers stickers;
    private Text text;

    public Frame getFrame() {
        return frame;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public Animation getAnimation() {
        return animation;
    }

    public Filter getFilter() {
        return filter;
    }

    public Quavivik getQuavivik() {
        return quavivik;
    }

    public Background getBackground() {
        return background;
    }

    public AdjustItemBean getAdjust() {
        return adjust;
    }

    public Mba getMba() {
        return mba;
    }

    public Stickers getStickers() {
        return stickers;
    }

    public Text getText() {
        return text;
    }

    @Keep
    public static class Frame {
        /**
         * The frame is given by this id alone; it reads null when unset.
         */
        private String id;

        public String getId() {
            return id;
        }
    }

    @Keep
    public static class Overlay {
        private String key;
        private String url;
        private int opacity;

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }

        public int getOpacity() {
            return opacity;
        }
    }

    @Keep
    public static class Animation {
        private String id;
        /**
         * The only float value in the style set; it reads 0 when unset.
         */
        private float speed;

        public String getId() {
            return id;
        }

        public float getSpeed() {
            return speed;
        }
    }

    @Keep
    public static class Filter {
        /**
         * A filter carries both an id and a url; the getters return each as stored, without
         * choosing between them.
         */
        private String id;
        private String url;
        private int intensity;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public int getIntensity() {
            return intensity;
        }
    }

    @Keep
    public static class Quavivik {
        /**
         * Only a key, with no url or intensity of its own.
         */
        private String key;

        public String getKey() {
            return key;
        }
    }

    @Keep
    public static class Background {
        /**
         * A plain int code with no constants here; since it reads 0 when unset, 0 cannot be told
         * apart from a missing value.
         */
        private int type;
        private String id;

        public int getType() {
            return type;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Each value is independent and has no range check here; whatever the source holds is returned
     * as is.
     */
    @Keep
    public static class AdjustItemBean {
        private int brightness;
        private int contrast;
        private int fade;
        private int exposure;
        private int sharpness;
        private int tint;
        private int vibrance;
        private int shadows;
        private int temperature;
        private int highlights;
        private int saturation;

        public int getBrightness() {
            return brightness;
        }

        public int getContrast() {
            return contrast;
        }

        public int getFade() {
            return fade;
        }

        public int getExposure() {
            return exposure;
        }

        public int getSharpness() {
            return sharpness;
        }

        public int getTint() {
            return tint;
        }

        public int getVibrance() {
            return vibrance;
        }

        public int getShadows() {
            return shadows;
        }

        public int getTemperature() {
            return temperature;
        }

        public int getHighlights() {
            return highlights;
        }

        public int getSaturation() {
            return saturation;
        }
    }

    @Keep
    public static class Mba {
        private String url;
        private String key;
        private int intensity;

        public String getUrl() {
            return url;
        }

        public String getKey() {
            return key;
        }

        public int getIntensity() {
            return intensity;
        }
    }

    @Keep
    public static class Stickers {
        /**
         * Stored once for the whole group, while each layer keeps only its own centre, scale and
         * radius.
         */
        private int width;
        private int height;
        /**
         * Null when unset, not an empty list; the getter hands out this list itself, so changes
         * made through it change the bean.
         */
        private List<StickerLayer> layers;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public List<StickerLayer> getLayers() {
            return layers;
        }
    }

    @Keep
    public static class Text {
        private int width;
        private int height;
        /**
         * Same rules as the sticker layers: null when unset, and the getter returns the stored
         * list itself.
         */
        private List<TextLayer> layers;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public List<TextLayer> getLayers() {
            return layers;
        }
    }

    /**
     * A placed sticker: centre, scale on each axis and radius as doubles, plus the id naming which
     * sticker.
     */
    @Keep
    public static class StickerLayer {
        /**
         * scaleX and scaleY are separate, so a layer can be stretched unevenly; all five doubles
         * read 0.0 when unset, the scales included.
         */
        private double centerX;
        private double centerY;
        private double scaleX;
        private double scaleY;
        private double radius;
        private String id;

        public double getCenterX() {
            return centerX;
        }

        public double getCenterY() {
            return centerY;
        }

        public double getScaleX() {
            return scaleX;
        }

        public double getScaleY() {
            return scaleY;
        }

        public double getRadius() {
            return radius;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Same placement fields as StickerLayer, but named by key rather than id, and carrying its
     * text.
     */
    @Keep
    public static class TextLayer {
        private double centerX;
        private double centerY;
        private double scaleX;
        private double scaleY;
        private double radius;
        private String key;
        /**
         * One string per line of text; null when unset.
         */
        private List<String> textLines;

        public double getCenterX() {
            return centerX;
        }

        public double getCenterY() {
            return centerY;
        }

        public double getScaleX() {
            return scaleX;
        }

        public double getScaleY() {
            return scaleY;
        }

        public double getRadius() {
            return radius;
        }

        public String getKey() {
            return key;
        }

        public List<String> getTextLines() {
            return textLines;
        }
    }
}
