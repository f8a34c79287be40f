/*
 * Shows an alarm editor dialog that creates a new alarm or edits a stored one, chosen by the
 * action type in its arguments. onCreate reads the arguments, loads the stored alarm when editing,
 * and snapshots the favorite count, history count, bookmark groups and category units from the
 * database. onCreateDialog then builds the form and fills it from that data. The source spinner
 * toggles which option panels are shown. Save checks the title, the size of the chosen source and
 * the weekdays, then writes through AlarmController and tells the optional AlarmChangeListener.
 */
package app.alarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.CategoryIcons;
import app.backup.DictionaryItem;
import app.backup.HistoryItem;
import com.bravolor.mainmodel.R;

import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.Alarm.AlarmSource;
import com.bravolor.mainmodel.helper.Alarm.AlarmUtils;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.training.StringSpinnerAdapter;
import com.dpro.widgets.WeekdaysPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click handler for the buttons, its own selection handler for the spinners, and
 * its own selection callback for both SelectableAdapter lists, so each handler first checks which
 * view or adapter raised the event.
 */
public class AlarmDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, SelectableAdapter.SelectionListener {

    /**
     * Argument key for the alarm id; it is only used to look up the alarm when the action is
     * ACTION_EDIT.
     */
    public static String ARG_ITEM_ID = "item_key_id";
    public static String ARG_ACTION_TYPE = "action_type";
    /**
     * Action codes stored under ARG_ACTION_TYPE; any value other than ACTION_EDIT behaves as an
     * add in most branches, while the delete button is hidden only for ACTION_ADD.
     */
    public static int ACTION_EDIT = 1;
    public static int ACTION_ADD = 2;
    int actionType;
    int alarmId;
    /**
     * Loaded only for ACTION_EDIT and stays null when adding, so every read of it sits behind an
     * ACTION_EDIT check.
     */
    AlarmItem alarmItem;
    DictionaryDatabase dictionaryHelper;
    AlarmController alarmController;
    private AlarmChangeListener listener;

    ImageView closeButton;
    TimePicker timePicker;
    AppCompatSpinner sourceSpinner;
    EditText titleInput;
    WeekdaysPicker daysPicker;
    View favoriteContainer;
    View historyContainer;
    View bookmarkContainer;
    RecyclerView categoryRecycler;
    /**
     * Bookmark groups from the database, with a synthetic "All" row of id 0 placed at index 0 by
     * loadCategories.
     */
    List<HistoryItem> categories;
    SelectableAdapter categoryAdapter;
    View languageContainer;
    AppCompatSpinner languageSpinner;
    View unitContainer;
    RecyclerView unitRecycler;
    /**
     * Category units, filled only in category mode, with a synthetic "All" unit (first == 0) at
     * index 0.
     */
    List<DictionaryItem> unitList;
    SelectableAdapter unitAdapter;
    AppCompatSpinner levelSpinner;

    /**
     * Wall-clock milliseconds recorded when the fragment is created.
     */
    long openedAt;

    /**
     * Snapshots taken in onCreate; saveAlarm uses them to refuse a favorites or history source
     * that has no items.
     */
    int favoriteCount = 0;
    int historyCount = 0;

