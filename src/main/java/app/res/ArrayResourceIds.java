/*
 * Holds array resource ids under names that match the array names, each read once at class
 * initialization. The nested AppResources.ArrayResourceIds has the same simple name but holds only
 * noteTypes, so the import decides which set a caller reaches.
 */
package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class ArrayResourceIds {
    public static final int alphaList = R.array.alphaList;
    public static final int alphaListBothLang = R.array.alphaListBothLang;
    public static final int alphaListSecondLang = R.array.alphaListSecondLang;
    public static final int characterMap = R.array.characterMap;
    public static final int primaryColors = R.array.primaryColors;
    public static final int recopyVersions = R.array.recopyVersions;
    public static final int searchKeyboardCharacters = R.array.searchKeyboardCharacters;
    public static final int secondaryColors = R.array.secondaryColors;
    public static final int uiAvailableLanguages = R.array.uiAvailableLanguages;
    public static final int uiLanguageCountry = R.array.uiLanguageCountry;
    public static final int uiLanguageTitles = R.array.uiLanguageTitles;
}
