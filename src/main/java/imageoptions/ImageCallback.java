package imageoptions;

/** Told when an image load ends: whether it loaded, and the loaded image's size (0 on failure). */
public interface ImageCallback {
    void onResult(boolean loaded, int width, int height);
}
