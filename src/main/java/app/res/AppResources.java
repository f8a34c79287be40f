package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources, grouped by type.
 */
public final class AppResources {

    public static final class Drawables {
        public static final int defaultIcon = R.drawable.ic_blank;
        public static final int pinFilled = R.drawable.ic_blank;
        public static final int pinOutline = R.drawable.pin_outline;
    }

    public static final class IdRes {
        public static final int androidBadge = R.id.androidBadge;
        public static final int featuredBadge = R.id.featuredBadge;
        public static final int flagFirst = R.id.flagFirst;
        public static final int flagSecond = R.id.flagSecond;
        public static final int greenBadge = R.id.greenBadge;
        public static final int iconView = R.id.iconView;
        public static final int indexLabel = R.id.indexLabel;
        public static final int infoView = R.id.infoView;
        public static final int installedBadge = R.id.installedBadge;
        public static final int iosBadge = R.id.iosBadge;
        public static final int languageLabel = R.id.languageLabel;
        public static final int pinIcon = R.id.pinIcon;
        public static final int redBadge = R.id.redBadge;
        public static final int selectedMarker = R.id.selectedMarker;
        public static final int subtitleView = R.id.subtitleView;
    }

    public static final class LayoutRes {
        public static final int appUnitItem = R.layout.app_unit_item;
    }
}
