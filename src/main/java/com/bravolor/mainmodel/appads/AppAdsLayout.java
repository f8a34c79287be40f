package com.bravolor.mainmodel.appads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import appitems.AppItem;

public class AppAdsLayout extends LinearLayout {

    public AppAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAds() {
        throw null;
    }

    public void releaseAds() {
        throw null;
    }

    public AppItem getAppItem() {
        return null;
    }

    public void setAppItem(AppItem appItem) {
    }
}
