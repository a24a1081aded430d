package android.support.v4.util;

/** Stand-in for the old support library's SimpleArrayMap (used by material-dialogs 0.9.6): AndroidX's. */
public class SimpleArrayMap<K, V> extends androidx.collection.SimpleArrayMap<K, V> {
}
