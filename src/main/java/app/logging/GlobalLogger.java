package app.logging;

/**
 * A named logger of the app's global state.
 */
public class GlobalLogger {
    private final String name;

    public GlobalLogger(String name) {
        this.name = name;
    }
}
