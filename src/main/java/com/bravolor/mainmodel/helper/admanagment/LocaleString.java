/*
 * Holds localized texts as a list of text and locale entries, using the class itself as the entry
 * type. build() starts an empty container and add or addDefault append entries. getText returns
 * the entry whose locale matches the request, ignoring case, and otherwise a fallback. The
 * fallback is the last entry flagged default, or the first entry when no entry is flagged.
 */
package com.bravolor.mainmodel.helper.admanagment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleString {

    public String text;
    public String locale;
    public Boolean isDefault;
    public List<LocaleString> list;

    public LocaleString() {
    }

    public LocaleString(String text, String locale) {
        this.text = text;
        this.locale = locale;
    }

    public LocaleString(String text, String locale,boolean isDefault) {
        this.text = text;
        this.locale = locale;
        this.isDefault = isDefault;
    }

    public static LocaleString build () {
        return new LocaleString();
    }

    public LocaleString add(String locale, String text) {
        if( list == null )
            list = new ArrayList<>();

        list.add(new LocaleString(text , locale));
        return this;
    }

    public LocaleString addDefault(String locale, String text) {
        if( list == null )
            list = new ArrayList<>();

        list.add(new LocaleString(text , locale,true));
        return this;
    }

    /**
     * With entries en (default) and ru, getText("RU") returns the ru text and getText("de")
     * returns the en text. The list must exist, meaning at least one add was made, or this method
     * throws. An empty list gives "unknown".
     */
    public String getText(String localeCode) {

        if( list.size() == 0)
            return "unknown";

        String def = list.get(0).text;

        for (LocaleString li :
                list) {

            if( li.isDefault != null && li.isDefault)
                def = li.text;

            if( li.locale.toLowerCase(Locale.ENGLISH).equals(localeCode.toLowerCase(Locale.ENGLISH)))
                return li.text;
        }

        return def;
    }
}
