/*
 * Static entry point that forwards enable changes to one shared ToggleState.
 */
package app.seeding;

import app.logging.GlobalLogger;

public class GlobalState {
  private static GlobalLogger globalLog = new GlobalLogger("GLOBAL");
  private static ToggleState state = new ToggleState();

  public static void setEnabled(boolean value) {
    state.setEnabled(value);
  }
}
