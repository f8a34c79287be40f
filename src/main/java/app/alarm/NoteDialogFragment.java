/*
 * Shows a dialog that adds, edits or deletes one note, keyed by the integer id that newInstance
 * stores in the fragment arguments. onCreate looks that id up in the repository, and whether a
 * note is found decides between ADD and UPDATE mode. The mode then shapes the dialog (the delete
 * button is hidden and the fields are left blank, or they are prefilled) and decides which
 * repository call saveNote makes. Button clicks go through onClick to saveNote or confirmDelete.
 * When either succeeds, it passes the entry to the NoteActionListener given through setListener,
 * logs an analytics event and dismisses. The dismiss override closes the soft keyboard before the
 * dialog goes away.
 */
package app.alarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import analytics.Analytics;

import app.backup.BasePage;
import app.backup.Entry;

import app.res.AppResources;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Helper;

public class NoteDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    private NoteActionListener listener;
    /**
     * Key under which newInstance stores the id and onCreate reads it back from the arguments
     * bundle.
     */
    public static String ITEM_ID_KEY = "item_key_id";
    /**
     * Passing the id through setArguments keeps it in the bundle that Android restores when the
     * fragment is recreated.
     */
    public static NoteDialogFragment newInstance(int noteId)
    {
        NoteDialogFragment f = new NoteDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ITEM_ID_KEY,noteId);
        f.setArguments(args);
        return f;
    }

    DictionaryDatabase repository;
    /**
     * Looked up as a note id; in ADD mode the same value becomes the new entry's item id. It stays
     * 0 when there are no arguments.
     */
    int noteId;
    EditMode mode;
    Entry note;
    EditText textInput;
    Button saveButton;
    Button deleteButton;
    RadioGroup typeGroup;
    RadioButton firstRadio;
    RadioButton secondRadio;
    BasePage host;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        repository = DictionaryDatabase.getInstance(getActivity(),null);
        if(getArguments() != null)
        {
            noteId = getArguments().getInt(ITEM_ID_KEY);
        }
        // A null result means no note exists for this id, so the dialog starts in ADD mode;
        // otherwise note holds the stored entry to edit.
        note = repository.getNote(noteId);
        mode = note == null ? EditMode.ADD : EditMode.UPDATE;
        Analytics.logEvent(Analytics.AnalyticsScreen.NOTE_MANAGER, Analytics.AnalyticsAction.LAUNCH,getContext());
        super.onCreate(savedInstanceState);

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(AppResources.LayoutRes.noteDialog,null);
        host = (BasePage)getActivity();
        textInput = view.findViewById(AppResources.IdRes.noteInput);
        saveButton = view.findViewById(AppResources.IdRes.saveButton);
        deleteButton = view.findViewById(AppResources.IdRes.deleteButton);
        typeGroup = view.findViewById(AppResources.IdRes.noteTypeGroup);
        firstRadio = view.findViewById(AppResources.IdRes.noteTypeFirst);
        secondRadio = view.findViewById(AppResources.IdRes.noteTypeSecond);
        view.findViewById(AppResources.IdRes.cancelButton).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // The labels are replaced only when the array has exactly two names; otherwise the radio
        // buttons keep the texts from the layout.
        String[]names = getResources().getStringArray(AppResources.ArrayResourceIds.noteTypes);
        if(names.length == 2)
        {
            firstRadio.setText(names[0]);
            secondRadio.setText(names[1]);
        }

        if(mode == EditMode.ADD){
            // INVISIBLE rather than GONE, so the button still takes its space and the layout does
            // not shift.
            deleteButton.setVisibility(View.INVISIBLE);
        }
        else if(mode == EditMode.UPDATE && note != null)
            {
                // Status 0 checks the first radio and 1 checks the second; any other stored value
                // leaves both unchecked.
                firstRadio.setChecked(note.getStatus() == 0);
                secondRadio.setChecked(note.getStatus() == 1);
                textInput.setText(note.getNote());
                // Puts the cursor after the prefilled text, so typing continues at the end.
                textInput.setSelection(textInput.getText().length());
            }

        textInput.setVisibility(View.VISIBLE);
        textInput.requestFocus();


        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open as the dialog appears; the dismiss override hides it again.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onAttach(Activity a)
    {
        super.onAttach(a);

    }
    @Override
    public void onClick(View view) {

        // Cancel is matched by its resource id, while save and delete are matched by the ids of
        // the views found in onCreateDialog.
        if(view.getId() == AppResources.IdRes.cancelButton) {
            Analytics.logEvent(Analytics.AnalyticsScreen.NOTE_MANAGER, Analytics.AnalyticsAction.CANCEL,getContext());
            dismiss();
        }
        else if(view.getId() == saveButton.getId())
        {
            saveNote();
        }
        else if (view.getId() == deleteButton.getId())
        {
            confirmDelete();
        }
    }
    private void saveNote()
    {
        // The input is trimmed, so text made only of spaces counts as empty and only shows the
        // error, with nothing saved.
        String inputText = textInput.getText().toString().trim();
        if(inputText.isEmpty())
        {
            textInput.setError(getString(AppResources.StringIds.noteEmptyError));
            return;
        }
        if(mode == EditMode.UPDATE)
        {
            if(note == null)
                return;
            // When both the text and the selected type match the stored note, the dialog closes
            // without a repository write or a listener call.
            if(note.getNote().equals(textInput.getText().toString().trim()) && note.getStatus() == selectedType())
            {
                dismiss();
                return;
            }
            // The updated entry keeps the id, item id and created date of the original; only the
            // text, status and updated date change.
            Entry updateEntry = new Entry();
            updateEntry.setId(note.getId());
            updateEntry.setItemId(note.getItemId());
            updateEntry.setNote(textInput.getText().toString().trim());
            updateEntry.setStatus(selectedType());
            // Timestamps are whole seconds since the epoch stored as int: 1,700,000,000,123 ms
            // becomes 1,700,000,000.
            updateEntry.setUpdatedDate((int)(System.currentTimeMillis()/1000));
            updateEntry.setCreatedDate(note.getCreatedDate());
            // On failure only a toast is shown and the dialog stays open, so the user can try
            // again.
            if(repository.updateNote(updateEntry)) {

                Toast.makeText(getContext(), AppResources.StringIds.noteSaved,Toast.LENGTH_SHORT).show();
                listener.onNoteUpdated(updateEntry);
                Analytics.logEvent(Analytics.AnalyticsScreen.NOTE_MANAGER, Analytics.AnalyticsAction.UPDATE,getContext());
                dismiss();
            }
            else
                Toast.makeText(getContext(), AppResources.StringIds.operationFailed,Toast.LENGTH_SHORT).show();
        }
        // The UPDATE branch never changes mode, so only one of the two branches runs per call.
        if(mode == EditMode.ADD)
        {
            Entry newEntry = new Entry();
            newEntry.setItemId(noteId);
            newEntry.setNote(textInput.getText().toString().trim());
            newEntry.setStatus(selectedType());
            newEntry.setUpdatedDate((int)(System.currentTimeMillis()/1000));
            // A new entry starts with equal created and updated times.
            newEntry.setCreatedDate(newEntry.getUpdatedDate());
                if(repository.addNote(newEntry)) {
                    Toast.makeText(getContext(), AppResources.StringIds.noteSaved, Toast.LENGTH_SHORT).show();
                    listener.onNoteAdded(newEntry);
                    Analytics.logEvent(Analytics.AnalyticsScreen.NOTE_MANAGER, Analytics.AnalyticsAction.ADD, getContext());
                    dismiss();
                }
                else
                    Toast.makeText(getContext(), AppResources.StringIds.operationFailed,Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void dismiss(){
        // Uses the input field's window token to close the keyboard that onCreateDialog forced
        // open.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        super.dismiss();
    }
    private int selectedType()
    {
        // Maps the checked radio to a status: the first radio gives 0, and anything else gives 1,
        // including no selection (-1 from the group).
        return (firstRadio.getId() == typeGroup.getCheckedRadioButtonId()) ? 0 : 1;
    }
    private void confirmDelete()
    {
        // The delete runs only inside the confirmation dialog's click callback, not when the
        // delete button is first pressed.
        Helper.showConfirmDialog(AppResources.StringIds.deleteNoteConfirmation, 0, getContext(), true,false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Deletes by the loaded note's id, and the listener receives that loaded entry.
                if (repository.deleteNoteById(note.getId()))
                {
                    Toast.makeText(getContext(), AppResources.StringIds.noteDeleted,Toast.LENGTH_SHORT).show();
                    listener.onNoteRemoved(note);
                    Analytics.logEvent(Analytics.AnalyticsScreen.NOTE_MANAGER, Analytics.AnalyticsAction.REMOVE,getContext());
                    dismiss();
                }
                else
                    Toast.makeText(getContext(), AppResources.StringIds.operationFailed,Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void setListener(NoteActionListener listener) {
        this.listener = listener;
    }
    /**
     * Callbacks for successful saves and deletes, each given the entry that was written or
     * removed.
     */
    public interface NoteActionListener
    {
        void onNoteAdded(Entry note);
        void onNoteRemoved(Entry note);
        void onNoteUpdated(Entry note);
    }

    public enum EditMode{
        ADD,UPDATE
    }
}
