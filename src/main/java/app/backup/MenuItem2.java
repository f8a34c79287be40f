/*
 * Toolbar menu entry that holds resource ids for icon, label, description and subtitle, plus
 * display flags and a tint code read by MenuAdapter. refreshState loads availability, enabled
 * state and sort order from Settings by id. Those three values stay at false and 0 until it is
 * called, so the filtering and sorting in MenuItems rely on it running first. Equality and hashing
 * use only id.
 */
package app.backup;

import android.app.Activity;

import com.bravolor.mainmodel.helper.Settings;

import app.res.Drawables;
import app.res.StringIds;

public class MenuItem2 {

    public int id;
    public int iconRes;
    public int labelRes;

    public int colorRes = Drawables.toolbarItemDefault;

    /**
     * Negative sentinels for tint that MenuAdapter checks before it treats tint as a real color.
     */
    public static final int ACCENT = -2;
    public static final int NORMAL = -1;

    public int tint = NORMAL;

    public int descriptionRes;
    public int subtitleRes = 0;

    private boolean enabled, available;

    public int sortOrder;

    private boolean hidden = false;

    public boolean wide = false;
    public boolean clickable = true;

    private boolean highlighted = false;

    /**
     * Any value of 0 or above, including the default 0, is returned as is. Only a negative value,
     * such as -1, falls back to StringIds.defaultSubtitle.
     */
    public int getSubtitleRes() {
        if (subtitleRes > -1)
            return subtitleRes;
        else return StringIds.defaultSubtitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof MenuItem2))
            return false;

        MenuItem2 menuItem = (MenuItem2) o;

        return this.id == menuItem.id;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    /**
     * Each of the three values is read from Settings by this item's id, so items with the same id
     * share stored state.
     */
    public void refreshState(Activity context) {
        this.available = Settings.getToolbarItemStatus(context, id);
        this.enabled = Settings.getToolbarItemState(context, id);
        this.sortOrder = Settings.getToolbarItemOrderId(context, id);
    }

    public MenuItem2() {
    }

    public MenuItem2(int id, int iconRes, int labelRes, int descriptionRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.descriptionRes = descriptionRes;
    }

    /**
     * The fifth parameter sets wide and the sixth sets highlighted, while the enabled and
     * available fields are left for refreshState.
     */
    public MenuItem2(int id, int iconRes, int labelRes, int descriptionRes, boolean enabled, boolean available, int subtitleRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.descriptionRes = descriptionRes;
        this.wide = enabled;
        this.highlighted = available;
        this.subtitleRes = subtitleRes;
    }

    public MenuItem2(int id) {
        this.id = id;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Returns the stored tooltip-shown flag for this id, which enable() sets to true.
     */
    public boolean isSupported(Activity activity) {
        return Settings.isToolbarTooltipShown(activity, this.id);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void enable(Activity activity) {
        Settings.setToolbarTooltipShown(activity, this.id, true);
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
