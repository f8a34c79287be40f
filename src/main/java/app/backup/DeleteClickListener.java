/*
 * Click handler for a history row's delete control. It shows a confirm dialog and keeps the
 * adapter, bookmark and row position it was built with.
 */
package app.backup;

import android.view.View;

import app.res.StringIds;
import com.bravolor.mainmodel.helper.Helper;

class DeleteClickListener implements View.OnClickListener {
    final HistoryAdapter adapter;
    final BookmarkItem item;
    final int position;

    DeleteClickListener(HistoryAdapter adapter, BookmarkItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Passes itself to RowDeleteConfirmListener along with its captured values; the dialog
        // uses the adapter's context.
        Helper.showConfirmDialog(
                StringIds.delete_confirm,
                0, adapter.context, false, false,
                new RowDeleteConfirmListener(this));
    }
}
