/*
 * Binds a list of AppObject records into RecyclerView rows, using one AppViewHolder per row
 * inflated from a single layout. Each bind picks an icon source and shows or hides badges from the
 * record's url, install state and featured flag. It also builds a numbered title and a language
 * line in the language of the default locale. A tap on a row goes through onItemClicked to the
 * listener given to setOnAppClickListener. That listener must be set before any row can be tapped,
 * because it is called without a check.
 */
package app.backup;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.admanagment.AppLanguage;
import com.bravolor.mainmodel.helper.admanagment.AppObject;
import com.bravolor.mainmodel.helper.Settings;
import com.squareup.picasso.Picasso;

import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.List;
import java.util.Locale;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    int theme;
    public List<AppObject> apps;
    /**
     * Read once in the constructor, so titles, descriptions and icon paths keep the language the
     * default locale had then, even if the locale changes later.
     */
    private Locale locale;
    private OnAppClickListener clickListener;

    public interface OnAppClickListener{
        void onAppClick(AppObject app);
    }

    public AppListAdapter(Context context, List<AppObject> apps) {
        this.context = context;
        this.apps = apps;
        this.theme = Settings.getTextAppearance(context);
        locale = Locale.getDefault();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        AppObject app = apps.get(position);

        Log.v("appdev", "appdev: " + position + " : " + app.packageId);

        // A direct imageUrl wins. With no url and no icon, the placeholder is set at once.
        // Otherwise the icon path is built for the current language. Picasso shows the placeholder
        // whenever a load fails.
        if (app.imageUrl != null) {
            Picasso.get().load(app.imageUrl).error(Drawables.appIconPlaceholder).into(viewHolder.iconView);
        }
        else if (app.icon == null) {
            viewHolder.iconView.setImageResource(Drawables.appIconPlaceholder);
        }
        else {
            // The localized path is used as a format pattern with packageId as its only argument,
            // so a %s in the path becomes the package id.
            Picasso.get().load(String.format(app.icon.getPath(context, locale.getLanguage()), app.packageId))
                    .error(Drawables.appIconPlaceholder).into(viewHolder.iconView);
        }

        // isFeatured is a boxed Boolean, and null counts as not featured.
        viewHolder.featuredBadge.setVisibility(app.isFeatured != null && app.isFeatured ? View.VISIBLE : View.GONE);

        viewHolder.redIconView.setColorFilter(Color.parseColor("#F44336"));
        viewHolder.tealIconView.setColorFilter(Color.parseColor("#009688"));

        // Shown only for records without a url whose package is installed on this device.
        viewHolder.packageBadge.setVisibility(app.url == null && Helper.isPackageInstalled(app.packageId, context.getPackageManager()) ? View.VISIBLE : View.GONE);
        // Numbering starts at 1, so position 0 shows as "1. " followed by the localized title.
        viewHolder.titleView.setText(String.format("%d", position + 1) + ". " + app.title.getText(locale.getLanguage()));

        viewHolder.linkBadge.setVisibility(app.url != null ? View.GONE : View.VISIBLE);

        viewHolder.descriptionView.setText(app.description != null ? app.description.getText(locale.getLanguage()) : "");
        // INVISIBLE rather than GONE keeps the description's space in the row when there is no
        // description.
        viewHolder.descriptionView.setVisibility(app.description != null ? View.VISIBLE: View.INVISIBLE);

        // language
        StringBuilder localeBuilder = new StringBuilder();
        StringBuilder titleBuilder = new StringBuilder();

        if (app.language != null){
            String localeString = app.language.locale1;
            // locale1 is always shown, and locale2 is added only for type 2 records. With both,
            // the text is the two labels separated by a space, then two spaces, then both display
            // language names joined by a comma.
            localeBuilder.append(Helper.getLocaleLabel(new Locale(AppLanguage.getLanguageCode(localeString), AppLanguage.getCountryCode(localeString))));
            titleBuilder.append(new Locale(AppLanguage.getLanguageCode(localeString)).getDisplayLanguage());

            if (app.getType() == 2){
                localeString = app.language.locale2;
                localeBuilder.append(" " + Helper.getLocaleLabel(new Locale(AppLanguage.getLanguageCode(localeString), AppLanguage.getCountryCode(localeString))));
                titleBuilder.append(", " + new Locale(AppLanguage.getLanguageCode(localeString)).getDisplayLanguage());
            }
            viewHolder.languagesView.setText(localeBuilder.toString() + "  " + titleBuilder.toString());
            viewHolder.languagesView.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.languagesView.setVisibility(View.GONE);
        }

        viewHolder.itemView.setClickable(true);

        // click
        viewHolder.itemView.setOnClickListener(view -> onItemClicked(app, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(LayoutRes.appListItem, parent, false);

        return new AppViewHolder(itemView);
    }

    private void onItemClicked(AppObject app, View view) {
        // Runs for every row tap; clickListener stays null until setOnAppClickListener has run.
        clickListener.onAppClick(app);
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    public void setOnAppClickListener(OnAppClickListener onAppClickListener){
        this.clickListener = onAppClickListener;
    }

    /**
     * Caches the row's views, found once at inflation, so binds avoid repeated lookups.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, subtitleView, languagesView, descriptionView;
        public View packageBadge, featuredBadge, linkBadge;
        public ImageView iconView, redIconView, tealIconView;
        int selectedPosition = -1;

        public AppViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(IdRes.appTitle);
            iconView = itemView.findViewById(IdRes.appIcon);
            descriptionView = itemView.findViewById(IdRes.appDescription);
            languagesView = itemView.findViewById(IdRes.appLanguages);
            redIconView = itemView.findViewById(IdRes.appRedIcon);
            subtitleView = itemView.findViewById(IdRes.appSubtitle);
            packageBadge = itemView.findViewById(IdRes.appPackageBadge);
            featuredBadge = itemView.findViewById(IdRes.appFeaturedBadge);
            tealIconView = itemView.findViewById(IdRes.appTealIcon);
            linkBadge = itemView.findViewById(IdRes.appLinkBadge);
        }
    }
}
