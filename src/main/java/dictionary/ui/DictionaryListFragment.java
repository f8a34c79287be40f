/*
 * Shows the catalog of app units, which are dictionary databases and linked apps, as a searchable
 * list that can be filtered by language, and lets the user open, download, install, delete, pin or
 * set a default database. onCreate pulls units from the Manager singleton, groups their languages,
 * and fills filteredUnits, which the AppUnitAdapter displays. Search, language choice, pin,
 * install, delete and a successful server refresh all rerun the same load, group and filter steps
 * over the shared allUnits, languageGroups and filteredUnits fields. A database download goes
 * through Downloader to a temp file, and an AsyncTask then decrypts the zip into the app's
 * database directory and marks the unit installed.
 */
package dictionary.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.RemoteConfig;

import analytics.Analytics;
import analytics.Analytics.AnalyticsAction;
import analytics.Analytics.AnalyticsScreen;

import net.lingala.zip4j.ZipFile;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.admanagment.AppLanguage;
import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.Manager;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnitType;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.LocaleObj;
import com.google.android.gms.ads.MobileAds;

import app.backup.AppUnitAdapter;
import app.backup.AppUnitAdapter.AppUnitListener;
import app.backup.ContextHolder;
import app.backup.LanguageManager;

import app.dialog.ProgressDialogFragment;

import download.DownloadCallback;
import download.DownloadRequest;
import download.Downloader;

import io.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.exception.ZipException;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuIds;
import app.res.StringIds;

import net.lingala.zip4j.io.inputstream.ZipInputStream;

/**
 * Acts as the listener for three sources: adapter row clicks (unit and pin), the two header
 * buttons, and Manager refresh start and finish events. All of them funnel into applyFilters or
 * updateDataList.
 */
