/*
 * Holds an enabled flag, initially false, and calls the listener only when the flag is set to
 * true.
 */
package app.seeding;

import java.util.concurrent.atomic.AtomicBoolean;

import app.listener.EnabledListener;

public class ToggleState {
  private AtomicBoolean enabled;
  private volatile EnabledListener listener;

  public ToggleState() {
    this.enabled = new AtomicBoolean(false);
  }

  public void setEnabled(boolean value) {
    this.enabled.set(value);
    if (value && listener != null) {
      this.listener.onEnabled();
    }
  }
}
