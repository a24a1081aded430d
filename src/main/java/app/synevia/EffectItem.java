/*
 * Effect data with an intensity level, 50 by default, and a hidden flag. Copies keep the id, path,
 * sourceType and key, but not the name or the hidden flag.
 */
package app.synevia;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jalsario.aplbase.data.EffectData;

import app.assets.FileUtils;

public class EffectItem extends EffectData {
    public int level = 50;
    public boolean hidden;

    public EffectItem() {
    }

    public EffectItem copy() {
        return withLevel(level);
    }

    public EffectItem withLevel(int level) {
        EffectItem item = new EffectItem();
        item.id = this.id;
        item.path = this.path;
        item.sourceType = this.sourceType;
        item.level = level;
        item.key = this.key;
        return item;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof EffectItem)) {
            return false;
        }
        EffectItem other = (EffectItem) obj;
        // Equal only when the argument is not hidden and both the id and the level match; the path
        // and key are not compared.
        if (other.hidden) {
            return false;
        }
        if (!TextUtils.equals(id, other.id)) {
            return false;
        }
        return level == other.level;
    }

    @Override
    public String getPath() {
        // Resolves to the effect's own directory: the path with a trailing slash, then the id,
        // then a slash.
        return FileUtils.withTrailingSlash(path) + id + "/";
    }
}
