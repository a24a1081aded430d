package app.render;

/** A named render target size kept by {@link app.cache.CacheManager}: its name, width and height. */
public class Texture {
    public final String name;
    public int width;
    public int height;

    public Texture(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
