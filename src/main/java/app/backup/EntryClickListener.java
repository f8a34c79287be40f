/*
 * Row click handler that opens a delete confirmation and hands itself to ConfirmDeleteListener,
 * which reads its adapter, entry and bound position.
 */
package app.backup;

import android.view.View;

import com.bravolor.mainmodel.helper.Helper;

import app.res.StringIds;

class EntryClickListener implements View.OnClickListener {
    final int position;
    final Entry entry;
    final EntryAdapter adapter;

    EntryClickListener(EntryAdapter adapter, Entry entry, int position) {
        this.adapter = adapter;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Helper.showConfirmDialog(StringIds.deleteConfirmation, 0, adapter.context,
                false, false, new ConfirmDeleteListener(this));
    }

}
