package app.preset;

import com.jalsario.video.feature.stylesets.bean.StyleSetsBean;

/**
 * Told when a style set (preset) has been read and can be applied.
 */
public interface StyleSetsCallback {
    void onStyleSetReady(String path, StyleSetsBean bean);
}
