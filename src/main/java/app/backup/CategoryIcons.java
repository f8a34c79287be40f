/*
 * Category model that resolves a drawable id for a category position and also provides one lazily
 * created shared instance. getCategoryIcon builds a resource name from the position and size,
 * looks it up once through the app's resources, and keeps the result in a static map so later
 * calls skip the lookup. When no drawable has that name, the default small or large icon is used
 * and cached in its place.
 */
package app.backup;

import android.content.Context;
import android.os.Bundle;

import app.res.Drawables;

import java.util.HashMap;

public class CategoryIcons extends DictionaryItem {

    private static int defaultLargeIcon = Drawables.categoryLargeDefault;
    private static int defaultIcon = Drawables.categoryDefault;

    public int count, total;
    public int mode, first, last;
    public int position;
    public Bundle state;
    public boolean loaded, enabled;
    public boolean active;

    private static CategoryIcons instance;

    public CategoryIcons() {
        super();
    }

    /**
     * Static cache shared by all callers, keyed by the full resource name so small and large icons
     * for one position get separate entries.
     */
    private static HashMap<String, Integer> iconIds = new HashMap<>();

    // Looks up the category drawable by name, falls back to a default icon and caches the result
    public static int getCategoryIcon(int position, boolean large, Context context) {
        String key;

        // For example, position 4 with large true gives the key "ic_category_large_4", and with
        // large false gives "ic_category_4".
        if (large)
            key = "ic_category_large_" + position;
        else key = "ic_category_" + position;

        if (!iconIds.containsKey(key)) {
            int id = context.getResources().getIdentifier(key, "drawable", context.getPackageName());

            // getIdentifier returns 0 when no drawable has that name, so the matching default icon
            // is chosen instead.
            if (id == 0) {
                if (large)
                    id = getDefaultLargeIcon();
                else id = getDefaultIcon();
            }

            // The fallback id is cached too, so a missing name is looked up only once.
            iconIds.put(key, id);

            return id;
        } else return iconIds.get(key);
    }

    /**
     * Creates the shared instance on first call with mode 1 and first and last at 0, and returns
     * that same object on every later call.
     */
    public static CategoryIcons getInstance() {
        if (instance == null) {
            instance = new CategoryIcons();
            instance.mode = 1;
            instance.first = 0;
            instance.last = 0;
        }

        return instance;
    }

    public static int getDefaultLargeIcon() {
        return defaultLargeIcon;
    }

    public static int getDefaultIcon() {
        return defaultIcon;
    }

}
