/*
 * Integer codes for the kind of catalog entry stored in AppUnit.type.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

public class AppUnitType {

    public static int DictionaryDatabase = 1;
    public static int AndroidApplication = 2;
    public static int IosApplication = 3;
}
