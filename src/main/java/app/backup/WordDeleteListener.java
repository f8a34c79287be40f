/*
 * Handles a tap on a word row's delete control by showing a confirmation dialog. It keeps the
 * adapter, item and bound position in package-private fields, which DeleteConfirmListener reads
 * once the dialog is confirmed.
 */
package app.backup;

import android.view.View;

import com.bravolor.mainmodel.helper.Helper;

import app.res.AppResources;

class WordDeleteListener implements View.OnClickListener {
    final WordListAdapter adapter;
    final DictionaryItem item;
    final int position;

    WordDeleteListener(WordListAdapter adapter, DictionaryItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The dialog uses the confirm-delete string, and confirming it hands control to a
        // DeleteConfirmListener that holds this object.
        Helper.showConfirmDialog(AppResources.StringIds.confirmDelete, 0, adapter.context, false, false, new DeleteConfirmListener(this));
    }
}
