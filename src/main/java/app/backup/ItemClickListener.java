/*
 * Handles a tap on a row's delete button by showing a confirmation dialog through Helper and
 * passing this listener, with its adapter, item and bind-time position, into a new
 * FavoriteDeleteConfirmListener.
 */
package app.backup;

import android.view.View;

import app.res.AppResources;

import com.bravolor.mainmodel.helper.Helper;

class ItemClickListener implements View.OnClickListener {
    final BackupAdapter adapter;
    final DictionaryItem item;
    final int position;

    ItemClickListener(BackupAdapter adapter, DictionaryItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
            Helper.showConfirmDialog(AppResources.StringIds.deleteConfirm, 0, adapter.context,false,false,new FavoriteDeleteConfirmListener(this));
    }

}
