/*
 * Process-wide cache of typefaces loaded from the app's assets "fonts" folder, keyed by file name.
 */
package app.alert;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

public class TypefaceCache {
    private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<String, Typeface>();

    /**
     * Lookup and insert happen under the map's lock, so concurrent callers do not both load the
     * same font. A failed load returns null and is not cached, so each later call tries the file
     * again.
     */
    public static Typeface loadTypeface(final Context context, final String fontFileName) {
        synchronized (TypefaceCache.cache) {
            if (!TypefaceCache.cache.containsKey(fontFileName)) {
                try {
                    final Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", fontFileName));
                    TypefaceCache.cache.put(fontFileName, typeface);
                    return typeface;
                }
                catch (RuntimeException e) {
                    return null;
                }
            }
            return TypefaceCache.cache.get(fontFileName);
        }
    }
}
