/*
 * Shows a list of app units (dictionary databases, Android or iOS apps) as rows built from one
 * item layout. Each bind works out the unit's icon, installed state, platform badges, language
 * names and flags, and pin state, and marks the row whose uid matches the active unit. The active
 * unit and locale are read once in the constructor, and update() re-reads the active unit and
 * redraws every row. Row and pin taps go to the AppUnitListener set through setListener.
 */
package app.backup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.admanagment.AppLanguage;
import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnitType;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.DictionaryType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import flags.FlagDrawableProvider;

public class AppUnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AppUnitListener listener;
    public List<AppUnit> units;
    private final Context context;

    /**
     * Read from settings once at construction; nothing in this adapter re-reads it.
     */
    int textSizeIndex;
    private Locale locale;
    /**
     * Snapshot of the active unit used for the selection marker; it changes only when update() is
     * called.
     */
    private AppUnit activeUnit;

    /**
     * Keeps the given list itself as the public units field, so edits to that list appear once the
     * adapter is notified.
     */
    public AppUnitAdapter(Context context, List<AppUnit> units) {
        this.context = context;
        this.units = units;
        textSizeIndex = Settings.getTextAppearance(context);
        locale = LanguageManager.getLocale(context);

        activeUnit = DictionaryConfiguration.getActiveAppUnit(context);
    }

    /**
     * Looks up every child view once per inflated row so binding does no view searches.
     */
    private static class AppUnitViewHolder extends RecyclerView.ViewHolder {

        int appliedSize = -1;

        public ImageView iconView;
        public TextView subtitleView;
        public View installedBadge;
        public TextView languageLabel;

        public TextView indexLabel;
        public TextView infoView;
        public View featuredBadge;
        public ImageView redBadge;
        public ImageView greenBadge;

        public View androidBadge;
        public View iosBadge;

        public View selectedMarker;

        public ImageView flagFirst;
        public ImageView flagSecond;
        public ImageView pinIcon;

        public AppUnitViewHolder(View view) {
            super(view);
            indexLabel = view.findViewById(AppResources.IdRes.indexLabel);
            iconView = view.findViewById(AppResources.IdRes.iconView);
            infoView = view.findViewById(AppResources.IdRes.infoView);
            languageLabel = view.findViewById(AppResources.IdRes.languageLabel);
            redBadge = view.findViewById(AppResources.IdRes.redBadge);
            subtitleView = view.findViewById(AppResources.IdRes.subtitleView);
            installedBadge = view.findViewById(AppResources.IdRes.installedBadge);
            featuredBadge = view.findViewById(AppResources.IdRes.featuredBadge);
            greenBadge = view.findViewById(AppResources.IdRes.greenBadge);
            androidBadge = view.findViewById(AppResources.IdRes.androidBadge);
            iosBadge = view.findViewById(AppResources.IdRes.iosBadge);
            selectedMarker = view.findViewById(AppResources.IdRes.selectedMarker);
            flagFirst = view.findViewById(AppResources.IdRes.flagFirst);
            flagSecond = view.findViewById(AppResources.IdRes.flagSecond);
            pinIcon = view.findViewById(AppResources.IdRes.pinIcon);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever returns AppUnitViewHolder.
        final AppUnitViewHolder viewHolder = (AppUnitViewHolder) holder;
        final AppUnit unit = units.get(position);

        if (unit.icon != null) {
            // The icon value is picked by the current locale's language code.
            String icon = unit.icon.getData(locale.getLanguage());
            // A value that does not start with "http" is treated as a name and built into a full
            // icon URL from the unit's package id and that name.
            if (icon != null && !icon.startsWith("http"))
                icon = String.format("http://catalog.example/apps/icons/%s_%s.png", unit.getPackageId(), icon);
            // Picasso loads the image asynchronously and shows the default icon if loading fails;
            // both callbacks do nothing.
            Picasso.get()
                    .load(icon)
                    .error(AppResources.Drawables.defaultIcon)
                    .into(viewHolder.iconView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        } else {
            // Without an icon the default is set directly, so a recycled row never keeps the
            // previous unit's image.
            viewHolder.iconView.setImageResource(AppResources.Drawables.defaultIcon);
        }

        viewHolder.featuredBadge.setVisibility(unit.isFeatured() ? View.VISIBLE : View.GONE);
        // Both badge tints are reapplied on every bind with fixed colours.
        viewHolder.redBadge.setColorFilter(Color.parseColor("#F44336"));
        viewHolder.greenBadge.setColorFilter(Color.parseColor("#009688"));
        boolean installed=false;
        // Units with an external URL always count as not installed. Otherwise dictionary databases
        // are checked through AppUnitUtils and Android apps through the package manager, and any
        // other type stays not installed.
        if(unit.external_url==null) {
            if (unit.type == AppUnitType.DictionaryDatabase) {
                installed = AppUnitUtils.isInstalledAndAvailable(unit.uid, context);
            } else if (unit.type == AppUnitType.AndroidApplication) {
                installed = Helper.isPackageInstalled(unit.package_id, context.getPackageManager());
            }
        }
        viewHolder.installedBadge.setVisibility(installed ? View.VISIBLE : View.GONE);

        // The label is 1-based: position 0 with title "Words" gives "1. Words".
        viewHolder.indexLabel.setText(String.format("%d", 1 + position) + ". " + unit.getTitle().getData(locale.getLanguage()));

        viewHolder.androidBadge.setVisibility(unit.getType() == AppUnitType.AndroidApplication ? View.VISIBLE : View.GONE);
        viewHolder.iosBadge.setVisibility(unit.getType() == AppUnitType.IosApplication ? View.VISIBLE : View.GONE);

        viewHolder.infoView.setText(unit.getInformation() != null ? unit.getInformation().getData(locale.getLanguage()) : "");
        // INVISIBLE rather than GONE keeps the row's layout space when there is no information
        // text.
        viewHolder.infoView.setVisibility(unit.getInformation() != null ? View.VISIBLE : View.INVISIBLE);

        // Units are matched by uid, not by object identity, so a reloaded copy of the active unit
        // is still marked.
        viewHolder.selectedMarker.setVisibility(activeUnit != null && activeUnit.getUid().equals(unit.getUid()) ? View.VISIBLE : View.GONE);

        StringBuilder sb = new StringBuilder();
        // Builds a comma-separated list of language display names and sets both flags on every
        // path, so recycled rows never show stale flags.
        if(unit.language!=null) {

            // Key "1" holds the first language, and key "2" is read only for multilingual
            // dictionaries.
            String lang1 = unit.language.getData("1");
            sb.append(new Locale(AppLanguage.getLanguageCode(lang1)).getDisplayLanguage());
            if (lang1 != null) {
                // The flag is looked up by the language's country code, lower-cased with English
                // rules so the result does not depend on the device locale. The flag is hidden
                // when no drawable exists.
                Drawable icon = FlagDrawableProvider.getFlagDrawable(context, AppLanguage.getCountryCode(lang1).toLowerCase(Locale.ENGLISH));
                if (icon != null) {
                    viewHolder.flagFirst.setVisibility(View.VISIBLE);
                    viewHolder.flagFirst.setImageDrawable(icon);
                } else {
                    viewHolder.flagFirst.setVisibility(View.GONE);
                }
                viewHolder.flagFirst.setImageDrawable(FlagDrawableProvider.getFlagDrawable(context, AppLanguage.getCountryCode(lang1).toLowerCase(Locale.ENGLISH)));
            } else {
                viewHolder.flagFirst.setVisibility(View.GONE);
            }
            // Other dictionary types show one language only, so the second flag is hidden.
            if (unit.getDictionaryType() == DictionaryType.Multilingual) {
                String lang2 = unit.language.getData("2");
                if (lang2 != null) {
                    sb.append(", " + new Locale(AppLanguage.getLanguageCode(lang2)).getDisplayLanguage());
                    Drawable icon = FlagDrawableProvider.getFlagDrawable(context, AppLanguage.getCountryCode(lang2).toLowerCase(Locale.ENGLISH));
                    if (icon != null) {
                        viewHolder.flagSecond.setVisibility(View.VISIBLE);
                        viewHolder.flagSecond.setImageDrawable(icon);
                    } else {
                        viewHolder.flagSecond.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.flagSecond.setVisibility(View.GONE);
                }
            } else {
                viewHolder.flagSecond.setVisibility(View.GONE);
            }
            viewHolder.languageLabel.setVisibility(View.VISIBLE);
            viewHolder.languageLabel.setText(sb.toString());
        }else{
            // Without language data the label and both flags are hidden together.
            viewHolder.languageLabel.setVisibility(View.GONE);
            viewHolder.flagFirst.setVisibility(View.GONE);
            viewHolder.flagSecond.setVisibility(View.GONE);
        }

        // A timestamp of 0 means the unit is not pinned.
        long pin = AppUnitUtils.getPinnedTimeStamp(unit.getUid(),context);

        if (pin== 0) {
            viewHolder.pinIcon.setImageResource(AppResources.Drawables.pinOutline);
            viewHolder.pinIcon.clearColorFilter();
        } else {
            viewHolder.pinIcon.setImageResource(AppResources.Drawables.pinFilled);
            // Pinned units get the filled icon tinted with the primary colour, and the unpinned
            // branch clears that tint so it does not carry over to a recycled row.
            viewHolder.pinIcon.setColorFilter(Settings.getPrimaryColor(context));
        }

        // Listeners are attached on each bind so they capture this position's unit. setListener
        // must be called before any row is tapped, because the handlers use listener without a
        // null check.
        viewHolder.pinIcon.setOnClickListener((view) -> onPinClicked(unit, view));
        viewHolder.itemView.setClickable(true);

        viewHolder.itemView.setOnClickListener((view) -> onItemClicked(unit, view));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.appUnitItem, parent, false);
        return new AppUnitViewHolder(view);
    }

    /**
     * Re-reads the active unit and rebinds all rows so the selection marker moves to it.
     */
    public void update() {
        activeUnit = DictionaryConfiguration.getActiveAppUnit(context);
        notifyDataSetChanged();
    }

    private void onPinClicked(AppUnit unit, View view) {
        listener.onPinClick(unit);
    }

    private void onItemClicked(AppUnit unit, View view) {
        listener.onUnitClick(unit);
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    public void setListener(AppUnitListener listener) {
        this.listener = listener;
    }

    /**
     * Receives taps on a row and on its pin icon, with the tapped unit.
     */
    public interface AppUnitListener {
        void onUnitClick(AppUnit unit);

        void onPinClick(AppUnit unit);
    }
}
