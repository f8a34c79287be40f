/*
 * Abstract base for a page that a host activity drives through lifecycle, selection, scroll and ad
 * hooks, while the page keeps simple status flags that the host can read back. Subclasses must
 * implement the show, hide, refresh, position, category, item and ad hooks. Every other hook is an
 * empty no-op, and the getters return 0 or null so a subclass overrides only what it needs. The
 * loading and done flags are public and set directly or through startLoading, stopLoading and
 * markDone, while active, visible and dirty are package-private fields behind setters.
 */
package app.backup;

import android.widget.FrameLayout;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.MyApplication;

public abstract class BasePage extends BaseItemListener {

    public final int maxItems = 100;
    public boolean loading = false;
    public boolean done = false;

    private boolean ready = false;

    /**
     * Sets the application-wide ready flag through MyApplication as well as this page's own flag,
     * so calling it affects state beyond this page.
     */
    public void setReady(boolean ready) {
        MyApplication.setReady(ready);
        this.ready = ready;
    }

    // Get current position
    public abstract void onPositionChanged(int position);

    public void onStateChanged(boolean enabled, boolean available) {
    }

    // Category is selected
    public abstract void onCategorySelected(CategoryIcons category);

    // Category item is selected
    public abstract void onItemSelected(int itemId);

    public void onScroll(int dx, int dy) {
    }

    public abstract void onShow();

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVisible2(boolean visible) {
        this.visible = visible;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public abstract void onHide();

    public void onResult(int requestCode, MainActivity.SlideDirection enter) {
    }

    public void onResume2() {
    }

    public void onPause2() {
    }

    public abstract void onRefresh();

    /**
     * Once set, done is never cleared by this class, so resetting it is up to subclasses or
     * callers.
     */
    public void markDone() {
        done = true;
    }

    public void stopLoading() {
        loading = false;
    }

    public void startLoading() {
        loading = true;
    }

    public void onEnter() {
    }

    public void onDefaultStartPageChanged(int tabId) {
    }

    public void onExit() {
    }

    public int getMenuResId() {
        return 0;
    }

    public boolean isActive() {
        return active;
    }

    public FrameLayout getBannerContainer() {
        return null;
    }

    public String getPageTitle() {
        return null;
    }

    public void openItem(int itemId) {
    }

    public String getFragmentTag() {
        return null;
    }

    public void onTrainingStarted() {
    }

    public void onFavoriteRemoved(int tab, int itemId) {
    }

    public abstract void onAttachAd(MainActivity.DescriptionCloseCallback cb);

    public abstract void onAttachAdWithFlag(MainActivity.DescriptionCloseCallback cb, boolean b);

    public void hideKeyboard() {
    }

    public boolean isLoading() {
        return this.loading;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Simply the negation of isActive, so it is true until setActive(true) is called.
     */
    public boolean isInactive() {
        return !this.active;
    }

    public abstract boolean canShowAd();

    /**
     * These three flags start false and change only through setActive, setVisible2 and setDirty or
     * through same-package code.
     */
    boolean visible = false;
    boolean active = false;

    public boolean isVisible() {
        return this.visible;
    }

    boolean dirty = false;

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean shouldShowAd() {
        return false;
    }
}