    /**
     * Builds the source list with the random entry always first, so position 0 always means
     * random, which updateSourceVisibility relies on. Favorites, bookmarks and history are
     * appended only when pages 3, 5 and 2 are visible. Because entries can be missing, positions
     * shift, and the edit branch therefore finds the stored source by its label through indexOf
     * rather than by a fixed index.
     */
    private void setupSourceSpinner() {
        List<String> values = new ArrayList<>();

        int randomLabel = R.string.alarm_source_random;
        values.add(getString(randomLabel));

        if (Settings.isPageVisible(getContext(), 3)) {
            values.add(getString(R.string.alarm_source_favorites));
        }

        if (Settings.isPageVisible(getContext(), 5)) {
            values.add(getString(R.string.alarm_source_bookmarks));
        }

        if (Settings.isPageVisible(getContext(), 2)) {
            values.add(getString(R.string.alarm_source_history));
        }

        StringSpinnerAdapter sourceAdapter = new StringSpinnerAdapter(getContext(), values);
        sourceSpinner.setAdapter(sourceAdapter);

        if (actionType == ACTION_EDIT) {
            if (alarmItem.sourceSet.source() == AlarmSource.SourceType.Random) {
                sourceSpinner.setSelection(values.indexOf(getString(randomLabel)));
            } else if (alarmItem.sourceSet.source() == AlarmSource.SourceType.Favorite) {
                sourceSpinner.setSelection(values.indexOf(getString(R.string.alarm_source_favorites)));
            } else if (alarmItem.sourceSet.source() == AlarmSource.SourceType.History) {
                sourceSpinner.setSelection(values.indexOf(getString(R.string.alarm_source_history)));
            } else if (alarmItem.sourceSet.source() == AlarmSource.SourceType.Bookmark) {
                sourceSpinner.setSelection(values.indexOf(getString(R.string.alarm_source_bookmarks)));
            }
        }
        // The listener is set after the initial selection, and updateSourceVisibility runs
        // whenever the spinner reports its selection.
        sourceSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Packs the id and action into the arguments bundle so onCreate can read them back.
     */
    public static AlarmDialogFragment newInstance(int alarmId, int actionType) {
        AlarmDialogFragment fragment = new AlarmDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ITEM_ID, alarmId);
        args.putInt(ARG_ACTION_TYPE, actionType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns the form into an AlarmItem in three steps: build a SourceSet and an item count from
     * the selected source label, validate, then update or add. Validation stops at the first
     * failure, in this order: empty title, zero items in the source, no weekday selected. If the
     * label matches no branch, sourceSet stays null and counts stays 0, so the source-empty
     * message is shown.
     */
    private void saveAlarm() {
        AlarmItem.SourceSet sourceSet = null;

        int counts = 0;

        Log.v("jdoe", "jdoe" + sourceSpinner.getSelectedItemId() + " : " + sourceSpinner.getSelectedItem());
        String selectebSource = (String) sourceSpinner.getSelectedItem();

        if (selectebSource.equals(getString(R.string.alarm_source_random))) {
            // Reverses setupLanguageSpinner: position 1 gives mode 0, position 2 gives mode 1, and
            // anything else, including "All" at 0 or a spinner without an adapter, gives mode 2.
            int mode = 2;
            if (languageSpinner.getSelectedItemPosition() == 1) {
                mode = 0;
            } else if (languageSpinner.getSelectedItemPosition() == 2) {
                mode = 1;
            }
            List<Integer> categories = new ArrayList<>();

            if (Settings.isCategoryModeEnabled(getContext())) {
                for (DictionaryItem item : unitList) {
                    CategoryIcons category = (CategoryIcons) item;
                    // Only selected units with an id above 0 are stored, so choosing "All" saves
                    // an empty list, which setupUnitList later reads back as "All".
                    if (unitAdapter.getSelections().get(category.first)) {
                        if (category.first > 0) {
                            categories.add(category.first);
                        }
                    }
                }
            }

            // A random source is always counted as one item, so it never fails the empty-source
            // check.
            counts = 1;
            sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(mode, categories));
        } else if (selectebSource.equals(getString(R.string.alarm_source_favorites))) {
            counts = favoriteCount;
            sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmFavoriteSet());
        } else if (selectebSource.equals(getString(R.string.alarm_source_history))) {
            counts = historyCount;
            sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmHistorySet());
        } else if (selectebSource.equals(getString(R.string.alarm_source_bookmarks))) {
            List<Integer> bookmarks = new ArrayList<>();

            // Collects the selected bookmark group ids and drops the "All" row (id 0). If only
            // "All" is selected, the saved list is empty.
            for (HistoryItem item : categories) {
                if (categoryAdapter.getSelections().get(item.id)) {
                    if (item.id > 0) {
                        bookmarks.add(item.id);
                    }
                }
            }

            // The size of the id list returned for the chosen groups becomes the count for the
            // empty check; for example, two selected groups that return no ids give 0 and block
            // the save.
            counts = dictionaryHelper.getBookmarkItemIds(bookmarks, 0, 2).size();
            sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmBookmarkSource(bookmarks));
        }

        if (titleInput.getText().toString().isEmpty()) {
            titleInput.requestFocus();
            titleInput.setError(getString(R.string.alarm_title_required));
            Toast.makeText(getContext(), getString(R.string.alarm_title_required), Toast.LENGTH_SHORT).show();
        } else if (counts == 0) {
            Toast.makeText(getContext(), getString(R.string.alarm_source_empty), Toast.LENGTH_SHORT).show();
        } else if (daysPicker.getSelectedDays().size() == 0) {
            Toast.makeText(getContext(), getString(R.string.alarm_no_days_selected), Toast.LENGTH_SHORT).show();
        } else {
            // When editing, the loaded item is changed in place and persisted; the listener is
            // told before the dialog closes.
            if (actionType == ACTION_EDIT) {
                alarmItem.title = titleInput.getText().toString();
                alarmItem.sourceSet = sourceSet;
                alarmItem.hour = getHourCompat();
                alarmItem.minute = getMinuteCompat();
                alarmItem.is24hours = timePicker.is24HourView();
                alarmItem.selectedDays = daysPicker.getSelectedDays();
                alarmController.updateAlarmItem(alarmItem);

                if (listener != null) {
                    listener.onAlarmUpdated();
                }

                dismiss();
            } else {
                // New alarms take the controller's next id, start enabled, and are added before
                // the listener is notified.
                int nextId = alarmController.getNextId();
                AlarmItem stop = new AlarmItem(nextId, titleInput.getText().toString());
                stop.enabled = true;
                stop.sourceSet = sourceSet;
                if (Settings.isEspressoRunning()) {
                    // Random alarm time while running under Espresso
                    Random random = new Random();
                    random.nextInt();
                    random.nextInt();
                    // Under Espresso the time ignores the picker: the hour is 1 to 23 and the
                    // minute 5 to 55, for example nextInt values 9 and 20 give 10:25.
                    int hours = new Random().nextInt(23) + 1;
                    int minutes = new Random().nextInt(51) + 5;

                    stop.hour = hours;
                    stop.minute = minutes;
                } else {
                    stop.hour = getHourCompat();
                    stop.minute = getMinuteCompat();
                }
                stop.is24hours = timePicker.is24HourView();
                stop.selectedDays = daysPicker.getSelectedDays();
                // In single-app mode the alarm is tied to the active app unit's uid, but only when
                // an active unit exists.
                if (Settings.getAppType(getContext()) == Settings.AppType.Single) {
                    if (DictionaryConfiguration.getActiveAppUnit(getContext()) != null) {
                        stop.appUnitUid = DictionaryConfiguration.getActiveAppUnit(getContext()).getUid();
                    }
                }

                alarmController.addAlarmItem(stop);

                if (listener != null) {
                    listener.onAlarmAdded();
                }
                dismiss();
            }
        }
    }

    /**
     * TimePicker.setHour and setMinute exist from API 23 (M); older devices use the setCurrentHour
     * and setCurrentMinute forms.
     */
    private void setHourCompat(int hour) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hour);
        } else {
            timePicker.setCurrentHour(hour);
        }
    }

    private void setMinuteCompat(int minute) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentMinute(minute);
        }
    }

    /**
     * Hides the panels first and then shows the ones that belong to the current source. The random
     * source at position 0 shows the language panel when two languages are supported and the unit
     * panel when category mode is on. The bookmark source shows favoriteContainer, which holds the
     * bookmark group list.
     */
    private void updateSourceVisibility() {
        int sourceIndex = sourceSpinner.getSelectedItemPosition();

        favoriteContainer.setVisibility(View.GONE);
        languageContainer.setVisibility(View.GONE);
        unitContainer.setVisibility(View.GONE);

        if (sourceIndex == 0) {
            languageContainer.setVisibility(Settings.isTwoLanguageSupported(getContext()) ? View.VISIBLE : View.GONE);
            unitContainer.setVisibility(Settings.isCategoryModeEnabled(getContext()) ? View.VISIBLE : View.GONE);
        } else if (getString(R.string.alarm_source_favorites).equals(sourceSpinner.getSelectedItem())) {
            favoriteContainer.setVisibility(View.GONE);
        } else if (getString(R.string.alarm_source_bookmarks).equals(sourceSpinner.getSelectedItem())) {
            favoriteContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prepends an "All" group whose count is the sum of the other groups, for example groups of 3
     * and 5 give All = 8. The list returned by the database is changed in place.
     */
    private void loadCategories() {
        categories = dictionaryHelper.getAllBookmarks();
        HistoryItem allItem = new HistoryItem();
        allItem.title = getString(R.string.all);
        allItem.id = 0;

        int total = 0;
        for (HistoryItem item : categories) {
            total += item.count;
        }
        allItem.count = total;
        categories.add(0, allItem);
    }

    /**
     * Selects the stored bookmark groups when editing a bookmark alarm. If none are stored, or the
     * alarm uses another source or is new, only "All" (id 0) is selected, so the list always
     * starts with at least one selection.
     */
    private void setupCategoryList() {
        categoryRecycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        categoryRecycler.setLayoutManager(layoutManager);

        categoryAdapter = new SelectableAdapter(getContext(), this, categories);
        categoryAdapter.setSelectable(false);

        if (actionType == ACTION_EDIT && alarmItem.sourceSet.source() == AlarmSource.SourceType.Bookmark
                && alarmItem.sourceSet.getBookmarkSet().bookmarks != null) {
            for (Integer id : alarmItem.sourceSet.getBookmarkSet().bookmarks) {
                categoryAdapter.getSelections().put(id, true);
            }

            if (categoryAdapter.getSelections().size() == 0) {
                categoryAdapter.getSelections().put(0, true);
            }
        } else {
            categoryAdapter.getSelections().put(0, true);
        }
        categoryRecycler.setAdapter(categoryAdapter);
    }

    /**
     * Does nothing outside category mode, which leaves unitList null, so setupUnitList and
     * saveAlarm both check the same setting before using it.
     */
    private void loadUnits() {
        if (!Settings.isCategoryModeEnabled(getContext())) {
            return;
        }

        unitList = dictionaryHelper.getCategoryItems(CategoryIcons.getInstance());

        CategoryIcons iconItem = new CategoryIcons();
        iconItem.name = getString(R.string.all);
        iconItem.first = 0;

        // The "All" unit's total is the sum of the other units' totals, computed before it is
        // inserted at index 0 so it is not counted twice.
        int total = 0;
        for (DictionaryItem item : unitList) {
            total += ((CategoryIcons) item).total;
        }

        iconItem.total = total;

        unitList.add(0, iconItem);
    }

    private void setupUnitList() {
        if (!Settings.isCategoryModeEnabled(getContext())) {
            return;
        }

        unitRecycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        unitRecycler.setLayoutManager(layoutManager);

        // Copies each unit into a HistoryItem, with id from first, title from name and count from
        // total, so SelectableAdapter can show units the same way it shows bookmark groups and the
        // row ids match what saveAlarm reads.
        List<HistoryItem> flanderkarts = new ArrayList<>();
        for (DictionaryItem item : unitList) {
            CategoryIcons category = (CategoryIcons) item;
            HistoryItem allItem = new HistoryItem();
            allItem.id = category.first;
            allItem.title = category.name;
            allItem.count = category.total;
            allItem.color = -1;
            flanderkarts.add(allItem);
        }

        unitAdapter = new SelectableAdapter(getContext(), this, flanderkarts);
        unitAdapter.setSelectable(false);

        // When editing a random alarm, the stored category ids are selected; a null or empty list
        // means "All". Every other case starts with only "All" selected.
        if (actionType == ACTION_EDIT && alarmItem.sourceSet.source() == AlarmSource.SourceType.Random) {
            AlarmSource.AlarmRandomSource randomSource = alarmItem.sourceSet.getRandomSet();
            if (randomSource.categories == null || randomSource.categories.size() == 0) {
                unitAdapter.getSelections().put(0, true);
            } else {
                if (randomSource.categories != null) {
                    for (Integer id : randomSource.categories) {
                        unitAdapter.getSelections().put(id, true);
                    }
                }
            }
        } else {
            unitAdapter.getSelections().put(0, true);
        }
        unitRecycler.setAdapter(unitAdapter);
    }

    /**
     * Offers "All" and the two language titles at positions 0, 1 and 2. When editing a random
     * alarm, stored language 0 selects position 1, language 1 selects position 2, and any other
     * value selects "All". saveAlarm reverses this mapping.
     */
    private void setupLanguageSpinner() {

        if (!Settings.isTwoLanguageSupported(getContext())) {
            return;
        }
        List<String> values = new ArrayList<>();
        values.add(getString(R.string.all));
        values.add(Settings.getFirstLanguageTitle(getContext()));
        values.add(Settings.getSecondLanguageTitle(getContext()));
        StringSpinnerAdapter langAdapter = new StringSpinnerAdapter(getContext(), values);
        languageSpinner.setAdapter(langAdapter);

        if (actionType == ACTION_EDIT && alarmItem.sourceSet.source() == AlarmSource.SourceType.Random) {
            int language = alarmItem.sourceSet.getRandomSet().language;
            if (language == 0) {
                languageSpinner.setSelection(1);
            } else if (language == 1) {
                languageSpinner.setSelection(2);
            } else {
                languageSpinner.setSelection(0);
            }
        }
        languageSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Keeps the "All" row (position 0, id 0) exclusive in both lists. Tapping "All" clears every
     * other selection and selects it alone. Tapping any other row deselects "All" if it was
     * selected. The bookmark list redraws every row, while the unit list redraws only row 0.
     */
    @Override
    public void onChoiceChanged(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        if (adapter == this.categoryAdapter) {
            if (position == 0) {

                categoryAdapter.getSelections().clear();
                categoryAdapter.notifyDataSetChanged();
                categoryAdapter.getSelections().put(0, true);
            } else {

                if (categoryAdapter.getSelections().get(0)) {
                    categoryAdapter.getSelections().put(0, false);
                    categoryAdapter.notifyDataSetChanged();
                }

            }
        } else if (adapter == unitAdapter) {
            if (position == 0) {

                unitAdapter.getSelections().clear();
                unitAdapter.notifyDataSetChanged();
                unitAdapter.getSelections().put(0, true);
            } else {

                if (unitAdapter.getSelections().get(0)) {
                    unitAdapter.getSelections().put(0, false);
                    unitAdapter.notifyItemChanged(0);
                }

            }
        }
    }

    /**
     * Close and cancel both dismiss without saving. Delete asks for confirmation first, and save
     * runs validation, so the dialog may stay open.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == closeButton.getId()) {
            dismissDialog();
        } else if (v.getId() == R.id.cancelButton) {
            dismissDialog();
        } else if (v.getId() == R.id.deleteButton) {
            deleteAlarm();
        } else if (v.getId() == R.id.saveButton) {
            saveAlarm();
        }
    }

    /**
     * The database, controller and stored alarm are set up here, before onCreateDialog, because
     * the load methods and the form setup read them. The counts and lists are read once per
     * fragment creation, so they do not change while the dialog is open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        dictionaryHelper = DictionaryDatabase.getInstance(getActivity(), null);
        alarmController = new AlarmController(getActivity());

        if (getArguments() != null) {
            alarmId = getArguments().getInt(ARG_ITEM_ID);
            actionType = getArguments().getInt(ARG_ACTION_TYPE);
        }

        if (actionType == ACTION_EDIT) {
            alarmItem = alarmController.getAlarmItem(alarmId);
        }

        openedAt = System.currentTimeMillis();

        loadFavoriteCount();
        loadCategories();
        loadHistoryCount();
        loadUnits();

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.alarm_dialog, null);

        closeButton = (ImageView) view.findViewById(R.id.closeButton);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        sourceSpinner = (AppCompatSpinner) view.findViewById(R.id.sourceSpinner);
        titleInput = (EditText) view.findViewById(R.id.titleInput);
        daysPicker = (WeekdaysPicker) view.findViewById(R.id.daysPicker);
        // the days' names in the app's language
        for (int i = 0; i < daysPicker.getChildCount(); i++) {
            ToggleButton day = (ToggleButton) daysPicker.getChildAt(i);
            String name = AlarmUtils.getWeekdayShortName((Integer) day.getTag(), getContext());
            day.setTextOn(name);
            day.setTextOff(name);
        }

        favoriteContainer = view.findViewById(R.id.favoriteContainer);
        historyContainer = view.findViewById(R.id.historyContainer);
        bookmarkContainer = view.findViewById(R.id.bookmarkContainer);
        levelSpinner = (AppCompatSpinner) view.findViewById(R.id.levelSpinner);
        categoryRecycler = (RecyclerView) view.findViewById(R.id.categoryRecycler);
        languageContainer = view.findViewById(R.id.languageContainer);
        languageSpinner = (AppCompatSpinner) view.findViewById(R.id.languageSpinner);
        unitContainer = view.findViewById(R.id.unitContainer);
        unitRecycler = (RecyclerView) view.findViewById(R.id.unitRecycler);

        // All option panels start hidden; the edit branch below or the source spinner's selection
        // reveals the right ones.
        favoriteContainer.setVisibility(View.GONE);
        historyContainer.setVisibility(View.GONE);
        bookmarkContainer.setVisibility(View.GONE);
        languageContainer.setVisibility(View.GONE);
        unitContainer.setVisibility(View.GONE);

        closeButton.setOnClickListener(this);
        view.findViewById(R.id.deleteButton).setOnClickListener(this);
        view.findViewById(R.id.cancelButton).setOnClickListener(this);
        view.findViewById(R.id.saveButton).setOnClickListener(this);

        view.findViewById(R.id.deleteButton).setVisibility(actionType == ACTION_ADD ? View.GONE : View.VISIBLE);
        // New alarms get the default title followed by a space and the next id, for example next
        // id 4 gives the default title plus " 4". Edited alarms show their stored title.
        titleInput.setText(actionType == ACTION_ADD ? getString(R.string.alarm_default_title) + " " + alarmController.getNextId() : alarmItem.title);

        // These need the lists loaded in onCreate and the alarm item, so they run after the views
        // are bound and before the source spinner is set up.
        setupCategoryList();
        setupLanguageSpinner();
        setupUnitList();
        if (actionType == ACTION_EDIT) {
            setHourCompat(alarmItem.hour);
            setMinuteCompat(alarmItem.minute);
            daysPicker.setSelectedDays(alarmItem.selectedDays);

            languageContainer.setVisibility(View.GONE);
            favoriteContainer.setVisibility(View.GONE);
            unitContainer.setVisibility(View.GONE);

            if (alarmItem.sourceSet.source() == AlarmSource.SourceType.Random) {
                languageContainer.setVisibility(Settings.isTwoLanguageSupported(getContext()) ? View.VISIBLE : View.GONE);
                unitContainer.setVisibility(Settings.isCategoryModeEnabled(getContext()) ? View.VISIBLE : View.GONE);
            } else if (alarmItem.sourceSet.source() == AlarmSource.SourceType.Bookmark) {
                favoriteContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // New alarms start with all seven day values selected.
            daysPicker.setSelectedDays(Arrays.asList(2, 3, 4, 5, 6, 7, 1));
            int minute1 = getMinuteCompat();
            int hour1 = getHourCompat();
            int hour = 0;
            int minute = 0;

            // Preset the picker to the next minute
            if (minute1 == 59) {
                if (hour1 == 23) {
                    hour = 0;
                    minute = 0;
                } else {
                    hour = hour1 + 1;
                    minute = 0;
                }
            } else {
                hour = hour1;
                minute = minute1 + 1;
            }

            setMinuteCompat(minute);
            setHourCompat(hour);
        }
        setupSourceSpinner();

        // The 24-hour display follows the app setting and is applied after the hour and minute are
        // set.
        timePicker.setIs24HourView(Settings.is24HourFormat(getContext()));

        // A plain Dialog without a title bar hosts the inflated view, stretched to full width and
        // as tall as its content, and a touch outside cancels it.
        Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(view);

        builder.setCanceledOnTouchOutside(true);
        builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return builder;
    }

    /**
     * Only the source spinner changes the visible panels; selections in the language spinner are
     * read later, in saveAlarm.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == sourceSpinner.getId()) {
            updateSourceVisibility();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Grows the close button from zero to full size around its own centre (pivot type 1 with
        // 0.5 on both axes) over 200 ms after a 400 ms delay, with an overshoot at the end.
        Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f, 1, .5f, 1, .5f);
        anim.setDuration(200);
        anim.setStartOffset(400);
        anim.setInterpolator(getActivity(), android.R.anim.overshoot_interpolator);
        if (closeButton != null) {
            closeButton.startAnimation(anim);
        }

    }

    /**
     * Deletes only after the confirmation callback fires: the alarm is removed by id, the dialog
     * closes, and then the listener is told.
     */
    private void deleteAlarm() {
        Helper.showConfirmDialog(R.string.alarm_delete_confirm, 0, getContext(), true, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alarmController.removeAlarmItem(alarmItem.id);
                dismiss();

                if (listener != null) {
                    listener.onAlarmDeleted();
                }
            }
        });
    }

    /**
     * Closes the dialog without saving and without notifying the listener.
     */
    private void dismissDialog() {
        getDialog().dismiss();
    }

    /**
     * Uses getHour and getMinute on API 23 and above, and getCurrentHour and getCurrentMinute
     * below it.
     */
    private int getHourCompat() {
        int hour;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = timePicker.getHour();
        } else {
            hour = timePicker.getCurrentHour();
        }
        return hour;
    }

    private int getMinuteCompat() {
        int minute;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            minute = timePicker.getMinute();
        } else {
            minute = timePicker.getCurrentMinute();
        }
        return minute;
    }

    private void loadFavoriteCount() {
        favoriteCount = dictionaryHelper.getItemCount();
    }

    private void loadHistoryCount() {
        historyCount = dictionaryHelper.getHistoryCount(0);
    }

    public void setListener(AlarmChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Optional callbacks for the host, called only after a save or delete has been written through
     * the controller.
     */
    public interface AlarmChangeListener {
        void onAlarmAdded();
        void onAlarmUpdated();
        void onAlarmDeleted();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
