/*
 * Exposes the ids of the module's boolean resources as static int constants, each under the name
 * of its R.bool entry. A field holds only an id. The true or false value is fetched with
 * Resources.getBoolean(id) and comes from the bool resource files, so a value can differ per build
 * or resource configuration without any change here.
 */
package res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class BoolRes {
    /**
     * Fields run in plain string order of their names. Each initializer compiles only while a bool
     * resource of that name exists, so deleting a resource breaks this class at build time.
     */
    public static final int addNewWord = R.bool.addNewWord;
    public static final int adsSupport = R.bool.adsSupport;
    public static final int appOpenAdSupport = R.bool.appOpenAdSupport;
    public static final int authentication = R.bool.authentication;
    public static final int backupSupport = R.bool.backupSupport;
    public static final int categoryMode = R.bool.categoryMode;
    public static final int combinedModeDefault = R.bool.combinedModeDefault;
    public static final int compressorSupport = R.bool.compressorSupport;
    public static final int dialogDefault = R.bool.dialogDefault;
    public static final int dropboxBackup = R.bool.dropboxBackup;
    public static final int editWord = R.bool.editWord;
    public static final int exportSupport = R.bool.exportSupport;
    public static final int facebookLink = R.bool.facebookLink;
    public static final int fulltextSearch = R.bool.fulltextSearch;
    public static final int hintDefault = R.bool.hintDefault;
    public static final int iapPermanentlyDisabled = R.bool.iapPermanentlyDisabled;
    public static final int iapSupport = R.bool.iapSupport;
    public static final int includeAppNameOnShare = R.bool.includeAppNameOnShare;
    public static final int includeTitleOnShare = R.bool.includeTitleOnShare;
    public static final int interstitialAdsSupport = R.bool.interstitialAdsSupport;
    public static final int interstitialOnDescriptionClose = R.bool.interstitialOnDescriptionClose;
    public static final int languageSwitchDefault = R.bool.languageSwitchDefault;
    public static final int nameFeatureDefault = R.bool.nameFeatureDefault;
    public static final int normalizeText = R.bool.normalizeText;
    /**
     * Numeric suffixes sort as text, so 10, 11, 12 and 14 come before 2. The suffix set is 1, 2,
     * 3, 5, 7 to 12 and 14.
     */
    public static final int pageSecondStatus1 = R.bool.pageSecondStatus1;
    public static final int pageSecondStatus10 = R.bool.pageSecondStatus10;
    public static final int pageSecondStatus11 = R.bool.pageSecondStatus11;
    public static final int pageSecondStatus12 = R.bool.pageSecondStatus12;
    public static final int pageSecondStatus14 = R.bool.pageSecondStatus14;
    public static final int pageSecondStatus2 = R.bool.pageSecondStatus2;
    public static final int pageSecondStatus3 = R.bool.pageSecondStatus3;
    public static final int pageSecondStatus5 = R.bool.pageSecondStatus5;
    public static final int pageSecondStatus7 = R.bool.pageSecondStatus7;
    public static final int pageSecondStatus8 = R.bool.pageSecondStatus8;
    public static final int pageSecondStatus9 = R.bool.pageSecondStatus9;
    /**
     * Uses the same suffix set as pageSecondStatus, so each number has one flag in both groups.
     */
    public static final int pageStatus1 = R.bool.pageStatus1;
    public static final int pageStatus10 = R.bool.pageStatus10;
    public static final int pageStatus11 = R.bool.pageStatus11;
    public static final int pageStatus12 = R.bool.pageStatus12;
    public static final int pageStatus14 = R.bool.pageStatus14;
    public static final int pageStatus2 = R.bool.pageStatus2;
    public static final int pageStatus3 = R.bool.pageStatus3;
    public static final int pageStatus5 = R.bool.pageStatus5;
    public static final int pageStatus7 = R.bool.pageStatus7;
    public static final int pageStatus8 = R.bool.pageStatus8;
    public static final int pageStatus9 = R.bool.pageStatus9;
    /**
     * Ids are plain ints, read like getResources().getBoolean(BoolRes.randomSupport) wherever a
     * flag is needed.
     */
    public static final int randomSupport = R.bool.randomSupport;
    public static final int removeAdsWithReward = R.bool.removeAdsWithReward;
    public static final int searchFilter = R.bool.searchFilter;
    public static final int searchKeyboard = R.bool.searchKeyboard;
    public static final int showAdditionalTitle = R.bool.showAdditionalTitle;
    public static final int showAlphabet = R.bool.showAlphabet;
    public static final int showRecentSearches = R.bool.showRecentSearches;
    public static final int srSupport = R.bool.srSupport;
    public static final int srSupportLang1 = R.bool.srSupportLang1;
    public static final int srSupportLang2 = R.bool.srSupportLang2;
    /**
     * By string order ttsSupport comes after its per-language entries, while srSupport comes
     * before srSupportLang1 and srSupportLang2; keep that order when adding entries.
     */
    public static final int ttsFirstLang = R.bool.ttsFirstLang;
    public static final int ttsSecondLang = R.bool.ttsSecondLang;
    public static final int ttsSupport = R.bool.ttsSupport;
    public static final int twoLanguage = R.bool.twoLanguage;
    public static final int vkLink = R.bool.vkLink;
    public static final int whatsNewOnStartup = R.bool.whatsNewOnStartup;
    public static final int whatsNewOnStartupUpdate = R.bool.whatsNewOnStartupUpdate;
    public static final int wordleFirstLanguage = R.bool.wordleFirstLanguage;
    public static final int wordleSecondLanguage = R.bool.wordleSecondLanguage;
    public static final int writeExternalStoragePermission = R.bool.writeExternalStoragePermission;
}
