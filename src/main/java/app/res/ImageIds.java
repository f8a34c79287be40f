package app.res;

/**
 * Container of the identifiers to access resources.
 */
public final class ImageIds {
    public static final int imageA = 2130837504;

    public static final int imageB = 2130837505;

    public static final int imageC = 2130837506;

    public static final int imageD = 2130837507;
}
