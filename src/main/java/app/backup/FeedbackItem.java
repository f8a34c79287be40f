/*
 * Fixed feedback menu item with id 15. It is not wide and not clickable, so MenuAdapter sets no
 * long-click listener on its icon.
 */
package app.backup;

import app.res.Drawables;
import app.res.StringIds;

public class FeedbackItem extends MenuItem2 {

    public FeedbackItem() {
        this.id = 15;
        this.iconRes = Drawables.feedback;
        this.labelRes = StringIds.feedback;
        this.descriptionRes = StringIds.feedback;
        this.wide = false;
        this.clickable = false;
    }
}
