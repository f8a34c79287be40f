package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class StringIds {
    public static final int stringA = 2131886175;
    public static final int stringA0 = 2131886324;
    public static final int stringA1 = 2131886533;
    public static final int stringA2 = 2131886696;
    public static final int stringA3 = 2131886812;
    public static final int stringA4 = 2131886921;

    public static final int stringB = 2131886179;
    public static final int stringB0 = 2131886326;
    public static final int stringB1 = 2131886534;
    public static final int stringB2 = 2131886698;
    public static final int stringB3 = 2131886813;
    public static final int stringB4 = 2131886922;

    public static final int stringC = 2131886180;
    public static final int stringC0 = 2131886327;
    public static final int stringC1 = 2131886535;
    public static final int stringC2 = 2131886699;
    public static final int stringC3 = 2131886814;
    public static final int stringC4 = 2131886923;

    public static final int stringD = 2131886182;
    public static final int stringD0 = 2131886334;
    public static final int stringD1 = 2131886536;
    public static final int stringD2 = 2131886702;
    public static final int stringD3 = 2131886815;
    public static final int stringD4 = 2131886924;

    public static final int stringE = 2131886184;
    public static final int stringE0 = 2131886339;
    public static final int stringE1 = 2131886537;
    public static final int stringE2 = 2131886717;
    public static final int stringE3 = 2131886816;
    public static final int stringE4 = 2131886925;

    public static final int stringF = 2131886185;
    public static final int stringF0 = 2131886340;
    public static final int stringF1 = 2131886538;
    public static final int stringF2 = 2131886726;
    public static final int stringF3 = 2131886817;
    public static final int stringF4 = 2131886926;

    public static final int stringG = 2131886186;
    public static final int stringG0 = 2131886343;
    public static final int stringG1 = 2131886539;
    public static final int stringG2 = 2131886732;
    public static final int stringG3 = 2131886818;
    public static final int stringG4 = 2131886927;

    public static final int stringH = 2131886187;
    public static final int stringH0 = 2131886344;
    public static final int stringH1 = 2131886540;
    public static final int stringH2 = 2131886733;
    public static final int stringH3 = 2131886820;
    public static final int stringH4 = 2131886929;

    public static final int stringI = 2131886188;
    public static final int stringI0 = 2131886345;
    public static final int stringI1 = 2131886541;
    public static final int stringI2 = 2131886734;
    public static final int stringI3 = 2131886822;
    public static final int stringI4 = 2131886931;

    public static final int stringJ = 2131886204;
    public static final int stringJ0 = 2131886347;
    public static final int stringJ1 = 2131886542;
    public static final int stringJ2 = 2131886735;
    public static final int stringJ3 = 2131886823;
    public static final int stringJ4 = 2131886934;

    public static final int stringK = 2131886205;
    public static final int stringK0 = 2131886348;
    public static final int stringK1 = 2131886543;
    public static final int stringK2 = 2131886736;
    public static final int stringK3 = 2131886824;
    public static final int stringK4 = 2131886935;

    public static final int stringL = 2131886206;
    public static final int stringL0 = 2131886350;
    public static final int stringL1 = 2131886544;
    public static final int stringL2 = 2131886737;
    public static final int stringL3 = 2131886825;
    public static final int stringL4 = 2131886936;

    public static final int stringM = 2131886207;
    public static final int stringM0 = 2131886351;
    public static final int stringM1 = 2131886545;
    public static final int stringM2 = 2131886740;
    public static final int stringM3 = 2131886826;
    public static final int stringM4 = 2131886937;

    public static final int stringN = 2131886209;
    public static final int stringN0 = 2131886352;
    public static final int stringN1 = 2131886546;
    public static final int stringN2 = 2131886741;
    public static final int stringN3 = 2131886827;
    public static final int stringN4 = 2131886938;

    public static final int stringO = 2131886210;
    public static final int stringO0 = 2131886353;
    public static final int stringO1 = 2131886547;
    public static final int stringO2 = 2131886742;
    public static final int stringO3 = 2131886828;
    public static final int stringO4 = 2131886939;

    public static final int stringP = 2131886211;
    public static final int stringP0 = 2131886354;
    public static final int stringP1 = 2131886548;
    public static final int stringP2 = 2131886743;
    public static final int stringP3 = 2131886830;
    public static final int stringP4 = 2131886940;

    public static final int stringQ = 2131886212;
    public static final int stringQ0 = 2131886355;
    public static final int stringQ1 = 2131886549;
    public static final int stringQ2 = 2131886744;
    public static final int stringQ3 = 2131886831;
    public static final int stringQ4 = 2131886941;

    public static final int stringR = 2131886214;
    public static final int stringR0 = 2131886357;
    public static final int stringR1 = 2131886550;
    public static final int stringR2 = 2131886745;
    public static final int stringR3 = 2131886832;
    public static final int stringR4 = 2131886942;

    public static final int stringS = 2131886217;
    public static final int stringS0 = 2131886358;
    public static final int stringS1 = 2131886551;
    public static final int stringS2 = 2131886746;
    public static final int stringS3 = 2131886838;
    public static final int stringS4 = 2131886943;

    public static final int stringT = 2131886220;
    public static final int stringT0 = 2131886359;
    public static final int stringT1 = 2131886557;
    public static final int stringT2 = 2131886747;
    public static final int stringT3 = 2131886839;
    public static final int stringT4 = 2131886944;

    public static final int stringU = 2131886225;
    public static final int stringU0 = 2131886360;
    public static final int stringU1 = 2131886567;
    public static final int stringU2 = 2131886748;
    public static final int stringU3 = 2131886840;
    public static final int stringU4 = 2131886945;

    public static final int stringV = 2131886229;
    public static final int stringV0 = 2131886365;
    public static final int stringV1 = 2131886568;
    public static final int stringV2 = 2131886749;
    public static final int stringV3 = 2131886841;
    public static final int stringV4 = 2131886947;

    public static final int stringW = 2131886230;
    public static final int stringW0 = 2131886366;
    public static final int stringW1 = 2131886577;
    public static final int stringW2 = 2131886750;
    public static final int stringW3 = 2131886850;
    public static final int stringW4 = 2131886948;

    public static final int stringX = 2131886241;
    public static final int stringX0 = 2131886370;
    public static final int stringX1 = 2131886578;
    public static final int stringX2 = 2131886751;
    public static final int stringX3 = 2131886851;
    public static final int stringX4 = 2131886955;

    public static final int stringY = 2131886265;
    public static final int stringY0 = 2131886371;
    public static final int stringY1 = 2131886596;
    public static final int stringY2 = 2131886753;
    public static final int stringY3 = 2131886852;
    public static final int stringY4 = 2131886956;

    public static final int stringZ = 2131886268;
    public static final int stringZ0 = 2131886379;
    public static final int stringZ1 = 2131886597;
    public static final int stringZ2 = 2131886755;
    public static final int stringZ3 = 2131886853;
    public static final int stringZ4 = 2131886957;

    public static final int stringLowerA = 2131886080;
    public static final int stringLowerA0 = 2131886269;
    public static final int stringLowerA1 = 2131886388;
    public static final int stringLowerA2 = 2131886618;
    public static final int stringLowerA3 = 2131886756;
    public static final int stringLowerA4 = 2131886854;
    public static final int stringLowerA5 = 2131886960;

    public static final int stringLowerB = 2131886109;
    public static final int stringLowerB0 = 2131886271;
    public static final int stringLowerB1 = 2131886389;
    public static final int stringLowerB2 = 2131886619;
    public static final int stringLowerB3 = 2131886757;
    public static final int stringLowerB4 = 2131886855;
    public static final int stringLowerB5 = 2131886961;

    public static final int stringLowerC = 2131886123;
    public static final int stringLowerC0 = 2131886279;
    public static final int stringLowerC1 = 2131886390;
    public static final int stringLowerC2 = 2131886620;
    public static final int stringLowerC3 = 2131886758;
    public static final int stringLowerC4 = 2131886864;
    public static final int stringLowerC5 = 2131886962;

    public static final int stringLowerD = 2131886124;
    public static final int stringLowerD0 = 2131886280;
    public static final int stringLowerD1 = 2131886391;
    public static final int stringLowerD2 = 2131886621;
    public static final int stringLowerD3 = 2131886759;
    public static final int stringLowerD4 = 2131886866;
    public static final int stringLowerD5 = 2131886966;

    public static final int stringLowerE = 2131886127;
    public static final int stringLowerE0 = 2131886284;
    public static final int stringLowerE1 = 2131886392;
    public static final int stringLowerE2 = 2131886622;
    public static final int stringLowerE3 = 2131886760;
    public static final int stringLowerE4 = 2131886879;
    public static final int stringLowerE5 = 2131886967;

    public static final int stringLowerF = 2131886128;
    public static final int stringLowerF0 = 2131886289;
    public static final int stringLowerF1 = 2131886393;
    public static final int stringLowerF2 = 2131886661;
    public static final int stringLowerF3 = 2131886761;
    public static final int stringLowerF4 = 2131886883;
    public static final int stringLowerF5 = 2131886970;

    public static final int stringLowerG = 2131886129;
    public static final int stringLowerG0 = 2131886290;
    public static final int stringLowerG1 = 2131886396;
    public static final int stringLowerG2 = 2131886667;
    public static final int stringLowerG3 = 2131886763;
    public static final int stringLowerG4 = 2131886889;
    public static final int stringLowerG5 = 2131886976;

    public static final int stringLowerH = 2131886130;
    public static final int stringLowerH0 = 2131886292;
    public static final int stringLowerH1 = 2131886398;
    public static final int stringLowerH2 = 2131886668;
    public static final int stringLowerH3 = 2131886768;
    public static final int stringLowerH4 = 2131886890;
    public static final int stringLowerH5 = 2131886983;

    public static final int stringLowerI = 2131886131;
    public static final int stringLowerI0 = 2131886293;
    public static final int stringLowerI1 = 2131886399;
    public static final int stringLowerI2 = 2131886669;
    public static final int stringLowerI3 = 2131886776;
    public static final int stringLowerI4 = 2131886893;
    public static final int stringLowerI5 = 2131886985;

    public static final int stringLowerJ = 2131886137;
    public static final int stringLowerJ0 = 2131886294;
    public static final int stringLowerJ1 = 2131886400;
    public static final int stringLowerJ2 = 2131886670;
    public static final int stringLowerJ3 = 2131886777;
    public static final int stringLowerJ4 = 2131886894;
    public static final int stringLowerJ5 = 2131886986;

    public static final int stringLowerK = 2131886139;
    public static final int stringLowerK0 = 2131886295;
    public static final int stringLowerK1 = 2131886401;
    public static final int stringLowerK2 = 2131886671;
    public static final int stringLowerK3 = 2131886778;
    public static final int stringLowerK4 = 2131886895;
    public static final int stringLowerK5 = 2131886987;

    public static final int stringLowerL = 2131886140;
    public static final int stringLowerL0 = 2131886296;
    public static final int stringLowerL1 = 2131886402;
    public static final int stringLowerL2 = 2131886672;
    public static final int stringLowerL3 = 2131886784;
    public static final int stringLowerL4 = 2131886896;
    public static final int stringLowerL5 = 2131886988;

    public static final int stringLowerM = 2131886141;
    public static final int stringLowerM0 = 2131886297;
    public static final int stringLowerM1 = 2131886404;
    public static final int stringLowerM2 = 2131886673;
    public static final int stringLowerM3 = 2131886790;
    public static final int stringLowerM4 = 2131886897;
    public static final int stringLowerM5 = 2131886989;

    public static final int stringLowerN = 2131886151;
    public static final int stringLowerN0 = 2131886298;
    public static final int stringLowerN1 = 2131886406;
    public static final int stringLowerN2 = 2131886674;
    public static final int stringLowerN3 = 2131886791;
    public static final int stringLowerN4 = 2131886898;
    public static final int stringLowerN5 = 2131886990;

    public static final int stringLowerO = 2131886155;
    public static final int stringLowerO0 = 2131886299;
    public static final int stringLowerO1 = 2131886407;
    public static final int stringLowerO2 = 2131886675;
    public static final int stringLowerO3 = 2131886792;
    public static final int stringLowerO4 = 2131886902;

    public static final int stringLowerP = 2131886156;
    public static final int stringLowerP0 = 2131886301;
    public static final int stringLowerP1 = 2131886458;
    public static final int stringLowerP2 = 2131886676;
    public static final int stringLowerP3 = 2131886793;
    public static final int stringLowerP4 = 2131886903;

    public static final int stringLowerQ = 2131886157;
    public static final int stringLowerQ0 = 2131886302;
    public static final int stringLowerQ1 = 2131886519;
    public static final int stringLowerQ2 = 2131886677;
    public static final int stringLowerQ3 = 2131886794;
    public static final int stringLowerQ4 = 2131886905;

    public static final int stringLowerR = 2131886159;
    public static final int stringLowerR0 = 2131886303;
    public static final int stringLowerR1 = 2131886520;
    public static final int stringLowerR2 = 2131886678;
    public static final int stringLowerR3 = 2131886795;
    public static final int stringLowerR4 = 2131886907;

    public static final int stringLowerS = 2131886160;
    public static final int stringLowerS0 = 2131886307;
    public static final int stringLowerS1 = 2131886523;
    public static final int stringLowerS2 = 2131886679;
    public static final int stringLowerS3 = 2131886796;
    public static final int stringLowerS4 = 2131886908;

    public static final int stringLowerT = 2131886161;
    public static final int stringLowerT0 = 2131886309;
    public static final int stringLowerT1 = 2131886526;
    public static final int stringLowerT2 = 2131886680;
    public static final int stringLowerT3 = 2131886805;
    public static final int stringLowerT4 = 2131886909;

    public static final int stringLowerU = 2131886162;
    public static final int stringLowerU0 = 2131886315;
    public static final int stringLowerU1 = 2131886527;
    public static final int stringLowerU2 = 2131886681;
    public static final int stringLowerU3 = 2131886806;
    public static final int stringLowerU4 = 2131886910;

    public static final int stringLowerV = 2131886163;
    public static final int stringLowerV0 = 2131886317;
    public static final int stringLowerV1 = 2131886528;
    public static final int stringLowerV2 = 2131886682;
    public static final int stringLowerV3 = 2131886807;
    public static final int stringLowerV4 = 2131886915;

    public static final int stringLowerW = 2131886168;
    public static final int stringLowerW0 = 2131886319;
    public static final int stringLowerW1 = 2131886529;
    public static final int stringLowerW2 = 2131886683;
    public static final int stringLowerW3 = 2131886808;
    public static final int stringLowerW4 = 2131886917;

    public static final int stringLowerX = 2131886170;
    public static final int stringLowerX0 = 2131886320;
    public static final int stringLowerX1 = 2131886530;
    public static final int stringLowerX2 = 2131886684;
    public static final int stringLowerX3 = 2131886809;
    public static final int stringLowerX4 = 2131886918;

    public static final int stringLowerY = 2131886172;
    public static final int stringLowerY0 = 2131886321;
    public static final int stringLowerY1 = 2131886531;
    public static final int stringLowerY2 = 2131886691;
    public static final int stringLowerY3 = 2131886810;
    public static final int stringLowerY4 = 2131886919;

    public static final int stringLowerZ = 2131886173;
    public static final int stringLowerZ0 = 2131886322;
    public static final int stringLowerZ1 = 2131886532;
    public static final int stringLowerZ2 = 2131886694;
    public static final int stringLowerZ3 = 2131886811;
    public static final int stringLowerZ4 = 2131886920;

    public static final int actionFailed = R.string.actionFailed;
    public static final int addButton = R.string.addButton;
    public static final int addedToBookmarks = R.string.addedToBookmarks;
    public static final int addItemTitle = R.string.addItemTitle;
    public static final int adUnitId = R.string.adUnitId;
    public static final int all_bookmarks = R.string.all_bookmarks;
    public static final int alarmAdd = R.string.alarm_add;
    public static final int alarmTitlePrefix = R.string.alarm_default_title;
    public static final int allItems = R.string.allItems;
    public static final int allTime = R.string.allTime;
    public static final int appName = R.string.app_name;
    public static final int appsListDataUrl = R.string.appsListDataUrl;
    public static final int appsListVersionUrl = R.string.appsListVersionUrl;
    public static final int appStoreAppUrl = R.string.appStoreAppUrl;
    public static final int appUnitsFileUrl = R.string.appUnitsFileUrl;
    public static final int appUnitsListDataUrl = R.string.appUnitsListDataUrl;
    public static final int appUnitsListVersionUrl = R.string.appUnitsListVersionUrl;
    public static final int boldHint = R.string.boldHint;
    public static final int bookmark_cleared = R.string.bookmark_cleared;
    public static final int bookmark_default_title = R.string.bookmark_default_title;
    public static final int bookmark_removed = R.string.bookmark_removed;
    public static final int bookmarkLists = R.string.bookmarkLists;
    public static final int clearClipboard = R.string.clearClipboard;
    public static final int combinedModeKey = R.string.combinedModeKey;
    public static final int confirm = R.string.confirm;
    public static final int confirmDelete = R.string.confirmDelete;
    public static final int contactDeveloperEmail = R.string.contactDeveloperEmail;
    public static final int copyFailed = R.string.copyFailed;
    public static final int create_set_dialog_tts = R.string.create_set_dialog_tts;
    public static final int create_widget = R.string.create_widget;
    public static final int databaseSize = R.string.databaseSize;
    public static final int defaultColorIndex = R.string.defaultColorIndex;
    public static final int defaultKeyboard = R.string.defaultKeyboard;
    public static final int defaultLanguage = R.string.defaultLanguage;
    public static final int delete_confirm = R.string.delete_confirm;
    public static final int deleteConfirm = R.string.deleteConfirm;
    public static final int deleteConfirmation = R.string.deleteConfirmation;
    public static final int deleted = R.string.deleted;
    public static final int dialogKey = R.string.dialogKey;
    public static final int done = R.string.done;
    public static final int edit = R.string.edit;
    public static final int editHelpMessage = R.string.editHelpMessage;
    public static final int editHelpTitle = R.string.editHelpTitle;
    public static final int editItemTitle = R.string.editItemTitle;
    public static final int editSaved = R.string.editSaved;
    public static final int editUpdated = R.string.editUpdated;
    public static final int emptyNameError = R.string.emptyNameError;
    public static final int export = R.string.export;
    public static final int exportDescriptions = R.string.exportDescriptions;
    public static final int exportTitles = R.string.exportTitles;
    public static final int facebookPageId = R.string.facebookPageId;
    public static final int favoritesTitle = R.string.favoritesTitle;
    public static final int fieldRequired = R.string.fieldRequired;
    public static final int filterEndsWith = R.string.filterEndsWith;
    public static final int filterStartsWith = R.string.filterStartsWith;
    public static final int firstRunKey = R.string.firstRunKey;
    public static final int hintKey = R.string.hintKey;
    public static final int insertLinkTitle = R.string.insertLinkTitle;
    public static final int interstitialAdUnitId = R.string.interstitialAdUnitId;
    public static final int italicHint = R.string.italicHint;
    public static final int itemAdded = R.string.itemAdded;
    public static final int itemDeleted = R.string.itemDeleted;
    public static final int itemRestored = R.string.itemRestored;
    public static final int items_removed = R.string.items_removed;
    public static final int labelDialogTitle = R.string.labelDialogTitle;
    public static final int languageSwitchKey = R.string.languageSwitchKey;
    public static final int lastDay = R.string.lastDay;
    public static final int lastHour = R.string.lastHour;
    public static final int lastMonth = R.string.lastMonth;
    public static final int lastWeek = R.string.lastWeek;
    public static final int locale = R.string.locale;
    public static final int nameFeatureKey = R.string.nameFeatureKey;
    public static final int newList = R.string.newList;
    public static final int noFilterSelected = R.string.noFilterSelected;
    public static final int noneSelected = R.string.noneSelected;
    public static final int note_default_text = R.string.note_default_text;
    public static final int nothingSelected = R.string.nothingSelected;
    public static final int operationDone = R.string.operationDone;
    public static final int pasteChooseWord = R.string.pasteChooseWord;
    public static final int periodAll = R.string.periodAll;
    public static final int periodDay = R.string.periodDay;
    public static final int periodHour = R.string.periodHour;
    public static final int periodMonth = R.string.periodMonth;
    public static final int periodWeek = R.string.periodWeek;
    public static final int playbackFinished = R.string.playbackFinished;
    public static final int reminderChannelName = R.string.reminderChannelName;
    public static final int reminders = R.string.reminders;
    public static final int replacerJson = R.string.replacerJson;
    public static final int restoreConfirm = R.string.restoreConfirm;
    public static final int rewardedAdUnitId = R.string.rewardedAdUnitId;
    public static final int searchTitle = R.string.searchTitle;
    public static final int seed_data = R.string.seed_data;
    public static final int specialCharacter = R.string.specialCharacter;
    public static final int specialCharacterBeginning = R.string.specialCharacterBeginning;
    public static final int speechNotSupported = R.string.speechNotSupported;
    public static final int speechPrompt = R.string.speechPrompt;
    public static final int speechUnavailable = R.string.speechUnavailable;
    public static final int srLang1 = R.string.srLang1;
    public static final int srLang2 = R.string.srLang2;
    public static final int srLanguage = R.string.srLanguage;
    public static final int statusCopying = R.string.statusCopying;
    public static final int statusReplacing = R.string.statusReplacing;
    public static final int tabTitle1 = R.string.tabTitle1;
    public static final int tabTitle10 = R.string.tabTitle10;
    public static final int tabTitle11 = R.string.tabTitle11;
    public static final int tabTitle12 = R.string.tabTitle12;
    public static final int tabTitle14 = R.string.tabTitle14;
    public static final int tabTitle2 = R.string.tabTitle2;
    public static final int tabTitle3 = R.string.tabTitle3;
    public static final int tabTitle5 = R.string.tabTitle5;
    public static final int tabTitle7 = R.string.tabTitle7;
    public static final int tabTitle8 = R.string.tabTitle8;
    public static final int tabTitle9 = R.string.tabTitle9;
    public static final int textAppearanceKey = R.string.textAppearanceKey;
    public static final int toolbarLangType1Short = R.string.toolbarLangType1Short;
    public static final int toolbarLangType2Short = R.string.toolbarLangType2Short;
    public static final int tts_language_not_available = R.string.tts_language_not_available;
    public static final int ttsFirstLang = R.string.ttsFirstLang;
    public static final int ttsLanguageUnavailable = R.string.ttsLanguageUnavailable;
    public static final int ttsSecondLang = R.string.ttsSecondLang;
    public static final int ttsUnavailable = R.string.ttsUnavailable;
    public static final int underlineHint = R.string.underlineHint;
    public static final int updateButton = R.string.updateButton;
    public static final int vkPageId = R.string.vkPageId;
    public static final int wordExists = R.string.wordExists;
    public static final int update_widget = R.string.update_widget;
}
