package com.bravolor.mainmodel.helper.admanagment;

/**
 * A category of the "other apps" list, at its position; equal by category.
 */
public class AppCategoryItem {
    public int position;
    public String category;

    public AppCategoryItem(int position, String category) {
        this.position = position;
        this.category = category;
    }

    public AppCategoryItem(String category) {
        this(-1, category);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppCategoryItem && category != null && category.equals(((AppCategoryItem) o).category);
    }

    @Override
    public int hashCode() {
        return category == null ? 0 : category.hashCode();
    }
}
