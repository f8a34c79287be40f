/*
 * Describes one app entry: its package id, localized title and description, icon, categories,
 * version and flags. Equality and hashing use the package id alone, so two objects with the same
 * id match in sets and in list lookups even when their other fields differ. getType treats a
 * missing type as 2.
 */
package com.bravolor.mainmodel.helper.admanagment;

public class AppObject {
    public String packageId;
    public LocaleString title;
    public LocaleString description;
    public Integer type;
    public AppIcon icon;
    public AppCategory category;
    public Integer versionCode;
    public Boolean isHidden;
    public Boolean forceUpdating;
    public String url;
    public String imageUrl;
    public Integer orderNumber;
    public String newPackageId;
    public Boolean checkingAppLife;
    public Integer count;
    public AppLanguage language;
    public Boolean isFeatured;

    public AppObject(String packageId1 ) {
        packageId = packageId1;
    }

    /**
     * init must not be null; unlike AdObject, this constructor calls it without checking.
     */
    public AppObject(initialization init) {
        init.onInit(this);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppObject obj = (AppObject) o;

        // Two objects whose package ids are both null are considered equal.
        return packageId != null ? packageId.equals(obj.packageId) : obj.packageId == null;
    }

    @Override
    public int hashCode() {
        return packageId != null ? packageId.hashCode() : 0;
    }

    public int getType() {
        // Returns 2 when type was never set.
        return type != null ? type : 2;
    }

    public interface initialization {
        void onInit(AppObject object);
    }
}
