/*
 * Builds an AlertDialog whose multi-choice rows are every bookmark list in DictionaryDatabase. On
 * OK it compares each row's final tick with its tick at opening, and adds or removes every passed
 * word id to match. The ids and the mode travel in the fragment arguments, so instances must come
 * from newInstance. The neutral button opens a title prompt that stores a new list and then shows
 * a fresh copy of this dialog, built from the same arguments and callback. When the host activity
 * is a BasePage, it is told of each change.
 */
package app.alarm;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.backup.BasePage;
import app.backup.DictionaryGroup;
import app.backup.HistoryItem;
import app.res.StringIds;
import com.bravolor.mainmodel.helper.DictionaryDatabase;

/**
 * Puts one word or several words into bookmark lists: one word's lists are ticked and can be unticked, several words
 * are added to the ticked lists. A new list can be made from here.
 */
public class BookmarkDialog extends DialogFragment {
    private static final String ARG_IDS = "bookmark_dialog_ids";
    private static final String ARG_MODE = "bookmark_dialog_mode";

    public enum AddMode {
        ADD_ITEM, ADD_ITEMS
    }

    public interface Callback {
        void onComplete();
    }

    private Callback callback;

    public static int defaultColor() {
        return Color.parseColor("#3F51B5");
    }

    public static BookmarkDialog newInstance(int[] ids, AddMode mode) {
        BookmarkDialog dialog = new BookmarkDialog();
        Bundle args = new Bundle();
        args.putIntArray(ARG_IDS, ids);
        // The mode is stored as its enum name and rebuilt with AddMode.valueOf in both
        // onCreateDialog and askNewList, so the original dialog and its copy agree on the mode.
        args.putString(ARG_MODE, mode.name());
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DictionaryDatabase database = DictionaryDatabase.getInstance(getActivity(), null);
        final int[] ids = requireArguments().getIntArray(ARG_IDS);
        // Only ADD_ITEM counts as single mode, and only then is the first id used to find the
        // lists that already hold the word.
        final boolean single = AddMode.valueOf(requireArguments().getString(ARG_MODE)) == AddMode.ADD_ITEM;
        final List<HistoryItem> lists = database.getAllBookmarks();
        // With several words this list stays empty, so no row starts ticked and OK can only add
        // words, never remove them.
        final List<HistoryItem> itemLists = single ? database.getItemBookmarks(ids[0]) : new ArrayList<>();
        String[] titles = new String[lists.size()];
        final boolean[] initial = new boolean[lists.size()];
        final boolean[] checked = new boolean[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            titles[i] = lists.get(i).title;
            // initial keeps the state at opening, while checked is changed by the row click
            // listener. A row starts ticked when contains, which uses HistoryItem's equals, finds
            // that list among the word's lists.
            initial[i] = checked[i] = itemLists.contains(lists.get(i));
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringIds.bookmarkLists)
                .setMultiChoiceItems(titles, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Example: a list ticked at opening and unticked now has every id removed from
                    // it; a list unticked at opening and ticked now gets every id added; an
                    // unchanged row causes no database call.
                    for (int i = 0; i < lists.size(); i++) {
                        HistoryItem list = lists.get(i);
                        for (int id : ids) {
                            if (checked[i] && !initial[i]) {
                                DictionaryGroup added = new DictionaryGroup();
                                added.header.id = id;
                                added.stats = list;
                                // The id returned by addItemToBookmarkById is cast to int and
                                // stored as the new entry's id in the DictionaryGroup handed to
                                // the host, together with the word id and the list.
                                added.id = (int) database.addItemToBookmarkById(id, list.id);
                                if (getActivity() instanceof BasePage) {
                                    ((BasePage) getActivity()).onBookmarkListWordAdded(-1, added);
                                }
                            } else if (!checked[i] && initial[i]) {
                                database.removeItemFromBookmark(list.id, id);
                                if (getActivity() instanceof BasePage) {
                                    ((BasePage) getActivity()).onBookmarkListWordRemoved(-1, list.id, id);
                                }
                            }
                        }
                    }
                    // The callback runs once per OK, after all the writes, even when no row
                    // changed.
                    if (callback != null) {
                        callback.onComplete();
                    }
                })
                .setNeutralButton(StringIds.newList, (dialog, which) -> askNewList(database))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Makes a list, then shows this dialog again with it. */
    private void askNewList(final DictionaryDatabase database) {
        // The replacement dialog, the fragment manager and the activity are all captured now. The
        // neutral button dismisses this fragment before the prompt's OK can run, and once a
        // fragment is detached, requireArguments stops being usable and requireActivity and
        // getParentFragmentManager throw.
        final EditText input = new EditText(requireContext());
        final BookmarkDialog again = newInstance(requireArguments().getIntArray(ARG_IDS),
                AddMode.valueOf(requireArguments().getString(ARG_MODE)));
        again.setCallback(callback);
        final androidx.fragment.app.FragmentManager manager = getParentFragmentManager();
        final android.app.Activity host = requireActivity();
        new AlertDialog.Builder(requireContext())
                .setTitle(StringIds.newList)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A blank or whitespace-only title closes the prompt without creating a list
                    // and without reopening the dialog.
                    if (input.getText().toString().trim().isEmpty()) {
                        return;
                    }
                    HistoryItem list = new HistoryItem();
                    list.title = input.getText().toString().trim();
                    list.color = defaultColor();
                    // The row id returned by the database becomes the list's id, cast to int,
                    // before the host is told about the new list.
                    list.id = (int) database.addBookmark(list);
                    if (host instanceof BasePage) {
                        ((BasePage) host).onBookmarkListAdded(-1, list);
                    }
                    // Showing the copy reruns onCreateDialog, which queries all lists again, so
                    // the new list appears as an unticked row.
                    again.show(manager, "bookmark_dialog");
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
