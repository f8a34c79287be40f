/*
 * Carries a set of integer group codes chosen at construction, with static int codes naming each
 * language group that callers pass in.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

public class AppGroups {

    /**
     * Contents are not checked, so duplicates, unknown codes or an empty array are kept as given.
     */
    public int[] groups;

    /**
     * For example, new AppGroups(AppGroups.Turkish, AppGroups.English) yields groups {3, 6}; a
     * passed int[] is stored as the same array, so the caller's later writes show through.
     */
    public AppGroups(int... groups)
    {
        this.groups = groups;
    }

    public static int Russian = 1;
    public static int Azerbaijani = 2;
    public static int Turkish = 3;
    public static int Turkmen = 4;
    public static int German = 5;
    public static int English = 6;
    public static int French = 7;
    public static int Polish = 8;
    public static int Spanish = 9;
    public static int Ukrainian = 10;
    public static int Italian = 11;
    public static int Latvian = 12;
    public static int Tatar = 13;
    public static int Kazakh = 14;
    public static int Belorussian = 15;
    public static int Georgian = 16;
    public static int Greek = 17;
    public static int Uzbek = 18;
    public static int Arabic = 19;
    public static int Kyrgyz = 20;
    /**
     * Czech is declared here but takes 28, the value after Finnish, so codes 0 to 28 stay
     * distinct.
     */
    public static int Czech = 28;
    public static int Japanese = 21;
    public static int Dutch = 22;
    public static int Estonian = 23;
    public static int Tajik = 24;
    public static int Hindi = 25;
    public static int Persian = 26;
    public static int Finnish = 27;

    /**
     * Zero is the code outside every named group above.
     */
    public static int Others = 0;
}
