/*
 * Holds text in several languages as a parent object whose list has one child per text, each
 * tagged with language codes and optionally marked as the fallback. Parents come from the no-arg
 * constructor and are filled through chained add calls. Children come from the data constructors
 * and have no list of their own. getData picks the child that matches a language, or else the
 * fallback.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleObj {

    public String[] languages;
    public String data;
    public Boolean isDefault;

    public List<LocaleObj> list;

    /**
     * Only this constructor creates the list, so add and getData work only on objects built this
     * way; on a child they throw NullPointerException.
     */
    public LocaleObj(){list = new ArrayList<>();}
    public LocaleObj(String data, String ... languages){
        this.languages = languages;
        this.data = data;
    }

    public LocaleObj(String data, boolean isDefault, String ... languages){
        this.languages = languages;
        this.data = data;
        this.isDefault = isDefault;
    }

    public LocaleObj add(String data, String ... languages) {
        this.list.add(new LocaleObj(data, languages));
        return this;
    }

    public LocaleObj add(String data, boolean isDefault, String ... languages) {
        this.list.add(new LocaleObj(data, isDefault, languages));
        return this;
    }

    /**
     * Walks the children in insertion order and returns the first one whose codes contain the
     * lowercased language; once a match is found, any default seen earlier is ignored. With
     * children ("Hallo","de") and ("Hi",true,"en"), getData("DE") returns "Hallo" and
     * getData("fr") returns "Hi". Only the query is lowercased, so stored codes must already be
     * lowercase to match. If several children are marked default, the last one wins, and with no
     * match and no default the result is null.
     */
    public String getData(String language)
    {
        String defData = null;
        for(LocaleObj obj : list)
        {
            if(obj.languages != null && Arrays.asList(obj.languages).contains(language.toLowerCase(Locale.ENGLISH)))
            {
                return obj.data;
            }

            if(obj.isDefault != null && obj.isDefault)
            {
                defData = obj.data;
            }
        }

        return defData;
    }
}
