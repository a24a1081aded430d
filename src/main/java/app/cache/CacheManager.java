/*
 * Keeps one shared map from name to Texture, so each name is backed by a single Texture that is
 * resized to the latest requested size. getInstance builds the manager lazily under a class lock,
 * and getOrCreate returns the stored Texture or creates one.
 */
package app.cache;

import app.render.Texture;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private static CacheManager instance;
    private final ConcurrentHashMap<String, Texture> cache = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public Texture getOrCreate(@NonNull String name, int width, int height) {

        if(!cache.isEmpty()) {
            Texture existing = cache.get(name);
            if (existing != null) {

                // A hit returns the object that every caller of this name shares, so this resize
                // is seen by all of them.
                existing.setSize(width, height);
                return existing;
            }
        }

        // On a miss, an entry stored under name in the meantime is kept and resized instead.
        Texture texture = cache.computeIfAbsent(name, k -> new Texture(name, width, height));
        texture.setSize(width, height);
        return texture;
    }


}
