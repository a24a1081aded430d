package display;

/**
 * How an image is shown while it loads: placeholder and error drawables, circle crop, disk cache.
 */
public class DisplayOptions {
    public final int placeholderRes;
    public final int errorRes;
    public final boolean circle;
    public final boolean cache;
    /** 1 = centre crop, 2 = fit centre, 0 = as the view scales. */
    public final int scale;
    public final boolean fade;
    /** 1 = load past the memory and disk caches (TemplateView.invalidateCache); 0 = cached as usual. */
    public int cacheMode;

    private DisplayOptions(DisplayOptionsBuilder builder) {
        this.placeholderRes = builder.placeholderRes;
        this.errorRes = builder.errorRes;
        this.circle = builder.circle;
        this.cache = builder.cache;
        this.scale = builder.scale;
        this.fade = builder.fade;
    }

    public static class DisplayOptionsBuilder {
        private int placeholderRes;
        private int errorRes;
        private boolean circle;
        private boolean cache;
        private int scale;
        private boolean fade;

        public DisplayOptionsBuilder placeholder(int resId) {
            this.placeholderRes = resId;
            return this;
        }

        public DisplayOptionsBuilder error(int resId) {
            this.errorRes = resId;
            return this;
        }

        public DisplayOptionsBuilder circle() {
            this.circle = true;
            return this;
        }

        public DisplayOptionsBuilder cache() {
            this.cache = true;
            return this;
        }

        public DisplayOptionsBuilder centerCrop() {
            this.scale = 1;
            return this;
        }

        public DisplayOptionsBuilder fitCenter() {
            this.scale = 2;
            return this;
        }

        /** Fades the loaded image in. */
        public DisplayOptionsBuilder fade() {
            return crossFade(true);
        }

        public DisplayOptionsBuilder crossFade(boolean fade) {
            this.fade = fade;
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
