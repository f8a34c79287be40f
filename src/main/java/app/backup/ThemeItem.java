/*
 * Theme menu item with fixed id 3 that can switch to an active icon tinted with the theme's accent
 * color.
 */
package app.backup;

import android.content.Context;

import com.bravolor.mainmodel.helper.Helper;

import app.res.ColorRes;
import app.res.Drawables;
import app.res.StringIds;

public class ThemeItem extends MenuItem2 {

    public ThemeItem() {
        this.id = 3;
        this.iconRes = Drawables.theme;
        this.labelRes = StringIds.themeTitle;
        this.descriptionRes = StringIds.themeDescription;
    }

    /**
     * Static, so the accent color is resolved from the first usable context and then reused by
     * every ThemeItem.
     */
    private static Integer cachedIcon;

    public void updateIcon(boolean b, Context context) {
        // Before the color is cached, a null context makes the method return without changing the
        // icon or tint. After it is cached, context is not used at all.
        if (cachedIcon == null) {
            if (context == null)
                return;

            cachedIcon = Helper.getAttributeColor(context, ColorRes.accent);
        }

        // For example, b true gives the cached accent tint with the active icon, and b false gives
        // NORMAL (-1) tint with the default icon.
        this.tint = b? cachedIcon: MenuItem2.NORMAL;
        this.iconRes = b? Drawables.themeActive: Drawables.theme;
    }
}
