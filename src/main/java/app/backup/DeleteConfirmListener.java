/*
 * Runs when the delete dialog is confirmed. It uses the WordDeleteListener that opened the dialog
 * to get the adapter, item and position, removes the row only if the listener's countEntries
 * returns a positive count, and then reports through onHistoryCleared.
 */
package app.backup;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final WordDeleteListener outer;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (outer.adapter.listener.countEntries(outer.item.id, outer.item.bookmarkItemId, true) > 0) {
            outer.adapter.items.remove(outer.item);
            outer.adapter.notifyItemRemoved(outer.position);
            // Rows after the removed one are rebound so their 1-based index labels renumber. The
            // position is the one captured when the row was last bound.
            outer.adapter.notifyItemRangeChanged(outer.position, outer.adapter.getItemCount());
            outer.adapter.listener.onHistoryCleared();
        }
    }

    DeleteConfirmListener(WordDeleteListener tempWordDeleteListener) {
        this.outer = tempWordDeleteListener;
    }
}
