/*
 * On the confirm button, asks the adapter's listener to remove the item by id. Only when the
 * returned count is above zero does it drop the item from the list, notify the removal and the
 * shifted rows, and report the new item count.
 */
package app.backup;

import android.content.DialogInterface;

class FavoriteDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ItemClickListener parent;

    FavoriteDeleteConfirmListener(ItemClickListener parent) {
        this.parent = parent;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (parent.adapter.listener.removeBackup(parent.item.id,true) > 0) {
            parent.adapter.items.remove(parent.item);
            parent.adapter.notifyItemRemoved(parent.position);
            parent.adapter.notifyItemRangeChanged(parent.position, parent.adapter.getItemCount());
            parent.adapter.listener.onSelectionChanged(parent.adapter.getItemCount());
        }
    }
}
