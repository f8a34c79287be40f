/*
 * Holds everything the save step needs and, once the dialog is on screen, attaches
 * LabelEditSaveListener to its positive button. AlertDialog creates its buttons only when shown,
 * so the wiring happens in onShow rather than while the dialog is built.
 */
package app.alarm;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.backup.BasePage;
import app.backup.HistoryItem;

import com.bravolor.mainmodel.helper.DictionaryDatabase;

class LabelEditShowListener implements DialogInterface.OnShowListener {
    /**
     * These fields are package-private because LabelEditSaveListener reads them directly.
     */
    final AlertDialog dialog;
    final EditText text;
    final Activity activity;
    final int mode;
    final DictionaryDatabase database;
    final BasePage page;
    final HistoryItem item;

    LabelEditShowListener(AlertDialog dialog, EditText text, Activity activity, int mode, DictionaryDatabase database, BasePage page, HistoryItem item) {
        this.dialog = dialog;
        this.text = text;
        this.activity = activity;
        this.mode = mode;
        this.database = database;
        this.page = page;
        this.item = item;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        // Replaces the default handler so the dialog stays open on invalid input
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new LabelEditSaveListener(this, dialogInterface));
    }
}
