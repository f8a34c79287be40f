/*
 * A callback with no arguments, delivered through onEnabled.
 */
package app.listener;

public interface EnabledListener {
    void onEnabled();
}
