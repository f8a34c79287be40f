/*
 * Settings menu item with fixed id 2 whose icon and tint switch between an active colored look and
 * the default look.
 */
package app.backup;

import app.res.Drawables;
import app.res.StringIds;

public class SettingsItem extends MenuItem2 {

    public SettingsItem() {
        this.id = 2;
        this.iconRes = Drawables.settings;
        this.labelRes = StringIds.settingsTitle;
        this.descriptionRes = StringIds.settingsDescription;
    }

    /**
     * colorState is not read. Any call switches to the active icon and sets tint to color, which
     * MenuAdapter uses as a color filter unless it equals ACCENT or NORMAL.
     */
    public void applyColorState(int colorState, int color) {
        this.iconRes = Drawables.settingsActive;
        this.tint = color;
    }

    /**
     * Only false restores the default icon and NORMAL tint, and passing true leaves the item
     * unchanged.
     */
    public void setDisabled(boolean b) {
        if (!b) {
            this.iconRes = Drawables.settings;
            this.tint = NORMAL;
        }
    }
}
