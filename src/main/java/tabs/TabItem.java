/*
 * Holds one tab's page id, display data, hide permission and visibility, plus the visibility it
 * had at construction, so isChanged can tell whether toggles ended somewhere new. The tab-bar
 * position is stored in Settings by page id: loadPosition reads it, and savePosition sets both the
 * field and the setting. The nested DragItem copies a row's title, icon and check state onto the
 * floating drag view.
 */
package tabs;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.IdRes;
import com.bravolor.mainmodel.helper.Settings;

/**
 * A tab in the tab-visibility list: its page id, title, icon, place in the tab bar and whether it shows.
 */
public class TabItem {
    public int id;
    public String title;
    public int icon;
    public int position;
    /**
     * When false the tab is locked: TabAdapter disables its check box.
     */
    private final boolean canHide;
    /**
     * Fixed at construction. Example: created visible, toggled off and then on again, the tab
     * gives isChanged() false.
     */
    private final boolean initiallyVisible;
    private boolean visible;

    public TabItem(int id, String title, int icon, boolean canHide, boolean visible) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.canHide = canHide;
        this.initiallyVisible = visible;
        this.visible = visible;
    }

    /**
     * Touches only position; visibility is not stored or read here.
     */
    public void loadPosition(Context context) {
        position = Settings.getPageOrderId(context, id);
    }

    public void savePosition(Context context, int position) {
        this.position = position;
        Settings.savePageOrderId(context, id, position);
    }

    public boolean isLocked() {
        return !canHide;
    }

    public boolean isChanged() {
        return visible != initiallyVisible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Does not check canHide; locked tabs are kept visible only because their check box is
     * disabled.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The row that follows the finger while a tab is dragged. */
    public static class DragItem extends com.woxthebox.draglistview.DragItem {

        public DragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        /**
         * The drag view's layout must contain the same three view ids as the row layout.
         */
        @Override
        public void onBindDragView(View clickedView, View dragView) {
            ((TextView) dragView.findViewById(IdRes.tabTitle)).setText(((TextView) clickedView.findViewById(IdRes.tabTitle)).getText());
            ((ImageView) dragView.findViewById(IdRes.tabIcon)).setImageDrawable(((ImageView) clickedView.findViewById(IdRes.tabIcon)).getDrawable());
            ((CheckBox) dragView.findViewById(IdRes.tabCheckBox)).setChecked(((CheckBox) clickedView.findViewById(IdRes.tabCheckBox)).isChecked());
        }
    }
}
