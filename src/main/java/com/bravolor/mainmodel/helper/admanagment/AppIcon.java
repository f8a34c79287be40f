/*
 * One class serves both as the container, through list, and as each list entry, which carries a
 * locale and an optional default flag. Entries are added with add or addDefault after build().
 * getPath picks the requested locale if an entry has it and otherwise the flagged default. It then
 * fills a format string taken from the app's resources.
 */
package com.bravolor.mainmodel.helper.admanagment;

import android.content.Context;

import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;

public class AppIcon {


    public String locale;
    public Boolean isDefault;
    public List<AppIcon> list;

    AppIcon() {}

    AppIcon(String locale)
    {
        this.locale = locale;
    }

    AppIcon(String locale,boolean isDefault)
    {
        this.locale = locale;
        this.isDefault = isDefault;
    }

    /**
     * Returns the locale of the first entry flagged default, or "" when the list is missing or
     * nothing is flagged.
     */
    public String getDefault() {
        if( list == null )
            return "";

        for (AppIcon li :
                list) {

            if( li.isDefault != null && li.isDefault)
                return li.locale;
        }

        return "";
    }

    public String getPath(Context context, String locale) {
        // If the locale is not listed and no entry is a default, the locale used in the path
        // becomes "".
        if( !has(locale) )
            locale = getDefault();

        // the icon address is a setting: the package id stays a placeholder
        String path = String.format(context.getString(StringIds.icon_url_format), "%s", locale);
        return path;
    }

    public boolean has(String localeCode) {
        if( list == null )
            return false;

        for (AppIcon li :
                list) {
            // The match is case-sensitive, unlike LocaleString.getText, and a null localeCode
            // simply never matches.
            if( li.locale.equals(localeCode) )
                return true;
        }

        return false;
    }

    static public AppIcon build() {
        return new AppIcon();
    }

    public AppIcon add(String locale) {
        if( list == null )
            list = new ArrayList<>();

        list.add(new AppIcon(locale));
        return this;
    }

    public AppIcon addDefault(String locale) {
        if( list == null )
            list = new ArrayList<>();

        list.add(new AppIcon(locale,true));
        return this;
    }

}