public class DictionaryListFragment extends Fragment implements AppUnitListener, View.OnClickListener, Manager.DictionaryManagerListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        contextHolder = ContextHolder.getInstance();
        contextHolder.context = getContext();
        filteredUnits = new ArrayList();
        manager = Manager.getInstance(getContext());
        manager.setListener(this);

        RemoteConfig.initialize(getContext());
        // Mobile Ads setup and the manager's first update run only once the consent callback
        // fires, so the list shown right after creation is whatever the Manager already holds.
        RemoteConfig.requestConsent(getActivity(), new RemoteConfig.ConsentCallback() {
            @Override
            public void onConsentResult(boolean canShowAds) {
                MobileAds.initialize(getContext());
                MobileAds.setAppVolume(0.5F);
                manager.initializeAndUpdate(false);

            }
        });
        // The order matters: groups are built from allUnits, and applyFilters indexes into
        // languageGroups, so loading must come first and grouping second.
        loadAppUnits();
        buildLanguageGroups();
        applyFilters();
        adapter = new AppUnitAdapter(getActivity(), filteredUnits);
        adapter.setListener(this);
        // emptyLayout is not inflated yet, so this returns early; onCreateView repeats the call
        // once the views exist.
        updateEmptyVisibility(filteredUnits.size());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the header, empty state and recycler view to state already computed in onCreate,
        // then refreshes the label and empty state for that data.
        View rootView = inflater.inflate(LayoutRes.fragmentDictionaryList, container, false);
        emptyLayout = rootView.findViewById(IdRes.emptyLayout);
        recyclerView = rootView.findViewById(IdRes.recyclerView);
        countLabel = rootView.findViewById(IdRes.languageLabel);
        ((ImageView) rootView.findViewById(IdRes.languageFilterIcon)).setColorFilter(Settings.getPrimaryColor(getActivity()));
        ((ImageView) rootView.findViewById(IdRes.submitIdeaIcon)).setColorFilter(Settings.getPrimaryColor(getActivity()));
        rootView.findViewById(IdRes.submitIdeaButton).setOnClickListener(this);
        rootView.findViewById(IdRes.languageFilterButton).setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is only missing if onCreate did not finish, so the list is simply left
        // without one in that case.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        updateLanguageLabel();
        updateEmptyVisibility(filteredUnits.size());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the view cancels every running download, including one started from the action
        // dialog.
        Downloader.getInstance().cancelAll();
    }

    /**
     * Only replaces the reference; filtering and grouping must be rerun afterwards to reflect the
     * new units.
     */
    private void loadAppUnits() {
        allUnits = manager.getAppUnitObjects();
    }

    /**
     * Each unit contributes up to two language codes, from data keys "1" and "2". Groups compare
     * by the language part only, so "en-US" and "en-GB" merge. For units (en-US, de) and (en-GB,
     * fr) the result is en=2, de=1, fr=1. A unit whose two slots share a language counts twice.
     */
    private void buildLanguageGroups() {
        languageGroups = new ArrayList();
        if (allUnits == null)
            return;

        for (AppUnit unit : allUnits) {
            if (unit.language == null)
                continue;
            String code1 = unit.language.getData("1");
            String code2 = unit.language.getData("2");
            if (code1 != null && !code1.isEmpty()) {
                // A context-free LanguageGroup acts only as a lookup key; equals compares
                // languageCode, so contains and indexOf find the existing group.
                if (languageGroups.contains(new LanguageGroup(code1))) {
                    languageGroups.get(languageGroups.indexOf(new LanguageGroup(code1))).unitCount++;
                } else {
                    LanguageGroup group = new LanguageGroup(code1, getContext());
                    languageGroups.add(group);
                }
            }
            if (code2 != null && !code2.isEmpty()) {
                if (languageGroups.contains(new LanguageGroup(code2))) {
                    languageGroups.get(languageGroups.indexOf(new LanguageGroup(code2))).unitCount++;
                } else {
                    LanguageGroup group = new LanguageGroup(code2, getContext());
                    languageGroups.add(group);
                }
            }
        }

        // Sorting by the localized name fixes the order that the language dialog shows and that
        // selectedLanguageIndex refers to.
        Collections.sort(languageGroups, (a, b) -> a.displayName.compareToIgnoreCase(b.displayName));
    }

    /**
     * selectedLanguageIndex 0 means all languages, and index n selects languageGroups[n-1]. For
     * example, index 3 filters by languageGroups.get(2). An out-of-range index also falls back to
     * showing every unit.
     */
    private void applyFilters() {
        int selectedIndex = selectedLanguageIndex - 1;
        filteredUnits.clear();
        if (selectedIndex <= -1 || languageGroups == null || selectedIndex >= languageGroups.size()) {
            if (allUnits != null) {
                filteredUnits.addAll(allUnits);
            }
        } else {
            LanguageGroup selectedGroup = languageGroups.get(selectedIndex);
            for (AppUnit unit : allUnits) {
                if (unit.language != null) {
                    String data = unit.language.getData("1");
                    // The stored code is normalized through AppLanguage.getLanguageCode before a
                    // case-insensitive comparison with the group's language part. The continue
                    // keeps a unit that matches on both slots from being added twice.
                    if (data != null && !data.isEmpty() && AppLanguage.getLanguageCode(data).toLowerCase(java.util.Locale.ENGLISH).equals(selectedGroup.languageCode.toLowerCase(java.util.Locale.ENGLISH))) {
                        filteredUnits.add(unit);
                        continue;
                    }
                }
                if (unit.language != null) {
                    String lang2Data = unit.language.getData("2");
                    if (lang2Data != null && !lang2Data.isEmpty() && AppLanguage.getLanguageCode(lang2Data).toLowerCase(java.util.Locale.ENGLISH).equals(selectedGroup.languageCode.toLowerCase(java.util.Locale.ENGLISH))) {
                        filteredUnits.add(unit);
                    }
                }
            }
        }
        // Pinned units come first (newest pin on top), then installed ones; the active unit goes above all
        int minOrderValue = -500;
        // The first pass sets the sort keys. Plain units keep their position (0, 1, 2...). Pinned
        // units get the negated pin timestamp, so a pin at 2000 (-2000) sorts before one at 1000
        // (-1000). Installed unpinned units get -500, -499 and so on, which keeps their relative
        // order above plain units. Any pin timestamp above 500 sorts ahead of installed units.
        int index = 0;
        for (AppUnit unit : filteredUnits){
            unit.orderId = index++;
            // Install state is recomputed on every pass, so rows reflect installs or deletions
            // made since the last filter.
            unit.isInstalled = AppUnitUtils.isInstalledAndAvailable(unit.getUid(),getContext());
            int timeStamp = AppUnitUtils.getPinnedTimeStamp(unit.getUid(),getContext());
            if(timeStamp > 0){
                unit.orderId = timeStamp * -1;
                continue;
            }
            if(unit.isInstalled){
                unit.orderId = minOrderValue;
                minOrderValue += 1;
            }
        }
        AppUnit selectedAppUnit = DictionaryConfiguration.getActiveAppUnit(getContext());
        if(selectedAppUnit != null){
            for (AppUnit unit : filteredUnits){
                if(unit.getUid().equals(selectedAppUnit.getUid())){
                    // The active unit gets a key far below any negated timestamp or installed
                    // value, so it always sorts first.
                    unit.orderId = -2000000000;
                    break;
                }
            }
        }
        // Collections.sort is stable, so units with equal keys keep their list order.
        Collections.sort(filteredUnits, (a, b) -> Integer.compare(a.orderId, b.orderId));
        Log.v("hasan","hasan: search: 1");
        // Search runs after sorting so matches keep the priority order. A unit matches when the
        // query is a case-insensitive substring of any title localization, any information
        // localization, the keyword or the uid, checked in that order and stopping at the first
        // hit.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            Log.v("hasan","hasan: search: 1: " + searchQuery);
            java.util.List<AppUnit> results = new ArrayList<>();
            for (AppUnit unit : filteredUnits) {
                boolean matchesSearch = false;
                if (unit.getTitle() != null) {
                    for (LocaleObj title : unit.getTitle().list) {
                        if (title.data != null && title.data.toLowerCase(Locale.ENGLISH).contains(searchQuery.toLowerCase(Locale.ENGLISH))) {
                            matchesSearch = true;
                            break;
                        }
                    }
                }
                if (!matchesSearch && unit.getInformation() != null) {
                    for (LocaleObj info : unit.getInformation().list) {
                        if (info.data != null && info.data.toLowerCase(Locale.ENGLISH).contains(searchQuery.toLowerCase(Locale.ENGLISH))) {
                            matchesSearch = true;
                            break;
                        }
                    }
                }
                if (!matchesSearch && unit.keyword != null && unit.keyword.toLowerCase(java.util.Locale.ENGLISH).contains(searchQuery.toLowerCase(java.util.Locale.ENGLISH))) {
                    matchesSearch = true;
                }
                if (!matchesSearch && unit.getUid().toLowerCase(java.util.Locale.ENGLISH).contains(searchQuery.toLowerCase(java.util.Locale.ENGLISH))) {
                    matchesSearch = true;
                }
                if (matchesSearch) {
                    results.add(unit);
                }
            }
            // Clears and refills instead of assigning results, because the adapter holds this list
            // object.
            filteredUnits.clear();
            filteredUnits.addAll(results);
        }

        // The adapter is still null during the first call from onCreate.
        if (adapter != null) {
            adapter.update();
        }

        updateLanguageLabel();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.dictionaryListMenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        if (menu.findItem(IdRes.searchItem) != null) {
            SearchView searchView = (androidx.appcompat.widget.SearchView) menu.findItem(IdRes.searchItem)
                    .getActionView();
            if (searchView != null) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        Log.v("hasan","hasan: new text: " + query);
                        searchQuery = query.trim();
                        applyFilters();
                        return true;
                    }
                    @Override public boolean onQueryTextChange(String newText) {
                        // Re-filters only when the box becomes empty while a query is active, so
                        // each keystroke of a new query costs nothing.
                        if (newText.trim().isEmpty() && searchQuery != null && !searchQuery.isEmpty()) {
                            searchQuery = null;
                            applyFilters();
                            updateEmptyVisibility(filteredUnits.size());
                        }
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item starts a forced server update and logs it; the item is still passed to
        // the superclass afterwards.
        if (item.getItemId() == IdRes.refreshItem) {
            refreshFromServer();
            Analytics.logEvent(AnalyticsScreen.PAGE_APPS, AnalyticsAction.REFRESH, getContext());
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshFromServer() {

        // Prevents a second Manager run from overlapping one still in progress; the user just gets
        // a toast.
        if(manager.isRunning()){
            Toast.makeText(getActivity(), StringIds.processAlreadyRunning, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getActivity(), StringIds.processing, Toast.LENGTH_SHORT).show();
            manager.initializeAndUpdate(true);
        }

    }

    /**
     * Full reload path used after install, uninstall and a successful server refresh: it refetches
     * units from the Manager, regroups, refilters, and updates the empty state and adapter.
     */
    private void updateDataList() {
        Log.v("hasan", "hasan: updateDataList: " + filteredUnits.size());
        loadAppUnits();
        buildLanguageGroups();
        applyFilters();
        updateEmptyVisibility(filteredUnits.size());
        adapter.update();
    }

    /**
     * Shows the selected group's flag, language name and unit count, or the localized "all
     * languages" text with the current list size. The countLabel check covers calls made before
     * the view is created.
     */
    private void updateLanguageLabel() {
        if (countLabel == null) return;

        int selectedIndex = selectedLanguageIndex - 1;

        if (selectedIndex > -1 && languageGroups != null && selectedIndex < languageGroups.size()) {
            LanguageGroup selectedGroup = languageGroups.get(selectedIndex);
            // For a group built from "de", countryCode equals languageCode, so the flag label is
            // built from Locale("de","de").
            String flag = Helper.getLocaleLabel(new Locale(selectedGroup.languageCode,selectedGroup.countryCode));
            String displayLanguage = new Locale(selectedGroup.languageCode).getDisplayLanguage();
            String label = flag + " " + displayLanguage+ " " +"(" + selectedGroup.unitCount + ")";
            countLabel.setText(label);
        } else {
            // This count is the filtered list size, so it already reflects an active search.
            countLabel.setText(getString(StringIds.allLanguages) + " " +"(" + filteredUnits.size() + ")");
        }
    }

    private void updateEmptyVisibility(int count) {
        if (emptyLayout == null) return;
        // INVISIBLE keeps the empty layout's space in the layout while hiding it.
        emptyLayout.setVisibility(count > 0 ? View.INVISIBLE : View.VISIBLE);
    }


    @Override
    public void onUnitClick(AppUnit unit) {
        if(unit == null || getActivity()==null)
            return;
        if (unit.getType() == AppUnitType.AndroidApplication || unit.getType() == AppUnitType.IosApplication) {

            // An explicit external URL wins. Otherwise the app is launched if installed, and if
            // not, the store is opened through a market URI with a web URL as fallback when no
            // activity handles the market scheme.
            if (unit.external_url != null && !unit.external_url.isEmpty()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(unit.external_url)));
            } else if (unit.getPackageId() != null) {
                String url = "market://details?id=" + unit.getPackageId();
                String webUrl = "https://play.google.com/store/apps/details?id=" + unit.getPackageId();
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(unit.getPackageId());
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    getActivity().startActivity(intent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
                    }
                }
            }
        }else if(unit.getType() == AppUnitType.DictionaryDatabase){
            // The import policy is shown once; the stored flag is set only when OK is pressed, and
            // the action dialog follows from there.
            if(!Settings.getFilterPreference(getContext(), "import_database_policy_showed", false)){

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(StringIds.importDatabasePolicy)
                        .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                            onImportPolicyAccepted(unit,dialog,id);
                        });
                AlertDialog dialog = builder.create();
                dialog.show();

                return;
            }
            showUnitActionDialog(unit);
        }
    }

    @Override
    public void onPinClick(AppUnit unit) {
        if(unit == null || getActivity()==null)
            return;
        AppUnitUtils.updatePinStatus(unit.getUid(), getContext());
        applyFilters();
        adapter.update();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.submitIdeaButton) {
            Helper.submitIdea(getContext());
            Analytics.logEvent(AnalyticsScreen.PAGE_APPS, AnalyticsAction.SUBMIT_IDEA, getContext());
        } else if (v.getId() == IdRes.languageFilterButton) {

            showLanguageDialog();
        }
    }

    /**
     * Entry 0 is the "all" option and entries 1..n follow languageGroups in order, which matches
     * the minus-one offset in applyFilters. The current selection is pre-checked.
     */
    private void showLanguageDialog() {

        if (getContext() == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringIds.selectLanguage);
        List<String> languageNames = new ArrayList<>();
        // The "all" count shows the current filtered list size, which can be smaller than the full
        // catalog while a language or search filter is on.
        languageNames.add(getString(StringIds.allLanguages) + " " +"(" + filteredUnits.size() + ")");
        for (LanguageGroup group : languageGroups) {
            String flag = Helper.getLocaleLabel(new Locale(group.languageCode,group.countryCode));
            String line = flag + " " + group.displayName+ " " +"(" + group.unitCount + ")";
            languageNames.add(line);
        }
        CharSequence[] options = languageNames.toArray(new String[0]);

        builder.setSingleChoiceItems(options, selectedLanguageIndex, (dialog, which) -> {

            onLanguageSelected(dialog, which);
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * The four actions sit at fixed positions 0 to 3 that onUnitActionSelected relies on. Download
     * is enabled only when the database file is absent; open, delete and default are enabled only
     * when it is present.
     */
    private void showUnitActionDialog(AppUnit unit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(unit.getTitle().getData(LanguageManager.getLocale(getContext()).getLanguage()));
            List<String> actions = new ArrayList<>();
            actions.add(getString(StringIds.open));
            actions.add(getString(StringIds.download));
            actions.add(getString(StringIds.delete));
            actions.add(getString(StringIds.defaultDictionary));
            // Resolves to 3, the position that shows a check mark.
            int defaultDicPosition = actions.indexOf(getString(StringIds.defaultDictionary));
            List<Boolean> enabled = new ArrayList<>();
             boolean dbInstalled = AppUnitUtils.isDatabaseFileAvailable(unit.getUid(),getContext());
            enabled.add(dbInstalled);
            enabled.add(!dbInstalled);
            enabled.add(dbInstalled);
            enabled.add(dbInstalled);
            ListAdapter adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, actions.toArray(new String[actions.size()])) {
                            // The default check mark is captured from the first row so it can be
                            // put back on the default row after recycled rows had it removed.
                            Drawable checkMark = null;
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row = super.getView(position,convertView,parent);
                                if(row instanceof CheckedTextView){
                    CheckedTextView checkedTextView = (CheckedTextView)row;
                    if(checkMark == null)
                        checkMark = checkedTextView.getCheckMarkDrawable();
                                    // Rows for unavailable actions are shown disabled to match the
                                    // enabled list.
                                    row.setEnabled(enabled.get(position));
                                    if(!enabled.get(position)){
                        row.setOnClickListener(null);
                                    }
                    row.setClickable(!enabled.get(position));
                    checkedTextView.setBackground(null);
                                    if(position == defaultDicPosition){
                        checkedTextView.setCheckMarkDrawable(checkMark);
                                        // The row is checked when this unit is the configured
                                        // default, which tells the user whether selecting it will
                                        // set or switch the default.
                                        checkedTextView.setChecked(unit.getUid().equals(DictionaryConfiguration.getDefaultAppUnit(getContext()).getUid()));
                                    }else{
                        checkedTextView.setCheckMarkDrawable(null);
                                    }
                                }
                                return row;
                            }
                        };
                        builder.setAdapter(adapter, (dialog, which) -> {
                            // The 'which' argument contains the index position
                            // of the selected item
            onUnitActionSelected(unit, dialog, which);
        });
            AlertDialog dialog = builder.create();
            ListView listView = dialog.getListView();
            listView.setItemsCanFocus(false);
            // Multiple-choice mode is what makes the CheckedTextView on the default row draw its
            // check state.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            dialog.show();



    }

    /**
     * Records that the policy was accepted so later database clicks skip it, then continues to the
     * action dialog.
     */
    private void onImportPolicyAccepted (AppUnit unit,DialogInterface dialog, int which) {

        Settings.putFilterPreference(getContext(), "import_database_policy_showed", true);

        showUnitActionDialog(unit);

    }

    /**
     * Stores the dialog position directly, since dialog positions and selectedLanguageIndex share
     * the same offset scheme, then refreshes the list, label and empty state.
     */
    private void onLanguageSelected(DialogInterface dialog, int which) {

        selectedLanguageIndex = which;

        applyFilters();

        updateLanguageLabel();

        updateEmptyVisibility(filteredUnits.size());

        // Dismiss failures are swallowed so a dialog in a bad state does not crash the selection.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // Ignore
        }
    }
    /**
     * which is the fixed position from showUnitActionDialog: 0 opens, 1 downloads, 2 deletes, 3
     * changes the default.
     */
    private void onUnitActionSelected(AppUnit unit,DialogInterface dialog, int which) {

        if (which == 0) {

            openUnit(unit);

        }else if (which == 1) {

            // Kept in a field so onRequestPermissionsResult can resume the same download after the
            // permission prompt.
            this.pendingUnit = unit;
            if(StorageUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                downloadUnit(pendingUnit);
            }else{
                // Request code 1989 is what onRequestPermissionsResult checks before resuming the
                // download.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1989);
            }

        } else if (which == 2) {

            // The list reloads only when a database file was actually deleted.
            if(uninstallUnit(unit))
                updateDataList();

        } else if(which == 3){
            AppUnit defaultUnit = DictionaryConfiguration.getDefaultAppUnit(getContext());
            // Selecting the unit that is already the default replaces it with a newly constructed
            // AppUnit; any other unit becomes the default.
            if(unit.getUid().equals(defaultUnit.getUid())){
                DictionaryConfiguration.setDefaultAppUnit(getContext(),new AppUnit(""));
            }else{
                DictionaryConfiguration.setDefaultAppUnit(getContext(),unit);
            }
        }
    }

    /**
     * Switches the whole app to this unit: it clears cached settings, initializes the
     * configuration, restarts MainActivity with clear-top and a recreate extra, then finishes the
     * host activity.
     */
    private void openUnit(AppUnit unit){

        Settings.clearCache();
        DictionaryConfiguration.init(getContext(), unit);

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("recreate_activity", true);
        startActivity(intent);

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows the progress dialog first, checks free space, then starts a single download whose
     * callbacks drive the dialog and hand the file to extractAndInstall.
     */
    private void downloadUnit(AppUnit unit){

        if(getActivity()==null)
            return;

        downloadDialog = ProgressDialogFragment.newInstance(StringIds.downloading, -1, 1,true);
        downloadDialog.show(getActivity().getSupportFragmentManager(), "file_download_dialog_fragment");

        // Cancelling from the dialog cancels every download, not just this one.
        downloadDialog.setCancelAction(DictionaryListFragment::cancelDownloads);
        // The configured URL is a format template filled with the unit id.
        String downloadUrl = String.format(Settings.getAppUnitsFileUrl(getContext()),unit.getUid());
        // Every download writes to the same temp file name in app storage.
        String filePath = StorageUtils.getAppStorageDir() + File.separator + "tmpdir1";
        // The archive and the extracted database exist together during extraction, so both sizes
        // are needed. A 40 MB archive with a 120 MB database needs 160 MB free.
        long cacheMemorySpace = unit.getSize() + unit.getActualSize();
        long availableSpace = StorageUtils.getAvailableSpace(StorageUtils.getAppStorageDir());
        if(availableSpace < cacheMemorySpace){

            dismissDownloadDialog();

            Toast.makeText(getContext(),
                    StringIds.notEnoughSpace, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Builds the request on the shared Downloader; start is only called when a request object
        // is returned.
        DownloadRequest request = Downloader.getInstance()
                .url(downloadUrl)
                .destination(filePath, true)
                .connectTimeout(300)
                .readTimeout(400)
                .listener(new DownloadCallback() {
                    @Override
                    protected void onSuccess(DownloadRequest req) {
                        super.onSuccess(req);
                        // Runs extraction on the downloaded file; the progress dialog stays open
                        // and is reused for that stage.
                        extractAndInstall(unit,req.getFilePath());

                    }

                    @Override
                    protected void onResponse(DownloadRequest req, String type, boolean range, int from, int to) {
                        super.onResponse(req, type, range, from, to);

                        if (downloadDialog != null) {
                            // The response's upper range bound becomes the bar maximum, so
                            // onProgress values line up with it.
                            downloadDialog.setMax(to);
                        }

                    }

                    @Override
                    protected void onError(DownloadRequest req, Throwable error) {
                        super.onError(req, error);

                        // Failure closes the dialog and shows the callback error together with the
                        // request's own stored error.
                        dismissDownloadDialog();

                        Toast.makeText(getContext(),
                                error.getMessage() + "---" + (req.getError() != null ? req.getError().getMessage():""), Toast.LENGTH_LONG)
                                .show();
                    }

                    @Override
                    protected void onProgress(DownloadRequest req, int progress, int max) {
                        super.onProgress(req, progress, max);

                        if (downloadDialog != null) {
                            // Shows formatted bytes received over the total alongside the bar.
                            downloadDialog.setProgressText(Helper.formatSize((long) progress) + "/" + Helper.formatSize((long) max));
                            downloadDialog.setProgress(progress);
                        }

                    }

                    @Override
                    protected void onCancel(DownloadRequest req) {
                        super.onCancel(req);

                        // Cancelling closes the dialog and shows a toast.
                        dismissDownloadDialog();

                        Toast.makeText(getContext(),
                                "", Toast.LENGTH_LONG)
                                .show();
                    }
                });

        if (request != null) {
            // Keeps the id returned by start.
            downloadId = request.start();
        }
    }

    /**
     * No-op listener used for the rationale dialog's dismiss button.
     */
    private static void ignoreClick(DialogInterface dialog, int id) {

    }

    /**
     * Asks again for the first permission in the array through the activity, using the original
     * request code.
     */
    private void requestStoragePermission(String[] permissions,int requestCode,DialogInterface dialog, int id) {

        if (getActivity() != null) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{permissions[0]}, requestCode);
        }

    }

    /**
     * Opens the system details screen for this package, where the user can grant the permission
     * manually.
     */
    private void openAppSettings(DialogInterface dialog, int id) {
        if (getActivity() != null) {
            startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + getActivity().getPackageName())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("hasan","hasan: granted: " + requestCode);
            if(requestCode == 1989){
                downloadUnit(pendingUnit);
            }
        } else {
            // Permission denied: check if we should show an explanation
            if (shouldShowRequestPermissionRationale(permissions[0])) {
                if (getContext() == null)
                    return;

                new AlertDialog.Builder(getContext())
                        .setTitle(StringIds.permissionRationaleTitle)
                        .setMessage(StringIds.permissionRationaleMessage)
                        .setPositiveButton(StringIds.permissionRationaleDismiss, DictionaryListFragment::ignoreClick)
                        .setNegativeButton(StringIds.permissionRationaleRetry, (DialogInterface.OnClickListener) (dialog, id) -> {
                            requestStoragePermission(permissions,requestCode,dialog, id);

                        })
                        .create()
                        .show();
            } else {

                if (getContext() == null)
                    return;

                new AlertDialog.Builder(getContext())
                        .setTitle(StringIds.permissionDeniedTitle)
                        .setMessage(StringIds.permissionDeniedMessage)
                        .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                            openAppSettings(dialog, id);

                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Deletes the unit's database file named uid plus ".db". The installed flag is cleared only
     * when the delete succeeded, and the return value tells the caller whether to reload.
     */
    private boolean uninstallUnit(AppUnit unit){

        if(getContext() != null && getContext().getDatabasePath(unit.getUid() + ".db").exists()) {
            boolean wasDeleted = getContext().deleteDatabase(unit.getUid() + ".db");
            if (wasDeleted) {
                AppUnitUtils.setInstalled(unit.getUid(),false, getContext());
                return true;
            }
        }
        return false;
    }

    /**
     * If dismiss throws, the dialog fragment is removed through a direct transaction as a
     * fallback.
     */
    private void dismissDownloadDialog() {
        if (downloadDialog == null)
            return;
        try {
            downloadDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(downloadDialog)
                        .commit();
            }
        }
    }


    /**
     * Turns the download dialog into an extraction progress dialog measured against the unpacked
     * size. The task's result codes are 0 success, -1 invalid zip, -2 unencrypted archive, -3
     * wrong password, -4 other zip error, -5 file not found, -6 I/O error.
     */
    private void extractAndInstall(AppUnit appUnit,String path){
        downloadDialog.setProgressText(Helper.formatSize(0L) + "/" + Helper.formatSize(appUnit.getActualSize()));
        downloadDialog.setMax(appUnit.getActualSize());
        downloadDialog.setTitleText(getString(StringIds.processing));
        AsyncTask<String, Long, Integer> task = new AsyncTask<String, Long, Integer>() {
            long percentage = 0;
            @Override
            protected Integer doInBackground(String... strings) {
                File unzipped;
                int result = 0;
                int length;
                final byte[] buffer = new byte[4096];
                // A file that is not a valid zip ends the task at once with -1.
                ZipFile archiveFile = new ZipFile(path);
                if(!archiveFile.isValidZipFile()){
                    return -1;
                }
                try {
                    // The archive password is derived from the unit id and its size
                    String password1 = "";
                    String token = appUnit.getUid();
                    String sizeStr = String.valueOf(appUnit.getSize());
                    // The first part appends one uid character and one size digit per pass, each
                    // picked by the current length modulo its source length. It stops once its
                    // length is at least the uid length plus 17.
                    while (password1.length() - token.length() < 17){
                        password1 = password1 + token.charAt(password1.length() % token.length()) + sizeStr.charAt(password1.length() % sizeStr.length());
                    }
                    String password2 = "";
                    // The second part appends a size digit, a uid character and another size digit
                    // per pass, with the same stop rule; the two parts are joined into the archive
                    // password.
                    while (password2.length() - token.length() < 17){
                        password2 = password2 + sizeStr.charAt(password2.length() % sizeStr.length()) + token.charAt(password2.length() % token.length()) + sizeStr.charAt(password2.length() % sizeStr.length());
                    }
                    String passwordContent = password1 + password2;
                    char[] password = passwordContent.toCharArray();
                    // Output goes to the unit's file in the app's database directory, the same
                    // uid.db path that uninstallUnit deletes.
                    unzipped = new File(getContext().getDatabasePath(appUnit.getUid() + ".db").getAbsolutePath());
                    unzipped.getParentFile().mkdirs();
                    // Unencrypted archives are refused with -2 rather than extracted.
                    if(!archiveFile.isEncrypted()){
                        result = -2;
                    }else{
                        InputStream is = new FileInputStream(new File(path));
                        long readSoFar = 0;
                        ZipInputStream zs = new ZipInputStream(is, password);
                        // Every entry is written to the same output file, and each new stream
                        // truncates it, so the file ends up holding the last entry. readSoFar
                        // keeps counting across entries.
                        while (zs.getNextEntry() != null) {
                            OutputStream fout = new FileOutputStream(unzipped);
                            while ((length = zs.read(buffer)) != -1) {
                                fout.write(buffer, 0, length);
                                readSoFar += length;
                                publishProgress(readSoFar);
                            }
                            fout.flush();
                            fout.close();
                        }
                        zs.close();
                        is.close();

                    }
                } catch (ZipException e) {
                    e.printStackTrace();
                    // A wrong password is reported separately as -3; any other zip failure becomes
                    // -4.
                    if (e.getType() == ZipException.Type.WRONG_PASSWORD) {
                        result = -3;
                    }else
                        result = -4;
                } catch (FileNotFoundException  e) {
                    result = -5;
                    e.printStackTrace();
                } catch (IOException e) {
                    result = -6;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                dismissDownloadDialog();
                if(result ==  0){
                    AppUnitUtils.setInstalled(appUnit.getUid(), true,getContext());
                    updateDataList();
                    new AlertDialog.Builder(getContext())
                            .setMessage(StringIds.installed)
                            .setPositiveButton(getString(StringIds.open), (dialogInterface, i) -> openInstalledUnit(appUnit,dialogInterface,i))
                            .setNegativeButton(android.R.string.ok, null)
                            .show();

                }else{
                    new AlertDialog.Builder(getContext())
                            .setMessage(getString(StringIds.errorOccurred) + " (Code: " + result + ")")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
            private void openInstalledUnit(AppUnit unit, DialogInterface dialogInterface, int i){
                openUnit(unit);
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                super.onProgressUpdate(values);
                // Publishing the progress....
                long percantage_ = (values[0] * 100)/appUnit.getActualSize();
                if(percantage_ > percentage){
                    if (downloadDialog != null) {
                        downloadDialog.setProgressText(Helper.formatSize(values[0]) + "/" + Helper.formatSize(appUnit.getActualSize()));
                        downloadDialog.setProgress(values[0].intValue());
                    }
                    percentage = percantage_;
                }

            }
        };
        // The string argument is not read; doInBackground uses the path and unit captured from the
        // enclosing method.
        task.execute("");
    }



    /**
     * Static so it can serve as the dialog's cancel action without holding the fragment.
     */
    private static void cancelDownloads(DialogInterface dialog, int id) {

        Downloader.getInstance().cancelAll();

    }

    @Override
    public void onDictionaryManagerProcessFinished(Manager.ProcessResult result) {
        ProgressDialogFragment.dismissSafely(progressDialog,getActivity());
        Log.v("hasan","hasan: onDictionaryManagerProcessFinished: " + result.result);
        if (getActivity() != null && getActivity().getResources() != null) {

            String message = null;

            if (result.result == Manager.ProcessResultEnum.NO_INTERNET) {
                message = getActivity().getResources().getString(StringIds.noInternet);
            } else if (result.result == Manager.ProcessResultEnum.NO_NEW_APPS) {
                message = getActivity().getResources().getString(StringIds.noNewApps);
            } else if (result.result == Manager.ProcessResultEnum.ERROR) {
                message = getActivity().getResources().getString(StringIds.errorOccurred);
            } else if (result.result == Manager.ProcessResultEnum.SUCCESS) {
                message = getActivity().getString(StringIds.listUpdated);
                updateDataList();
                Settings.clearCache();
            }
            final String text = message;
            if(message != null && result.showToast && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    }
                });
            }


        }


    }

    @Override
    public void onDictionaryManagerProcessStarted() {
        if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            progressDialog = ProgressDialogFragment.newInstance(-1, StringIds.loading, false);
            progressDialog.show(getActivity().getSupportFragmentManager(), "progress_dialog_fragment");
        }
    }


    /**
     * Counts the units that share a language part. hashCode and equals both use languageCode
     * alone, so codes that differ only in country are one group.
     */
    public static class LanguageGroup {
        String code;
        String languageCode;
        String countryCode;
        String displayName;
        int unitCount;

        LanguageGroup(String code) {
            this.code = code;
            // "pt-BR" gives languageCode "pt" and countryCode "BR", while "de" sets both to "de".
            this.languageCode = code.split("-")[0];
            this.countryCode = ((code.split("-").length > 1)?code.split("-")[1]:code.split("-")[0]);
            this.displayName = new Locale(languageCode).getDisplayLanguage();
            // Starts at 1 because a group is created on the first unit that carries its language.
            this.unitCount = 1;
        }

        LanguageGroup(String code, Context context) {
            this(code);
            // Localizes the name into the app's chosen locale, which is the name that is sorted
            // and shown; the one-argument form uses the device default.
            this.displayName = new Locale(languageCode).getDisplayLanguage(LanguageManager.getLocale(context));
        }
        @Override
        public int hashCode() {
            return languageCode.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            LanguageGroup that = (LanguageGroup) obj;
            return languageCode.equals(that.languageCode);
        }
    }

    /**
     * Created once in onCreate over filteredUnits and told to update whenever that list is
     * refilled.
     */
    private AppUnitAdapter adapter;
    /**
     * The unit awaiting the storage permission before its download can start.
     */
    private AppUnit pendingUnit;
    /**
     * 0 means all languages, and n selects languageGroups[n-1] in sorted order.
     */
    private int selectedLanguageIndex = 0;
    /**
     * Null or empty means no search; set on submit and cleared when the search box is emptied.
     */
    private String searchQuery;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView countLabel;
    private Manager manager;
    /**
     * The unfiltered catalog from the Manager, reloaded by updateDataList.
     */
    private List<AppUnit> allUnits;
    /**
     * The same list instance the adapter displays; it is only cleared and refilled, never
     * reassigned after onCreate.
     */
    private List<AppUnit> filteredUnits;
    private List<LanguageGroup> languageGroups;
    private ContextHolder contextHolder;
    private int downloadId;
    /**
     * Loading dialog shown while a Manager run is in progress.
     */
    ProgressDialogFragment progressDialog;
    /**
     * Shared by the download stage and the extraction stage, then closed through
     * dismissDownloadDialog.
     */
    ProgressDialogFragment downloadDialog;
}
