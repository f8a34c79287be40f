/*
 * Each loadAds call builds a list of the other Android apps in the Manager catalogue and steps a
 * rotating index through it. setAppItem fills the two text views with the chosen app, and
 * releaseAds clears the item and hides the row.
 */
package com.bravolor.mainmodel.appads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravolor.mainmodel.helper.dictionarymanager.Manager;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnitType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.res.IdRes;

/**
 * The house-ad row of the word page: an Android app of the catalogue with its title and information (ads_label,
 * ads_hint); each load shows the next one. Hidden when the catalogue has none.
 */
public class AppAdsLayout extends LinearLayout {

    private AppUnit appItem;
    /**
     * Index of the last app shown; starting at -1 makes the first loadAds pick index 0.
     */
    private int shown = -1;

    public AppAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAds() {
        List<AppUnit> apps = new ArrayList<>();
        for (AppUnit unit : Manager.getInstance(getContext()).getAppUnitObjects()) {
            // The unit for this app's own package is left out.
            if (unit.type != null && unit.type == AppUnitType.AndroidApplication && !getContext().getPackageName().equals(unit.package_id)) {
                apps.add(unit);
            }
        }
        if (apps.isEmpty()) {
            releaseAds();
            return;
        }
        // Example: with three apps, successive calls show indexes 0, 1, 2, 0. The modulo also
        // keeps the index valid if the list has shrunk since the last call.
        shown = (shown + 1) % apps.size();
        setAppItem(apps.get(shown));
    }

    public void releaseAds() {
        appItem = null;
        setVisibility(View.GONE);
    }

    public AppUnit getAppItem() {
        return appItem;
    }

    public void setAppItem(AppUnit appItem) {
        this.appItem = appItem;
        // Title and information are chosen by the default locale's language. Without a title the
        // package id is shown, and without information the hint is cleared.
        String language = Locale.getDefault().getLanguage();
        ((TextView) findViewById(IdRes.ads_label)).setText(appItem.title != null ? appItem.title.getData(language) : appItem.package_id);
        ((TextView) findViewById(IdRes.ads_hint)).setText(appItem.information != null ? appItem.information.getData(language) : null);
        setVisibility(View.VISIBLE);
    }
}
