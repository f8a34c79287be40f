/*
 * Holds one or two locale strings for an app and offers static helpers that split a
 * "language-country" string. For "en-US", getLanguageCode gives "en" and getCountryCode gives
 * "US".
 */
package com.bravolor.mainmodel.helper.admanagment;

public class AppLanguage {


    public String locale1;
    public String locale2 = null;

    public AppLanguage(String l1) {
        locale1 = l1;
    }

    public AppLanguage(String l1 , String l2) {
        locale1 = l1;
        locale2 = l2;
    }

    /**
     * With no hyphen, for example "en", the language part "en" is returned as the country code;
     * null or empty input gives "".
     */
    public static String getCountryCode(String localeString) {
        if (localeString == null || localeString.isEmpty())
            return "";

        String lagCountryCode[] = localeString.split("-");
        if( lagCountryCode.length > 1)
            return lagCountryCode[1];

        return lagCountryCode[0];
    }

    public static String getLanguageCode(String localeString) {
        if (localeString == null || localeString.isEmpty())
            return "";

        String lagCountryCode[] = localeString.split("-");
        return lagCountryCode[0];
    }

}
