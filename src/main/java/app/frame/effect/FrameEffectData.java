/*
 * Holds a frame effect's name, position, folder and source type. The two longer constructors add
 * either a FrameConfig list or file names with a maxCount. Both delegate to the four-argument
 * constructor, so the common fields are always set the same way.
 */
package app.frame.effect;

import com.jalsario.aplbase.data.EffectData;
import com.jalsario.frame.data.FrameConfig;

import java.util.List;

public class FrameEffectData extends EffectData {

    public int position;
    public String folder;
    public int maxCount;
    public List<FrameConfig> frames;
    public List<String> fileNames;

    public FrameEffectData(String name, int position, String folder, int sourceType) {
        this.name = name;
        this.position = position;
        this.folder = folder;
        this.sourceType = sourceType;
    }

    /**
     * A sourceType of 0 marks local data; any other value is treated as non-local.
     */
    public boolean isLocal() {
        return sourceType == 0;
    }

    /**
     * Leaves fileNames null and maxCount 0.
     */
    public FrameEffectData(String name, int position, String folder, int sourceType, List<FrameConfig> frames) {
        this(name, position, folder, sourceType);
        this.frames = frames;
    }

    /**
     * Leaves frames null.
     */
    public FrameEffectData(String name, int position, String folder, int sourceType, int maxCount, List<String> fileNames) {
        this(name, position, folder, sourceType);
        this.fileNames = fileNames;
        this.maxCount = maxCount;
    }
}
