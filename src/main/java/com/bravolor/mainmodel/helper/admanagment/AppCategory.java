/*
 * Holds a growable list of category items for an app, with the accepted category codes kept as
 * static strings: language codes plus "none", "poet" and "medical". add chains, so
 * build().add(En).add(Poet) produces a two-item list. contains checks membership by building an
 * item from the code alone and relying on AppCategoryItem's equals. The list stays null until the
 * first add, so add must be called before contains.
 */
package com.bravolor.mainmodel.helper.admanagment;

import java.util.ArrayList;
import java.util.List;

public class AppCategory {

    public List<AppCategoryItem> list;

    public  static String Pl = "pl";
    public  static String Ru = "ru";
    public  static  String Ar = "ar";
    public  static  String De = "de";
    public  static  String En = "en";
    public  static  String Ja = "ja";
    public  static  String Fr = "fr";
    public  static  String Hi = "hi";
    public  static  String Fi = "fi";
    public  static  String Es = "es";
    public  static  String Et = "et";
    public  static  String It = "it";
    public  static  String Nl = "nl";
    public  static  String Uk = "uk";
    public  static  String Cs = "cs";
    public  static  String Tk = "tk";
    public  static  String Uz = "uz";
    public  static  String None = "none";
    public  static  String Be = "be";
    public  static  String Az = "az";
    public  static  String Ka = "ka";
    public  static  String Kk = "kk";
    public  static  String Ky = "ky";
    public  static  String Tr = "tr";
    public  static  String Tg = "tg";
    public  static  String Fa = "fa";
    public  static  String El = "el";
    public  static  String Tt = "tt";
    public  static  String Lv = "lv";// latvian

    public  static  String Poet = "poet";
    public  static  String Medical = "medical";

    static public AppCategory build() {
        return new AppCategory();
    }

    public AppCategory add(String category) {
        if( list == null )
            list = new ArrayList<>();

        // The current list size becomes the item's index, so the first item gets 0, the second 1,
        // and so on.
        list.add(new AppCategoryItem(list.size(),category));
        return this;
    }

    public boolean contains(String category)
    {
        // Throws if list is still null, meaning nothing was added yet.
        return list.contains(new AppCategoryItem(category));
    }
}
