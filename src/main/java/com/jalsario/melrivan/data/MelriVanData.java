/*
 * An effect entry that adds tuning values to EffectData. It loads its AIRes settings once from a
 * config.json file in its own folder and caches them. sourceType 0 reads that file from the app's
 * assets, and any other value reads it from the file system. copy and copyWith produce new
 * instances that keep the settings but not the cached resource. equals compares settings rather
 * than identity.
 */
package com.jalsario.melrivan.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SelneTix.tools.GsonUtil;
import com.jalsario.aplbase.data.EffectData;

import app.assets.FileUtils;

public class MelriVanData extends EffectData {
    /**
     * -1 means no override, and getIntensity then takes its value from the config.
     */
    private int intensityOverride = -1;
    public int strength = 80;
    public int sharpness = 50;
    public boolean enabled;
    public int mode;
    public int alpha = 50;
    public boolean locked;
    public int opacity = 80;
    public int filterStrength = 50;
    public int speed = 50;
    public boolean hasBorder;
    private AIRes resource;

    private String configPath() {
        // getPath ends in id + '/', so the result is "<folder>/<id>/config.json".
        return getPath() + "config.json";
    }

    @NonNull
    public MelriVanData copy() {
        return copyWith(intensityOverride, strength, sharpness);
    }

    @NonNull
    public MelriVanData copyWith(int intensity, int strength, int sharpness) {
        // name, locked and the cached resource are not copied, so the copy reloads its config on
        // first use and starts unlocked.
        MelriVanData data = new MelriVanData();
        data.id = this.id;
        data.path = this.path;
        data.sourceType = this.sourceType;
        data.intensityOverride = intensity;
        data.strength = strength;
        data.sharpness = sharpness;
        data.enabled = this.enabled;
        data.mode = this.mode;
        data.alpha = this.alpha;
        data.key = this.key;
        data.opacity = this.opacity;
        data.filterStrength = this.filterStrength;
        data.speed = this.speed;
        data.hasBorder = this.hasBorder;
        return data;
    }

    @Nullable
    public AIRes loadResource(Context context) {
        // Only a successful parse is cached. A missing or empty file, or a parse error (which is
        // printed), leaves resource null and the next call tries again.
        if (resource == null && context != null) {
            try {
                String config = null;
                if (sourceType == 0) {
                    config = FileUtils.readAssetText(context, configPath());
                } else {
                    config = FileUtils.readFileText(configPath());
                }
                if (!TextUtils.isEmpty(config))
                    resource = GsonUtil.getGson().fromJson(config, AIRes.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return resource;
    }

    public int getIntensity(Context context) {
        // Example: an override of 70 returns 70. With -1 it returns FI.intensity from the config,
        // or 50 when the config or its FI section is missing.
        if (intensityOverride == -1) {
            //noinspection ConstantConditions
            return loadResource(context) != null && loadResource(context).FI != null ? loadResource(context).FI.intensity : 50;
        } else {
            return intensityOverride;
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof MelriVanData)) return false;
        MelriVanData data = (MelriVanData) obj;
        // Returns false whenever the argument is locked, whatever its fields hold. This object's
        // own locked flag is not checked.
        if (data.locked) return false;
        if (!TextUtils.equals(id, data.id)) return false;
        // key, name, path and sourceType are not compared; two entries with equal ids and equal
        // settings match.
        return intensityOverride == data.intensityOverride && strength == data.strength
                && sharpness == data.sharpness && enabled == data.enabled && mode == data.mode
                && alpha == data.alpha && opacity == data.opacity && filterStrength == data.filterStrength
                && speed == data.speed && hasBorder == data.hasBorder;
    }

    public void setIntensityOverride(int value) {
        intensityOverride = value;
    }

    @Override
    public String getPath() {
        // Overrides the parent's asset/file branching, so the same id-based folder is used for
        // both source types.
        return FileUtils.withTrailingSlash(path) + id + '/';
    }
}
