/*
 * Runs when the delete confirmation is accepted. It first asks the adapter's listener whether the
 * entry may be selected; if so, it removes the entry by id equality, updates rows and reports the
 * new count.
 */
package app.backup;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final EntryClickListener clickListener;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!clickListener.adapter.listener.canSelectEntry(clickListener.entry, true))
            return;

        clickListener.adapter.entries.remove(clickListener.entry);
        clickListener.adapter.notifyItemRemoved(clickListener.position);
        // Rebinding every row from the removed position onward refreshes the numbering and the
        // positions that later rows captured.
        clickListener.adapter.notifyItemRangeChanged(clickListener.position,
                clickListener.adapter.getItemCount());
        clickListener.adapter.listener.onSelectionChanged(clickListener.adapter.getItemCount());
    }

    ConfirmDeleteListener(EntryClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
