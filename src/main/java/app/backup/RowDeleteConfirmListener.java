/*
 * Handles the confirm button of a delete dialog by reading the item, position and adapter that the
 * given DeleteClickListener holds. It removes the row only when the adapter's listener reports at
 * least one deleted record for the item's id, then reports the new item count. The clicked button
 * (which) is not read.
 */
package app.backup;

import android.content.DialogInterface;

class RowDeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteClickListener;

    RowDeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (deleteClickListener.adapter.listener.deleteItem(deleteClickListener.item.id, true) > 0) {
            deleteClickListener.adapter.items.remove(deleteClickListener.item);
            deleteClickListener.adapter.notifyItemRemoved(deleteClickListener.position);
            // Marks the rows from the removed position onward as changed so they are bound again;
            // the count argument is the size after removal.
            deleteClickListener.adapter.notifyItemRangeChanged(deleteClickListener.position, deleteClickListener.adapter.getItemCount());
            deleteClickListener.adapter.listener.onCountChanged(deleteClickListener.adapter.getItemCount());
        }
    }
}
