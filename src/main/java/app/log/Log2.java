package app.log;

import android.util.Log;

// The app's logger (also imported as logging.Log2): static log/d under one tag, withTag(..) for another tag.
// Level is the Logger.Level that LogLevelSwitchMap switches over.
public final class Log2 {
    public enum Level { VERBOSE, DEBUG, INFO, WARN, ERROR, WHAT_A_TERRIBLE_FAILURE }

    private static final Log2 DEFAULT = new Log2("Log2");

    private final String tag;

    private Log2(String tag) {
        this.tag = tag;
    }

    public static Log2 withTag(String tag) {
        return new Log2(tag);
    }

    public static void log(String message) {
        DEFAULT.print(Level.DEBUG, message);
    }

    public static void d(String message) {
        DEFAULT.print(Level.DEBUG, message);
    }

    public void info(String format, Object... args) {
        print(Level.INFO, String.format(format, args));
    }

    public void print(Level level, String message) {
        switch (LogLevelSwitchMap.$SwitchMap$log$Logger$Level[level.ordinal()]) {
            case 1: Log.d(tag, message); break;
            case 2: Log.v(tag, message); break;
            case 3: Log.i(tag, message); break;
            case 4: Log.w(tag, message); break;
            case 5: Log.e(tag, message); break;
            default: Log.wtf(tag, message); break;
        }
    }
}
