/*
 * Integer codes for dictionary kinds, compared against AppUnit.dictionary_type; Categorical turns
 * on category mode.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

public class DictionaryType {

    public static int Monolingual = 1;
    public static int Multilingual = 2;
    public static int Categorical = 3;
    public static int AppPro = 4;
    public static int LinkPro = 5;
}
