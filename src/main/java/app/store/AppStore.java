package app.store;

/**
 * The list of other apps. So far only the type of its change notice, which the pages receive.
 */
public class AppStore {

    public static class ItemChangeListener {
    }
}
