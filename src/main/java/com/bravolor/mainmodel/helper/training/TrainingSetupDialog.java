/*
 * Configures and launches a flashcard training or quiz session from a full-screen dialog, either
 * running a set handed in through the arguments (mode 1) or letting the user build one by picking
 * a source (mode 2). onCreate reads the arguments and preloads from the database only the counts
 * and lists that mode needs, and onCreateDialog binds the views, restores earlier choices from
 * Settings and wires every listener back to this object. Spinner, list and radio callbacks save
 * the choice to Settings and refresh the count label and visible sections through updateCountLabel
 * and countFor. The start button runs startTraining, which copies the controls onto a Set
 * subclass, refuses an empty result, dismisses the dialog and swaps a TrainingFragment or
 * QuizFragment into the host activity.
 */
package com.bravolor.mainmodel.helper.training;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.SelectableAdapter;
import app.backup.BasePage;
import app.backup.CategoryIcons;
import app.backup.DictionaryItem;
import app.backup.HistoryItem;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;

import com.bravolor.mainmodel.custom.DialogTitle;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is the one listener for button clicks, spinner selections, list choice changes and
 * both radio pairs, and it tells the senders apart by view id or by comparing the adapter
 * reference.
 */
public class TrainingSetupDialog extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SelectableAdapter.SelectionListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Set read from the arguments under "set"; startTraining replaces it with a new instance of
     * the matching subclass, or in mode 2 builds one from nothing, before handing it to the
     * session fragment.
     */
    Set set;
    /**
     * Wall-clock milliseconds taken once in onCreate, so the history counts on screen and the
     * history window stored in a started set are measured from the same instant.
     */
    long now;

    View topSection;
    View bottomSection;
    View bookmarkSection;
    View randomSection;
    View historySection;
    View randomLanguageSection;
    View ttsSection;

    TextView hintText;

    /**
     * 1 runs the set from the arguments and shows only that set's controls, 2 shows the source
     * spinner and every picker so a set can be built.
     */
    int mode;
    /**
     * 1 opens a TrainingFragment and shows titleRow, 2 opens a QuizFragment and shows the
     * auto-next option; the analytics label is "training" only for 1.
     */
    int type;

    /**
     * Bookmarks from loadTopics with a synthetic "all" entry of id 0 at index 0, so adapter
     * position 0 and selection key 0 both mean that row.
     */
    List<HistoryItem> topics;
    /**
     * Category rows from loadUnits, cast to CategoryIcons wherever they are read, with an "all"
     * row whose first is 0 at index 0; loaded only when category mode is on.
     */
    List<DictionaryItem> units;

    RecyclerView topicList;
    RecyclerView unitList;

    View autoNextContainer;
    CheckBox autoNextCheckBox;
    CheckBox ttsCheckBox;
    EditText countInput;
    EditText secondInput;

    private View titleRow;
    View optionsPanel;

    private RadioButton orderTopDownRadio;
    private RadioButton orderRandomRadio;

    private RadioButton firstTitleRadio;
    private RadioButton firstDescriptionRadio;

    private View startPanel;
    private DialogTitle dialogTitle;
    private TextView summaryText;
    AppCompatSpinner modeSpinner;
    AppCompatSpinner historySpinner;
    AppCompatSpinner languageSpinner;

    TextView countLabel;
    /**
     * Both adapters key their selections by item id (topic.id or CategoryIcons.first), and the
     * loops that read them skip id 0, so the "all" row never becomes a real filter value.
     */
    SelectableAdapter bookmarkAdapter;
    SelectableAdapter randomAdapter;

    // the source each position of modeSpinner stands for: 0 random, 1 favorites, 2 lists, 3 history
    List<Integer> sources = new ArrayList<>();

    /**
     * Value countFor returns for any code it does not match; onCreate sets it to 10 only in mode 1
     * for a set whose mode is 2, otherwise it stays 0.
     */
    int defaultCount = 0;
    int allCount = 0;
    /**
     * History totals cached by loadHistoryCounts, one per spinner window, so countFor can answer
     * without a query.
     */
    int historyAllCount = 0;
    int historyTodayCount = 0;
    int historyWeekCount = 0;
    int historyMonthCount = 0;
    /**
     * Database handle opened in onCreate; every count and id lookup in the dialog goes through it.
     */
    DictionaryDatabase repository;

    /**
     * After the "all" rule is applied the count label is rebuilt, which for the bookmark source
     * runs a fresh database query through countFor(2).
     */
    @Override
    public void onChoiceChanged(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        // Position 0 is the "all" entry: choosing it clears every other selection
        if (adapter == bookmarkAdapter) {
            if (position == 0) {
                // Clearing drops every selected id first, and putting key 0 back afterwards leaves
                // "all" as the single selection.
                bookmarkAdapter.getSelections().clear();
                bookmarkAdapter.notifyDataSetChanged();
                bookmarkAdapter.getSelections().put(0, true);
            } else {
                // Choosing any other row only deselects "all" and refreshes row 0; the chosen
                // row's own selection state is not changed by this method.
                if (bookmarkAdapter.getSelections().get(0)) {
                    bookmarkAdapter.getSelections().put(0, false);
                    bookmarkAdapter.notifyItemChanged(0);
                }
            }
        } else if (adapter == randomAdapter) {
            // Same exclusive "all" rule for the category list, whose row 0 also has id 0.
            if (position == 0) {
                randomAdapter.getSelections().clear();
                randomAdapter.notifyDataSetChanged();
                randomAdapter.getSelections().put(0, true);
            } else {
                if (randomAdapter.getSelections().get(0)) {
                    randomAdapter.getSelections().put(0, false);
                    randomAdapter.notifyItemChanged(0);
                }
            }
        }
        updateCountLabel();
    }

    /**
     * The two radio pairs are kept exclusive by hand: checking one unchecks its partner and stores
     * both flags, so the saved pair never has both set to true.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == orderTopDownRadio.getId()) {
            // The partner's setChecked(false) calls back into this method with isChecked false,
            // which this guard ignores, so there is no loop and the preferences are written once
            // per user choice.
            if (isChecked) {
                orderRandomRadio.setChecked(false);
                Settings.putFilterPreference(getContext(), "last_flashcard_order_top_down", true);
                Settings.putFilterPreference(getContext(), "last_flashcard_order_random", false);
            }
        } else if (buttonView.getId() == orderRandomRadio.getId()) {
            if (isChecked) {
                orderTopDownRadio.setChecked(false);
                Settings.putFilterPreference(getContext(), "last_flashcard_order_top_down", false);
                Settings.putFilterPreference(getContext(), "last_flashcard_order_random", true);
            }
        } else if (buttonView.getId() == firstTitleRadio.getId()) {
            if (isChecked) {
                firstDescriptionRadio.setChecked(false);
                Settings.putFilterPreference(getContext(), "last_flashcard_show_first_title_value", true);
                Settings.putFilterPreference(getContext(), "last_flashcard_show_first_description_value", false);
            }
        } else if (buttonView.getId() == firstDescriptionRadio.getId()) {
            if (isChecked) {
                firstTitleRadio.setChecked(false);
                Settings.putFilterPreference(getContext(), "last_flashcard_show_first_title_value", false);
                Settings.putFilterPreference(getContext(), "last_flashcard_show_first_description_value", true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The check button only warns about an empty result; the start button validates and
        // launches.
        if (v.getId() == IdRes.check_button) {
            warnIfNoQuestions();
        } else if (v.getId() == IdRes.start_button) {
            startTraining();
        }
    }

    /**
     * Reads the count field and launches the session; the count defaults to 10 when the text is
     * empty or not a number.
     */
    private void startTraining() {
        int limit = 10;
        try {
            limit = Integer.parseInt(countInput.getText().toString());
        } catch (NumberFormatException ignored) {
        }
        // Zero or negative counts put an error on the field and nothing starts.
        if (limit < 1) {
            countInput.setError(getString(StringIds.invalid_count));
            return;
        }

        // Capped at 1000, so typing 5000 runs with 1000.
        limit = Math.min(limit, 1000);
        // In mode 2 the set type comes from the spinner's source code: 1 favorites, 2 bookmarks, 3
        // history, anything else random.
        if (mode == 2) {
            int source = selectedSource();
            set = source == 1 ? new Set.FavoriteSet() : source == 2 ? new Set.BookmarkSet()
                    : source == 3 ? new Set.HistorySet() : new Set.RandomSet();
        }
        // The capped count, the order radios (random gives 1, top-down 2), the first-side radios
        // (description 2, title 1) and the TTS checkbox, honoured only where Settings reports TTS
        // support, are copied onto the set through the setters as named.
        set.setOffset(limit);
        set.setLimit(orderRandomRadio.isChecked() ? 1 : 2);
        set.setCount(firstDescriptionRadio.isChecked() ? 2 : 1);
        set.setShuffled(Settings.isTtsSupported(getContext()) && ttsCheckBox.isChecked());
        // The summary text doubles as the set's name; for a mode-2 set run in mode 1 it is "Set
        // (1)".
        set.setName(summaryText.getText().toString());

        // resultCount decides below whether anything would be shown; each branch picks the
        // countFor code for the set's kind, then rebuilds the set as the matching subclass filled
        // from that kind's controls.
        int resultCount = 1;
        if (set.getMode() == 2) {
            // countFor(-1) matches none of its codes, so this returns defaultCount.
            resultCount = countFor(-1);
        } else if (set.getKind() == -1) {
            resultCount = countFor(1);
        } else if (set.getKind() == -3) {
            resultCount = countFor(3);

            Set.HistorySet newSet = new Set.HistorySet(set);
            // Spinner positions 0, 1 and 2 become historyIndex 1, 2 and 3; position 3, or no
            // selection at all, becomes 4, the unlimited window.
            if (historySpinner.getSelectedItemPosition() == 0) {
                newSet.historyIndex = 1;
            } else if (historySpinner.getSelectedItemPosition() == 1) {
                newSet.historyIndex = 2;
            } else if (historySpinner.getSelectedItemPosition() == 2) {
                newSet.historyIndex = 3;
            } else {
                newSet.historyIndex = 4;
            }
            // Start of the history window in seconds: last day, week or 30 days; -1 means no limit
            if (newSet.historyIndex == 1) {
                newSet.historyCount = (int) ((now - (24 * 60 * 60 * 1000)) / 1000);
            } else if (newSet.historyIndex == 2) {
                newSet.historyCount = (int) ((now - (7 * 24 * 60 * 60 * 1000)) / 1000);
            } else if (newSet.historyIndex == 3) {
                // Thirty days is 2,592,000,000 ms, beyond Integer.MAX_VALUE (2,147,483,647), so
                // this span is computed in long; the seven-day span, 604,800,000 ms, still fits in
                // int.
                newSet.historyCount = (int) ((now - ((long) 30 * 24 * 60 * 60 * 1000)) / 1000);
            } else {
                newSet.historyCount = -1;
            }
            set = newSet;
        } else if (set.getKind() == -2) {
            resultCount = countFor(2);

            Set.BookmarkSet newSet = new Set.BookmarkSet(set);
            List<Integer> bookmarks = new ArrayList<>();
            // Collects the selected real bookmark ids; the "all" row has id 0 and is skipped, so
            // choosing only "all" stores an empty list.
            for (HistoryItem topic : topics) {
                if (bookmarkAdapter.getSelections().get(topic.id)) {
                    if (topic.id > 0) {
                        bookmarks.add(topic.id);
                    }
                }
            }
            newSet.bookmarks = bookmarks;
            set = newSet;
        } else if (set.getKind() == -4) {
            resultCount = countFor(0);

            Set.RandomSet newSet = new Set.RandomSet(set);
            // Spinner position 1 maps to 0, position 2 to 1, and "all" or a single-language setup
            // to 2, the same values loadQuestions passes to getItemIds; the result is stored in
            // seed.
            int languageIndex = 2;
            if (Settings.isTwoLanguageSupported(getContext())) {
                if (languageSpinner.getSelectedItemPosition() == 1) {
                    languageIndex = 0;
                } else if (languageSpinner.getSelectedItemPosition() == 2) {
                    languageIndex = 1;
                } else {
                    languageIndex = 2;
                }
            }
            newSet.seed = languageIndex;
            // Category ids are stored only when category mode is on; otherwise order is not
            // assigned here.
            if (Settings.isCategoryModeEnabled(getContext())) {
                List<Integer> order = new ArrayList<>();
                for (DictionaryItem unit : units) {
                    CategoryIcons item = (CategoryIcons) unit;
                    if (randomAdapter.getSelections().get(item.first)) {
                        if (item.first > 0) {
                            order.add(item.first);
                        }
                    }
                }
                newSet.order = order;
            }
            set = newSet;
        }
        // An empty result shows a toast and returns before dismiss, so the dialog stays open for
        // another choice.
        if (resultCount == 0) {
            Toast.makeText(getContext(), getString(StringIds.empty_set), Toast.LENGTH_SHORT).show();
            return;
        }

        // The host is cast to BasePage without a check here, so this path expects that activity
        // type.
        dismiss();
        BasePage activity = (BasePage) getActivity();
        if (type == 1) {
            TrainingFragment f = TrainingFragment.newInstance(set);
            // The session fragment replaces whatever is in the activity's banner container under
            // the activity's fragment tag; any exception from the commit is only printed, and the
            // dialog is already dismissed by then.
            try {
                getFragmentManager().beginTransaction().replace(activity.getBannerContainer().getId(), f, activity.getFragmentTag()).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 2) {
            // Only quizzes get the auto-next flag, written into the set's extras before the
            // fragment is created from the set.
            set.getExtras().putBoolean("auto_next_question", autoNextCheckBox.isChecked());
            QuizFragment f = QuizFragment.newInstance(set);
            try {
                getFragmentManager().beginTransaction().replace(activity.getBannerContainer().getId(), f, activity.getFragmentTag()).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The analytics label follows the final subclass of set, and the value sent is the capped
        // question count.
        if (set instanceof Set.HistorySet) {
            Helper.logEvent(type == 1 ? "training" : "quiz", "run", "history_set", limit);
        } else if (set instanceof Set.BookmarkSet) {
            Helper.logEvent(type == 1 ? "training" : "quiz", "run", "bookmark_set", limit);
        } else if (set instanceof Set.RandomSet) {
            Helper.logEvent(type == 1 ? "training" : "quiz", "run", "random_set", limit);
        } else if (set instanceof Set.FavoriteSet) {
            Helper.logEvent(type == 1 ? "training" : "quiz", "run", "favorite_set", limit);
        } else {
            Helper.logEvent(type == 1 ? "training" : "quiz", "run", "custom_set", limit);
        }
        // The host is told only after the transaction was attempted, even if the commit threw.
        if (getActivity() != null && getActivity() instanceof BasePage) {
            ((BasePage) getActivity()).onTrainingStarted();
        }
    }

    /**
     * Maps the picked source to the kind codes loadQuestions expects (1 to -1, 3 to -3, 2 to -2,
     * else -4) and shows a toast when no ids come back; it does not start a session or change set.
     */
    private void warnIfNoQuestions() {
        int selected = selectedSource();
        int selectionKind = -4;
        if (selected == 1) {
            selectionKind = -1;
        } else if (selected == 3) {
            selectionKind = -3;
        } else if (selected == 2) {
            selectionKind = -2;
        }
        List<Integer> questions = loadQuestions(selectionKind);
        if (questions.size() == 0) {
            Toast.makeText(getContext(), getString(StringIds.no_questions), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the count in countLabel; 10 is shown when neither mode branch runs or no kind
     * matches.
     */
    private void updateCountLabel() {
        int countForCurrent = 10;
        // In mode 1 only the number changes; which sections are visible was decided once in
        // onCreateDialog.
        if (mode == 1) {
            countLabel.setVisibility(View.VISIBLE);
            if (set.getMode() == 2) {
                // countFor(0) always returns 1000 without a query.
                countForCurrent = countFor(0);
            } else if (set.getKind() == -1) {
                countForCurrent = countFor(1);
            } else if (set.getKind() == -3) {
                countForCurrent = countFor(3);
            } else if (set.getKind() == -2) {
                countForCurrent = countFor(2);
            } else if (set.getKind() == -4) {
                countForCurrent = countFor(0);
            }
        } else if (mode == 2) {
            // In mode 2 the sections for the picked source are also shown or hidden, and a hint
            // appears instead of a count when that source has no questions.
            int selected = selectedSource();
            countForCurrent = countFor(selected);
            if (selected == 1) {
                bookmarkSection.setVisibility(View.GONE);
                historySection.setVisibility(View.GONE);
                randomLanguageSection.setVisibility(View.GONE);
                randomSection.setVisibility(View.GONE);
                if (countForCurrent == 0) {
                    hintText.setText(StringIds.empty_all_words_hint);
                }
                // The hint text is replaced only when empty, but its visibility is updated on
                // every call, so a nonzero count hides an old hint.
                hintText.setVisibility(countForCurrent > 0 ? View.GONE : View.VISIBLE);
                countLabel.setVisibility(View.VISIBLE);
            } else if (selected == 2) {
                historySection.setVisibility(View.GONE);
                // Counts real bookmarks only, so the list is hidden when the user has none even
                // though the "all" row exists.
                int bookmarkCount = 0;
                for (HistoryItem topic : topics) {
                    if (topic.id > 0) {
                        bookmarkCount++;
                    }
                }
                if (countForCurrent == 0) {
                    hintText.setText(StringIds.empty_bookmarks_hint);
                }
                hintText.setVisibility(countForCurrent > 0 ? View.GONE : View.VISIBLE);
                bookmarkSection.setVisibility(bookmarkCount == 0 ? View.GONE : View.VISIBLE);
                countLabel.setVisibility(View.VISIBLE);
                randomLanguageSection.setVisibility(View.GONE);
                randomSection.setVisibility(View.GONE);
            } else if (selected == 3) {
                bookmarkSection.setVisibility(View.GONE);
                historySection.setVisibility(View.VISIBLE);
                randomSection.setVisibility(View.GONE);
                if (countForCurrent == 0) {
                    hintText.setText(StringIds.empty_history_hint);
                }
                hintText.setVisibility(countForCurrent > 0 ? View.GONE : View.VISIBLE);
                countLabel.setVisibility(View.VISIBLE);
                randomLanguageSection.setVisibility(View.GONE);
            } else if (selected == 0) {
                // The random source shows no count or hint; its language and category pickers
                // appear only where Settings allows them.
                bookmarkSection.setVisibility(View.GONE);
                historySection.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                countLabel.setVisibility(View.GONE);
                randomLanguageSection.setVisibility(Settings.isTwoLanguageSupported(getContext()) ? View.VISIBLE : View.GONE);
                randomSection.setVisibility(Settings.isCategoryModeEnabled(getContext()) ? View.VISIBLE : View.GONE);
            }
        }
        // The number is passed as a string argument to the question_count format.
        countLabel.setText(getString(StringIds.question_count, countForCurrent + ""));
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom, so index 0 is the left icon; a
     * button without one is left as it is.
     */
    private void tintIcon(Button largeButton) {
        Drawable[] result = largeButton.getCompoundDrawables();
        if (result[0] != null) {
            int color = Helper.getAttributeColor(getContext(), ColorRes.icon_tint);
            result[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The parameter is a kind code from -1 to -4 and shadows the type field; unknown codes, or a
     * mode-2 set run in mode 1, give an empty list.
     */
    private List<Integer> loadQuestions(int type) {
        int limit = 10;
        try {
            limit = Integer.parseInt(countInput.getText().toString());
        } catch (NumberFormatException ignored) {
        }

        // Parsed and capped like in startTraining, but a value below 1 is not rejected here and is
        // passed to the query as it is.
        limit = Math.min(limit, 1000);
        List<Integer> result = new ArrayList<>();
        if (mode != 1 || set.getMode() != 2) {
            if (type == -1) {
                result = repository.getFavoriteIds(limit, 2);
            } else if (type == -2) {
                List<Integer> inWords = new ArrayList<>();
                for (HistoryItem topic : topics) {
                    if (bookmarkAdapter.getSelections().get(topic.id)) {
                        if (topic.id > 0) {
                            inWords.add(topic.id);
                        }
                    }
                }
                result = repository.getBookmarkItemIds(inWords, limit, 2);
            } else if (type == -3) {
                // Stays -1 for "all time" or no selection; otherwise it is the window start in
                // seconds, the same arithmetic as startTraining.
                int startTime = -1;
                if (historySpinner.getSelectedItemPosition() == 0) {
                    startTime = (int) ((now - (24 * 60 * 60 * 1000)) / 1000);
                } else if (historySpinner.getSelectedItemPosition() == 1) {
                    startTime = (int) ((now - (7 * 24 * 60 * 60 * 1000)) / 1000);
                } else if (historySpinner.getSelectedItemPosition() == 2) {
                    startTime = (int) ((now - ((long) 30 * 24 * 60 * 60 * 1000)) / 1000);
                }
                result = repository.getHistoryIds(limit, startTime, 2);
            } else if (type == -4) {
                // Stays null when category mode is off; otherwise it holds the chosen ids, and an
                // "all"-only choice gives an empty list, not null.
                List<Integer> categorySource = null;
                if (Settings.isCategoryModeEnabled(getContext())) {
                    categorySource = new ArrayList<>();
                    for (DictionaryItem unit : units) {
                        CategoryIcons item = (CategoryIcons) unit;
                        if (randomAdapter.getSelections().get(item.first)) {
                            if (item.first > 0) {
                                categorySource.add(item.first);
                            }
                        }
                    }
                }
                if (Settings.isTwoLanguageSupported(getContext())) {
                    if (languageSpinner.getSelectedItemPosition() == 1) {
                        result = repository.getItemIds(limit, 0, categorySource);
                    } else if (languageSpinner.getSelectedItemPosition() == 2) {
                        result = repository.getItemIds(limit, 1, categorySource);
                    } else {
                        result = repository.getItemIds(limit, 2, categorySource);
                    }
                } else {
                    result = repository.getItemIds(limit, 2, categorySource);
                }
            }
        }
        return result;
    }

    /**
     * Codes here are 1 all words, 2 bookmarks, 3 history and 0 random, unlike the negative kind
     * codes used elsewhere; for example type 3 with historySpinner at position 1 returns
     * historyWeekCount, and with nothing selected it falls through to defaultCount.
     */
    private int countFor(int type) {
        if (type == 1) {
            return allCount;
        } else if (type == 2) {
            List<Integer> bookmarks = new ArrayList<>();
            // topics is null unless loadTopics ran, so the loop is skipped and the query runs with
            // an empty id list.
            if (topics != null) {
                for (HistoryItem topic : topics) {
                    if (bookmarkAdapter.getSelections().get(topic.id)) {
                        if (topic.id > 0) {
                            bookmarks.add(topic.id);
                        }
                    }
                }
            }
            // Bookmark counts are not cached: each call queries with a limit argument of 0 and
            // counts the ids returned.
            List<Integer> ids = repository.getBookmarkItemIds(bookmarks, 0, 2);
            return ids.size();
        } else if (type == 3) {
            if (historySpinner.getSelectedItemPosition() == 0) {
                return historyTodayCount;
            } else if (historySpinner.getSelectedItemPosition() == 1) {
                return historyWeekCount;
            } else if (historySpinner.getSelectedItemPosition() == 2) {
                return historyMonthCount;
            } else if (historySpinner.getSelectedItemPosition() == 3) {
                return historyAllCount;
            }
        }
        if (type == 0) {
            return 1000;
        }
        return defaultCount;
    }

    /**
     * The "all" total is summed before the entry is inserted, so it is not counted in itself; the
     * list from getAllBookmarks must accept add.
     */
    private void loadTopics() {
        topics = repository.getAllBookmarks();
        HistoryItem a = new HistoryItem();
        a.title = getString(StringIds.all);
        a.id = 0;
        int count = 0;
        for (HistoryItem topic : topics) {
            count += topic.count;
        }
        a.count = count;
        topics.add(0, a);
    }

    /**
     * Needs topics from loadTopics; preselects the ids saved in a BookmarkSet from the arguments,
     * and "all" for any other set or none.
     */
    private void setupTopicList() {
        topicList.setHasFixedSize(true);
        LinearLayoutManager g = new LinearLayoutManager(getActivity());
        topicList.setLayoutManager(g);

        bookmarkAdapter = new SelectableAdapter(getContext(), this, topics);
        bookmarkAdapter.setSelectable(false);

        if (set != null && set instanceof Set.BookmarkSet && ((Set.BookmarkSet) set).bookmarks != null) {
            for (int id : ((Set.BookmarkSet) set).bookmarks) {
                bookmarkAdapter.getSelections().put(id, true);
            }
        } else {
            bookmarkAdapter.getSelections().put(0, true);
        }
        topicList.setAdapter(bookmarkAdapter);
    }

    /**
     * Same "all" entry scheme as loadTopics, summing each category's total before inserting it at
     * index 0.
     */
    private void loadUnits() {
        units = repository.getCategoryItems(CategoryIcons.getInstance());
        CategoryIcons a = new CategoryIcons();
        a.name = getString(StringIds.all);
        a.first = 0;
        int count = 0;
        for (DictionaryItem item : units) {
            count += ((CategoryIcons) item).total;
        }
        a.total = count;
        units.add(0, a);
    }

    /**
     * Turns categories into HistoryItem rows so the same adapter type can show them, with id taken
     * from first so selection keys match the loops in startTraining and loadQuestions. It returns
     * early when category mode is off, leaving randomAdapter null; every reader of randomAdapter's
     * selections checks the same setting first.
     */
    private void setupUnitList() {
        if (!Settings.isCategoryModeEnabled(getContext())) {
            return;
        }
        unitList.setHasFixedSize(true);
        LinearLayoutManager g = new LinearLayoutManager(getActivity());
        unitList.setLayoutManager(g);

        List<HistoryItem> items = new ArrayList<>();
        for (DictionaryItem unit : units) {
            CategoryIcons item = (CategoryIcons) unit;
            HistoryItem h = new HistoryItem();
            h.id = item.first;
            h.title = item.name;
            h.count = item.total;
            h.color = Color.WHITE;
            items.add(h);
        }

        randomAdapter = new SelectableAdapter(getContext(), this, items);
        randomAdapter.setSelectable(false);

        if (set != null && set instanceof Set.RandomSet && ((Set.RandomSet) set).order != null) {
            for (int id : ((Set.RandomSet) set).order) {
                randomAdapter.getSelections().put(id, true);
            }
        } else {
            randomAdapter.getSelections().put(0, true);
        }
        unitList.setAdapter(randomAdapter);
    }

    private void loadAllCount() {
        allCount = repository.getItemCount();
    }

    /**
     * Window starts are seconds since the epoch taken from now; "all time" uses 0 here, whereas
     * getHistoryIds is given -1 for it.
     */
    private void loadHistoryCounts() {
        historyAllCount = repository.getHistoryCount(0);
        historyTodayCount = repository.getHistoryCount((int) ((now - (24 * 60 * 60 * 1000)) / 1000));
        historyWeekCount = repository.getHistoryCount((int) ((now - (7 * 24 * 60 * 60 * 1000)) / 1000));
        historyMonthCount = repository.getHistoryCount((int) ((now - ((long) 30 * 24 * 60 * 60 * 1000)) / 1000));
    }

    /**
     * Labels and source codes are appended side by side, so a spinner position indexes sources;
     * random is always first. With feature 3 off and features 5 and 2 on, sources becomes [0, 2,
     * 3], so position 1 means bookmarks.
     */
    private void setupModeSpinner() {
        List<String> items = new ArrayList<>();
        items.add(getString(StringIds.random_set));
        sources.add(0);
        if (Settings.isFeatureEnabled(getContext(), 3)) {
            items.add(getString(StringIds.all_words_set));
            sources.add(1);
        }
        if (Settings.isFeatureEnabled(getContext(), 5)) {
            items.add(getString(StringIds.bookmark_set));
            sources.add(2);
        }
        if (Settings.isFeatureEnabled(getContext(), 2)) {
            items.add(getString(StringIds.history_set));
            sources.add(3);
        }
        modeSpinner.setAdapter(new StringSpinnerAdapter(getContext(), items));
        modeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Position -1 (nothing selected) or any index past the list falls back to 0, the random
     * source.
     */
    private int selectedSource() {
        int position = modeSpinner.getSelectedItemPosition();
        return position >= 0 && position < sources.size() ? sources.get(position) : 0;
    }

    /**
     * The last saved window is restored first; when a HistorySet is being run, its historyIndex 1
     * to 4 overrides it with position 0 to 3, and other values keep the saved one.
     */
    private void setupHistorySpinner() {
        List<String> items = new ArrayList<>();
        items.add(getString(StringIds.history_today));
        items.add(getString(StringIds.history_week));
        items.add(getString(StringIds.history_month));
        items.add(getString(StringIds.history_all_time));
        historySpinner.setAdapter(new StringSpinnerAdapter(getContext(), items));
        historySpinner.setSelection(Settings.getFilterPreference(getContext(), "last_flashcard_history_type", 0));
        if (set != null && set instanceof Set.HistorySet) {
            int type = ((Set.HistorySet) set).historyIndex;
            if (type == 1) {
                historySpinner.setSelection(0);
            } else if (type == 2) {
                historySpinner.setSelection(1);
            } else if (type == 3) {
                historySpinner.setSelection(2);
            } else if (type == 4) {
                historySpinner.setSelection(3);
            }
        }
        historySpinner.setOnItemSelectedListener(this);
    }

    /**
     * Skipped entirely for single-language setups, leaving the spinner without an adapter; every
     * reader of its position checks the same setting first. Positions are 0 all, 1 first language,
     * 2 second.
     */
    private void setupLanguageSpinner() {
        if (!Settings.isTwoLanguageSupported(getContext())) {
            return;
        }
        List<String> items = new ArrayList<>();
        items.add(getString(StringIds.all));
        items.add(Settings.getFirstLanguageTitle(getContext()));
        items.add(Settings.getSecondLanguageTitle(getContext()));
        languageSpinner.setAdapter(new StringSpinnerAdapter(getContext(), items));
        languageSpinner.setSelection(Settings.getFilterPreference(getContext(), "last_flashcard_language", 0));
        languageSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Must run before onCreateDialog, which builds lists and labels from what is loaded here; in
     * mode 1 the set from the arguments is used without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        now = System.currentTimeMillis();
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
            type = getArguments().getInt("type");
            set = getArguments().getParcelable("set");
        }
        repository = DictionaryDatabase.getInstance(getActivity(), null);

        // Mode 2 loads every source's data because the user can switch sources inside the dialog.
        if (mode == 2) {
            loadAllCount();
            loadHistoryCounts();
            loadTopics();
            if (Settings.isCategoryModeEnabled(getContext())) {
                loadUnits();
            }
        } else if (mode == 1) {
            // Mode 1 loads only the data for the set's kind; a mode-2 set needs no query and gets
            // a fixed default count of 10.
            if (set.getMode() == 1) {
                if (set.getKind() == -1) {
                    loadAllCount();
                } else if (set.getKind() == -2) {
                    loadTopics();
                } else if (set.getKind() == -3) {
                    loadHistoryCounts();
                } else if (set.getKind() == -4) {
                    if (Settings.isCategoryModeEnabled(getContext())) {
                        loadUnits();
                    }
                }
            } else if (set.getMode() == 2) {
                defaultCount = 10;
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, binds every view, restores saved choices and then shows only the
     * sections that match the mode and the set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(LayoutRes.layout_training_setup_dialog, null);
        topSection = dialogView.findViewById(IdRes.top_section);
        bottomSection = dialogView.findViewById(IdRes.bottom_section);
        bookmarkSection = dialogView.findViewById(IdRes.bookmark_section);
        randomSection = dialogView.findViewById(IdRes.random_section);
        historySection = dialogView.findViewById(IdRes.history_section);
        randomLanguageSection = dialogView.findViewById(IdRes.random_language_section);
        ttsSection = dialogView.findViewById(IdRes.tts_section);

        ttsCheckBox = dialogView.findViewById(IdRes.tts_checkbox);
        hintText = dialogView.findViewById(IdRes.hint_text);
        topicList = dialogView.findViewById(IdRes.topic_list);
        unitList = dialogView.findViewById(IdRes.unit_list);
        countLabel = dialogView.findViewById(IdRes.count_label);
        countInput = dialogView.findViewById(IdRes.count_input);
        secondInput = dialogView.findViewById(IdRes.second_input);
        autoNextContainer = dialogView.findViewById(IdRes.auto_next_container);
        autoNextCheckBox = dialogView.findViewById(IdRes.auto_next_checkbox);
        optionsPanel = dialogView.findViewById(IdRes.options_panel);

        orderTopDownRadio = dialogView.findViewById(IdRes.order_top_down_radio);
        orderRandomRadio = dialogView.findViewById(IdRes.order_random_radio);

        titleRow = dialogView.findViewById(IdRes.title_row);
        firstTitleRadio = dialogView.findViewById(IdRes.first_title_radio);
        firstDescriptionRadio = dialogView.findViewById(IdRes.first_description_radio);

        startPanel = dialogView.findViewById(IdRes.start_panel);
        summaryText = dialogView.findViewById(IdRes.summary_text);
        Button warnButton = dialogView.findViewById(IdRes.check_button);
        Button s = dialogView.findViewById(IdRes.start_button);
        dialogTitle = dialogView.findViewById(IdRes.dialog_title);

        modeSpinner = dialogView.findViewById(IdRes.mode_spinner);
        historySpinner = dialogView.findViewById(IdRes.history_spinner);
        languageSpinner = dialogView.findViewById(IdRes.language_spinner);

        // Saved states are applied before the listeners are attached, so restoring them does not
        // write the same values back.
        orderTopDownRadio.setChecked(Settings.getFilterPreference(getContext(), "last_flashcard_order_top_down", true));
        orderRandomRadio.setChecked(Settings.getFilterPreference(getContext(), "last_flashcard_order_random", false));
        orderTopDownRadio.setOnCheckedChangeListener(this);
        orderRandomRadio.setOnCheckedChangeListener(this);

        firstTitleRadio.setChecked(Settings.getFilterPreference(getContext(), "last_flashcard_show_first_title_value", true));
        firstDescriptionRadio.setChecked(Settings.getFilterPreference(getContext(), "last_flashcard_show_first_description_value", false));
        firstTitleRadio.setOnCheckedChangeListener(this);
        firstDescriptionRadio.setOnCheckedChangeListener(this);

        warnButton.setOnClickListener(this);
        s.setOnClickListener(this);
        tintIcon(s);

        ttsCheckBox.setChecked(Settings.getFilterPreference(getContext(), "key_training_tts_state", true));
        ttsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.putFilterPreference(getContext(), "key_training_tts_state", isChecked);
            }
        });

        // The field is stored as text on every change and restored next time, with "10" when
        // nothing was saved.
        countInput.setText(Settings.getFilterPreference(getContext(), "last_flashcard_count", "10"));
        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Settings.putFilterPreference(getContext(), "last_flashcard_count", String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });

        autoNextCheckBox.setChecked(Settings.getFilterPreference(getContext(), "key_quiz_auto_next_question_state", true));
        autoNextCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.putFilterPreference(getContext(), "key_quiz_auto_next_question_state", isChecked);
            }
        });

        titleRow.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

        if (mode == 1) {
            dialogTitle.setText(StringIds.run_set_title);
            warnButton.setVisibility(View.GONE);
            ttsSection.setVisibility(type == 1 && Settings.isTtsSupported(getContext()) ? View.VISIBLE : View.GONE);
            autoNextContainer.setVisibility(type == 2 ? View.VISIBLE : View.GONE);

            // A mode-2 set shows only options and start, with the fixed summary "Set (1)" that
            // startTraining later uses as its name.
            if (set.getMode() == 2) {
                summaryText.setText("Set (1)");
                optionsPanel.setVisibility(View.VISIBLE);
                startPanel.setVisibility(View.VISIBLE);
                s.setVisibility(View.VISIBLE);
                topSection.setVisibility(View.GONE);
                bottomSection.setVisibility(View.GONE);
                bookmarkSection.setVisibility(View.GONE);
                historySection.setVisibility(View.GONE);
                randomLanguageSection.setVisibility(View.GONE);
                randomSection.setVisibility(View.GONE);
            } else if (set.getMode() == 1) {
                optionsPanel.setVisibility(View.VISIBLE);
                startPanel.setVisibility(View.VISIBLE);
                s.setVisibility(View.VISIBLE);
                topSection.setVisibility(View.GONE);
                bottomSection.setVisibility(View.GONE);
                bookmarkSection.setVisibility(View.GONE);
                historySection.setVisibility(View.GONE);
                randomLanguageSection.setVisibility(View.GONE);
                randomSection.setVisibility(View.GONE);

                // Each kind shows only its own picker and relies on the data onCreate loaded for
                // that same kind.
                if (set.getKind() == -1) {
                    loadAllCount();
                    summaryText.setText(getString(StringIds.set_source) + ": " + getString(StringIds.all_words_set));
                } else if (set.getKind() == -2) {
                    bookmarkSection.setVisibility(View.VISIBLE);
                    setupTopicList();
                    summaryText.setText(getString(StringIds.set_source) + ": " + getString(StringIds.bookmark_set));
                } else if (set.getKind() == -3) {
                    historySection.setVisibility(View.VISIBLE);
                    setupHistorySpinner();
                    summaryText.setText(getString(StringIds.set_source) + ": " + getString(StringIds.history_set));
                } else if (set.getKind() == -4) {
                    randomLanguageSection.setVisibility(Settings.isTwoLanguageSupported(getContext()) ? View.VISIBLE : View.GONE);
                    randomSection.setVisibility(Settings.isCategoryModeEnabled(getContext()) ? View.VISIBLE : View.GONE);
                    // The random kind also hides the count label and the options panel.
                    countLabel.setVisibility(View.GONE);
                    optionsPanel.setVisibility(View.GONE);
                    setupLanguageSpinner();
                    setupUnitList();
                    summaryText.setText(getString(StringIds.set_source) + ": " + getString(StringIds.random_set));
                }
                // Sets the initial count once all pickers for this kind are in place.
                updateCountLabel();
            }
        } else if (mode == 2) {
            // Building mode hides the options panel and the TTS section and sets up every picker;
            // updateCountLabel shows or hides the per-source sections.
            dialogTitle.setText(StringIds.create_set_title);
            optionsPanel.setVisibility(View.GONE);
            startPanel.setVisibility(View.VISIBLE);
            s.setVisibility(View.VISIBLE);
            topSection.setVisibility(View.VISIBLE);
            bottomSection.setVisibility(View.VISIBLE);

            ttsSection.setVisibility(View.GONE);
            setupTopicList();
            setupModeSpinner();
            setupHistorySpinner();
            setupLanguageSpinner();
            setupUnitList();
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
        dialog.getWindow().setLayout(-1, -1);
        return dialog;
    }

    /**
     * Saves the language and history positions for next time; the source spinner's choice is not
     * saved, but every selection refreshes the count and, in mode 2, the sections.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == languageSpinner.getId()) {
            Settings.putFilterPreference(getContext(), "last_flashcard_language", position);
        } else if (parent.getId() == historySpinner.getId()) {
            Settings.putFilterPreference(getContext(), "last_flashcard_history_type", position);
        }
        updateCountLabel();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Creates the dialog without a set; only mode 2 works without one, since startTraining builds
     * the set there and mode 1 reads the set's mode in onCreate.
     */
    public static TrainingSetupDialog newInstance(int mode, int type) {
        TrainingSetupDialog dialog = new TrainingSetupDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The set is parcelled into the arguments and read back in onCreate, where mode 1 uses its
     * mode and kind to choose what to load.
     */
    public static TrainingSetupDialog newInstanceWithSet(int mode, int type, Set s) {
        TrainingSetupDialog dialog = new TrainingSetupDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("type", type);
        args.putInt("source", s.getKind());
        args.putParcelable("set", s);
        dialog.setArguments(args);
        return dialog;
    }
}
