/*
 * Lazily creates one shared holder whose public context field callers assign and read.
 */
package app.backup;

import android.content.Context;

public class ContextHolder {
    private static ContextHolder instance;
    public Context context;

    public static ContextHolder getInstance() {
        if (instance == null){
            instance = new ContextHolder();
        }
        return instance;
    }
}
