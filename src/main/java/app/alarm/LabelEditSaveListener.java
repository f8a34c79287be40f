/*
 * Handles the positive button of the label dialog. It reads the name field, mode, database, page
 * and item from the LabelEditShowListener that created it, and it reads the color from
 * LabelEditDialog.pickedColor. A blank name shows an error and keeps the dialog open. Mode 0
 * inserts a new item and mode 1 updates the existing one; the page is notified and the dialog is
 * dismissed only when the database call succeeds.
 */
package app.alarm;

import android.content.DialogInterface;
import android.view.View;

import app.backup.BaseItemListener;
import app.backup.HistoryItem;

import app.res.StringIds;

class LabelEditSaveListener implements View.OnClickListener {
    final LabelEditShowListener showListener;
    final DialogInterface dialog;

    LabelEditSaveListener(LabelEditShowListener showListener, DialogInterface dialog) {
        this.showListener = showListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Trimming means a name made only of spaces is rejected as well.
        if (showListener.text.getText().toString().trim().isEmpty()) {
            showListener.text.setError(showListener.activity.getString(StringIds.emptyNameError));
            return;
        }
        if (showListener.mode == 0) {
            final HistoryItem itemObj = new HistoryItem();
            itemObj.title = showListener.text.getText().toString().trim();
            itemObj.color = LabelEditDialog.pickedColor;
            itemObj.count = 0;
            // Timestamps are seconds since the epoch cast to int, e.g. 1,234,567,890,123 ms
            // becomes 1,234,567,890.
            itemObj.createdAt = (int) (System.currentTimeMillis() / 1000L);
            itemObj.updatedAt = (int) (System.currentTimeMillis() / 1000L);
            // A negative id from addBookmark counts as failure: the method returns and the dialog
            // stays open.
            int tagId = (int) showListener.database.addBookmark(itemObj);
            if (tagId < 0)
                return;
            itemObj.id = tagId;

            BaseItemListener itemListener = showListener.page;
            if (itemListener != null) {
                itemListener.onBookmarkListAdded(6, itemObj);
            }
            dialog.dismiss();
        } else if (showListener.mode == 1) {
            // If the raw text equals the stored title and the color is unchanged, nothing is
            // written and the dialog simply closes.
            if (showListener.text.getText().toString().equals(showListener.item.title) && showListener.item.color == LabelEditDialog.pickedColor) {
                dialog.dismiss();
                return;
            }
            final HistoryItem itemObj = new HistoryItem();
            itemObj.id = showListener.item.id;
            itemObj.title = showListener.text.getText().toString().trim();
            itemObj.color = LabelEditDialog.pickedColor;
            itemObj.createdAt = (int) (System.currentTimeMillis() / 1000L);
            // Only a positive result from updateBookmark notifies the page and closes the dialog;
            // otherwise the dialog stays open.
            if (showListener.database.updateBookmark(itemObj) > 0) {
                BaseItemListener itemListener = showListener.page;
                if (itemListener != null) {
                    itemListener.onBookmarkListUpdated(6, itemObj);
                }
                dialog.dismiss();
            }
        }
    }
}
