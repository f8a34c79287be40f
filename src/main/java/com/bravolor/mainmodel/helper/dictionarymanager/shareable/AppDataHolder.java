/*
 * Plain holder pairing a version and localized release notes with the app entries.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

import java.util.List;

public class AppDataHolder {
    public int version;
    public LocaleObj releaseNotes;
    public List<AppUnit> appObjects;
}
