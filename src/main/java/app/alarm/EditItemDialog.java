/*
 * Shows a full-screen dialog that either edits the body text of an existing dictionary item or
 * adds a new titled item, depending on the EditMode passed through newInstance. onCreate reads the
 * arguments, loads the item in UPDATE mode and settles the language index; onCreateDialog then
 * builds the views from that state. onClick sends the language selector and the save, delete and
 * restore buttons to their handlers. The bold, italic, underline and link buttons wrap the body
 * field's current selection in HTML tags. Results are reported through EditListener or
 * AddListener, which callers register with the setters.
 */
package app.alarm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import app.backup.DictionaryItem;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuIds;
import app.res.StringIds;

import analytics.Analytics;

import com.bravolor.mainmodel.custom.DialogTitle;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;

import cipher.TextCipher;

import flags.FlagDrawableProvider;

public class EditItemDialog extends DialogFragment implements
        View.OnClickListener {
    /**
     * Bundle keys shared by newInstance and onCreate; ARG_ACTION_TYPE holds the EditMode name as a
     * string, not the enum itself.
     */
    public static String ARG_KEY_ID = "item_edit_key_id";
    public static String ARG_KEY_TITLE = "item_edit_key_title";
    public static String ARG_KEY_LANG_TYPE = "item_edit_key_lang_type";
    public static String ARG_ACTION_TYPE = "item_edit_key_action_type";

    /**
     * Keys used only in the saved-instance bundle, so that a language picked in the popup survives
     * recreation of the fragment.
     */
    public static String ARG_LANG_ID = "item_edit_lang_id";
    public static String ARG_LANG_ID_CHANGED = "item_edit_lang_id_changed";

    DictionaryDatabase repository;
    DictionaryItem item;
    EditText contentInput;
    EditText titleInput;
    LinearLayout langMenuAnchor;
    TextView langLabel;

    /**
     * Copied from the arguments in onCreate. itemId is used only to load the item in UPDATE mode,
     * and itemTitle only prefills the title field.
     */
    int itemId;
    EditMode editMode;
    String itemTitle;
    int initialLangType;

    /**
     * Language index: 0 means the first language and 1 the second. langChanged records that the
     * user picked a different one from the popup, and it decides in onCreate whether a saved index
     * overrides the item's own level.
     */
    int langId;
    boolean langChanged;

    DialogTitle titleView;
    LinearLayout buttonRow;
    Button restoreButton;
    Button deleteButton;
    Button saveButton;

    EditListener editListener;
    AddListener addListener;

    /**
     * Logs the EDIT screen SHOWED event on every construction, including when the framework
     * recreates the fragment through this no-argument constructor.
     */
    public EditItemDialog() {
        Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsAction.SHOWED, getContext());
    }

    private void setupHelpButton(View viewById) {
        ((ImageButton) viewById).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHelp();
            }
        });
    }

    private void setupItalicButton(View viewById) {
        ImageButton button = (ImageButton) viewById;
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Replaces the selection with the same text wrapped in <i>…</i> and puts the
                // cursor after the closing tag. For "a cat" with "cat" selected at 2..5, the
                // result is "a <i>cat</i>" and the cursor goes to 5 + 3 + 4 = 12, its end.
                // Math.min keeps the cursor inside the text. With no selection, start equals end
                // and an empty tag pair is inserted at the cursor.
                int posStart = contentInput.getSelectionStart();
                int posEnd = contentInput.getSelectionEnd();
                String tag = "<i>";
                String selectedString = tag + contentInput.getText().subSequence(posStart, posEnd) + "</i>";
                // Any exception while rebuilding the text is printed and swallowed, leaving the
                // field as it was.
                try {
                    StringBuilder builder = new StringBuilder(contentInput.getText());
                    builder.delete(posStart, posEnd);
                    builder.insert(posStart, selectedString);
                    contentInput.setText(builder.toString());
                    contentInput.setSelection(Math.min(posEnd + tag.length() + 4, builder.length()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // A long press shows a hint instead of formatting. Returning true consumes the press, so
        // the click handler does not also fire.
        button.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Toast.makeText(getActivity(), StringIds.italicHint, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    private void setupLinkButton(View viewById) {
        ((ImageButton) viewById).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLinkDialog();
            }
        });
    }

    private void setupUnderlineButton(View viewById) {
        ImageButton button = (ImageButton) viewById;
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same wrapping as the italic button, using <u>…</u>; the opening and closing tags
                // add 3 + 4 characters, which the cursor offset counts.
                int posStart = contentInput.getSelectionStart();
                int posEnd = contentInput.getSelectionEnd();
                String tag = "<u>";
                String underlinedString = tag + contentInput.getText().subSequence(posStart, posEnd) + "</u>";
                try {
                    StringBuilder builder = new StringBuilder(contentInput.getText());
                    builder.delete(posStart, posEnd);
                    builder.insert(posStart, underlinedString);
                    contentInput.setText(builder.toString());
                    contentInput.setSelection(Math.min(posEnd + tag.length() + 4, builder.length()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // A long press only shows the underline hint and consumes the event.
        button.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Toast.makeText(getActivity(), StringIds.underlineHint, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    private void showHelp() {
        String message = getActivity().getResources().getString(StringIds.editHelpMessage);
        // Android N and later take the flags argument of Html.fromHtml; older versions only have
        // the one-argument form.
        Spanned htmlMessage = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringIds.editHelpTitle)
                .setMessage(htmlMessage)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showLanguageMenu() {
        // Builds the language popup anchored at the selector. The titles and flag icons of the
        // first two menu entries are replaced with the two configured languages.
        final PopupMenu popup = new PopupMenu(getActivity(), langMenuAnchor);
        popup.getMenuInflater().inflate(MenuIds.languageMenu, popup.getMenu());

        if (popup.getMenu().getItem(0) != null) {
            popup.getMenu().getItem(0).setTitle(Settings.getFirstLanguageTitle(getContext()));
            popup.getMenu().getItem(0).setIcon(FlagDrawableProvider.getFlagDrawable(getContext(), Settings.getFirstLanguageCountryCode(getContext())));
        }

        if (popup.getMenu().getItem(1) != null) {
            popup.getMenu().getItem(1).setTitle(Settings.getSecondLanguageTitle(getContext()));
            popup.getMenu().getItem(1).setIcon(FlagDrawableProvider.getFlagDrawable(getContext(), Settings.getSecondLanguageCountryCode(getContext())));
        }
        Helper.forceShowIcons(popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Any entry id other than firstLanguageItem is treated as the second language, so
                // both the label and newValue (0 or 1) follow that rule.
                langLabel.setText(item.getItemId() == IdRes.firstLanguageItem ?
                        Settings.getToolbarLangType1Short(getContext()) :
                        Settings.getToolbarLangType2Short(getContext()));
                int newValue = item.getItemId() == IdRes.firstLanguageItem ? 0 : 1;
                // langChanged stays true once set, even if the user switches back to the original
                // language, so a recreation still reuses the saved langId.
                if (langId != newValue) langChanged = true;
                langId = newValue;
                popup.dismiss();
                return false;
            }
        });
        popup.show();
    }

    private void showLinkDialog() {
        contentInput.getSelectionStart();
        contentInput.getSelectionEnd();
        // Asks for a URL in a non-cancelable alert. On OK it wraps the body's current selection in
        // an anchor tag.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(false);
        View dialogView = getActivity().getLayoutInflater().inflate(LayoutRes.insertLinkDialog, null, false);
        final EditText linkInput = (EditText) dialogView.findViewById(IdRes.linkInput);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(StringIds.insertLinkTitle);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String linkUrl = linkInput.getText().toString().trim();
                // A URL that is blank after trimming closes the alert without changing the text.
                if (TextUtils.isEmpty(linkUrl)) return;
                // The selection is read again at OK time. The cursor offset adds the opening tag
                // length, which includes the URL, plus 4 for "</a>": the URL "x.io" gives a
                // 15-character opening tag.
                int start = contentInput.getSelectionStart();
                int end = contentInput.getSelectionEnd();
                String tag = "<a href=\"" + linkUrl + "\">";
                String selectedString = tag + contentInput.getText().subSequence(start, end) + "</a>";
                try {
                    StringBuilder builder = new StringBuilder(contentInput.getText());
                    builder.delete(start, end);
                    builder.insert(start, selectedString);
                    contentInput.setText(builder.toString());
                    contentInput.setSelection(Math.min(end + tag.length() + 4, builder.length()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Cancel does nothing beyond the alert closing itself.
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.create().show();
    }

    private void saveUpdate() {
        // Stores the edited body for an existing item. A missing item, text identical to
        // originalText(), or text that is blank after trimming just closes the dialog without
        // touching the repository.
        String newContent = contentInput.getText().toString();
        if (item == null || originalText().equals(newContent) || newContent.trim().isEmpty()) {
            dismiss();
            return;
        }
        // A pinned item goes through updateEdit and reports onItemUpdated; any other item goes
        // through addEdit with -1 as the third argument and reports onItemEdited. The listener and
        // analytics run only when the repository reports success, and the dialog closes in every
        // case.
        if (item.pinned) {
            if (repository.updateEdit(item, newContent)) {
                Toast.makeText(getContext(), StringIds.editUpdated, Toast.LENGTH_SHORT).show();
                if (editListener != null) editListener.onItemUpdated(item);
                Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsAction.UPDATED, getContext());
            }
        } else if (repository.addEdit(item, newContent, -1)) {
            Toast.makeText(getContext(), StringIds.editSaved, Toast.LENGTH_SHORT).show();
            if (editListener != null) editListener.onItemEdited(item);
            Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsAction.EDITED, getContext());
        }
        dismiss();
    }

    private void saveNew() {
        // Both fields are checked after trimming. The title is checked first, so with both empty
        // only the title shows the error. Either error leaves the dialog open.
        String titleText = titleInput.getText().toString().trim();
        String bodyText = contentInput.getText().toString().trim();
        if (titleText.equalsIgnoreCase("")) {
            titleInput.requestFocus();
            titleInput.setError(getString(StringIds.fieldRequired));
            return;
        } else if (bodyText.equalsIgnoreCase("")) {
            contentInput.requestFocus();
            contentInput.setError(getString(StringIds.fieldRequired));
            return;
        }
        contentInput.clearFocus();
        titleInput.clearFocus();

        // The keyboard is hidden using the window token of the activity's focused view; if no view
        // has focus, this step is skipped.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        DictionaryItem newItem = new DictionaryItem();
        newItem.id = -1;
        // The name keeps the untrimmed title even though validation trimmed it, while the body is
        // stored trimmed. level carries the chosen language index.
        newItem.name = titleInput.getText().toString();
        newItem.text = bodyText;
        newItem.level = langId;

        // getItemId looks for an existing matching item. A RuntimeException from it closes the
        // dialog without saving.
        int existingId = -1;
        try {
            existingId = repository.getItemId(newItem);
        } catch (RuntimeException ex) {
            dismiss();
            return;
        }

        // An existing match is not stored again: its id is copied onto newItem and onItemChanged
        // is raised, but the dialog stays open. A failed addItem also leaves the dialog open, with
        // an error toast; only a successful add dismisses it.
        if (existingId > -1) {
            newItem.id = existingId;
            if (addListener != null) addListener.onItemChanged(newItem);
        } else if (repository.addItem(newItem)) {
            Toast.makeText(getContext(), StringIds.itemAdded, Toast.LENGTH_SHORT).show();
            if (addListener != null) addListener.onItemAdded(newItem);
            Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsAction.ADDED, getContext());
            dismiss();
        } else {
            Toast.makeText(getContext(), StringIds.actionFailed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the stored body text, both for the edit field and for change detection. When
     * compression is supported and the item is neither pinned nor hidden, rawData is decompressed
     * and passed with the item name through TextCipher; a decompression failure substitutes the
     * literal "error". Otherwise rawData becomes a String in the platform default charset. item is
     * dereferenced here, so callers check it for null first.
     */
    private String originalText() {
        if (Settings.isCompressorSupported(getActivity()) && !item.pinned && !item.hiddenFlag) {
            String content = "";
            try {
                content = Helper.decompress(item.rawData);
            } catch (Exception ex) {
                ex.printStackTrace();
                content = "error";
            }
            return new TextCipher(getContext()).transform(item.name, content);
        }
        return new String(item.rawData);
    }

    public static EditItemDialog newInstance(int itemId, String itemTitle, int langType, EditMode mode) {
        // Arguments go into the fragment's Bundle so they survive recreation through the
        // no-argument constructor. The mode is stored by its name and parsed back with
        // EditMode.valueOf in onCreate.
        EditItemDialog fragment = new EditItemDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_ID, itemId);
        args.putString(ARG_KEY_TITLE, itemTitle);
        args.putString(ARG_ACTION_TYPE, mode.toString());
        args.putInt(ARG_KEY_LANG_TYPE, langType);
        fragment.setArguments(args);
        return fragment;
    }

    private void confirmDelete() {
        // Deletion is offered only for items with hiddenFlag set, the same condition as the delete
        // button's visibility; otherwise the dialog just closes. After confirmation, the dialog
        // closes whether or not deleteItem succeeded.
        if (item == null) {
            dismiss();
            return;
        }
        if (!item.hiddenFlag) {
            dismiss();
            return;
        }
        Helper.showConfirmDialog(StringIds.deleteConfirm, 0, getContext(), true, false,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (repository.deleteItem(item.id)) {
                            Toast.makeText(getContext(), StringIds.itemDeleted, Toast.LENGTH_SHORT).show();
                            editListener.onItemDeleted(item.id);
                            Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsAction.DELETED, getContext());
                        } else {
                            Toast.makeText(getContext(), StringIds.actionFailed, Toast.LENGTH_SHORT).show();
                        }
                        dismiss();
                    }
                });
    }

    private void confirmRestore() {
        // Restore applies only to pinned items, the same condition as the restore button's
        // visibility. Confirming removes the item's edit through deleteEdit and reports
        // onItemRestored with the same item object.
        if (item == null) {
            dismiss();
            return;
        }
        if (!item.pinned) {
            dismiss();
            return;
        }
        Helper.showConfirmDialog(StringIds.restoreConfirm, 0, getContext(), true, false,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (repository.deleteEdit(item.id)) {
                            Toast.makeText(getContext(), StringIds.itemRestored, Toast.LENGTH_SHORT).show();
                            editListener.onItemRestored(item);
                            Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsAction.RESTORED, getContext());
                        } else {
                            Toast.makeText(getContext(), StringIds.actionFailed, Toast.LENGTH_SHORT).show();
                        }
                        dismiss();
                    }
                });
    }

    private void save() {
        // Any mode other than UPDATE takes the add path, including a null mode when the fragment
        // was given no arguments.
        if (editMode == EditMode.UPDATE) {
            saveUpdate();
        } else {
            saveNew();
        }
    }

    private void setupBoldButton(View viewById) {
        ImageButton button = (ImageButton) viewById;
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same selection wrapping as the italic button, using <b>…</b>, with the cursor
                // placed after "</b>".
                int posStart = contentInput.getSelectionStart();
                int posEnd = contentInput.getSelectionEnd();
                String tag = "<b>";
                String boldedString = tag + contentInput.getText().subSequence(posStart, posEnd) + "</b>";
                try {
                    StringBuilder builder = new StringBuilder(contentInput.getText());
                    builder.delete(posStart, posEnd);
                    builder.insert(posStart, boldedString);
                    contentInput.setText(builder.toString());
                    contentInput.setSelection(Math.min(posEnd + tag.length() + 4, builder.length()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Toast.makeText(getActivity(), StringIds.boldHint, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    public void onClick(View clickedView) {
        // Dispatches by view id, checking the language selector first, then delete, restore and
        // save. This relies on those four ids being distinct.
        if (clickedView.getId() == langMenuAnchor.getId()) {
            showLanguageMenu();
        } else if (clickedView.getId() == deleteButton.getId()) {
            confirmDelete();
        } else if (clickedView.getId() == restoreButton.getId()) {
            confirmRestore();
        } else if (clickedView.getId() == saveButton.getId()) {
            save();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // Reads the arguments, opens the repository and decides the language index, all before
        // super.onCreate.
        if (getArguments() != null) {
            itemId = getArguments().getInt(ARG_KEY_ID);
            editMode = EditMode.valueOf(getArguments().getString(ARG_ACTION_TYPE));
            itemTitle = getArguments().getString(ARG_KEY_TITLE);
            initialLangType = getArguments().getInt(ARG_KEY_LANG_TYPE);
        }
        repository = DictionaryDatabase.getInstance(getActivity(), null);
        // langChanged is false on first creation, when savedInstanceState is null.
        langChanged = savedInstanceState != null && savedInstanceState.getBoolean(ARG_LANG_ID_CHANGED) ? true : false;

        if (editMode == EditMode.UPDATE) {
            // The item is loaded once here; view setup and every later handler read this same
            // object.
            item = repository.getItem(itemId, false, false);
            // A saved index is used only if langChanged was saved as true. Otherwise UPDATE mode
            // takes the item's level (0 if there is no item), and ADD mode takes the passed
            // language type, with a negative value such as -1 becoming 0.
            langId = langChanged ?
                    savedInstanceState.getInt(ARG_LANG_ID, 0) :
                    (item != null ? item.level : 0);
        } else {
            langId = langChanged ?
                    savedInstanceState.getInt(ARG_LANG_ID, 0) :
                    (initialLangType > -1 ? initialLangType : 0);
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.EDIT_MANAGER, Analytics.AnalyticsAction.LAUNCH, getContext());
        super.onCreate(savedInstanceState);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the view tree and wires the listeners. It relies on onCreate having already set
        // editMode, item and langId.
        View dialogView = getActivity().getLayoutInflater().inflate(LayoutRes.editItemDialog, null);

        contentInput = (EditText) dialogView.findViewById(IdRes.contentInput);
        titleInput = (EditText) dialogView.findViewById(IdRes.titleInput);
        langLabel = (TextView) dialogView.findViewById(IdRes.langLabel);

        langMenuAnchor = (LinearLayout) dialogView.findViewById(IdRes.langSelector);

        titleView = dialogView.findViewById(IdRes.dialogTitle);
        buttonRow = dialogView.findViewById(IdRes.addModeLayout);
        deleteButton = dialogView.findViewById(IdRes.deleteButton);
        restoreButton = dialogView.findViewById(IdRes.restoreButton);
        saveButton = dialogView.findViewById(IdRes.okButton);

        deleteButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        titleInput.setText(itemTitle == null ? "" : itemTitle);

        // The language selector is hidden when two languages are not supported, and the label is
        // set only when the selector is shown. langId 1 maps to the second language's short label;
        // any other value maps to the first.
        langMenuAnchor.setVisibility(Settings.isTwoLanguageSupported(getContext()) ? View.VISIBLE : View.GONE);
        langMenuAnchor.setOnClickListener(this);

        if (Settings.isTwoLanguageSupported(getContext())) {
            langLabel.setText(langId == 1 ?
                    Settings.getToolbarLangType2Short(getContext()) :
                    Settings.getToolbarLangType1Short(getContext()));
        }

        buttonRow.setVisibility(editMode == EditMode.UPDATE ? View.GONE : View.VISIBLE);

        titleView.setText(editMode == EditMode.UPDATE ? StringIds.editItemTitle : StringIds.addItemTitle);
        // In UPDATE mode the body field is filled with the decoded stored text, the same value
        // saveUpdate compares against to detect a change.
        contentInput.setText(editMode == EditMode.UPDATE && item != null ? originalText() : "");

        setupBoldButton(dialogView.findViewById(IdRes.boldButton));
        setupItalicButton(dialogView.findViewById(IdRes.italicButton));
        setupUnderlineButton(dialogView.findViewById(IdRes.underlineButton));
        setupLinkButton(dialogView.findViewById(IdRes.linkButton));
        setupHelpButton(dialogView.findViewById(IdRes.helpButton));

        if (editMode == EditMode.UPDATE) {
            // Restore and delete are made INVISIBLE rather than GONE when they don't apply, so
            // they keep their layout space. Restore needs a pinned item and delete needs a
            // hiddenFlag item.
            restoreButton.setVisibility(item != null && item.pinned ? View.VISIBLE : View.INVISIBLE);
            deleteButton.setVisibility(item != null && item.hiddenFlag ? View.VISIBLE : View.INVISIBLE);
        } else {
            restoreButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        }
        contentInput.clearFocus();
        titleInput.clearFocus();

        // A plain Dialog without a system title, closed by a touch outside it and stretched to the
        // full window size.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are written every time, but onCreate reads ARG_LANG_ID only when the saved
        // flag is true.
        outState.putInt(ARG_LANG_ID, langId);
        outState.putBoolean(ARG_LANG_ID_CHANGED, langChanged);
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Listeners are plain fields, not saved state, so they are null on a recreated fragment until
     * set again.
     */
    public void setAddListener(AddListener listener) {
        addListener = listener;
    }

    public void setEditListener(EditListener listener) {
        editListener = listener;
    }

    /**
     * Notifications for UPDATE-mode results; onItemDeleted receives only the id.
     */
    public interface EditListener {
        void onItemEdited(DictionaryItem item);
        void onItemUpdated(DictionaryItem item);
        void onItemDeleted(int itemId);
        void onItemRestored(DictionaryItem item);
    }

    /**
     * onItemChanged is raised when a new entry matches an existing item, with the found id copied
     * in; onItemAdded follows a successful insert.
     */
    public interface AddListener {
        void onItemChanged(DictionaryItem item);
        void onItemAdded(DictionaryItem item);
    }

    public enum EditMode {
        ADD, UPDATE
    }
}
