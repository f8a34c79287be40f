/*
 * Gives style resource ids constant names: fifteen numbered themes, theme0 to theme14, a themeAlt
 * constant for each of the same numbers, two default theme names and the dialog animation. Each
 * value is read from its style field once, when the class initializes.
 */
package app.res;

import com.bravolor.mainmodel.R;

/**
 * Style resources: the themes and the dialog animation.
 */
public final class AnimationRes {
    // night mode's sign-in theme: the dark one
    public static final int alternateTheme = R.style.themeDefault;
    public static final int defaultTheme = R.style.themeAltDefault;
    /**
     * This is the only style here that is not a theme.
     */
    public static final int dialogAnimation = R.style.dialogAnimation;
    /**
     * Numbered fields are declared in text order (0, 1, 10, 11 ... 14, 2 ... 9), so refer to them
     * by name, not by position.
     */
    public static final int theme0 = R.style.theme0;
    public static final int theme1 = R.style.theme1;
    public static final int theme10 = R.style.theme10;
    public static final int theme11 = R.style.theme11;
    public static final int theme12 = R.style.theme12;
    public static final int theme13 = R.style.theme13;
    public static final int theme14 = R.style.theme14;
    public static final int theme2 = R.style.theme2;
    public static final int theme3 = R.style.theme3;
    public static final int theme4 = R.style.theme4;
    public static final int theme5 = R.style.theme5;
    public static final int theme6 = R.style.theme6;
    public static final int theme7 = R.style.theme7;
    public static final int theme8 = R.style.theme8;
    public static final int theme9 = R.style.theme9;
    /**
     * themeAlt numbering runs 0 to 14, matching the theme constants one for one.
     */
    public static final int themeAlt0 = R.style.themeAlt0;
    public static final int themeAlt1 = R.style.themeAlt1;
    public static final int themeAlt10 = R.style.themeAlt10;
    public static final int themeAlt11 = R.style.themeAlt11;
    public static final int themeAlt12 = R.style.themeAlt12;
    public static final int themeAlt13 = R.style.themeAlt13;
    public static final int themeAlt14 = R.style.themeAlt14;
    public static final int themeAlt2 = R.style.themeAlt2;
    public static final int themeAlt3 = R.style.themeAlt3;
    public static final int themeAlt4 = R.style.themeAlt4;
    public static final int themeAlt5 = R.style.themeAlt5;
    public static final int themeAlt6 = R.style.themeAlt6;
    public static final int themeAlt7 = R.style.themeAlt7;
    public static final int themeAlt8 = R.style.themeAlt8;
    public static final int themeAlt9 = R.style.themeAlt9;
    public static final int themeAltDefault = R.style.themeAltDefault;
    public static final int themeDefault = R.style.themeDefault;
}
